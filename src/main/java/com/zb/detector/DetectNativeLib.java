package com.zb.detector;

public class DetectNativeLib {

    public static native void scaleYUV(byte[] src, int srcWidth, int srcHeight, byte[] dst, int dstWidth);

    public static native int gcd(int a, int b);

    // size in bytes of a YUV420 frame scaled down by the given factor
    public static int yuvBufferSize(int width, int height, int scale) {
        // Evaluated left to right in int arithmetic, so 640x480 at scale 2 gives 320*480/2*3/2 =
        // 115200.
        return width / scale * height / scale * 3 / 2;
    }

    static {
        System.loadLibrary("detect-native-lib");
    }
}
