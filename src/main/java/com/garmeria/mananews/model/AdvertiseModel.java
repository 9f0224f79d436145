/*
 * Gson fills these three fields from the advertise list endpoint.
 */
package com.garmeria.mananews.model;

/**
 * An advertisement as the server lists it; SplashActivity stores them.
 */
public class AdvertiseModel extends BaseModel {
    private String title;
    private String image;
    private String url;
}
