// Stand-in for the image editor SDK's AdobeImageIntent: builds the Intent that opens the editor
// (here the stand-in AdobeImageEditorActivity).
package com.adobe.creativesdk.aviary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/**
 * Intent extras shared with AdobeImageEditorActivity.
 */
public class AdobeImageIntent {

    static final String EXTRA_OUTPUT_PATH = "extra-output-path";
    static final String EXTRA_OUTPUT_FORMAT = "extra-output-format";
    /** Result extra: Uri of the written output file. */
    static final String EXTRA_OUTPUT_URI = "extra-output-uri";

    private AdobeImageIntent() {}

    public static class Builder {
        private final Context context;
        private Uri data;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        private File output;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The picture to edit.
         */
        public Builder setData(Uri data) {
            this.data = data;
            return this;
        }

        public Builder withOutputFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        /**
         * The file the edited picture is written to.
         */
        public Builder withOutput(File output) {
            this.output = output;
            return this;
        }

        public Intent build() {
            if (data == null) {
                throw new IllegalStateException("setData was not called");
            }
            Intent intent = new Intent(context, AdobeImageEditorActivity.class);
            intent.setData(data);
            intent.putExtra(EXTRA_OUTPUT_FORMAT, format.name());
            if (output != null) {
                intent.putExtra(EXTRA_OUTPUT_PATH, output.getAbsolutePath());
            }
            return intent;
        }
    }
}
