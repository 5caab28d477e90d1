package com.example.zb.myapplication;

/**
 * Every method is native; its library must be loaded before the first call, or the call throws
 * UnsatisfiedLinkError.
 */
public class PhotoFunctionUtility {
   public static native int[] skinWhiten(int[] colors,int width,int height);
   public static native int[] getTeethWhiten(int[] colors, int width, int height);
   public static native int[] removeMole(int[] colors, int width, int height);
   public static native int[] removeRedEye(int[]colors,int width,int height,int px,int py,int px2,int py2,int px3,int py3,int mx3,int my3);

   public static native void setWarpBase(int[] colors,int width,int height);
   public static native void clean();
   public static native void reset();
   public static native int[] translate(int[] colors, int[] mx, int[] my, int[] mt_x, int[] my_y, int num);
   public static native int[] shrinkAt(int[] colors, int[] mx, int[] my, int size);
   public static native int[] enlargeAt(int[] colors, int[] mx, int[] my, int size);
}
