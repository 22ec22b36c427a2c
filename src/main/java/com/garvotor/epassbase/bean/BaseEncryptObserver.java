/*
 * Lets the code sorting in BaseObserver.onNext work on encrypted answers by overriding only its
 * read step.
 */
package com.garvotor.epassbase.bean;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.garvotor.epassbase.api.EpassBaseSDK;
import com.garvotor.epassbase.sp.SPUtils;

/**
 * Reads an EncrypteData answer: decrypted with the stored key, then sorted as BaseObserver does.
 */
public abstract class BaseEncryptObserver extends BaseObserver<Object> {

    public BaseEncryptObserver(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected BaseResponse<Object> read(Object answer) {
        String key = (String) SPUtils.get(mContext, "bambooclound_key_encrypt", "");
        // An answer that isn't EncrypteData, or fails to decrypt, throws a RuntimeException here,
        // which onNext passes to onError.
        return JSON.parseObject(EpassBaseSDK.Builder().decryt(((EncrypteData) answer).getData(), key), BaseResponse.class);
    }
}
