/*
 * Request body whose three fields EpassWorkSDKTest expects back unchanged as appId, jwt and
 * encryptString, so the JWT travels in the body itself.
 */
package com.garvotor.epasswork.bean;

/**
 * Body for getEncryptedStringByApp: the string to encrypt for the app, with the caller's JWT.
 */
public class GetEncryptStringRequest {

    public String appId;
    public String jwt;
    public String encryptString;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }

    public String getEncryptString() {
        return encryptString;
    }

    public void setEncryptString(String encryptString) {
        this.encryptString = encryptString;
    }

    /**
     * Arguments follow field order: app id, JWT, then the text to encrypt; swapping two strings
     * still compiles but sends them under the wrong keys.
     */
    public GetEncryptStringRequest(String appId, String jwt, String encryptString) {
        this.appId = appId;
        this.jwt = jwt;
        this.encryptString = encryptString;
    }
}
