/*
 * Shows the back camera preview full screen and tries to read a barcode from each preview frame.
 * The first text found is returned as the scanResult extra with RESULT_OK. The camera is opened in
 * onResume and released in onPause, so the surface callback attaches the display only when a
 * camera is already held. Every frame goes through the same reader, which is reset after each
 * attempt.
 */
package com.elnevo.jiuqgz.activity.scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.orhanobut.logger.Logger;

import java.io.IOException;

/**
 * 扫码：后置摄像头预览，逐帧识别，读到内容即以 scanResult 返回
 */
public class ScanActivity extends Activity {

    private SurfaceView mSurfaceView;
    private Camera mCamera;
    private MultiFormatReader mReader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSurfaceView = new SurfaceView(this);
        setContentView(mSurfaceView);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // The surface can be created after onResume has opened the camera or while
                    // mCamera is still null; in the second case no display is attached here.
                    if (mCamera != null) {
                        mCamera.setPreviewDisplay(holder);
                    }
                } catch (IOException e) {
                    Logger.e("预览失败" + e.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {}
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open() with no argument opens the first back-facing camera and returns null when
        // there is none, in which case the activity closes without a result.
        mCamera = Camera.open();
        if (mCamera == null) {
            finish();
            return;
        }
        mCamera.setPreviewCallback(previewCallback);
        mCamera.startPreview();
    }

    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The frame is NV21 at the preview size, and its first width*height bytes are the
            // luminance plane. The source reads only that plane, uncropped and not mirrored.
            Camera.Size size = camera.getParameters().getPreviewSize();
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            try {
                Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
                Intent it = new Intent();
                it.putExtra("scanResult", result.getText());
                setResult(RESULT_OK, it);
                finish();
            } catch (NotFoundException e) {
                // 本帧无码，等下一帧
            } finally {
                mReader.reset();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The callback is cleared before stopping so no frame reaches a released camera.
            // mCamera is nulled so the surface callback and the next onResume start clean.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
