/*
 * Runs native mole removal on an Android bitmap. The bitmap becomes a four-channel OpenCV Mat and
 * is converted to a three-channel copy, and that copy's native address goes to a JNI routine. The
 * same Mat is then turned back into a new bitmap.
 */
package com.zb.beautifyV2;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.zb.beautifyV2.util.ImageConverter;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class MoleRemover {

    public Bitmap removeMoles(Bitmap bm, Rect[] moles){
        Mat input = ImageConverter.toMat(bm, CvType.CV_8UC4, false);
        Mat output = new Mat(input.rows(), input.cols(), CvType.CV_8UC3);
        // the conversion drops the alpha channel
        Imgproc.cvtColor(input, output, Imgproc.COLOR_RGBA2RGB);
        input.release();
        // Each Rect is split into four parallel int arrays with a shared index, because the native
        // method takes primitive arrays; an empty array sends a count of 0.
        int len = moles.length;
        int[] left = new int[len];
        int[] top = new int[len];
        int[] width = new int[len];
        int[] height = new int[len];
        for(int i=0; i<len; i++){
            left[i] = moles[i].left;
            top[i] = moles[i].top;
            width[i] = moles[i].width();
            height[i] = moles[i].height();
        }
        Log.e("DEBUG", "Before remove red eye");;
        // The native side gets only the Mat address, so its result must be written into output
        // itself; output is converted after the call returns and released only afterwards.
        removeMole(output.nativeObj, left, top, width, height, len);
        Log.e("DEBUG", "Before to bitmap");
        Bitmap bmp = ImageConverter.toBitmap(output, Bitmap.Config.ARGB_8888);
        output.release();
        Log.e("DEBUG", "After to bitmap");
        return bmp;
    }

    public Bitmap removeMolesAt(Bitmap bm, int x, int y, int r){
        Mat input = ImageConverter.toMat(bm, CvType.CV_8UC4, false);
        Mat output = new Mat(input.rows(), input.cols(), CvType.CV_8UC3);
        // the conversion drops the alpha channel
        Imgproc.cvtColor(input, output, Imgproc.COLOR_RGBA2RGB);
        input.release();
        Log.e("DEBUG", "Before remove red eye");;
        removeMoleManual(output.nativeObj,x, y, r);
        Log.e("DEBUG", "Before to bitmap");
        Bitmap bmp = ImageConverter.toBitmap(output, Bitmap.Config.ARGB_8888);
        output.release();
        Log.e("DEBUG", "After to bitmap");
        return bmp;
    }

    public static native void removeMole(long inputNativeObjAddr, int[] lefts, int[] tops, int[] widths, int[] heights, int number);

    public static native void removeMoleManual(long inputNativeObjAddr, int x, int y, int r);
}
