/*
 * Sends the stored JWT, with the stored app id, to "/epass-api/jwt/verify" and reports the outcome
 * through a RequestListener. Values are read from SPUtils under the "bambooclound_" keys, where
 * the string "default" marks a missing entry. verifyJwt checks that a token exists and decodes its
 * payload. It then hands a VerifyJwtRequest to request, which picks a plain or encrypted POST from
 * a stored setting and subscribes an observer that forwards the result. The call runs on an RxJava
 * IO thread and callbacks arrive on the Android main thread.
 */
package com.garvotor.epasswork;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garvotor.epassbase.api.EpassBaseSDK;
import com.garvotor.epassbase.bean.BaseEncryptObserver;
import com.garvotor.epassbase.bean.BaseObserver;
import com.garvotor.epassbase.bean.EncrypteData;
import com.garvotor.epassbase.log.LogUtil;
import com.garvotor.epassbase.sp.SPUtils;
import com.garvotor.epasswork.bean.JwtDecodeData;
import com.garvotor.epasswork.bean.VerifyJwtRequest;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import work.EpassWorkService;

public class EpassWorkRequest {

    private EpassWorkRequest() {
    }

    /**
     * Built once when the class loads; with the constructor private, this is the single instance
     * that get returns.
     */
    public final static EpassWorkRequest authRequest = new EpassWorkRequest();

    public static EpassWorkRequest get() {
        return authRequest;
    }


    /**
     * Treats the "default" fallback as no token: it shows a short login toast and returns false,
     * so callers stop before any request.
     */
    private boolean checkJwtExist(Context context) {
        String jwtValue = (String) SPUtils.get(context, "bambooclound_jwt", "default");
        if ("default".equals(jwtValue)) {
            Toast.makeText(context, "当前内部无JWT数据，未登录，需要登录后才能调用此接口", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The stored JWT must contain at least one '.', or indexing segment 1 throws. Only that second
     * segment is decoded, from the URL-safe Base64 that JWTs use, and its JSON fields are mapped
     * by name onto JwtDecodeData.
     */
    private JwtDecodeData parseJwtToInfo(Context context) {
        String jwtValue = (String) SPUtils.get(context, "bambooclound_jwt", "default");
        String[] splitString = jwtValue.split("\\.");
        String data = new String(Base64.decode(splitString[1], Base64.URL_SAFE));
        return JSON.parseObject(data, JwtDecodeData.class);
    }

    public void verifyJwt(Context context, RequestListener requestListener) {
        String appID = (String) SPUtils.get(context, "bambooclound_app_id", "default");
        String jwtValue = (String) SPUtils.get(context, "bambooclound_jwt", "default");

        // With no token stored, the method returns after the toast and never calls the listener,
        // so the caller gets neither success nor error.
        if (!checkJwtExist(context)) return;

        // Decoding here makes a token without a '.' throw before anything is sent; the decoded
        // result is not kept.
        parseJwtToInfo(context);

        VerifyJwtRequest verifyJwtRequest = new VerifyJwtRequest(appID, jwtValue);
        SPUtils.put(context, "bambooclound_body_is_check_session", true);
        // The wrapper null-checks the caller's listener because request calls its listener
        // directly.
        request(context, verifyJwtRequest, "/epass-api/jwt/verify", new RequestListener() {
            @Override
            public void onSuccess(Object responseStr) {
                if (requestListener != null) {
                    requestListener.onSuccess(responseStr);
                }
            }

            @Override
            public void onCodeError(String status, String message) {
                if (requestListener != null) {
                    requestListener.onCodeError(status, message);
                }
            }
        });
    }

    /**
     * Gives "" rather than the "default" fallback when no token is stored, and still shows the
     * login toast.
     */
    public String getJwtString(Context context) {
        String jwtValue = (String) SPUtils.get(context, "bambooclound_jwt", "default");
        if (checkJwtExist(context)) {
            return jwtValue;
        } else {
            return "";
        }
    }

    /**
     * On the plain path param is posted as it is; on the encrypted path it becomes fastjson JSON,
     * is encrypted with the stored key and is wrapped in EncrypteData. Both observers log, then
     * pass on only code and message, so requestListener must not be null.
     */
    private <T> void request(final Context context, T param, String api, RequestListener requestListener) {
        Observable observable;
        Observer observer;

        boolean isEncrytContent = SPUtils.isEncrytContent(context);
        EpassWorkService service = EpassBaseSDK.Builder().getAPi(context, EpassWorkService.class);
        if (isEncrytContent) {
            String requestJsonStr = JSON.toJSONString(param);
            String encrytKey = (String) SPUtils.get(context, "bambooclound_key_encrypt", "default");
            String content = EpassBaseSDK.Builder().encryt(requestJsonStr, encrytKey);
            observable = service.postEncrypted(api, new EncrypteData(content));
            observer = new BaseEncryptObserver(context) {
                @Override
                protected void onSuccess(Object model) {
                    LogUtil.getInstance().i("请求成功：" + model);
                    requestListener.onSuccess(model);

                }

                @Override
                protected void onCodeError(String code, String message, Object model) {
                    LogUtil.getInstance().d("请求失败：" + code);
                    requestListener.onCodeError(code, message);

                }
            };
        } else {
            observable = service.postForResponse(api, param);
            observer = new BaseObserver<Object>(context) {
                @Override
                protected void onSuccess(Object model) {
                    LogUtil.getInstance().i("请求成功：" + model);
                    requestListener.onSuccess(model);

                }

                @Override
                protected void onCodeError(String code, String message, Object model) {
                    LogUtil.getInstance().d("请求失败：" + code);
                    requestListener.onCodeError(code, message);

                }
            };
        }

        // subscribeOn moves the call onto an IO thread, and observeOn delivers results on the main
        // thread, so listener code may update the UI.
        observable.subscribeOn(Schedulers.io())
                //请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())
                //请求完成后在主线程更显UI
                .subscribe(observer);


    }


    public interface RequestListener {
        void onSuccess(Object responseStr);

        void onCodeError(String status, String message);
    }

}
