/*
 * Applies two independent push warps to an image on the GPU, each defined by a start point, a
 * direction point and a radius. Java keeps the raw points and radii. Whenever any of them or the
 * shared pullLength changes, it rebuilds that segment's pull vector and uploads the start, the
 * derived end and the radius. The fragment shader works in pixels through imageSize, moves the
 * sample point for segment one and then for segment two, and samples the texture at the result.
 */
package com.zb.beautifyV2;

import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class LineWarpFilter extends GPUImageFilter {
    /**
     * Shared by both segments; the uploaded pull vector has length pullLength * radius, so the
     * value acts as a fraction of the radius rather than a pixel count.
     */
    private float pullLength;
    private Point startPoint1;    //pull start point
    /**
     * Only the direction from the start to this point is used; its distance is replaced by
     * pullLength * radius1 in updateSegment1.
     */
    private Point endPoint1;      //pull direction
    private float radius1;
    private Point startPoint2;    //pull start point
    private Point endPoint2;      //pull direction
    private float radius2;
    private Point imageSize;

    /**
     * Example with r = 50 and a 5 px pull: at p = s, a = (2500/2525)^2 ≈ 0.98 and the projection
     * is 0, so that pixel samples about 0.98 pull lengths behind s. The second segment starts from
     * the coordinate already moved by the first, so overlapping circles compound.
     */
    public LineWarpFilter() {
        // For a pixel p within r of start s, with m2c running from s to the uploaded end m: a =
        // ((r^2 - |p-s|^2) / (r^2 - |p-s|^2 + |p-m|^2))^2, near 1 close to s and 0 at the rim. a
        // is then multiplied by (1 - (u·(p-s))^2 / r^2)^64, where u is the unit pull direction;
        // the three repeated lines raise the base to powers 4, 16 and 64. The effect therefore
        // fades fast ahead of and behind s along the pull. The sample point moves back by a*m2c,
        // so content is dragged forward.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform highp vec2 imageSize;\n" +  //image size in pixels
                        "uniform highp vec2 startPoint1;\n" +    //(startX, startY) in pixels
                        "uniform highp vec2 endPoint1;\n" +      //(endX, endY) in pixels
                        "uniform highp float radius1;\n" +   //radius of locally warping effect
                        "uniform highp vec2 startPoint2;\n" +    //(startX, startY) in pixels
                        "uniform highp vec2 endPoint2;\n" +      //(endX, endY) in pixels
                        "uniform highp float radius2;\n" +   //radius of locally warping effect

                        "void main()\n" +
                        "{\n" +
                        "   highp vec2 translatedTextureCoordinate = textureCoordinate;\n" +
                        "   translatedTextureCoordinate *= imageSize;\n" +

                        "   highp vec2 x2c = translatedTextureCoordinate - startPoint1;\n" +     //coordinate-start
                        "   highp vec2 x2m = translatedTextureCoordinate - endPoint1;\n" +       //coordinate-end
                        "   highp vec2 m2c = endPoint1 - startPoint1;\n" +                    //end-start

                        "   highp float radius = radius1;\n" +
                        "   highp float dis = sqrt(x2c.x*x2c.x+x2c.y*x2c.y);\n" +
                        "   if (dis<radius && sqrt(m2c.x*m2c.x+m2c.y*m2c.y)>0.0) {\n" +
                        "       highp float msq = x2m.x*x2m.x+x2m.y*x2m.y;\n" +
                        "       highp float csq = x2c.x*x2c.x+x2c.y*x2c.y;\n" +
                        "       highp float edge_dist = radius*radius - csq;\n" +
                        "       highp float a = edge_dist/(edge_dist+msq);\n" +
                        "       a *= a;\n" +
                        "       x2m.x = m2c.x/sqrt(m2c.x*m2c.x+m2c.y*m2c.y);\n" +
                        "       x2m.y = m2c.y/sqrt(m2c.x*m2c.x+m2c.y*m2c.y);\n" +
                        "       highp float radialShadowRatio = (x2m.x*x2c.x+x2m.y*x2c.y)*(x2m.x*x2c.x+x2m.y*x2c.y)/(radius*radius);\n" +
                        "       if (radialShadowRatio>0.0 && radialShadowRatio<1.0)\n" +
                        "       {\n" +
                        "           radialShadowRatio = 1.0-radialShadowRatio;\n" +
                        "           radialShadowRatio *= radialShadowRatio*radialShadowRatio*radialShadowRatio;\n" +
                        "           radialShadowRatio *= radialShadowRatio*radialShadowRatio*radialShadowRatio;\n" +
                        "           radialShadowRatio *= radialShadowRatio*radialShadowRatio*radialShadowRatio;\n" +
                        "           a *= radialShadowRatio;\n" +
                        "       }\n" +
                        "       translatedTextureCoordinate = translatedTextureCoordinate - m2c*a;\n" +
                        "   }\n" +

                        "   x2c = translatedTextureCoordinate - startPoint2;\n" +     //coordinate-start
                        "   x2m = translatedTextureCoordinate - endPoint2;\n" +       //coordinate-end
                        "   m2c = endPoint2 - startPoint2;\n" +                    //end-start

                        "   radius = radius2;\n" +
                        "   dis = sqrt(x2c.x*x2c.x+x2c.y*x2c.y);\n" +
                        "   if (dis<radius && sqrt(m2c.x*m2c.x+m2c.y*m2c.y)>0.0) {\n" +
                        "       highp float msq = x2m.x*x2m.x+x2m.y*x2m.y;\n" +
                        "       highp float csq = x2c.x*x2c.x+x2c.y*x2c.y;\n" +
                        "       highp float edge_dist = radius*radius - csq;\n" +
                        "    highp float a = edge_dist/(edge_dist+msq);\n" +
                        "       a *= a;\n" +
                        "       x2m.x = m2c.x/sqrt(m2c.x*m2c.x+m2c.y*m2c.y);\n" +
                        "       x2m.y = m2c.y/sqrt(m2c.x*m2c.x+m2c.y*m2c.y);\n" +
                        "       highp float radialShadowRatio = (x2m.x*x2c.x+x2m.y*x2c.y)*(x2m.x*x2c.x+x2m.y*x2c.y)/(radius*radius);\n" +
                        "       if (radialShadowRatio>0.0 && radialShadowRatio<1.0)\n" +
                        "       {\n" +
                        "           radialShadowRatio = 1.0-radialShadowRatio;\n" +
                        "           radialShadowRatio *= radialShadowRatio*radialShadowRatio*radialShadowRatio;\n" +
                        "           radialShadowRatio *= radialShadowRatio*radialShadowRatio*radialShadowRatio;\n" +
                        "           radialShadowRatio *= radialShadowRatio*radialShadowRatio*radialShadowRatio;\n" +
                        "           a *= radialShadowRatio;\n" +
                        "       }\n" +
                        "      translatedTextureCoordinate = translatedTextureCoordinate - m2c*a;\n" +
                        "   }\n" +

                        "   translatedTextureCoordinate /= imageSize;\n" +
                        "   gl_FragColor = texture2D(inputImageTexture, translatedTextureCoordinate);\n" +
                        "}\n");

        // Zero radii fail the dis < radius test and equal start and end give a zero pull vector,
        // so the image is drawn unchanged until the filter is configured; a 1x1 size keeps the
        // division finite.
        pullLength = 0.0f;
        startPoint1 = new Point(0, 0);
        endPoint1 = new Point(0, 0);
        radius1 = 0.0f;
        startPoint2 = new Point(0, 0);
        endPoint2 = new Point(0, 0);
        radius2 = 0.0f;
        imageSize = new Point(1, 1);
    }

    @Override
    public void onInit() {
        // Every cached value is resent after super.onInit(). Each setter recomputes its whole segment,
        // so the call order only costs repeated uploads.
        super.onInit();

        setPullLength(pullLength);
        setRadius1(radius1);
        setStartPoint1(startPoint1);
        setEndPoint1(endPoint1);
        setRadius2(radius2);
        setStartPoint2(startPoint2);
        setEndPoint2(endPoint2);
        setImageSize(imageSize);
    }

    /**
     * Each segment-1 setter recomputes the derived end point, because that point depends on start,
     * end and radius together.
     */
    public void setStartPoint1(Point _startPoint) {
        startPoint1 = _startPoint;
        updateSegment1();
    }

    public void setEndPoint1(Point _endPoint) {
        endPoint1 = _endPoint;
        updateSegment1();
    }

    public void setRadius1(float _radius) {
        radius1 = _radius;
        updateSegment1();
    }

    private void updateSegment1() {
        // For integer points this length is either 0 or at least 1, so the max only matters when
        // start equals end. There it avoids a division by zero and yields a zero pull vector,
        // which the shader's length > 0 test skips.
        double norm = Math.max(Math.sqrt((endPoint1.x - startPoint1.x) * (endPoint1.x - startPoint1.x) + (endPoint1.y - startPoint1.y) * (endPoint1.y - startPoint1.y)), 1);
        double scalex = (endPoint1.x - startPoint1.x) / norm;
        double scaley = (endPoint1.y - startPoint1.y) / norm;
        double offsetx = scalex * pullLength;
        double offsety = scaley * pullLength;
        // Uploaded end = start + unit direction * pullLength * radius1. Example: start (100,100),
        // end (103,104), pullLength 0.2, radius1 50 gives direction (0.6, 0.8), an offset of (6,
        // 8) and an uploaded end of (106,108).
        PointF endPointF = new PointF((float) (startPoint1.x + offsetx * radius1), (float) (startPoint1.y + offsety * radius1));
        PointF startPointF = new PointF(startPoint1.x, startPoint1.y);
        setPoint(GLES20.glGetUniformLocation(getProgram(), "startPoint1"), startPointF);
        setPoint(GLES20.glGetUniformLocation(getProgram(), "endPoint1"), endPointF);
        setFloat(GLES20.glGetUniformLocation(getProgram(), "radius1"), radius1);
    }

    public void setStartPoint2(Point _startPoint) {
        startPoint2 = _startPoint;
        updateSegment2();
    }

    public void setEndPoint2(Point _endPoint) {
        endPoint2 = _endPoint;
        updateSegment2();
    }

    public void setRadius2(float _radius) {
        radius2 = _radius;
        updateSegment2();
    }

    /**
     * Same computation as updateSegment1, using the second start, end and radius with the shared
     * pullLength.
     */
    private void updateSegment2() {
        double norm = Math.max(Math.sqrt((endPoint2.x - startPoint2.x) * (endPoint2.x - startPoint2.x) + (endPoint2.y - startPoint2.y) * (endPoint2.y - startPoint2.y)), 1);
        double scalex = (endPoint2.x - startPoint2.x) / norm;
        double scaley = (endPoint2.y - startPoint2.y) / norm;
        double offsetx = scalex * pullLength;
        double offsety = scaley * pullLength;
        PointF endPointF = new PointF((float) (startPoint2.x + offsetx * radius2), (float) (startPoint2.y + offsety * radius2));
        PointF startPointF = new PointF(startPoint2.x, startPoint2.y);
        setPoint(GLES20.glGetUniformLocation(getProgram(), "startPoint2"), startPointF);
        setPoint(GLES20.glGetUniformLocation(getProgram(), "endPoint2"), endPointF);
        setFloat(GLES20.glGetUniformLocation(getProgram(), "radius2"), radius2);
    }

    public void setImageSize(Point _imageSize) {
        imageSize = _imageSize;
        setPoint(GLES20.glGetUniformLocation(getProgram(), "imageSize"), new PointF(imageSize.x, imageSize.y));
    }

    /**
     * Both pull vectors are scaled by pullLength, so both segments are rebuilt and uploaded again.
     */
    public void setPullLength(float _pullLength) {
        pullLength = _pullLength;

        updateSegment1();
        updateSegment2();
    }
}
