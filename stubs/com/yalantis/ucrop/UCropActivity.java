// Stand-in for uCrop 2.2 (com.yalantis.ucrop, not served): a plain image-crop stand-in with only the members this app calls; it copies the image and crops nothing.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen, without a screen: it copies the input image to the output uri and finishes with
 * RESULT_OK and the output uri (plus the image size and aspect ratio when the image can be read), or with
 * UCrop.RESULT_ERROR and the error. Needs the manifest entry
 * &lt;activity android:name="com.yalantis.ucrop.UCropActivity" android:theme="@android:style/Theme.NoDisplay"/&gt;.
 */
public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            if (input == null || output == null) throw new IllegalArgumentException("input and output Uri must be set");
            copy(input, output);
            Intent result = new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = open(output);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                result.putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, bounds.outWidth)
                        .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, bounds.outHeight)
                        .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, bounds.outWidth / (float) bounds.outHeight);
            }
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) return new FileInputStream(new File(uri.getPath()));
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("cannot read " + uri);
        return in;
    }

    private void copy(Uri from, Uri to) throws IOException {
        InputStream in = open(from);
        try {
            OutputStream out;
            if ("file".equals(to.getScheme())) {
                File file = new File(to.getPath());
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                out = new FileOutputStream(file);
            } else {
                out = getContentResolver().openOutputStream(to);
                if (out == null) throw new IOException("cannot write " + to);
            }
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
