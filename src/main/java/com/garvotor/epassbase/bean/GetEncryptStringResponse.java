/*
 * fastjson fills encryptedString from the data key of that name and drops any other keys.
 */
package com.garvotor.epassbase.bean;

/**
 * Data of the getEncryptedStringByApp answer.
 */
public class GetEncryptStringResponse {

    public String encryptedString;

    public String getEncryptedString() {
        return encryptedString;
    }

    public void setEncryptedString(String encryptedString) {
        this.encryptedString = encryptedString;
    }
}
