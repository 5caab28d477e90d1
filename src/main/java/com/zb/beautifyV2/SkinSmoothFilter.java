/*
 * Smooths skin on the GPU with an edge-preserving blur. Each pixel averages a 9x9 neighbourhood,
 * weighting neighbours by how close their colour is to its own, and the blur is then blended back.
 * Strength, sample spacing and threshold are cached in fields and uploaded as uniforms, again in
 * onInit.
 */
package com.zb.beautifyV2;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class SkinSmoothFilter extends GPUImageFilter {
    /**
     * Amount used by the final mix: 0 returns the source colour, 1 the fully smoothed one.
     */
    private float strength;
    /**
     * Both offsets are sample steps in texture coordinates (0 to 1 across the image), so 1/width
     * moves one texel.
     */
    private float xOffset;
    private float yOffset;

    public void setStrength(float strength_) {
        strength = strength_;
        setFloat(GLES20.glGetUniformLocation(getProgram(), "strenght"), strength);
    }

    public void setXOffset(float offset) {
        xOffset = offset;
        setFloat(GLES20.glGetUniformLocation(getProgram(), "xOffset"), xOffset);
    }

    public void setYOffset(float offset) {
        yOffset = offset;
        setFloat(GLES20.glGetUniformLocation(getProgram(), "yOffset"), yOffset);
    }

    public void setThreshold(float threshold_) {
        threshold = threshold_;
        // The uniform gets 2.5 * threshold / 255, so onInit's 20 becomes about 0.196 on the
        // shader's 0-to-1 colour scale.
        setFloat(GLES20.glGetUniformLocation(getProgram(), "threhold"), 2.5f * threshold / 255.0f);
    }

    float threshold;

    public SkinSmoothFilter(float stregth_, float xOffset_, float yOffset_) {
        // For i and j from -4 to 4 (81 samples), the weight starts from 1 - |c - n| / threhold per
        // channel, so neighbours with more different colours count less. The center sample always
        // weighs 1, so weightSum is never zero. highPass keeps the detail c - blur, scaled by 0.5
        // + 0.5 * (1 - strenght) and shifted by 0.5. A soft-light style formula then recombines it
        // with the blur.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n\n" +

                        " uniform sampler2D inputImageTexture;\n\n" +

                        " uniform highp float threhold;\n" +
                        " uniform highp float xOffset;\n" +
                        " uniform highp float yOffset;\n" +
                        " uniform highp float strenght;\n\n" +

                        " const int RADIUS = 4;\n\n" +

                        " void main()\n" +
                        " {\n" +
                        "     mediump vec3 textureColor = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
                        "     mediump vec3 textureColor_2;\n\n" +

                        "     mediump vec3 colorSum = vec3(0.0);\n" +
                        "     mediump vec3 weightSum = vec3(0.0);\n\n" +

                        "     mediump vec3 weight = vec3(1.0);\n" +
                        "     for (int i=-RADIUS; i<=RADIUS; ++i)\n" +
                        "     {\n" +
                        "         for (int j=-RADIUS; j<=RADIUS; ++j)\n" +
                        "         {\n" +
                        "             textureColor_2 = texture2D(inputImageTexture, textureCoordinate+vec2(xOffset*float(i), yOffset*float(j))).rgb;\n" +
                        "             weight = clamp(vec3(0.0), vec3(1.0)-abs(textureColor-textureColor_2)/vec3(threhold), vec3(1.0));\n\n" +

                        "             weightSum = weightSum+weight;\n" +
                        "             colorSum = colorSum+textureColor_2*weight;\n" +
                        "         }\n" +
                        "     }\n\n" +

                        "     textureColor_2 = colorSum/weightSum;\n" +
                        "     mediump vec3 highPass = (textureColor-textureColor_2)*((1.0-strenght)*0.5+0.5)+0.5;\n" +
                        "     textureColor_2 = (1.0-2.0*highPass)*textureColor_2*textureColor_2+2.0*textureColor_2*highPass;\n\n" +

                        "     gl_FragColor = vec4(mix(textureColor, textureColor_2, strenght), 1.0);\n" +
                        " }\n");

        strength = stregth_;
        xOffset = xOffset_;
        yOffset = yOffset_;
    }

    @Override
    public void onInit() {
        super.onInit();
        // The threshold is fixed at 20 here, so any value set before init is replaced.
        setThreshold(20.0f);
        setStrength(strength);
        setXOffset(xOffset);
        setYOffset(yOffset);
    }
}
