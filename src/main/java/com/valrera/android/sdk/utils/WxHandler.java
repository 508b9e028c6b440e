/*
 * Signs in with WeChat and, on success, stores a bind flag and the nickname in DataCenter, where
 * UnityNative reads them back.
 */
package com.valrera.android.sdk.utils;

import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.database.DataCenter;

import wechat.WeChatSignIn;

/**
 * WeChat login: binds the signed-in WeChat account to this install.
 */
public class WxHandler {
    /**
     * These keys are shared with UnityNative.hasRegister and getUserWxName, so renaming them here
     * changes what those read.
     */
    static final String KEY_WX_BIND = "WX_BIND";
    static final String KEY_WX_NAME = "WX_NICKNAME";

    public static void login(WXLoginResultCallback callback) {
        WeChatSignIn.signIn(XSBusi.context, new WeChatSignIn.Callback() {
            @Override
            public void onSignedIn(String nickname) {
                // Both values are stored before the callback, so isWXBind already returns true
                // inside onWxBindSuccess.
                DataCenter.putInt(KEY_WX_BIND, 1);
                DataCenter.putString(KEY_WX_NAME, nickname);
                // The callback is used without a null check, so login needs a non-null one.
                callback.onWxBindSuccess();
            }

            @Override
            public void onError(String msg) {
                callback.onWxBindError(msg);
            }
        });
    }

    public interface WXLoginResultCallback {
        void onWxBindSuccess();

        void onWxBindError(String msg);
    }
}
