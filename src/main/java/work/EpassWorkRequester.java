/*
 * Runs this SDK's server calls. Each public request method reads the stored JWT and, if it is
 * empty, answers at once with the NoJwt error on the caller's thread. Otherwise it raises the
 * bambooclound_body_is_check_session flag, sends its body to one endpoint through sendRequest, and
 * lowers the flag in whichever callback fires before relaying the result. sendRequest picks plain
 * or encrypted posting from the stored setting, runs the call on the IO scheduler and delivers
 * callbacks on the Android main thread. Shared state lives in keys stored through SPUtils, not in
 * fields.
 */
package work;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.garvotor.epassbase.api.EpassBaseSDK;
import com.garvotor.epassbase.bean.BaseEncryptObserver;
import com.garvotor.epassbase.bean.BaseObserver;
import com.garvotor.epassbase.bean.EncrypteData;
import com.garvotor.epassbase.bean.GetEncryptStringResponse;
import com.garvotor.epassbase.log.LogUtil;
import com.garvotor.epassbase.sp.SPUtils;
import com.garvotor.epasswork.bean.AdditionnalAuthData;
import com.garvotor.epasswork.bean.GetAmTokenRequest;
import com.garvotor.epasswork.bean.GetEncryptStringRequest;
import com.garvotor.epasswork.bean.SelectSubAccountRequest;
import com.garvotor.epasswork.bean.VerifyJwtRequest;
import com.garvotor.epasswork.callback.RequestListener;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class EpassWorkRequester {

    public static final EpassWorkRequester instance = new EpassWorkRequester();

    /**
     * The single eager instance has no fields, so sharing it keeps no per-call state between
     * requests.
     */
    public static EpassWorkRequester getInstance() {
        return instance;
    }

    /**
     * 验证当前JWT是否有效
     */
    public void verifyJwt(Context context, RequestListener listener){
        // Defaults to an empty string when never stored and is sent as is. Only the JWT is checked
        // before the call.
        String appId = (String) SPUtils.get(context,"bambooclound_app_id","");
        String jwt = (String) SPUtils.get(context,"bambooclound_jwt","");
        if ("".equals(jwt)){
            listener.onCodeError("NoJwt","当前内部无JWT数据，未登录，需要登录后才能调用此接口");
        }else{
            // Of all the calls here, only this body pairs the stored app id with the JWT.
            VerifyJwtRequest verifyJwtRequest = new VerifyJwtRequest(appId,jwt);
            // The flag stays true for the whole call and is cleared in both callbacks, before the
            // caller's listener runs, so a call that the listener starts keeps it raised. Network
            // failures also arrive through onCodeError, so every outcome clears it.
            SPUtils.put(context,"bambooclound_body_is_check_session",true);
            sendRequest(context,verifyJwtRequest, "/epass-api/api/jwt/verify", new RequestListener() {
                @Override
                public void onSuccess(Object response) {
                    SPUtils.put(context,"bambooclound_body_is_check_session",false);
                    if (listener!=null)
                        listener.onSuccess(response);
                }

                @Override
                public void onCodeError(String code, String msg) {
                    SPUtils.put(context,"bambooclound_body_is_check_session",false);
                    if (listener!=null)
                        listener.onCodeError(code,msg);
                }
            });
        }
    }

    /**
     * 获取JWT
     */
    public String getJwtString(Context context) {
        // An unset key and an empty stored value both give an empty string, so callers cannot tell
        // them apart.
        String jwt = (String) SPUtils.get(context,"bambooclound_jwt","");
        // Both branches yield the stored string, because the else branch is reached only when it
        // is already empty.
        if (!"".equals(jwt)){
            return jwt;
        }else{
            return "";
        }
    }

    /**
     * 获取子用户
     */
    public void querySubAccount(Context context, String ssoAppId, RequestListener listener) {
        String jwt = (String) SPUtils.get(context,"bambooclound_jwt","");
        if ("".equals(jwt)){
            listener.onCodeError("NoJwt","当前内部无JWT数据，未登录，需要登录后才能调用此接口");
        }else{
            // The body holds only ssoAppId. The JWT is not put into the body here, unlike in
            // verifyJwt and getEncryptString.
            SelectSubAccountRequest selectSubAccountRequest = new SelectSubAccountRequest(ssoAppId);
            // Same flag handling as verifyJwt: it is raised before sending and cleared in both
            // callbacks before the caller's listener runs.
            SPUtils.put(context,"bambooclound_body_is_check_session",true);
            sendRequest(context, selectSubAccountRequest,"/epass-api/api/v3/getChildUsersByApp", new RequestListener() {
                @Override
                public void onSuccess(Object response) {
                    SPUtils.put(context,"bambooclound_body_is_check_session",false);
                    if (listener!=null)
                        listener.onSuccess(response);
                }

                @Override
                public void onCodeError(String code, String msg) {
                    SPUtils.put(context,"bambooclound_body_is_check_session",false);
                    if (listener!=null)
                        listener.onCodeError(code,msg);
                }
            });
        }
    }

    /**
     * 获取AM Token
     */
    public void getAmToken(Context context, String appId, RequestListener listener) {
        String jwt = (String) SPUtils.get(context,"bambooclound_jwt","");
        if ("".equals(jwt)){
            listener.onCodeError("NoJwt","当前内部无JWT数据，未登录，需要登录后才能调用此接口");
        }else{
            SPUtils.put(context,"bambooclound_body_is_check_session",true);
            // The appId argument goes only into the request body. The stored app id is not read
            // here.
            sendRequest(context, new GetAmTokenRequest(appId), "/epass-api/api/v3/getAMToken",new RequestListener() {
                @Override
                public void onSuccess(Object response) {
                    SPUtils.put(context,"bambooclound_body_is_check_session",false);
                    if (listener!=null)
                        listener.onSuccess(response);
                }

                @Override
                public void onCodeError(String code, String msg) {
                    SPUtils.put(context,"bambooclound_body_is_check_session",false);
                    if (listener!=null)
                        listener.onCodeError(code,msg);
                }
            });
        }
    }

    /**
     * 获取用户已授权应用列表
     */
    public void getAuthAppList(Context context, RequestListener listener) {
        String jwt = (String) SPUtils.get(context,"bambooclound_jwt","");
        if ("".equals(jwt)){
            listener.onCodeError("NoJwt","当前内部无JWT数据，未登录，需要登录后才能调用此接口");
        }else{
            SPUtils.put(context,"bambooclound_body_is_check_session",true);
            // The empty Object carries no fields, so this endpoint gets a body with nothing in it,
            // in plain or encrypted form.
            sendRequest(context,new Object(), "/epass-api/api/v3/outUserAndApp/getUserAuthAppList", new RequestListener() {
                @Override
                public void onSuccess(Object response) {
                    SPUtils.put(context,"bambooclound_body_is_check_session",false);
                    if (listener!=null)
                        listener.onSuccess(response);
                }

                @Override
                public void onCodeError(String code, String msg) {
                    SPUtils.put(context,"bambooclound_body_is_check_session",false);
                    if (listener!=null)
                        listener.onCodeError(code,msg);
                }
            });

        }
    }

    /**
     * 获取加密字符串
     */
    public void getEncryptString(Context context,String appId,String encryptString, RequestListener listener) {
        String jwt = (String) SPUtils.get(context,"bambooclound_jwt","");
        if ("".equals(jwt)){
            listener.onCodeError("NoJwt","当前内部无JWT数据，未登录，需要登录后才能调用此接口");
        }else{
            // Besides the app id and the string to encrypt, this body also carries the JWT read
            // above.
            GetEncryptStringRequest getEncryptStringRequest = new GetEncryptStringRequest(appId,jwt,encryptString);
            SPUtils.put(context,"bambooclound_body_is_check_session",true);
            sendRequest(context, getEncryptStringRequest,"/epass-api/api/v3/getEncryptedStringByApp", new RequestListener() {
                @Override
                public void onSuccess(Object response) {
                    // The response is turned back into text and parsed again, so the caller
                    // receives only the encrypted string, not the whole response. This parse runs
                    // before the flag is cleared.
                    GetEncryptStringResponse encryptStringResponse = JSON.parseObject(response.toString(),GetEncryptStringResponse.class);
                    SPUtils.put(context,"bambooclound_body_is_check_session",false);
                    if (listener!=null)
                        listener.onSuccess(encryptStringResponse.getEncryptedString());
                }

                @Override
                public void onCodeError(String code, String msg) {
                    SPUtils.put(context,"bambooclound_body_is_check_session",false);
                    if (listener!=null)
                        listener.onCodeError(code,msg);
                }
            });
        }
    }


    /**
     * Generic poster shared by all calls. T only carries the body's type through to JSON or
     * Retrofit, and api is the relative path placed into the service's {url}. Both observer
     * variants log the result, replace the message of the additional-auth code with the response's
     * nextAuthType, and report a Throwable through onCodeError, so callers handle only two
     * outcomes.
     */
    public final <T> void sendRequest(Context context,T requestData,String api, final RequestListener listener) {
        Observable observable;
        Observer observer;
        // Read on every call, so a change to the encryption setting takes effect on the next
        // request.
        boolean isEncrytContent = SPUtils.isEncrytContent(context);
        // The service is fetched from EpassBaseSDK on each call, not cached here.
        EpassWorkService service = EpassBaseSDK.Builder().getAPi(context, EpassWorkService.class);
        if (isEncrytContent){
            // 请求体内容加密
            String requestJsonStr = JSON.toJSONString(requestData);
            // The JSON body is encrypted with the stored key, or with an empty string if no key
            // was stored, and the result is wrapped in EncrypteData.
            String keyEncrypt = (String) SPUtils.get(context,"bambooclound_key_encrypt","");
            String encrypString = EpassBaseSDK.Builder().encryt(requestJsonStr,keyEncrypt);
            observable = service.postEncrypted(api,new EncrypteData(encrypString));
            observer = new BaseEncryptObserver(context) {
                @Override
                public void onSuccess(Object response) {
                    LogUtil.getInstance().i("请求成功：");
                    // The response is passed through unchanged. Only getEncryptString reshapes the
                    // success value.
                    listener.onSuccess(response);
                }

                @Override
                public void onCodeError(String code, String msg,Object response) {
                    LogUtil.getInstance().d("请求失败："+code);
                    // For this code the caller gets onCodeError(code, nextAuthType) in place of
                    // the server's message. epsessionid and both auth lists are dropped.
                    if("error.dispatchercenter.jwt.additional.auth".equals(code)){
                        AdditionnalAuthData authData = JSON.parseObject(response.toString(),AdditionnalAuthData.class);
                        listener.onCodeError(code,authData.getNextAuthType());
                    }else{
                        listener.onCodeError(code,msg);
                    }
                }

                @Override
                public void onFailure(Throwable e, boolean isNetWorkError) {
                    // The base handling runs first, then the failure is reported. The exception
                    // message is used as both code and message and can be null.
                    super.onFailure(e, isNetWorkError);
                    listener.onCodeError(e.getMessage(),e.getMessage());
                }
            };

        }else{
            // Without encryption the request object goes to Retrofit as is, and the converter
            // registered there serializes it.
            observable = service.postForResponse(api,requestData);
            observer = new BaseObserver<Object>(context) {
                @Override
                public void onSuccess(Object response) {
                    LogUtil.getInstance().i("请求成功：");
                    listener.onSuccess(response);
                }

                @Override
                public void onCodeError(String code, String msg,Object response) {
                    LogUtil.getInstance().d("请求失败："+code);
                    // Same mapping as the encrypted branch: the additional-auth code carries
                    // nextAuthType as its message.
                    if("error.dispatchercenter.jwt.additional.auth".equals(code)){
                        AdditionnalAuthData authData = JSON.parseObject(response.toString(),AdditionnalAuthData.class);
                        listener.onCodeError(code,authData.getNextAuthType());
                    }else{
                        listener.onCodeError(code,msg);
                    }
                }

                @Override
                public void onFailure(Throwable e, boolean isNetWorkError) {
                    super.onFailure(e, isNetWorkError);
                    // Network and parsing errors arrive here, so the public methods clear their
                    // flag on these too.
                    listener.onCodeError(e.getMessage(),e.getMessage());
                }
            };
        }
        // subscribeOn moves the request to the IO pool and observeOn brings every callback back to
        // the main thread. Listeners and the flag updates in the public methods therefore run
        // there.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }



}
