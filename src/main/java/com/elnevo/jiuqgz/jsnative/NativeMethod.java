/*
 * Connects JavaScript in a BridgeWebView to native Android features such as dialing, texting,
 * taking photos, picking images or files, scanning, face checks, cropping, sharing, uploading and
 * keeping the user's login record. The constructor configures the WebView at once, and
 * registerHandler then maps each bridge name to a private method that parses the JSON or plain
 * string from the page. Most features start an activity for a result, so the hosting activity must
 * pass those results back through the public methods here (scanSuccess, imageCompress,
 * imageCropSuccess, filePickerSuccess and others). Those methods answer the page with callHandler
 * events. The public fields (filePath, isRedirect, the two chooser callbacks, keyBack) carry state
 * between starting a feature and handling its result.
 */
package com.elnevo.jiuqgz.jsnative;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.orhanobut.logger.Logger;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.elnevo.jiuqgz.R;
import com.elnevo.jiuqgz.activity.home.HomeActivity;
import com.elnevo.jiuqgz.activity.scan.ScanActivity;
import com.elnevo.jiuqgz.activity.webview.EditWebViewActivity;
import com.elnevo.jiuqgz.jsbridge.BridgeHandler;
import com.elnevo.jiuqgz.jsbridge.BridgeWebView;
import com.elnevo.jiuqgz.jsbridge.BridgeWebViewClient;
import com.elnevo.jiuqgz.jsbridge.CallBackFunction;
import com.elnevo.jiuqgz.tencent.Face;
import com.elnevo.jiuqgz.utils.AppCheck;
import com.elnevo.jiuqgz.utils.HttpClient;
import com.elnevo.jiuqgz.utils.MD5Util;
import com.elnevo.jiuqgz.utils.NetworkUtil;
import com.elnevo.jiuqgz.utils.SharedPreferencesUtil;
import com.yalantis.ucrop.UCrop;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import droidninja.filepicker.FilePickerBuilder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * js调用java原生方法
 */
public class NativeMethod {
    /**
     * Request codes passed to startActivityForResult, so that a shared result handler can tell
     * which feature returned.
     */
    public static final int TAKE_PHOTO = 1;    //拍照
    public static final int GALLERY_PICK = 2;  //相册
    public static final int CAMERA_SCAN = 3;   //扫码
    /**
     * Sent when a full-screen EditWebViewActivity is opened from navigationOpen.
     */
    public static final int NAVIGATION = 4;    //全屏页面关闭回调
    /**
     * Used by fileChooser for the WebView's own file input, not by the file.picker bridge call.
     */
    public static final int FILE_CHOOSER = 5;  //文件选择
    /**
     * Cast to Activity throughout to start activities for results, so the context given to the
     * constructor must be an Activity.
     */
    private Context mContext;
    private BridgeWebView mWebView;
    private OnLocationListener mOnLocationListener;
    /**
     * Path chosen by photoMedia for the camera to write into; it is overwritten on each capture.
     */
    public String filePath;
    /**
     * Set from the page's isRedirect flag each time camera.scan runs, and read after the scan
     * result comes back; it defaults to true until a scan sets it.
     */
    public boolean isRedirect = true;
    /**
     * Only one of these two is filled per file request, depending on which WebChromeClient
     * callback WebView used; whoever handles FILE_CHOOSER must answer the stored callback.
     */
    public ValueCallback<Uri[]> chooserFilePath;
    public ValueCallback<Uri> chooserValue;
    /**
     * Changed only by the device.back bridge call, to BLOCK_KEY_BACK, and nothing in this class
     * resets it.
     */
    public KeyBackEnum keyBack = KeyBackEnum.NO_BLOCK_KEY_BACK;
    public enum KeyBackEnum {
        BLOCK_KEY_BACK, NO_BLOCK_KEY_BACK
    }
    /**
     * Optional hook for the area.startlocation bridge call; when unset, that call does nothing.
     */
    public interface OnLocationListener {
        void start();
    }
    /**
     * Only applies WebView settings; bridge handlers are not active until registerHandler is
     * called.
     */
    public NativeMethod(Context context, BridgeWebView webView) {
        mContext = context;
        mWebView = webView;
        settings(context, webView);
    }
    /**
     * The cache mode is chosen once, from connectivity at construction time, and is not updated if
     * the network changes later.
     */
    private void settings(Context context, BridgeWebView webView) {
        //设置自定webview
        webView.setWebViewClient(new BridgeWebViewClient(webView));

        //设置完美的支持WebViewChromeClient
        webView.setWebChromeClient(new WebChromeClient(){
            // No @Override because openFileChooser is not part of the public WebChromeClient API;
            // older WebView builds find it by name, while onShowFileChooser serves newer ones.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                chooserValue = valueCallback;
                fileChooser();
            }
            // Returning true tells WebView the app will answer filePathCallback later, so the
            // stored callback must be invoked with a result or null before another file input can
            // open.
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                chooserFilePath = filePathCallback;
                fileChooser();
                return true;
            }
        });

        //设置webView支持js参数
        WebSettings webSet = webView.getSettings();
        /**
         * 设置缓存
         * 应用可以有数据库
         * 自适应屏幕
         */
        webSet.setDomStorageEnabled(true);
        webSet.setAppCacheEnabled(true);
        webSet.setDatabaseEnabled(true);
        webSet.setUseWideViewPort(true);
        //设置是否支持缩放，默认为true
        webSet.setSupportZoom(true);
        //设置内置的缩放控件，默认为false
        webSet.setBuiltInZoomControls(true);
        //隐藏原生的缩放控件，默认为true
        webSet.setDisplayZoomControls(false);
        /**
         * 设置文本的缩放百分比，默认为100
         * initial-scale为100%，即网页初始大小，小于100%或大于100%会导致网页缩小或放大
         */
        webSet.setTextZoom(100);
        // Starts pages at 25 percent scale; together with the wide viewport this lets pages
        // without a viewport tag show their full width.
        webView.setInitialScale(25);

        //采取缓存模式
        if (NetworkUtil.isNetworkConnected(context)) {
            // When online, content is always fetched fresh; when offline, pages load only from
            // cache and fail if nothing was cached.
            webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }else{
            webSet.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
    }
    /*
     * 调用本地文件系统选择上传文件
     */
    private void fileChooser(){
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks only for content that can be opened as a
        // stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The wildcard type is required so the EXTRA_MIME_TYPES list below can narrow the choice
        // to JPEG, PNG, PDF and the Word, Excel and PowerPoint formats.
        intent.setType("*/*");
        String[] mimetypes = {"image/jpeg","image/png","application/msword","application/vnd.openxmlformats-officedocument.wordprocessingml.document","application/vnd.ms-excel","application/x-excel","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet","application/vnd.ms-powerpoint","application/vnd.openxmlformats-officedocument.presentationml.presentation","application/pdf"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        ((Activity)mContext).startActivityForResult(Intent.createChooser(intent, "请选择文件"), FILE_CHOOSER);
    }
    /**
     * Must be called once the page can use the bridge; nothing is registered before this.
     */
    public void registerHandler() {
        handler();
    }
    private void handler() {
        // Each name below is what the page passes to the bridge; apart from user.auth, every
        // handler ignores the callback function and replies later, if at all, through a separate
        // callHandler event.
        mWebView.registerHandler("navigation.open", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                navigationOpen(data);
            }
        });
        mWebView.registerHandler("navigation.close", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                navigationClose(data);
            }
        });
        mWebView.registerHandler("navigation.bar", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                navigationBar(data);
            }
        });
        mWebView.registerHandler("device.tel", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                tel(data);
            }
        });
        mWebView.registerHandler("device.sms", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                sms(data);
            }
        });
        mWebView.registerHandler("device.back", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The page calls this to tell the app it will handle the back key itself;
                // keyBack() is the event sent back to the page.
                keyBack = KeyBackEnum.BLOCK_KEY_BACK;
            }
        });
        mWebView.registerHandler("camera.takephoto", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                cameraTakephoto();
            }
        });
        mWebView.registerHandler("camera.scan", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                cameraScan(data);
            }
        });
        mWebView.registerHandler("camera.face", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                cameraFace(data);
            }
        });
        mWebView.registerHandler("gallery.pick", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                galleryPick();
            }
        });
        mWebView.registerHandler("area.switching", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                areaSwitching(data);
            }
        });
        mWebView.registerHandler("file.upload", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                fileUpload(data);
            }
        });
        mWebView.registerHandler("file.download", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                fileDownload(data);
            }
        });
        mWebView.registerHandler("area.startlocation", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                startLocation();
            }
        });
        mWebView.registerHandler("device.information", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                deviceInformation();
            }
        });
        mWebView.registerHandler("image.crop", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                imageCrop(data);
            }
        });
        mWebView.registerHandler("share.url", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                shareUrl(data);
            }
        });
        mWebView.registerHandler("share.image", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                shareImage(data);
            }
        });
        mWebView.registerHandler("alipay.uri", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                alipayUri(data);
            }
        });
        mWebView.registerHandler("file.picker", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                filePicker();
            }
        });
        mWebView.registerHandler("user.save", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                userSave(data);
            }
        });
        mWebView.registerHandler("user.auth", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Returns the stored JSON text as saved by userSave, or a not-logged-in record
                // when nothing was ever saved; userClear writes the same default, so a cleared
                // user and a new user look alike to the page.
                String user = SharedPreferencesUtil.getString("app", "user", "{\"isLogin\":false}");
                function.onCallBack(user);
            }
        });
        mWebView.registerHandler("user.clear", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                userClear();
            }
        });
    }
    /**
     * Expects JSON with both url and options; if either is missing nothing happens, and input that
     * is not a JSON object makes Gson throw.
     */
    protected void navigationOpen(String data) {
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(data).getAsJsonObject();
        if(json.get("url") != null && json.get("options") != null) {
            String url = json.get("url").getAsString();
            // options is passed on as JSON text, not as a value: {"a":1} becomes the string
            // {"a":1}, while url uses getAsString, so "x" becomes x without quotes.
            String options = json.get("options").toString();
            Intent it = new Intent();
            it.putExtra("url", url);
            it.putExtra("options", options);
            it.setClass(mContext, EditWebViewActivity.class);
            ((Activity) mContext).startActivityForResult(it, NAVIGATION);
        }
    }
    /**
     * Finishes the current full-screen page and returns options to the activity that opened it;
     * without an options field the page stays open.
     */
    protected void navigationClose(String data) {
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(data).getAsJsonObject();
        if (json.get("options") != null) {
            String options = json.get("options").toString();
            Intent it = new Intent();
            // Result code 1 is sent with the options text so the opener can tell this return from
            // a plain back press, which gives RESULT_CANCELED.
            it.putExtra("options", options);
            ((Activity)mContext).setResult(1, it);
            ((Activity)mContext).finish();
        }
    }
    /**
     * Unlike navigationOpen, data here is the URL itself rather than JSON, and the page is started
     * without expecting a result.
     */
    protected void navigationBar(String data) {
        Intent it = new Intent();
        it.putExtra("isNavgationBarHidden", false);
        // The extra name is spelled isNavgationBarHidden, and the receiving activity must read
        // that exact key.
        it.putExtra("url", data);
        it.setClass(mContext, EditWebViewActivity.class);
        mContext.startActivity(it);
    }
    /**
     * Opens the dialer with the number filled in; the user still has to place the call.
     */
    protected void tel(final String phoneNum) {
        // Runtime permission requests exist only from Android M onward; earlier versions grant
        // permissions at install, so the intent is sent directly. A denied request does nothing
        // and the page is not told.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndPermission.with(mContext)
                    .permission(Manifest.permission.CALL_PHONE)
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // A number such as 10086 becomes tel:10086; the string is used as
                            // given, without trimming or checking.
                            Uri uri = Uri.parse("tel:" + phoneNum);
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            try {
                                mContext.startActivity(intent);
                            } catch (SecurityException e) {
                                Logger.e(e.getMessage());
                            }
                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {}
                    }).start();
        } else {
            Uri uri = Uri.parse("tel:" + phoneNum);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            try {
                mContext.startActivity(intent);
            } catch (SecurityException e) {
                Logger.e(e.getMessage());
            }
        }
    }
    /**
     * Same permission pattern as tel, but opens a messaging app with the recipient filled in and
     * does not send anything itself.
     */
    protected void sms(final String phoneNum) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndPermission.with(mContext)
                    .permission(Manifest.permission.SEND_SMS)
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // smsto:NUMBER with ACTION_VIEW opens a compose screen addressed to
                            // that number.
                            Uri uri = Uri.parse("smsto:" + phoneNum);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            mContext.startActivity(intent);
                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {}
                    })
                    .start();
        } else {
            Uri uri = Uri.parse("smsto:" + phoneNum);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
        }
    }
    /**
     * All three permissions are requested together; the camera starts only if every one is
     * granted.
     */
    private void cameraTakephoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] pers = new String[] {
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            AndPermission.with(mContext)
                    .permission(pers)
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            photoMedia();
                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {}
                    }).start();
        } else {
            this.photoMedia();
        }
    }
    /**
     * Prepares a target file on external storage and asks the camera app to write the full-size
     * photo there.
     */
    private void photoMedia() {
        String dirPath = Environment.getExternalStorageDirectory()
                + "/elnevo/h_image/";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name is a fourteen-digit timestamp accurate to the second, so two photos in the same
        // second get the same name and the later one replaces the earlier.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = format.format(new Date());
        // Kept in the field because, when EXTRA_OUTPUT is given, the camera result does not return
        // the path; the result handler has to take it from here.
        filePath = dirPath + fileName + ".jpg";
        File photo = new File(filePath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            uri = FileProvider.getUriForFile(mContext,
                    "com.elnevo.jiuqgz.fileProvider", photo);
        }else{
            uri = Uri.fromFile(photo);
        }
        // The TAKE_PHOTO request code lets the result be routed to imageCompress, which then sends
        // takePhotoSuccess.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        ((Activity)mContext).startActivityForResult(intent, TAKE_PHOTO);
    }
    /**
     * Opens the system image picker on MediaStore images; the chosen content URI comes back under
     * GALLERY_PICK, and imageRealPath can turn it into a file path.
     */
    private void galleryPick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] pers = new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            AndPermission.with(mContext)
                    .permission(pers)
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            ((Activity)mContext).startActivityForResult(intent, GALLERY_PICK);
                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {}
                    }).start();
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ((Activity)mContext).startActivityForResult(intent, GALLERY_PICK);
        }
    }
    /**
     * Expects JSON with an isRedirect boolean; without that field no scan is started. The flag is
     * stored before the scanner opens so it can be read when the result arrives.
     */
    private void cameraScan(final String data) {
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(data).getAsJsonObject();
        // Gson's getAsBoolean also turns the string "true" into true, so a quoted flag still
        // works.
        if(json.get("isRedirect") != null){
            isRedirect = json.get("isRedirect").getAsBoolean();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AndPermission.with(mContext)
                        .permission(Manifest.permission.CAMERA)
                        .onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                Intent it = new Intent();
                                it.setClass(mContext, ScanActivity.class);
                                ((Activity)mContext).startActivityForResult(it, CAMERA_SCAN);
                            }
                        })
                        .onDenied(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {}
                        }).start();
            } else {
                Intent it = new Intent();
                it.setClass(mContext, ScanActivity.class);
                ((Activity)mContext).startActivityForResult(it, CAMERA_SCAN);
            }
        }
    }
    //通过图片的Uri获取图片的真实路径
    public String imageRealPath(Uri uri) {
        // Resolves a content, document or file URI to a file system path, or returns null when the
        // provider or scheme is not handled.
        String imagePath = null;
        // Document URIs come from the document picker and carry a provider-specific id that must
        // be mapped back to the media or downloads tables.
        if (DocumentsContract.isDocumentUri(mContext, uri)) {
            //是document类型的uri,通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                //解析出数字格式的id
                String id = docId.split(":")[1];
                // For a document id like image:42, the split takes 42 and the query selects _id=42
                // from external images; an id without a colon throws
                // ArrayIndexOutOfBoundsException.
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getDeviceImagePath(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A downloads id such as raw:/storage/emulated/0/Download/a.jpg already holds the
                // path, so dropping the four-character prefix gives
                // /storage/emulated/0/Download/a.jpg.
                if (docId.startsWith("raw:")) {
                    imagePath = docId.substring(4);     // 新版下载目录的id就是路径
                } else {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    imagePath = getDeviceImagePath(contentUri, null);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Plain content URIs, for example from the gallery ACTION_PICK, are queried directly
            // with no selection.
            imagePath = getDeviceImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        return imagePath;
    }
    //图片压缩
    public void imageCompress(Luban.Builder luban, final int code){
        // Files under 300 KB are left as they are, output goes to the c_image folder, and the code
        // picks which page event receives the result path.
        luban.ignoreBy(300)
                .setTargetDir(getTargetPath())
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Empty paths and GIFs are skipped, case-insensitively, so PHOTO.GIF is
                        // also left uncompressed.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Logger.i("开始压缩");
                    }
                    @Override
                    public void onSuccess(File file) {
                        // Only TAKE_PHOTO and GALLERY_PICK send an event; any other code
                        // compresses the file but the page is not told.
                        if(code == TAKE_PHOTO){
                            mWebView.callHandler("takePhotoSuccess", file.getPath(),
                                    new CallBackFunction() {
                                        @Override
                                        public void onCallBack(String data) {}
                                    });
                        }
                        if(code == GALLERY_PICK){
                            mWebView.callHandler("pickSuccess", file.getPath(),
                                    new CallBackFunction() {
                                        @Override
                                        public void onCallBack(String data) {}
                                    });
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        Logger.e("图片压缩出错" + e.getMessage());
                    }
                }).launch();
    }
    /**
     * Creates the folder on each call, since mkdirs is harmless when it already exists, and
     * returns the path with a trailing slash for Luban's target directory.
     */
    private String getTargetPath(){
        String targetPath = Environment.getExternalStorageDirectory()
                + "/elnevo/c_image/";
        File file = new File(targetPath);
        file.mkdirs();
        return targetPath;
    }
    /**
     * Reads the DATA column of the first matching row; it returns null when the query yields no
     * cursor, no rows or no DATA column.
     */
    private String getDeviceImagePath(Uri uri, String selection){
        String path = null;
        //通过Uri和selection来获取真实的图片路径
        Cursor cursor = mContext.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            // getColumnIndex gives -1 when the column is absent, which the check below treats as
            // no path.
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst() && column >= 0) {
                path = cursor.getString(column);
            }
            cursor.close();
        }
        return path;
    }
    /**
     * Called after ScanActivity returns; the scanned text goes to the page unchanged.
     */
    public void scanSuccess(String scanResult) {
        mWebView.callHandler("scanSuccess", scanResult,
                new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {}
                });
    }
    //全屏WebView页面
    public void navigationGet(final String options) {
        // Registers a handler that always answers with the options captured here, so a full-screen
        // page can read the options given by its opener.
        mWebView.registerHandler("navigation.get", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(options);
            }
        });
    }
    /**
     * Sends the options returned by a closed full-screen page (see navigationClose) to the page
     * that opened it.
     */
    public void navigationResult(String options) {
        mWebView.callHandler("navigation.result", options,
                new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {}
                });
    }
    /**
     * Expects JSON with area and an options object; options.menuIndex is optional and selects the
     * home tab.
     */
    protected void areaSwitching(String data) {
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(data).getAsJsonObject();
        if (json.get("area") != null && json.get("options") != null) {
            String area = json.get("area").getAsString();
            JsonObject options = json.get("options").getAsJsonObject();
            // Defaults to the first tab when menuIndex is absent; a non-numeric value makes
            // getAsInt throw.
            int menuIndex = 0;
            if(options.get("menuIndex") != null) {
                menuIndex = options.get("menuIndex").getAsInt();
            }
            String[] areaPinyins = mContext.getResources()
                    .getStringArray(R.array.area_pinyin);
            // The area must exactly match an entry of R.array.area_pinyin; an unknown area changes
            // nothing and starts nothing.
            for(String item: areaPinyins) {
                if(TextUtils.equals(item, area)) {
                    SharedPreferencesUtil.putString("app", "area_pinyin_name", area);
                    final Intent it = new Intent();
                    it.setClass(mContext, HomeActivity.class);
                    // CLEAR_TASK only works together with NEW_TASK; it removes all existing
                    // activities, so the home screen restarts with the newly saved area.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    it.putExtra("menuIndex", menuIndex);
                    mContext.startActivity(it);
                }
            }
        }
    }
    /**
     * Expects JSON with url and filePath; if either is missing nothing is reported to the page.
     */
    private void fileUpload(String data) {
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(data).getAsJsonObject();
        if (json.get("url") != null && json.get("filePath") != null) {
            String url = json.get("url").getAsString();
            // This local filePath shadows the photo field of the same name, so uploads never
            // change the camera target.
            String filePath = json.get("filePath").getAsString();
            if (!isInStorage(filePath)) {   // 只上传存储卡上的文件，不上传应用私有文件
                uploadFailed("-1");
                return;
            }
            // The listener may be called off the main thread, which is why the success and failure
            // methods post their events to the UI thread.
            HttpClient client = HttpClient.getInstance();
            client.upload(url, filePath, new HttpClient.OnUploadListener() {
                @Override
                public void onUploadSuccess(String body) {
                    uploadSuccess(body);
                }
                @Override
                public void onUploadFailed() {
                    uploadFailed("-1");
                }
            });
        }
    }
    /**
     * Compares canonical paths so that .. segments and symlinks are resolved first; an IOException
     * while resolving counts as outside.
     */
    private boolean isInStorage(String path) {
        try {
            // The trailing separator keeps /storage/emulated/0abc from matching the root
            // /storage/emulated/0, and it means the storage root path itself does not match.
            String storage = Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator;
            // For example, /storage/emulated/0/../../data/x resolves to /data/x and is refused,
            // while /storage/emulated/0/Download/a.pdf is accepted.
            return new File(path).getCanonicalPath().startsWith(storage);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * WebView calls must run on the UI thread, so the event is posted there whatever thread the
     * upload callback used.
     */
    public void uploadSuccess(final String result) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.callHandler("uploadSuccess", result,
                        new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {}
                        });
            }
        });
    }
    public void uploadFailed(final String result) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.callHandler("uploadFailed", result,
                        new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {}
                        });
            }
        });
    }
    /**
     * Tells the page the back key was pressed, with an empty payload, presumably after device.back
     * asked to handle it.
     */
    public void keyBack() {
        mWebView.callHandler("keyBackSuccess", "",
                new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {}
                });
    }
    /**
     * data is treated as a URL and handed to any app that can view it, usually a browser, which
     * then does the download.
     */
    private void fileDownload(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(intent);
    }
    /**
     * Forwards an area string from outside this class to the page as the location event.
     */
    public void location(String area) {
        mWebView.callHandler("location", area,
                new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {}
                });
    }
    public void setOnLocationListener(OnLocationListener listener) {
        this.mOnLocationListener = listener;
    }
    /**
     * Does nothing until setOnLocationListener has been called.
     */
    private void startLocation() {
        if(mOnLocationListener != null) {
            mOnLocationListener.start();
        }
    }
    /**
     * Builds a JSON object with deviceId, system, systemModel and deviceBrand and sends it as
     * informationSuccess.
     */
    private void deviceInformation() {
        String androidID = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The id is a salted hash of ANDROID_ID concatenated with Build.SERIAL, so the raw
        // identifiers are never sent to the page.
        String deviceId = MD5Util.encryptInfoWithSalt(androidID + Build.SERIAL);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceId", deviceId);
        jsonObject.addProperty("system", "Android");
        jsonObject.addProperty("systemModel", Build.MODEL);
        jsonObject.addProperty("deviceBrand", Build.BRAND);
        mWebView.callHandler("informationSuccess", jsonObject.toString(),
                new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {}
                });
    }
    /**
     * Needs both name and id; without them the face check does not start.
     */
    private void cameraFace(String data) {
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(data).getAsJsonObject();
        if (json.get("name") != null && json.get("id")!= null) {
            String name = json.get("name").getAsString();
            String id = json.get("id").getAsString();
            Face face = new Face(mContext, name, id);
            face.setOnFaceListener(faceListener);
            face.start();
        }
    }
    /**
     * Shared by every face check; success sends faceSuccess with an empty payload, while failure
     * sends nothing, so the page gets no event on failure.
     */
    Face.OnFaceListener faceListener = new Face.OnFaceListener() {
        @Override
        public void faceSuccess() {
            mWebView.callHandler("faceSuccess", "", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {}
            });
        }
        @Override
        public void faceFail() {}
    };
    /**
     * path is a plain file path from the page, not JSON; the crop is fixed to a 16:9 ratio and
     * styled with the status bar color.
     */
    private void imageCrop(String path) {
        Uri sourceUri = Uri.fromFile(new File(path));
        String desPath = Environment.getExternalStorageDirectory()
                + "/elnevo/c_image/";
        // Every crop writes the same ucrop.jpg, replacing the previous one; imageCropSuccess
        // builds the same path, so the two must stay in step.
        Uri destinationUri = Uri.fromFile(new File(desPath, "ucrop.jpg"));
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(mContext.getResources().getColor(R.color.colorStatusBar));
        options.setStatusBarColor(mContext.getResources().getColor(R.color.colorStatusBar));
        // UCrop returns its result to the activity under its own request code, not under one of
        // the constants above.
        UCrop.of(sourceUri, destinationUri)
                .withAspectRatio(16, 9)
                .withOptions(options)
                .start((Activity) mContext);
    }
    /**
     * Sends the fixed crop output path; it reports only the location and does not check that the
     * file exists.
     */
    public void imageCropSuccess() {
        String path = Environment.getExternalStorageDirectory().getPath()
                + "/elnevo/c_image/ucrop.jpg";
        mWebView.callHandler("imageCropSuccess", path,
                new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {}
                });
    }
    /**
     * Needs title, description and url; the shared link uses a bundled drawable as thumbnail and
     * offers only the two listed share targets.
     */
    protected void shareUrl(String data) {
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(data).getAsJsonObject();
        if(json.get("title") != null && json.get("description") != null
                && json.get("url") != null) {
            String title = json.get("title").getAsString();
            String description = json.get("description").getAsString();
            String url = json.get("url").getAsString();
            UMWeb web = new UMWeb(url);
            web.setTitle(title);
            web.setThumb(new UMImage(mContext, R.drawable.share_thumb));
            web.setDescription(description);
            new ShareAction((Activity) mContext)
                    .withMedia(web)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .open();
        }
    }
    /**
     * Needs title and url; the image is loaded from url by the sharing library, and the title is
     * sent as text with it.
     */
    protected void shareImage(String data) {
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(data).getAsJsonObject();
        if(json.get("title") != null && json.get("url") != null) {
            String title = json.get("title").getAsString();
            String url = json.get("url").getAsString();
            UMImage image = new UMImage(mContext, url);
            // SCALE compression shrinks the image to fit the sharing size limits, and the image
            // also serves as its own thumbnail.
            image.compressStyle = UMImage.CompressStyle.SCALE;
            image.setThumb(image);
            new ShareAction((Activity) mContext)
                    .withText(title)
                    .withMedia(image)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .open();
        }
    }
    /**
     * data is a URI to open in the payment app named below; when that package is not installed, a
     * short toast is shown instead.
     */
    private void alipayUri(String data) {
        if(data != null) {
            String packageName = "com.eg.android.AlipayGphone";
            // Checks for the package name first, so that opening the URI does not fail with
            // ActivityNotFoundException when the app is missing.
            boolean isAvailable = AppCheck.isAvailable(mContext, packageName);
            if(isAvailable) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(data));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                Toast.makeText(mContext, "未安装支付宝", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Lets the user pick at most one file; the picker returns to the activity, which passes the
     * chosen path to filePickerSuccess.
     */
    protected void filePicker() {
        FilePickerBuilder.getInstance()
                .setMaxCount(1)
                .pickFile((Activity) mContext);
    }
    /**
     * Forwards the chosen path to the page as the filePickerSuccess event.
     */
    public void filePickerSuccess(String path) {
        mWebView.callHandler("filePickerSuccess", path, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {}
        });
    }
    /**
     * Stores a flat login record: isLogin plus every key of userInfo; without a userInfo field the
     * stored record is left unchanged.
     */
    protected void userSave(String data) {
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(data).getAsJsonObject();
        if (json.get("userInfo") != null) {
            JsonObject user = new JsonObject();
            // Set to false first so the record is complete even before userInfo is checked.
            user.addProperty("isLogin", false);
            JsonObject userInfo = json.get("userInfo").getAsJsonObject();
            if(userInfo != null) {
                user.addProperty("isLogin", true);
                for(String key : userInfo.keySet()) {
                    JsonElement value = userInfo.get(key);
                    // Primitive values are stored as strings, so 5 becomes "5" and true becomes
                    // "true", while nested objects and arrays are kept as they are; a userInfo key
                    // named isLogin replaces the flag set above.
                    user.add(key, value.isJsonPrimitive() ? new JsonPrimitive(value.getAsString()) : value);
                }
            }
            SharedPreferencesUtil.putString("app", "user", user.toString());
        }
    }
    /**
     * Writes the same default that user.auth returns when nothing is stored, instead of removing
     * the key.
     */
    protected void userClear() {
        SharedPreferencesUtil.putString("app", "user", "{\"isLogin\":false}");
    }
}
