/*
 * Holds the user's account fields in memory: credentials, token, created and expire values, email,
 * phone and a unique value. The context constructor reads them from the shared preferences that
 * PrefUtil returns. save writes each field back under the same key. The class is not a stored
 * record and keeps no link to the preferences between those two calls.
 */
package com.garmeria.mananews.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.garmeria.mananews.utils.PrefUtil;

import java.util.Map;

public class ProfileModel {
    /**
     * These constants are both the keys the constructor reads and the keys save writes. Renaming
     * one leaves earlier stored values unread.
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String TOKEN = "token";
    public static final String EXPIRE = "expire";
    public static final String CREATED = "created";
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
    public static final String UNIQUE = "unique";
    private String mCreated;
    private String mExpire;
    private String mUsername;
    private String mPassword;
    private String mToken;
    private String mEmail;
    private String mPhone;
    private String mUnique;

    public ProfileModel(Context context) {
        SharedPreferences prefs = PrefUtil.getPreferences(context);
        // Takes a snapshot of every stored entry. A missing key gives null. A value stored under
        // one of these keys as something other than a String throws ClassCastException at its
        // cast.
        Map<String, ?> all = prefs.getAll();

        this.mUsername = (String) all.get(USERNAME);
        this.mPassword = (String) all.get(PASSWORD);
        this.mToken = (String) all.get(TOKEN);
        this.mCreated = (String) all.get(CREATED);
        this.mExpire = (String) all.get(EXPIRE);
        this.mEmail = (String) all.get(EMAIL);
        this.mPhone = (String) all.get(PHONE);
        this.mUnique = (String) all.get(UNIQUE);
    }

    /**
     * The parameter order differs from the field order: expire comes before created here, so
     * callers must pass them in that order.
     */
    public ProfileModel(String mUsername, String mPassword, String mToken, String mExpire, String mCreated, String mEmail, String mPhone, String mUnique) {
        this.mCreated = mCreated;
        this.mExpire = mExpire;
        this.mUsername = mUsername;
        this.mPassword = mPassword;
        this.mToken = mToken;
        this.mEmail = mEmail;
        this.mPhone = mPhone;
        this.mUnique = mUnique;
    }

    /**
     * Writes one entry per field under the constant keys, so a later new ProfileModel(context)
     * reads back these values.
     */
    public void save(Context context) {
        PrefUtil.put(context, USERNAME, mUsername);
        PrefUtil.put(context, PASSWORD, mPassword);
        PrefUtil.put(context, TOKEN, mToken);
        PrefUtil.put(context, EXPIRE, mExpire);
        PrefUtil.put(context, CREATED, mCreated);
        PrefUtil.put(context, EMAIL, mEmail);
        PrefUtil.put(context, PHONE, mPhone);
        PrefUtil.put(context, UNIQUE, mUnique);
    }

    public String getmCreated() {
        return mCreated;
    }

    public void setmCreated(String mCreated) {
        this.mCreated = mCreated;
    }

    public String getmExpire() {
        return mExpire;
    }

    public void setmExpire(String mExpire) {
        this.mExpire = mExpire;
    }

    public String getmUsername() {
        return mUsername;
    }

    public void setmUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public String getmPassword() {
        return mPassword;
    }

    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public String getmToken() {
        return mToken;
    }

    public void setmToken(String mToken) {
        this.mToken = mToken;
    }

    public String getmEmail() {
        return mEmail;
    }

    public void setmEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getmPhone() {
        return mPhone;
    }

    public void setmPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public String getmUnique() {
        return mUnique;
    }

    public void setmUnique(String mUnique) {
        this.mUnique = mUnique;
    }
}
