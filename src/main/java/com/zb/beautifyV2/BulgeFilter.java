/*
 * Warps one circular region of a GPU-rendered image by changing where each output pixel samples
 * the input texture. The fragment shader converts texture coordinates to pixels with imageSize,
 * scales each pixel's offset from center1 by a distance-dependent rate, then converts back before
 * sampling. Each setter caches its value in a field and uploads the matching uniform, and onInit
 * repeats those uploads.
 */
package com.zb.beautifyV2;

import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class BulgeFilter extends GPUImageFilter {
    /**
     * Controls how far samples move: 0 leaves the image unchanged, positive values make pixels
     * inside the circle sample farther from the center, negative values nearer.
     */
    private float strength;
    private Point center1;
    /**
     * In pixels; at the default 0 the shader test dis < radius never passes, so nothing is warped
     * until a positive radius is set.
     */
    private float radius1;
    private Point imageSize;

    public BulgeFilter() {
        // Inside the circle rate = 1 + (1 - d/r)^2 * strength. Example: r = 100, strength = 0.5, a
        // pixel 50 px from the center gets rate 1.125 and samples 56.25 px out, so content is
        // drawn inward. At d = r the rate is 1, so the rim meets the untouched area without a
        // seam, and the center itself never moves.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform highp vec2 imageSize;\n" +   //image size in pixels

                        "uniform highp vec2 center1;\n" +    //(centerX, centerY) in pixels
                        "uniform highp float radius1;\n" +   //radius of the effect
                        "uniform highp float strength;\n" +    //strength of the effect

                        "highp float tanh(highp float x)\n" +
                        "{\n" +
                        "    return (exp(x)-exp(-x))/(exp(x)+exp(-x));\n" +
                        "}\n" +
                        "void main()\n" +
                        "{\n" +
                        "    highp vec2 translatedTextureCoordinate = textureCoordinate;\n" +
                        "    translatedTextureCoordinate *= imageSize;\n" +

                        "    const highp float centerSmoothLength = 1.2;\n" +
                        "    const highp float smoothness = 5.0;\n" +
                        "    const highp float centerEnlargeRate_1 = 1.5;\n" +
                        "    highp float help = centerEnlargeRate_1+tanh((1.0-centerSmoothLength)*smoothness);\n" +

                        "    highp float rate;\n" +

                        "    highp vec2 center = center1;\n" +
                        "    highp float radius = radius1;\n" +
                        "    highp float dis = distance(translatedTextureCoordinate, center);\n" +
                        "    if (dis < radius)" +
                        "    {" +
                        "        rate = 1.0+(1.0-dis/radius)*(1.0-dis/radius)*strength;\n" +
                        "        translatedTextureCoordinate.x = center.x + (translatedTextureCoordinate.x-center.x)*rate;\n" +
                        "        translatedTextureCoordinate.y = center.y + (translatedTextureCoordinate.y-center.y)*rate;\n" +
                        "    }" +

                        "    translatedTextureCoordinate /= imageSize;\n" +
                        "    gl_FragColor = texture2D(inputImageTexture, translatedTextureCoordinate);\n" +
                        "}");

        strength = 0.0f;
        center1 = new Point(0, 0);
        radius1 = 0.0f;
        // A 1x1 size keeps the shader's division by imageSize finite before the real size is set;
        // center and radius must use the same pixel scale as that size.
        imageSize = new Point(1, 1);
    }

    @Override
    public void onInit() {
        // All cached values are resent after super.onInit(). Center, radius and imageSize are in
        // pixels, matching the shader.
        super.onInit();
        setStrength(strength);
        setRadius1(radius1);
        setCenter1(center1);
        setImageSize(imageSize);
    }

    public void setCenter1(Point _center) {
        center1 = _center;
        setPoint(GLES20.glGetUniformLocation(getProgram(), "center1"), new PointF(center1.x, center1.y));
    }

    public void setRadius1(float _radius) {
        radius1 = _radius;
        setFloat(GLES20.glGetUniformLocation(getProgram(), "radius1"), radius1);
    }

    public void setImageSize(Point _imageSize) {
        imageSize = _imageSize;
        setPoint(GLES20.glGetUniformLocation(getProgram(), "imageSize"), new PointF(imageSize.x, imageSize.y));
    }

    public void setStrength(float _strength) {
        strength = _strength;
        setFloat(GLES20.glGetUniformLocation(getProgram(), "strength"), strength);
    }
}
