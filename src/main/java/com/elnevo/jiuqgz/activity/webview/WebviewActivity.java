/*
 * Hosts a BridgeWebView that loads the page named by the "url" extra, with NativeMethod linking
 * page scripts to native features. onCreate reads the extras, registers the bridge handlers and
 * prepares an AMap location client, which starts only when NativeMethod calls the
 * OnLocationListener. onActivityResult sends results from activities started for the page back
 * into NativeMethod by request code: photo, gallery, scan, navigation, crop, document pick and
 * file chooser. Shared state lives in public NativeMethod fields (filePath, chooserValue,
 * chooserFilePath, isRedirect, keyBack), which this class reads and resets.
 */
package com.elnevo.jiuqgz.activity.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.JsonObject;
import com.gyf.barlibrary.ImmersionBar;
import com.orhanobut.logger.Logger;
import com.umeng.socialize.UMShareAPI;
import com.elnevo.jiuqgz.R;
import com.elnevo.jiuqgz.jsbridge.BridgeWebView;
import com.elnevo.jiuqgz.jsnative.NativeMethod;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;

import top.zibin.luban.Luban;

public class WebviewActivity extends Activity {

    protected View mNavgationBar;
    /**
     * Taken from the extra in onCreate. The bar is only ever made visible here, when the extra is
     * false; otherwise the layout's own visibility stays.
     */
    protected boolean isNavgationBarHidden = true;  // 隐藏导航栏 默认true

    protected View mCloseWebPage;       // 关闭页面按钮
    protected View mRefreshWebPage;     // 刷新页面按钮

    protected BridgeWebView mWebView;
    protected NativeMethod mNativeMethod;

    protected AMapLocationClient mLocationClient;

    /**
     * Counts failed fixes and is reset only after the sixth failure is reported with code 1002; a
     * successful fix does not reset it.
     */
    protected int locationCount = 0;       // 定位错误计数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.colorStatusBar).init();
        Intent it = getIntent();

        isNavgationBarHidden = it.getBooleanExtra("isNavgationBarHidden", true);
        mNavgationBar = findViewById(R.id.navgation_bar);

        if (!isNavgationBarHidden) {
            mNavgationBar.setVisibility(View.VISIBLE);
        }

        mCloseWebPage = findViewById(R.id.close_web_page);
        mRefreshWebPage = findViewById(R.id.refresh_web_page);

        mCloseWebPage.setOnClickListener(closeWebPageListener);
        mRefreshWebPage.setOnClickListener(refreshWebPageListener);

        mWebView = findViewById(R.id.web_view);
        // Handlers are registered before the page loads, so the page's first calls can reach
        // native code.
        mNativeMethod = new NativeMethod(this, mWebView);
        mNativeMethod.registerHandler();

        String url = it.getStringExtra("url");
        String options = it.getStringExtra("options");

        // options is null when the extra is missing and is passed on unchanged.
        mNativeMethod.navigationGet(options);
        mNativeMethod.setOnLocationListener(onLocationListener);
        // Only builds the client; fixes begin when NativeMethod triggers onLocationListener.start.
        location();

        // Without a "url" extra, the WebView stays empty.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to UMShareAPI first, whatever its request code, before the branches
        // below.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        String path;

        if (requestCode == NativeMethod.TAKE_PHOTO && resultCode == RESULT_OK) {   // 取消拍照时没有照片
            // Compresses the photo at the path held by mNativeMethod, tagging the job with
            // TAKE_PHOTO so NativeMethod can tell it apart from a gallery pick.
            path = mNativeMethod.filePath;
            mNativeMethod.imageCompress(Luban.with(this).load(path), NativeMethod.TAKE_PHOTO);
        } else if (requestCode == NativeMethod.GALLERY_PICK) {

            // data is null when the pick is cancelled, so nothing is sent to the page.
            if (data != null) {
                Uri uri = data.getData();

                path = mNativeMethod.imageRealPath(uri);
                mNativeMethod.imageCompress(Luban.with(this).load(path), NativeMethod.GALLERY_PICK);
            }
        } else if (requestCode == NativeMethod.CAMERA_SCAN) {
            if (data != null) {
                String result = data.getStringExtra("scanResult");
                checkScanResult(result);
            }
        } else if (requestCode == NativeMethod.NAVIGATION) {
            if (data != null) {
                String result = data.getStringExtra("options");
                mNativeMethod.navigationResult(result);
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {     // 切图
            if (data != null) {
                mNativeMethod.imageCropSuccess();
            }
        } else if (requestCode == 234) {    // 文件选择
            if (data != null) {
                // Only the first selected document is used, and each entry is cast to String.
                ArrayList docPaths = new ArrayList<>();
                docPaths.addAll(data.getParcelableArrayListExtra("SELECTED_DOCS"));
                if (docPaths.size() > 0) {
                    String filePath = (String) docPaths.get(0);
                    mNativeMethod.filePickerSuccess(filePath);
                }
            }
        } else if (requestCode == NativeMethod.FILE_CHOOSER) { // h5拍照
            // Exactly one of the two chooser callbacks is answered, single-Uri chooserValue first,
            // and is then cleared.
            if (data != null) {
                Uri uri = data.getData();

                if (mNativeMethod.chooserValue != null) {
                    mNativeMethod.chooserValue.onReceiveValue(uri);
                    mNativeMethod.chooserValue = null;
                } else if (mNativeMethod.chooserFilePath != null) {
                    chooserFilePathResult(data);
                }
            } else if (mNativeMethod.chooserValue != null) {   // 取消选择也要回调，否则网页不能再选
                mNativeMethod.chooserValue.onReceiveValue(null);
                mNativeMethod.chooserValue = null;
            } else if (mNativeMethod.chooserFilePath != null) {
                mNativeMethod.chooserFilePath.onReceiveValue(null);
                mNativeMethod.chooserFilePath = null;
            }
        }
    }

    private void checkScanResult(String result) {
        mNativeMethod.scanSuccess(result);

        if (mNativeMethod.isRedirect) {
            if (result.contains("http://") || result.contains("https://")) {
                Intent it = new Intent();
                it.putExtra("isNavgationBarHidden", false);
                it.putExtra("url", result);
                it.putExtra("options", "{}");
                it.setClass(WebviewActivity.this, EditWebViewActivity.class);
                startActivity(it);
            }
        } else {
            mNativeMethod.isRedirect = true;
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before it is stopped and destroyed.
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }

            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
        }

        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }

        // The superclass runs last, after the WebView and the location client are released.
        super.onDestroy();
    }

    // web 屏蔽后退键，通知 JS 监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean defalutKeyDown = false;

        // Blocking lasts for one press: the flag goes back to NO_BLOCK_KEY_BACK and the press is
        // consumed, so a second Back takes the default path unless the page blocks again.
        if (keyCode == KeyEvent.KEYCODE_BACK && mNativeMethod.keyBack == NativeMethod.KeyBackEnum.BLOCK_KEY_BACK) {
            mNativeMethod.keyBack = NativeMethod.KeyBackEnum.NO_BLOCK_KEY_BACK;
            mNativeMethod.keyBack();
            defalutKeyDown = true;
        } else {
            defalutKeyDown = super.onKeyDown(keyCode, event);
        }

        return defalutKeyDown;
    }

    View.OnClickListener closeWebPageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WebviewActivity.this.finish();
        }
    };

    View.OnClickListener refreshWebPageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mWebView.reload();
        }
    };

    // 定位
    protected void location() {
        // The application context keeps the client from holding this activity.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(locationListener);
    }

    // 定位回调
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // Error code 0 is treated as a valid fix; any other code counts as a failure.
                if (aMapLocation.getErrorCode() == 0) {
                    String adCode = aMapLocation.getAdCode();
                    String district = aMapLocation.getDistrict();

                    String[] areaCode = getResources().getStringArray(R.array.area_code);
                    String[] areaPinyin = getResources().getStringArray(R.array.area_pinyin);
                    String[] areaName = getResources().getStringArray(R.array.area_name);

                    // The three resource arrays are read in parallel by index. The loop does not
                    // break, so every entry matching adCode sends its own 1001 message, and no
                    // match sends nothing while location still stops below.
                    for (int i = 0; i < areaCode.length; i++) {

                        if (TextUtils.equals(areaCode[i], adCode)) {
                            JsonObject json = new JsonObject();
                            json.addProperty("code", "1001");
                            json.addProperty("pinyin", areaPinyin[i]);
                            json.addProperty("name", areaName[i]);
                            mNativeMethod.location(json.toString());
                        }
                    }

                    Logger.i("当前位置:" + district);
                    // Stopped after the first valid fix, so the page receives one result for each
                    // start.
                    mLocationClient.stopLocation();
                } else {
                    locationCount += 1;
                    Logger.e("AmapError location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());

                    // For example, the sixth consecutive error (count 6 > 5) stops location and
                    // sends code 1002 with no area data.
                    if (locationCount > 5) {
                        mLocationClient.stopLocation();
                        locationCount = 0;
                        JsonObject json = new JsonObject();
                        json.addProperty("code", "1002");
                        mNativeMethod.location(json.toString());
                    }
                }
            }
        }
    };

    NativeMethod.OnLocationListener onLocationListener = new NativeMethod.OnLocationListener() {
        @Override
        public void start() {
            // mLocationClient is set in onCreate before this listener is registered, so it exists
            // whenever start is called.
            mLocationClient.startLocation();
        }
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void chooserFilePathResult(Intent intent) {
        // Stays null when the Intent has neither clip data nor a data string, and the callback
        // then receives null.
        Uri[] results = null;
        String dataString = intent.getDataString(); //也就是uri，uri.parse(dataString)可以转成uri
        ClipData clipData = intent.getClipData(); //多文件选择所用

        if (clipData != null) {
            results = new Uri[clipData.getItemCount()];

            for (int i = 0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);
                results[i] = item.getUri();
            }
        }

        // A data string replaces any clip-data array, so when both are present only that single
        // Uri is returned.
        if (dataString != null) {
            results = new Uri[]{Uri.parse(dataString)};
        }

        mNativeMethod.chooserFilePath.onReceiveValue(results);
        // Cleared after delivery so a later result cannot answer the same request twice.
        mNativeMethod.chooserFilePath = null;
    }
}
