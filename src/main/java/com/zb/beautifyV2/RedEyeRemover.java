/*
 * Sends eye rectangles to a native red-eye routine through the same round trip as the other native
 * helpers: bitmap to RGBA Mat, then an RGB copy, a native call on that copy's address, and a new
 * ARGB_8888 bitmap.
 */
package com.zb.beautifyV2;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.zb.beautifyV2.util.ImageConverter;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class RedEyeRemover {

    public Bitmap removeRedEyes(Bitmap bm, Rect[] eyes){
        Mat input = ImageConverter.toMat(bm, CvType.CV_8UC4, false);
        Mat output = new Mat(input.rows(), input.cols(), CvType.CV_8UC3);
        // the conversion drops the alpha channel
        Imgproc.cvtColor(input, output, Imgproc.COLOR_RGBA2RGB);
        input.release();
        // The Rects become parallel arrays indexed like eyes, with width and height taken from
        // each Rect instead of right and bottom.
        int len = eyes.length;
        int[] left = new int[len];
        int[] top = new int[len];
        int[] width = new int[len];
        int[] height = new int[len];
        for(int i=0; i<len; i++){
            left[i] = eyes[i].left;
            top[i] = eyes[i].top;
            width[i] = eyes[i].width();
            height[i] = eyes[i].height();
        }
        Log.e("DEBUG", "Before remove red eye");;
        removeRedEye(output.nativeObj, left, top, width, height, len);
        Log.e("DEBUG", "Before to bitmap");
        Bitmap bmp = ImageConverter.toBitmap(output, Bitmap.Config.ARGB_8888);
        output.release();
        Log.e("DEBUG", "After to bitmap");
        return bmp;
    }

    public static native void removeRedEye(long inputNativeObjAddr, int[] lefts, int[] tops, int[] widths, int[] heights, int number);
}
