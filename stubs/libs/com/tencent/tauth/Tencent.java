// Stand-in for the QQ open SDK (com.tencent.tauth.Tencent), not served by any registry: there is no QQ
// here, so login() answers onError unless a test's own call set testAnswer. Java, so that Kotlin sees
// the openId property and platform types as with the real SDK.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import org.json.JSONObject;

public class Tencent {
    /** Sign-in answer (access_token, expires_in, openid) for the next login() only; set by tests. */
    public static JSONObject testAnswer;
    private String openId;

    public static Tencent createInstance(String appId, Context context) { return new Tencent(); }

    public void setAccessToken(String token, String expiresIn) {}

    public String getOpenId() { return openId; }

    public void setOpenId(String openId) { this.openId = openId; }

    /** Answers at once (no activity round-trip, so onActivityResultData has nothing to deliver). */
    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject answer = testAnswer;
        testAnswer = null;
        if (answer == null) listener.onError(new UiError(-1, "no QQ here", null));
        else listener.onComplete(answer);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) { return false; }

    public static boolean handleResultData(Intent data, IUiListener listener) { return false; }
}
