/*
 * Carries the app id and JWT for verification; request either posts this object as it is or turns
 * it into JSON through these getters before encrypting it.
 */
package com.garvotor.epasswork.bean;

public class VerifyJwtRequest {

    private String appId;
    private String jwt;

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

    public VerifyJwtRequest(String appId, String jwt) {
        this.appId = appId;
        this.jwt = jwt;
    }

    @Override
    public String toString() {
        return "VerifyJwtRequest{" +
                "appId='" + appId + '\'' +
                ", jwt='" + jwt + '\'' +
                '}';
    }
}
