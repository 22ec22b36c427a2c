package com.garvotor.epassbase.bean;

/**
 * Every answer of the server: code "0" is success and data holds the result; any other code is an
 * error told in msg, and data may hold its details.
 */
public class BaseResponse<T> {

    public static final String SUCCESS = "0";

    public String code;
    public String msg;
    public T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
