package com.garvotor.epassbase.bean;

import android.content.Context;

import com.garvotor.epassbase.log.LogUtil;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Sorts an answer: success goes to onSuccess with its data, any other code to onCodeError, and an
 * error of the call, or an answer that can't be read, to onFailure, which logs it.
 */
public abstract class BaseObserver<T> implements Observer<Object> {

    protected Context mContext;

    public BaseObserver(Context context) {
        mContext = context;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object answer) {
        BaseResponse<T> response;
        try {
            response = read(answer);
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

    /**
     * The answer as a BaseResponse; BaseEncryptObserver decrypts it first.
     */
    @SuppressWarnings("unchecked")
    protected BaseResponse<T> read(Object answer) {
        return (BaseResponse<T>) answer;
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e, e instanceof IOException);
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onSuccess(T data);

    protected abstract void onCodeError(String code, String msg, T data);

    protected void onFailure(Throwable e, boolean isNetWorkError) {
        LogUtil.getInstance().d("请求异常：" + e + (isNetWorkError ? "（网络错误）" : ""));
    }
}
