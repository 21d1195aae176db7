/*
 * Lets the user type a URL or scan one with the camera, then opens it in EditWebViewActivity. The
 * scan button checks the camera permission on API 23 and above and starts ScanActivity for a
 * result under CAMERA_SCAN. onActivityResult reads the "scanResult" extra, shows it in the input
 * field and opens it at once. The confirm button opens whatever non-empty text is in the field.
 */
package com.elnevo.jiuqgz.activity.watch;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevo.jiuqgz.R;
import com.elnevo.jiuqgz.activity.scan.ScanActivity;
import com.elnevo.jiuqgz.activity.webview.EditWebViewActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class WatchHtmlActivity extends Activity {

    /**
     * Request code that tags the ScanActivity launch; onActivityResult handles only results
     * carrying this code.
     */
    private static final int CAMERA_SCAN = 0x03;

    private EditText mUrl;   // 输入网址
    private TextView mScanBtn;  // 扫描
    private TextView mConfirmBtn;   // 确认

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_html);

        mUrl = findViewById(R.id.url);
        mScanBtn = findViewById(R.id.scan);
        mConfirmBtn = findViewById(R.id.confirm);

        mScanBtn.setOnClickListener(scan);
        mConfirmBtn.setOnClickListener(confirm);
    }

    View.OnClickListener scan = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On API 23 and above, the scanner opens only after the camera permission is granted.
            // Denial falls into the empty callback, so the tap has no visible effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AndPermission.with(WatchHtmlActivity.this)
                        .permission(Manifest.permission.CAMERA)
                        .onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                Intent it = new Intent();
                                it.setClass(WatchHtmlActivity.this, ScanActivity.class);
                                startActivityForResult(it, CAMERA_SCAN);
                            }
                        })
                        .onDenied(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {

                            }
                        }).start();
            } else {
                Intent it = new Intent();
                it.setClass(WatchHtmlActivity.this, ScanActivity.class);
                startActivityForResult(it, CAMERA_SCAN);
            }
        }
    };

    View.OnClickListener confirm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = mUrl.getText().toString();
            // Empty input is ignored. Non-empty text is passed on as typed, without any URL check.
            if (!TextUtils.isEmpty(text)) {
                Intent it = new Intent();
                it.putExtra("url", text);
                it.setClass(WatchHtmlActivity.this, EditWebViewActivity.class);
                startActivity(it);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked, so any returned Intent under this code is used, whether or
        // not the scan finished.
        if (data != null && requestCode == CAMERA_SCAN) {
            String result = data.getStringExtra("scanResult");

            mUrl.setText(result);
            Intent it = new Intent();
            it.putExtra("url", result);
            it.setClass(WatchHtmlActivity.this, EditWebViewActivity.class);
            startActivity(it);
        }
    }
}
