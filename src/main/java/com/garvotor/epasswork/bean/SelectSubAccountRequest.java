/*
 * Request body for the child-user query. EpassWorkRequester builds it from its ssoAppId argument,
 * and it is sent either as JSON or encrypted first.
 */
package com.garvotor.epasswork.bean;

public class SelectSubAccountRequest {

    public String ssoAppId;

    public String getSsoAppId() {
        return ssoAppId;
    }

    public void setSsoAppId(String ssoAppId) {
        this.ssoAppId = ssoAppId;
    }

    public SelectSubAccountRequest(String ssoAppId) {
        this.ssoAppId = ssoAppId;
    }

    @Override
    public String toString() {
        return "SelectSubAccountRequest{" +
                "ssoAppId='" + ssoAppId + '\'' +
                '}';
    }
}
