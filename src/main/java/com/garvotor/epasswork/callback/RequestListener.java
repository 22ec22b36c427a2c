/*
 * Callback through which each request reports either its response or an error code and message.
 */
package com.garvotor.epasswork.callback;

public interface RequestListener {

    void onSuccess(Object response);

    void onCodeError(String code, String msg);

}
