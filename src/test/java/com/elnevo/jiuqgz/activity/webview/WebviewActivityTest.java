/*
 * Robolectric tests of EditWebViewActivity's own page handling: the navigation bar, the back key,
 * pages opened for a result, phone and SMS intents, saved user data and the WebView file chooser.
 * Each page is built by open, which passes the URL, the options and the bar flag as intent extras,
 * and NativeJobsTest uses the same helper. Results between pages are handed back by hand with
 * receiveResult.
 */
package com.elnevo.jiuqgz.activity.webview;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import com.elnevo.jiuqgz.R;
import com.elnevo.jiuqgz.jsnative.NativeMethod;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.elnevo.jiuqgz.Pages.call;
import static com.elnevo.jiuqgz.Pages.lastLoadedUrl;
import static com.elnevo.jiuqgz.Pages.lastMessage;
import static com.elnevo.jiuqgz.Pages.sentData;
import static com.elnevo.jiuqgz.Pages.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    static final String URL = "https://h5.example.com/jiuqgz/page.html";

    static EditWebViewActivity open(boolean navgationBarHidden) {
        Intent it = new Intent().putExtra("url", URL).putExtra("options", "{\"id\":1}")
                .putExtra("isNavgationBarHidden", navgationBarHidden);
        // setup() runs create, start and resume, so the page has already loaded its URL when a
        // test reads it.
        return Robolectric.buildActivity(EditWebViewActivity.class, it).setup().get();
    }

    @Test
    public void navigationBarClosesAndRefreshesAndTheContentFollowsTheVisibleFrame() {
        // A hidden bar is GONE, not just invisible.
        assertEquals(View.GONE, open(true).findViewById(R.id.navgation_bar).getVisibility());
        EditWebViewActivity page = open(false);
        assertEquals(URL, lastLoadedUrl(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.navgation_bar).getVisibility());
        View child = ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // A positive height is a real pixel size, because MATCH_PARENT and WRAP_CONTENT are
        // negative, so the content has been sized to the visible frame.
        assertTrue(child.getLayoutParams().height > 0);

        page.findViewById(R.id.refresh_web_page).performClick();
        assertEquals(1, shadowOf(webView(page)).getReloadInvocations());
        page.findViewById(R.id.close_web_page).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void backKeyGoesToThePageOnceAfterDeviceBack() {
        EditWebViewActivity page = open(true);
        call(page, "device.back", "");
        // After device.back the page claims the back key: onKeyDown returns true, the page gets
        // keyBackSuccess with empty data, and the activity stays.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("", sentData(page, "keyBackSuccess"));
        assertFalse(page.isFinishing());

        // The next back press is not claimed, and Activity handles back on key up, so both the
        // down and the up event are sent.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void navigationOpenGetCloseAndResultAndBar() {
        EditWebViewActivity opener = open(true);
        call(opener, "navigation.open", "{\"url\":\"https://h5.example.com/b\",\"options\":{\"a\":1}}");
        ShadowActivity.IntentForResult started = shadowOf(opener).getNextStartedActivityForResult();
        assertEquals(NativeMethod.NAVIGATION, started.requestCode);

        // The intent the opener started builds the second page, so that page loads the url extra.
        EditWebViewActivity opened = Robolectric.buildActivity(EditWebViewActivity.class, started.intent).setup().get();
        assertEquals("https://h5.example.com/b", lastLoadedUrl(opened));
        call(opened, "navigation.get", "");
        // navigation.get answers the page's call with the options given at open, as a JSON string.
        assertEquals("{\"a\":1}", lastMessage(opened).get("responseData").getAsString());
        call(opened, "navigation.close", "{\"options\":{\"b\":2}}");
        assertTrue(opened.isFinishing());

        // The closed page's result code and intent reach the opener only through this call.
        shadowOf(opener).receiveResult(started.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        // The opener passes the options from navigation.close on to its page under
        // navigation.result.
        assertEquals("{\"b\":2}", sentData(opener, "navigation.result"));

        call(opener, "navigation.bar", "https://h5.example.com/c");
        Intent bar = shadowOf(opener).getNextStartedActivity();
        assertEquals("https://h5.example.com/c", bar.getStringExtra("url"));
        // The read defaults to true, so the bar shows only if the extra is present and false.
        assertFalse(bar.getBooleanExtra("isNavgationBarHidden", true));
    }

    @Test
    public void telAndSmsStartOnlyWithThePermission() {
        EditWebViewActivity page = open(true);
        call(page, "device.tel", "10086");
        call(page, "device.sms", "10086");
        // Neither call starts anything until both permissions are granted.
        assertNull(shadowOf(page).getNextStartedActivity());

        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        call(page, "device.tel", "10086");
        Intent tel = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, tel.getAction());
        assertEquals("tel:10086", tel.getDataString());
        call(page, "device.sms", "10086");
        Intent sms = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
    }

    @Test
    public void userIsSavedReadBackAndCleared() {
        EditWebViewActivity page = open(true);
        call(page, "user.save", "{\"userInfo\":{\"name\":\"张三\",\"token\":\"t1\",\"org\":{\"id\":3},\"avatar\":null}}");
        call(page, "user.auth", "");
        // user.auth returns the saved user as a JSON string with isLogin added, and the nested org
        // object keeps its shape.
        JsonObject user = new JsonParser().parse(lastMessage(page).get("responseData").getAsString()).getAsJsonObject();
        assertTrue(user.get("isLogin").getAsBoolean());
        assertEquals("张三", user.get("name").getAsString());
        assertEquals(3, user.get("org").getAsJsonObject().get("id").getAsInt());

        call(page, "user.clear", "");
        call(page, "user.auth", "");
        assertEquals("{\"isLogin\":false}", lastMessage(page).get("responseData").getAsString());
    }

    @Test
    public void fileInputOpensTheChooserAndTheChosenFileReachesThePage() {
        EditWebViewActivity page = open(true);
        WebChromeClient chrome = shadowOf(webView(page)).getWebChromeClient();
        // A one-slot array lets the callback lambda store its value; it starts as Uri.EMPTY, so a
        // later null shows that the callback ran with null.
        Uri[][] chosen = {{Uri.EMPTY}};
        chrome.onShowFileChooser(webView(page), value -> chosen[0] = value, null);
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(NativeMethod.FILE_CHOOSER, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(Arrays.asList(content.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)).contains("application/vnd.ms-excel"));

        shadowOf(page).receiveResult(chooser.intent, RESULT_CANCELED, null);
        // A cancelled choice still calls back, with null, and clears the recorded chooser path.
        assertNull(chosen[0]);
        assertNull(page.mNativeMethod.chooserFilePath);
        chrome.onShowFileChooser(webView(page), value -> chosen[0] = value, null);
        chooser = shadowOf(page).getNextStartedActivityForResult();

        Uri doc = Uri.parse("content://com.example.docs/1");
        shadowOf(page).receiveResult(chooser.intent, RESULT_OK, new Intent().setData(doc));
        // An accepted result hands back its data URI as a one-element array.
        assertArrayEquals(new Uri[]{doc}, chosen[0]);
    }
}
