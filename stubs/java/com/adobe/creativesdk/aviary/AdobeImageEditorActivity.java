// Stand-in for the image editor SDK's editor screen: no editing UI, it copies the input picture
// to the requested output file in the requested format and returns at once.
package com.adobe.creativesdk.aviary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Finishes with RESULT_OK and the output Uri in "extra-output-uri", or RESULT_CANCELED if the
 * picture could not be read or written.
 */
public class AdobeImageEditorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File output = copyInput(getIntent());
        if (output == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(AdobeImageIntent.EXTRA_OUTPUT_URI, Uri.fromFile(output));
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /**
     * Decodes the intent's data and writes it to the output path; null on any failure.
     */
    private File copyInput(Intent intent) {
        Uri input = intent.getData();
        String path = intent.getStringExtra(AdobeImageIntent.EXTRA_OUTPUT_PATH);
        if (input == null || path == null) {
            return null;
        }
        Bitmap.CompressFormat format;
        try {
            format = Bitmap.CompressFormat.valueOf(intent.getStringExtra(AdobeImageIntent.EXTRA_OUTPUT_FORMAT));
        } catch (RuntimeException e) {
            format = Bitmap.CompressFormat.JPEG;
        }

        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(input);
            if (in != null) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (IOException | SecurityException e) {
            bitmap = null;
        } finally {
            closeQuietly(in);
        }
        if (bitmap == null) {
            return null;
        }

        File output = new File(path);
        boolean written = false;
        OutputStream out = null;
        try {
            out = new FileOutputStream(output);
            written = bitmap.compress(format, 100, out);
            // Closed here so a failed close counts as a failed write.
            out.close();
            out = null;
        } catch (IOException e) {
            written = false;
        } finally {
            closeQuietly(out);
            bitmap.recycle();
        }
        if (!written) {
            output.delete();
            return null;
        }
        return output;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Nothing left to do with a stream that failed to close.
            }
        }
    }
}
