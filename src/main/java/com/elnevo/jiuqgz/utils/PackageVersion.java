/*
 * Asks an update server for the newest version code. When that code beats the installed one, it
 * shows a non-cancelable dialog whose button opens the download address. checkVersion sends the
 * request on OkHttp's thread, newVersionUrl turns the body into an address or null, and answer
 * moves to the UI thread to show the dialog and tell the listener. Network errors and bad answers
 * both reach the listener as false.
 */
package com.elnevo.jiuqgz.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.elnevo.jiuqgz.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 版本检查：更新服务器返回 {"versionCode":.., "url":..}，比已安装的新则提示更新
 */
public class PackageVersion {
    private Activity mActivity;
    private OnVersionCheckListener mListener;

    public interface OnVersionCheckListener {
        void version(boolean isNew);
    }

    public PackageVersion(Activity activity) {
        mActivity = activity;
    }

    public void setOnVersionCheckListener(OnVersionCheckListener listener) {
        mListener = listener;
    }

    public void checkVersion() {
        // A saved version_url preference overrides the built-in address; the tests use it to point
        // at a mock server.
        String url = SharedPreferencesUtil.getString("app", "version_url",
                mActivity.getString(R.string.version_url));
        Request request = new Request.Builder().url(url).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                answer(response.isSuccessful() ? newVersionUrl(response.body().string()) : null);
                response.close();
            }
        });
    }

    // 有新版本时返回下载地址，否则 null
    private String newVersionUrl(String body) {
        try {
            JsonObject json = new JsonParser().parse(body).getAsJsonObject();
            int versionCode = mActivity.getPackageManager()
                    .getPackageInfo(mActivity.getPackageName(), 0).versionCode;
            // Only a strictly greater code counts, and an equal code means up to date. In the
            // tests, a server answer of 1 goes on and 2 shows the dialog.
            if (json.get("versionCode").getAsInt() > versionCode) {
                return json.get("url").getAsString();
            }
        } catch (RuntimeException | PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }

    private void answer(final String url) {
        // OkHttp calls back on its own thread, and the dialog and the listener need the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (url != null) {
                    new AlertDialog.Builder(mActivity)
                            .setTitle("发现新版本")
                            .setMessage("有新版本可以更新，请下载安装")
                            .setCancelable(false)
                            .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }
                            }).show();
                }
                // The listener hears true only when the dialog was shown, and it may be unset.
                if (mListener != null) {
                    mListener.version(url != null);
                }
            }
        });
    }
}
