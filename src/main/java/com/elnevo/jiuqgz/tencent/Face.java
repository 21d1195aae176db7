/*
 * Runs a face identity check for one name and ID number and reports pass or fail to a listener on
 * the main thread. The check itself runs on whichever thread calls start; only the listener call
 * is posted to the main thread. setOnFaceListener has to come before that post runs.
 */
package com.elnevo.jiuqgz.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.face.FaceVerifyService;

/**
 * 人脸核身：把姓名和身份证号交给核身服务，结果在主线程交给监听
 */
public class Face {
    private String mName;
    private String mId;
    private OnFaceListener mListener;

    public interface OnFaceListener {
        void faceSuccess();

        void faceFail();
    }

    public Face(Context context, String name, String id) {
        mName = name;
        mId = id;
    }

    public void setOnFaceListener(OnFaceListener listener) {
        mListener = listener;
    }

    public void start() {
        final boolean passed = FaceVerifyService.verify(mName, mId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (passed) {
                    mListener.faceSuccess();
                } else {
                    mListener.faceFail();
                }
            }
        });
    }
}
