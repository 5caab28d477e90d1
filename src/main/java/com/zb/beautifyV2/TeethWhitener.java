/*
 * Sends point locations along with the bitmap to a native teeth-whitening routine, then rebuilds a
 * bitmap from the edited RGB Mat.
 */
package com.zb.beautifyV2;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import com.zb.beautifyV2.util.ImageConverter;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class TeethWhitener {
    public Bitmap applyTeethWhitening(Bitmap bm, Point[] teeth){
        Mat input = ImageConverter.toMat(bm, CvType.CV_8UC4, false);
        Mat output = new Mat(input.rows(), input.cols(), CvType.CV_8UC3);
        // the conversion drops the alpha channel
        Imgproc.cvtColor(input, output, Imgproc.COLOR_RGBA2RGB);
        input.release();
        // The Points are split into matching x and y arrays plus a count; index i of both arrays
        // belongs to teeth[i], and an empty array sends a count of 0.
        int len = teeth.length;
        int [] x = new int[len];
        int [] y = new int[len];
        for(int i=0; i<len; i++) {
            x[i] = teeth[i].x;
            y[i] = teeth[i].y;
        }
        Log.e("DEBUG", "Before whiten");;
        whitenTeeth(output.nativeObj, x, y, len);
        Log.e("DEBUG", "Before to bitmap");
        Bitmap bmp = ImageConverter.toBitmap(output, Bitmap.Config.ARGB_8888);
        output.release();
        Log.e("DEBUG", "After to bitmap");
        return bmp;
    }

    public static native void whitenTeeth(long inputNativeObjAddr, int [] x, int [] y, int len);
}
