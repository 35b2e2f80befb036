/*
 * Represents an account and builds it from three sources. getLoggedUser rebuilds it from fields
 * stored in the default SharedPreferences, parseFromJson reads a status reply into an existing
 * instance, and getUserList turns a JSON array into users. Gson maps JSON keys to fields through
 * @SerializedName and filters fields with GsonExclusion. mRole has no annotation, so Gson matches
 * it by its field name.
 */
package com.welranor.mydyned.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welranor.mydyned.common.Constant;
import com.welranor.mydyned.common.GsonExclusion;
import com.welranor.mydyned.common.TError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class User {
    /**
     * Values for mRole. A new User starts at 0, which is ROLE_PELANGGAN.
     */
    public static final int ROLE_PELANGGAN = 0;
    public static final int ROLE_PETUGAS = 1;
    private static final String mLogTag = "User";

    @SerializedName("user_id")
    private String mUserId;
    @SerializedName("email")
    private String mUserEmail;
    @SerializedName("password")
    private String mUserPassword;
    @SerializedName("fullname")
    private String mUserName;
    @SerializedName("address")
    private String mUserAddress;
    @SerializedName("phone")
    private String mUserPhone;
    @SerializedName("status")
    private String mStatus;
    @SerializedName("statusCode")
    private int mStatusCode;
    /**
     * Not stored in preferences and not set by either constructor, so a user from getLoggedUser
     * has role 0 until setRole is called.
     */
    private int mRole;

    public User() {
    }

    /**
     * Sets every field except status, statusCode and role, which keep their defaults of null and
     * 0.
     */
    public User(String aUserId, String aUserEmail, String aUserPass, String aUserName, String aUserAddress, String aUserPhone) {
        mUserId = aUserId;
        mUserEmail = aUserEmail;
        mUserPassword = aUserPass;
        mUserName = aUserName;
        mUserAddress = aUserAddress;
        mUserPhone = aUserPhone;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String aUserId) {
        this.mUserId = aUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String aUserName) {
        this.mUserName = aUserName;
    }

    public String getUserAddress() {
        return mUserAddress;
    }

    public void setUserAddress(String aUserAddress) {
        this.mUserAddress = aUserAddress;
    }

    public String getUserPhone() {
        return mUserPhone;
    }

    public void setUserPhone(String aUserPhone) {
        this.mUserPhone = aUserPhone;
    }

    public String getUserPassword() {
        return mUserPassword;
    }

    public String getUserEmail() {
        return mUserEmail;
    }

    public int getRole() {
        return mRole;
    }

    public void setRole(int aRole) {
        this.mRole = aRole;
    }

    public static User getLoggedUser(Context c) {
        User user;
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(c);

        // An absent or empty user id means nobody is logged in, so null is returned without
        // reading the other keys.
        if (mPref.getString(Constant.KEY_PREF_LOGGED_USER_ID, "").equals("")) {
            user = null;
        } else {
            try {
                // Missing keys fall back to empty strings. For example, a stored id with no stored
                // email still yields a User whose email is "".
                String userId       = mPref.getString(Constant.KEY_PREF_LOGGED_USER_ID, "");
                String userEmail    = mPref.getString(Constant.KEY_PREF_LOGGED_USER_EMAIL, "");
                String userPass     = mPref.getString(Constant.KEY_PREF_LOGGED_USER_PASSWORD, "");
                String userFullname = mPref.getString(Constant.KEY_PREF_LOGGED_USER_FULLNAME, "");
                String userAddress  = mPref.getString(Constant.KEY_PREF_LOGGED_USER_ADDRESS, "");
                String userPhone    = mPref.getString(Constant.KEY_PREF_LOGGED_USER_PHONE, "");

                user = new User(userId, userEmail, userPass, userFullname, userAddress, userPhone);
            } catch (Exception e) {
                Log.d(mLogTag, "Exception get data from preferences");
                user = null;
            }
        }

        return user;
    }

    /**
     * Parses into a fresh object of this runtime class. Only status and statusCode are copied into
     * this, and only when statusCode is 0. EErrIllegalStructure is returned when Gson throws or an
     * empty or blank body gives no object; otherwise the result is EErrNone.
     */
    public TError parseFromJson(String aStringJson) {
        User usr;
        TError retVal;

        GsonExclusion ex = new GsonExclusion();
        Gson gson = new GsonBuilder().addDeserializationExclusionStrategy(ex)
                .addSerializationExclusionStrategy(ex)
                .create();

        try {
            usr = gson.fromJson(aStringJson, this.getClass());
        } catch (Exception e) {
            return TError.EErrIllegalStructure;
        }
        if (usr == null) {
            return TError.EErrIllegalStructure;
        }

        if (usr.mStatusCode == 0) {
            this.mStatusCode = usr.mStatusCode;
            this.mStatus = usr.mStatus;
            retVal = TError.EErrNone;
        } else {
            retVal = TError.EErrNone;
        }
        return retVal;
    }

    /**
     * Returns null when Gson throws. For an empty string, fromJson returns null, the loop then
     * throws NullPointerException, and the same catch turns that into null.
     */
    public static List<User> getUserList(String aStringJson) {
        GsonExclusion ex = new GsonExclusion();
        Gson gson = new GsonBuilder().addDeserializationExclusionStrategy(ex)
                .addSerializationExclusionStrategy(ex)
                .create();
        // The anonymous TypeToken subclass keeps List<User> as a generic type at runtime, so Gson
        // knows to build User elements.
        Type listType = new TypeToken<List<User>>() {
        }.getType();
        List<User> retVal;

        try {
            retVal = gson.fromJson(aStringJson, listType);
            for (User usr : retVal) {
                Log.d(mLogTag, "AAA id :" + usr.getUserId());
                Log.d(mLogTag, "AAAA username :" + usr.getUserName());
            }

        } catch (Exception e) {
            e.printStackTrace();
            retVal = null;
        }

        return retVal;
    }
}
