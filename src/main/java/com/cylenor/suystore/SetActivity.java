/*
 * Settings screen that shows the app version and cache size and handles taps on cache clearing,
 * update checking, the about page and the exit row. The update check sends a request through
 * HttpGetBack with flag 18, and the reply comes back in getResult, which hands a non-empty path to
 * UpdateManager. The exit row sends a guest to login; for a member it offers a dialog to log out,
 * which clears the session held in BaseApplication, or to leave the app by killing its process.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.application.UpdateManager;
import com.cylenor.data.UserData;
import com.cylenor.http.DensityUtil;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;
import com.cylenor.utils.DataCleanManager;
import com.cylenor.xiangjiaoshu.AboutUsActivity;

import java.io.File;
import java.util.Set;

import org.json.JSONObject;

public class SetActivity extends Activity implements TaskProcessor {
    /**
     * Shared application object whose session fields are read to detect login and reset on logout.
     */
    private BaseApplication application;
    /**
     * Not injected; it is looked up by id in onCreate and blanked after the cache is cleared.
     */
    private TextView txt_cache;
    @ViewInject(R.id.txt_vernum)
    private TextView txt_vernum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        application = (BaseApplication) getApplicationContext();
        ViewUtils.inject(this);

        txt_vernum.setText("" + DensityUtil.getAppVersionName(this));

        txt_cache = (TextView) findViewById(R.id.txt_cache);
        // If computing the cache size throws, the stack trace is printed and the text keeps its
        // value from the layout.
        try {
            txt_cache.setText("" + DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @OnClick(R.id.back)
    private void OnClickback(View view) {
        finish();
    }

    @OnClick(R.id.layout_cache)
    private void OnClickClear(View view) {
        // Both the image loader's memory and disk caches are cleared before DataCleanManager's own
        // clearing; the size label is then set empty rather than computed again.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiscCache();
        DataCleanManager.clearAllCache(this);
        Toast.makeText(this, "图片缓存清理完成", Toast.LENGTH_LONG).show();
        txt_cache.setText("");
    }

    @OnClick(R.id.layout_check)
    private void OnClickCheck(View view) {
        // The query holds the installed version name, the client name and type 1; flag 18 comes
        // back with the reply in getResult.
        String sendParams = "version=" + DensityUtil.getAppVersionName(this) +
                "&client=android&type=1";
        new HttpGetBack(this, 18, false).getCataJson("update", sendParams);
    }

    @OnClick(R.id.layout_about)
    private void OnClicklayout_about(View view) {
        Intent intent = new Intent();
        intent.setClass(this, AboutUsActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.layout_exit)
    private void OnClickExit(View view) {
        Intent intent = new Intent();
        // A null or empty member ID counts as not logged in.
        if (application.getMemberID() == null || application.getMemberID().length() == 0) {
            Toast.makeText(getApplicationContext(), "您还未登录,请登录", Toast.LENGTH_SHORT).show();
            intent.setClass(SetActivity.this, LoginActivity.class);
            startActivity(intent);

        } else {
            new AlertDialog.Builder(this)
                    .setTitle(null)
                    .setMessage("确定要退出程序吗?")
                    .setNegativeButton("注销登录", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            // The push alias is reset before the session fields are wiped.
                            setAlias("123");
                            Intent intent = new Intent();
                            // Each session string goes back to empty, the cart count to 0, the
                            // signal flag to false and the user to a fresh UserData.
                            BaseApplication application = (BaseApplication) getApplicationContext();
                            application.setMemberID("");
                            application.setMobile("");
                            application.setMytoken("");
                            application.setReceiveID("");
                            application.setiShopCarNum(0);
                            application.setInvitationCode("");
                            application.setHasSignal(false);
                            UserData data = new UserData();
                            application.setMyUser(data);
                            // Deletes bananatree.xml from the app's private files directory.
                            File file = new File(SetActivity.this.getFilesDir().getPath()
                                    + "/bananatree.xml");
                            file.delete();
                            intent.setClass(SetActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }).setPositiveButton("退出程序", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The home screen is started first, then the process is killed, which
                            // ends all of the app's activities at once.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }).show();
        }

    }

    /**
     * 获取网络数据
     *
     * @param result  数据
     * @param flag    标示
     */
    @Override
    public void getResult(String result, int flag) {
        // Replies are checked in order: an empty reply and the literal "-1" each get their own
        // toast, and only other replies are parsed as JSON.
        Log.v("back res", result);
        if (result.length() == 0) {
            Toast.makeText(this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
        } else {
            if (result.equals("-1")) {
                Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
            } else {
                // JSON errors, such as a missing "code" key, are caught and ignored, so a
                // malformed reply shows nothing.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // With code "0" the data string is passed to UpdateManager as the update path;
                    // an empty string skips it.
                    if (jsonObject.getString("code").equals("0")) {
                        String user_data = jsonObject.getString("data");
                        Log.v("res_updatepath", user_data);
                        if (user_data.length() != 0) {
                            UpdateManager mUpdateManager = new UpdateManager(this);
                            mUpdateManager.setUpdatepath(user_data);
                            mUpdateManager.checkUpdateInfo();
                        }
                    } else {
                        // Any other code shows the data field as the message; optString gives an
                        // empty string when it is absent.
                        Toast.makeText(this, "" + jsonObject.optString("data"), Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (Exception exception) {
                }
            }
        }

    }


    /*********************
     * 极光推送
     **********************************/
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * Sets this device's JPush alias to an empty string and only logs the result code and alias
     * from the callback.
     */
    private void setAlias(String UserId) {
        JPushInterface.setAlias(this, "", new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                Log.v("res", "setAlias result = " + code + "---" + alias + "");
            }
        });
    }


}
