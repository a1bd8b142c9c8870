// Stand-in for the Tencent QQ Open SDK (not served by any registry): there is no QQ app here, so every share fails with
// an error; only a test may pretend QQ answers otherwise (standInAnswer).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Map;

public class Tencent {
    /** What QQ answers a share with. */
    public enum StandInAnswer { COMPLETE, CANCEL, ERROR }

    private static StandInAnswer answer = StandInAnswer.ERROR;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Ignores activity and params and answers the listener at once, on the calling thread; the QQ
     * SDK instead opens QQ and reports the result only later, through the activity result.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener);
    }

    private static void answer(IUiListener listener) {
        if (answer == StandInAnswer.COMPLETE) {
            listener.onComplete(new JSONObject(Map.of("ret", 0)));
        } else if (answer == StandInAnswer.CANCEL) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(-1, "QQ is not installed", null));
        }
    }

    /** Test hook: every share from now on ends with this answer; ERROR (QQ is not installed) is the default. */
    public static void standInAnswer(StandInAnswer answer) {
        Tencent.answer = answer;
    }
}
