package com.garvotor.epassbase.bean;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.garvotor.epassbase.api.EpassBaseSDK;
import com.garvotor.epassbase.log.LogUtil;
import com.garvotor.epassbase.sp.SPUtils;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Decrypts an encrypted answer with the stored key, then sorts it as BaseObserver does. An answer
 * that does not decrypt or parse goes to onFailure.
 */
public abstract class BaseEncryptObserver implements Observer<EncrypteData> {

    protected Context mContext;

    public BaseEncryptObserver(Context context) {
        mContext = context;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(EncrypteData encrypteData) {
        BaseResponse<Object> response;
        try {
            String key = (String) SPUtils.get(mContext, "bambooclound_key_encrypt", "");
            response = JSON.parseObject(EpassBaseSDK.Builder().decryt(encrypteData.getData(), key), BaseResponse.class);
        } catch (RuntimeException e) {
            onError(e);
            return;
        }
        if (BaseResponse.SUCCESS.equals(response.getCode())) {
            onSuccess(response.getData());
        } else {
            onCodeError(response.getCode(), response.getMsg(), response.getData());
        }
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e, e instanceof IOException);
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onSuccess(Object data);

    protected abstract void onCodeError(String code, String msg, Object data);

    protected void onFailure(Throwable e, boolean isNetWorkError) {
        LogUtil.getInstance().d("请求异常：" + e + (isNetWorkError ? "（网络错误）" : ""));
    }
}
