package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for uCrop's crop screen (com.yalantis:ucrop): cuts the source image, centred,
 * to the aspect ratio, writes it as JPEG to the destination and returns RESULT_OK.
 */
public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra("source");
        Uri destination = getIntent().getParcelableExtra("destination");
        float ratio = getIntent().getFloatExtra("aspectRatio", 0);
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
        // An undecodable source sets no result, so the caller sees RESULT_CANCELED.
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // At ratio 1, a 400x300 image becomes 300x300, cut from x 50.
            if (ratio > 0 && width > height * ratio) {
                width = Math.round(height * ratio);
            } else if (ratio > 0) {
                height = Math.round(width / ratio);
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                    (bitmap.getHeight() - height) / 2, width, height);
            File out = new File(destination.getPath());
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                setResult(RESULT_OK, new Intent().setData(destination));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
