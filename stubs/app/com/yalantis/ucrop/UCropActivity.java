/*
 * This stub writes the result in onCreate and finishes at once with no crop screen, whereas
 * uCrop's activity waits for the user; its result holds only the output Uri, without uCrop's
 * aspect ratio, width, height and offset extras.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for uCrop's crop screen (com.github.yalantis:ucrop, not served by any registry). It shows no
 * controls and crops as uCrop does when the user confirms at once: the whole picture at its own aspect
 * ratio (the app requests no aspect ratio and no maximum size). It decodes the source Uri, writes the
 * picture as JPEG to the destination Uri (a file Uri as a file, others through the ContentResolver) and
 * finishes with RESULT_OK and the output Uri (keeping the source's EXIF orientation, since the pixels are
 * not turned), or with {@link UCrop#RESULT_ERROR} and the Throwable
 * under {@link UCrop#EXTRA_ERROR}.
 */
public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            if (source == null || destination == null)
                throw new IllegalArgumentException("Both input and output Uri must be specified");
            Bitmap bitmap;
            try (InputStream in = ContentResolver.SCHEME_FILE.equals(source.getScheme())
                    ? new FileInputStream(source.getPath()) : getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null)
                throw new IOException("Cannot decode the image at " + source);
            try (OutputStream out = ContentResolver.SCHEME_FILE.equals(destination.getScheme())
                    ? new FileOutputStream(destination.getPath()) : getContentResolver().openOutputStream(destination)) {
                if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out))
                    throw new IOException("Cannot write the image to " + destination);
            }
            // The pixels are not turned, so the output keeps the source's EXIF orientation.
            if (ContentResolver.SCHEME_FILE.equals(destination.getScheme())) {
                try (InputStream in = getContentResolver().openInputStream(source)) {
                    String orientation = new ExifInterface(in).getAttribute(ExifInterface.TAG_ORIENTATION);
                    ExifInterface out = new ExifInterface(destination.getPath());
                    out.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                    out.saveAttributes();
                }
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
