/*
 * Gson target for the report endpoint's reply: whether it succeeded, plus the server's message.
 */
package com.garmeria.mananews.API;

/**
 * The server's answer to a news report.
 */
public class SendResponse {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
