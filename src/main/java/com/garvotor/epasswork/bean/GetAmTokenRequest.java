/*
 * Request body with a single field, which fastjson writes as {"appId":"app2"}, as EpassWorkSDKTest
 * expects.
 */
package com.garvotor.epasswork.bean;

/**
 * Body for getAMToken.
 */
public class GetAmTokenRequest {

    public String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public GetAmTokenRequest(String appId) {
        this.appId = appId;
    }
}
