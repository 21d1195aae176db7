/*
 * Shows the launch screen, asks for privacy consent on first run, then requests permissions, runs
 * a version check and after a two-second countdown opens HomeActivity. onCreate reads the stored
 * consent flag: if it is set, expectPermission runs at once; if not, PrivacyAgreeDialog is shown,
 * and accepting it runs expectPermission and stores the flag. expectPermission always ends in
 * checkVersion, whether permissions are granted or denied. The version listener starts mTimer only
 * when isNew is false. onDestroy cancels the timer.
 */
package com.elnevo.jiuqgz.activity.launch;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.elnevo.jiuqgz.R;
import com.elnevo.jiuqgz.activity.home.HomeActivity;
import com.elnevo.jiuqgz.activity.webview.EditWebViewActivity;
import com.elnevo.jiuqgz.utils.PackageVersion;
import com.elnevo.jiuqgz.utils.SharedPreferencesUtil;
import com.elnevo.jiuqgz.view.PrivacyAgreeDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class LaunchActivity extends Activity {

    /**
     * Requested at runtime only on API 23 and above, and the outcome does not change the flow,
     * since both callbacks call checkVersion.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    /**
     * Created in onCreate but started only by the version listener, and cancelled and cleared in
     * onDestroy.
     */
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        ImmersionBar.with(this).init();

        // Defaults to false, so a first launch with nothing stored shows the consent dialog.
        boolean isAgree = SharedPreferencesUtil.getBoolean("app", "isAgree", false);
        if (isAgree) {
            expectPermission();
        } else {
            PrivacyAgreeDialog privacyAgreeDialog = new PrivacyAgreeDialog(this);
            privacyAgreeDialog.setOnClickListener(privacyAgreeListener);
            privacyAgreeDialog.show();
        }

        // Runs 2000 ms with 1000 ms ticks, and onTick is empty, so only onFinish matters. Creating
        // the timer does not start it.
        mTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Intent it = new Intent();
                it.setClass(LaunchActivity.this, HomeActivity.class);
                startActivity(it);
                // Finishing removes the launch screen, so Back from HomeActivity does not return
                // to it.
                finish();
            }
        };

    }

    PrivacyAgreeDialog.OnClickListener privacyAgreeListener = new PrivacyAgreeDialog.OnClickListener() {
        @Override
        public void leftBtnClick(PrivacyAgreeDialog dialog, View v) {
            finish();
        }

        @Override
        public void rightBtnClick(PrivacyAgreeDialog dialog, View v, boolean isCheck) {
            // If the box is unchecked, a toast is shown and the dialog stays open; nothing is
            // stored.
            if (!isCheck) {
                Toast.makeText(LaunchActivity.this, "需同意该隐私政策", Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                expectPermission();
                // Stored only after the checkbox is accepted, so a dismissed or declined dialog
                // shows again on the next launch.
                SharedPreferencesUtil.putBoolean("app", "isAgree", true);
            }
        }

        @Override
        public void readBtnClick(PrivacyAgreeDialog dialog, View v) {
            // Opens the privacy policy URL from resources in EditWebViewActivity with the
            // navigation bar shown and an empty options object.
            Intent it = new Intent();
            it.putExtra("isNavgationBarHidden", false);
            it.putExtra("url", getResources().getString(R.string.privary_url));
            it.putExtra("options", "{}");
            it.setClass(LaunchActivity.this, EditWebViewActivity.class);
            startActivity(it);
        }
    };

    /**
     * Below API 23, permissions are granted at install time, so control goes straight to the
     * version check.
     */
    private void expectPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndPermission.with(this)
                    .permission(PERMISSIONS)
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            checkVersion();
                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            checkVersion();
                        }
                    }).start();
        } else {
            checkVersion();
        }
    }

    PackageVersion.OnVersionCheckListener listener = new PackageVersion.OnVersionCheckListener() {
        @Override
        public void version(boolean isNew) {
            // When isNew is true, the countdown is not started and the launch screen stays.
            if (!isNew) {
                mTimer.start();
            }
        }
    };

    private void checkVersion() {
        PackageVersion packageVersion = new PackageVersion(LaunchActivity.this);
        packageVersion.setOnVersionCheckListener(listener);
        packageVersion.checkVersion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops onFinish from starting HomeActivity after this activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
