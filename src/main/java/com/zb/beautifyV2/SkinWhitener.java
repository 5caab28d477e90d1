/*
 * Whitens skin over the whole bitmap with one native call. The bitmap is converted to an RGB
 * OpenCV Mat, the native routine receives that Mat's address, and the same Mat becomes the
 * returned bitmap.
 */
package com.zb.beautifyV2;

import android.graphics.Bitmap;
import android.util.Log;

import com.zb.beautifyV2.util.ImageConverter;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class SkinWhitener {
    public Bitmap applySkinWhitening(Bitmap bm) {
        Mat input = ImageConverter.toMat(bm, CvType.CV_8UC4, false);
        Mat output = new Mat(input.rows(), input.cols(), CvType.CV_8UC3);
        // the conversion drops the alpha channel
        Imgproc.cvtColor(input, output, Imgproc.COLOR_RGBA2RGB);
        input.release();

        Log.e("DEBUG", "Before remove red eye");;
        whitenSkin(output.nativeObj);
        Log.e("DEBUG", "Before to bitmap");
        Bitmap bmp = ImageConverter.toBitmap(output, Bitmap.Config.ARGB_8888);
        // Released only after toBitmap has read it.
        output.release();
        Log.e("DEBUG", "After to bitmap");
        return bmp;
    }

    public static native void whitenSkin(long inputNativeObjAddr);

}
