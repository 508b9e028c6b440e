/*
 * Stand-in for WeChat sign-in: the WeChat app and its SDK can't be had here, so this signs in a
 * test user at once and answers its nickname.
 */
package wechat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WeChatSignIn {
    private static final String TEST_USER_NICKNAME = "微信测试用户";

    public static void signIn(Context context, Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSignedIn(TEST_USER_NICKNAME));
    }

    public interface Callback {
        void onSignedIn(String nickname);

        void onError(String msg);
    }
}
