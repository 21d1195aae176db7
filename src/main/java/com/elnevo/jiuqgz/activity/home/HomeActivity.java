/*
 * Builds the home page address from the saved area and the requested tab, then hands it on as the
 * url extra for the web view base activity.
 */
package com.elnevo.jiuqgz.activity.home;

import android.os.Bundle;

import com.elnevo.jiuqgz.R;
import com.elnevo.jiuqgz.activity.webview.WebviewActivity;
import com.elnevo.jiuqgz.utils.SharedPreferencesUtil;

/**
 * 首页：所选地区的 H5 首页，打开 menuIndex 指定的页签
 */
public class HomeActivity extends WebviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String area = SharedPreferencesUtil.getString("app", "area_pinyin_name",
                getResources().getStringArray(R.array.area_pinyin)[0]);
        int menuIndex = getIntent().getIntExtra("menuIndex", 0);
        // The extra is written before super.onCreate, so it is already on the intent when the base
        // setup runs. With no saved area, the first area_pinyin entry is used, and menuIndex
        // defaults to 0.
        getIntent().putExtra("url", getString(R.string.home_url, area, menuIndex));
        super.onCreate(savedInstanceState);
    }
}
