/*
 * Plain holder for six claims, each a public string field with a matching getter and setter, and a
 * toString that prints all of them. iat and updt are kept as strings, so any time arithmetic needs
 * the caller to parse them first. Nothing shown here validates or decodes a token; it only carries
 * values already extracted.
 */
package com.garvotor.epasswork.bean;

import android.support.annotation.NonNull;

/**
 * JWT 令牌解码后的数据
 *
 * Payload claims of the stored JWT. fastjson fills these by matching JSON keys to setter names, so
 * renaming a property stops that claim from being read.
 */
public class JwtDecodeData {


    public String eptoken;
    public String appid;
    public String subtoken;
    public String userid;
    public String iat;
    public String updt;

    public String getEptoken() {
        return eptoken;
    }

    public void setEptoken(String eptoken) {
        this.eptoken = eptoken;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getSubtoken() {
        return subtoken;
    }

    public void setSubtoken(String subtoken) {
        this.subtoken = subtoken;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getIat() {
        return iat;
    }

    public void setIat(String iat) {
        this.iat = iat;
    }

    public String getUpdt() {
        return updt;
    }

    public void setUpdt(String updt) {
        this.updt = updt;
    }

    /**
     * Prints every field in declaration order, including both token values in full.
     */
    @NonNull
    @Override
    public String toString() {
        return "JwtDecodeData{" +
                "eptoken='" + eptoken + '\'' +
                ", appid='" + appid + '\'' +
                ", subtoken='" + subtoken + '\'' +
                ", userid='" + userid + '\'' +
                ", iat='" + iat + '\'' +
                ", updt='" + updt + '\'' +
                '}';
    }
}
