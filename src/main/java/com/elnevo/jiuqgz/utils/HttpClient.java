/*
 * Uploads one file as a multipart form through a single shared OkHttp client. It reports success
 * with the response body, or failure, through a listener.
 */
package com.elnevo.jiuqgz.utils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 文件上传，回调在 OkHttp 的线程
 */
public class HttpClient {
    private static HttpClient instance;
    private OkHttpClient mClient = new OkHttpClient();

    public interface OnUploadListener {
        void onUploadSuccess(String body);

        void onUploadFailed();
    }

    /**
     * Lazily created, and synchronized so two threads cannot make two instances.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void upload(String url, String filePath, final OnUploadListener listener) {
        File file = new File(filePath);
        // A missing path or a directory fails at once, on the calling thread, before any request
        // is made.
        if (!file.isFile()) {
            listener.onUploadFailed();
            return;
        }
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onUploadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any non-2xx status counts as failure and its body is not passed on; network
                // errors arrive in onFailure. Both run on OkHttp's thread, not the main thread.
                if (response.isSuccessful()) {
                    listener.onUploadSuccess(response.body().string());
                } else {
                    listener.onUploadFailed();
                }
                response.close();
            }
        });
    }
}
