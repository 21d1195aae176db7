/*
 * Same web page screen as WebviewActivity, with AndroidBug5497Workaround applied to the root
 * content view once the parent has built its layout.
 */
package com.elnevo.jiuqgz.activity.webview;

import android.os.Bundle;

import com.elnevo.jiuqgz.utils.AndroidBug5497Workaround;

public class EditWebViewActivity extends WebviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // 调用父级的onCreate，在这里面调用了setContentView（），因此下面的代码写在该代码的后面才有效
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
    }
}
