/*
 * Holds the body of an additional-authentication error. When a request fails with the
 * jwt.additional.auth code, EpassWorkRequester parses the response into this class and passes only
 * nextAuthType to the caller as the message. All four values are plain strings, the two lists
 * included, so splitting a list is left to whoever reads it.
 */
package com.garvotor.epasswork.bean;

public class AdditionnalAuthData {

    /**
     * epsessionid	会话标识
     * authList	认证方式列表
     * authedList	已经认证过的方式
     * nextAuthType	下一个认证的方式
     */
    public String epsessionid;
    public String authList;
    public String authedList;
    public String nextAuthType;

    public String getEpsessionid() {
        return epsessionid;
    }

    public void setEpsessionid(String epsessionid) {
        this.epsessionid = epsessionid;
    }

    public String getAuthList() {
        return authList;
    }

    public void setAuthList(String authList) {
        this.authList = authList;
    }

    public String getAuthedList() {
        return authedList;
    }

    public void setAuthedList(String authedList) {
        this.authedList = authedList;
    }

    public String getNextAuthType() {
        return nextAuthType;
    }

    public void setNextAuthType(String nextAuthType) {
        this.nextAuthType = nextAuthType;
    }

    @Override
    public String toString() {
        return "AdditionnalAuthData{" +
                "epsessionid='" + epsessionid + '\'' +
                ", authList='" + authList + '\'' +
                ", authedList='" + authedList + '\'' +
                ", nextAuthType='" + nextAuthType + '\'' +
                '}';
    }
}
