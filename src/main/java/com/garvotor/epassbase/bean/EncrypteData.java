package com.garvotor.epassbase.bean;

/**
 * Body of an encrypted request or answer: data is the JSON text, encrypted with
 * EpassBaseSDK.encryt and the stored key.
 */
public class EncrypteData {

    public String data;

    public EncrypteData() {
    }

    public EncrypteData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
