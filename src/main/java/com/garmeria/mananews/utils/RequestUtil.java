/*
 * Wraps a string in an OkHttp request body with the text/plain media type.
 */
package com.garmeria.mananews.utils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestUtil {

    public static RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }
}
