/*
 * Public entry point for callers. The single shared instance forwards each JWT check, sub-account,
 * AM token, authorized-app and encrypted-string call to the EpassWorkRequester singleton, passing
 * the Context and listener through unchanged. Only setJwtString works locally: it writes the token
 * under the same key the requester reads, so later requests use it.
 */
package com.garvotor.epasswork;

import android.content.Context;

import com.garvotor.epassbase.sp.SPUtils;
import com.garvotor.epasswork.callback.RequestListener;

import work.EpassWorkRequester;

public class EpassWorkSDK {

    /**
     * Created eagerly once. Builder hands back this same object every time and builds nothing new.
     */
    public static final EpassWorkSDK eaccount = new EpassWorkSDK();

    public static EpassWorkSDK Builder(){
        return eaccount;
    }

    /**
     * 验证当前JWT是否有效
     */
    public void verifyJwt(Context context, RequestListener listener){
        EpassWorkRequester.getInstance().verifyJwt(context,listener);
    }

    /**
     * 获取JWT
     */
    public String getJwtString(Context context){
        return EpassWorkRequester.getInstance().getJwtString(context);
    }

    /**
     * 获取子用户
     */
    public void querySubAccount(Context context,String ssoAppId, RequestListener listener){
        EpassWorkRequester.getInstance().querySubAccount(context,ssoAppId,listener);
    }

    /**
     * 获取加密字符串
     */
    public void getEncryptString(Context context,String subAppId,String encryptString, RequestListener listener){
        EpassWorkRequester.getInstance().getEncryptString(context,subAppId,encryptString,listener);
    }

    /**
     * 设置JWT
     */
    public void setJwtString(Context context,String jwt){
        // Null and empty both store an empty string, which the requester treats as not logged in
        // and answers with NoJwt. The empty check comes first, but calling equals on a literal
        // with a null argument just returns false.
        if ("".equals(jwt)|| jwt==null){
            SPUtils.put(context,"bambooclound_jwt","");
        }else{
            SPUtils.put(context,"bambooclound_jwt",jwt);
        }
    }

    /**
     * 获取AM Token
     */
    public void getAmToken(Context context, String appId, RequestListener listener){
        EpassWorkRequester.getInstance().getAmToken(context,appId,listener);
    }

    /**
     * 获取用户已授权应用列表
     */
    public void getAuthAppList(Context context, RequestListener listener){
        EpassWorkRequester.getInstance().getAuthAppList(context,listener);
    }


}
