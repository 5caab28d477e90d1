package com.zb.beautifyV2;

import android.graphics.Bitmap;
import android.util.Log;

import com.zb.beautifyV2.util.ImageConverter;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class SkinWhitener {
    /**
     * The whole image is passed with no region arguments, and the result is read back from output
     * after the native call.
     */
    public Bitmap applySkinWhitening(Bitmap bm) {
        Mat input = ImageConverter.toMat(bm, CvType.d, false);
        Mat output = new Mat(input.j(), input.k(), CvType.c);
        // conversion code 1 drops the alpha channel
        Imgproc.a(input, output, 1);
        input.g();

        Log.e("DEBUG", "Before remove red eye");;
        whitenSkin(output.a);
        Log.e("DEBUG", "Before to bitmap");
        Bitmap bmp = ImageConverter.toBitmap(output, Bitmap.Config.ARGB_8888);
        output.g();
        Log.e("DEBUG", "After to bitmap");
        return bmp;
    }

    public static native void whitenSkin(long inputNativeObjAddr);

}
