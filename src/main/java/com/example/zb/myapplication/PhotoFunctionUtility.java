/*
 * Declares static native image routines, with bodies outside Java, that take pixels as an int
 * array plus the image width and height and return an int array. setWarpBase is the only warp call
 * taking dimensions; translate, shrinkAt and enlargeAt take none.
 */
package com.example.zb.myapplication;

public class PhotoFunctionUtility {
   public static native int[] skinWhiten(int[] colors,int width,int height);
   public static native int[] getTeethWhiten(int[] colors, int width, int height);
   public static native int[] removeMole(int[] colors, int width, int height);
   public static native int[] removeRedEye(int[]colors,int width,int height,int rect1X1,int rect1Y1,int rect1X2,int rect1Y2,int rect2X1,int rect2Y1,int rect2X2,int rect2Y2);

   public static native void setWarpBase(int[] colors,int width,int height);
   public static native void clean();
   public static native void reset();
   public static native int[] translate(int[] colors, int[] startX, int[] startY, int[] endX, int[] endY, int num);
   public static native int[] shrinkAt(int[] colors, int[] centerX, int[] centerY, int radius);
   public static native int[] enlargeAt(int[] colors, int[] centerX, int[] centerY, int radius);
}
