/*
 * Draws an external OES texture, such as a camera SurfaceTexture's, as a quad filling the
 * viewport, mapping each texture coordinate through a matrix the caller passes in. The constructor
 * builds the shader program in whichever EGL context is current and looks up its locations. draw
 * then sets and clears all of its GL state on each call. release deletes the program, and any
 * later draw becomes a no-op.
 */
package com.prirotix.glcameramix.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws the camera's external (OES) texture over the whole viewport, with the SurfaceTexture's
 * transform matrix. One instance per EGL context (programs are made in the current context).
 */
class CameraTextureDrawer {

    /**
     * Texture coordinates are multiplied by the transform matrix, and only xy is kept for
     * sampling.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";

    /**
     * An external texture can be read only through samplerExternalOES, which needs the extension
     * line first.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";

    // x, y, s, t for a triangle strip covering the viewport
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f
    };

    /**
     * glVertexAttribPointer reads from native memory, hence GlUtil's direct, native-order buffer.
     */
    private final FloatBuffer quad = GlUtil.floatBuffer(QUAD);
    private int program;
    private final int aPosition;
    private final int aTexCoord;
    private final int uTexMatrix;
    private final int sTexture;

    /**
     * If createProgram fails, program is 0 and draw returns at once.
     */
    CameraTextureDrawer() {
        program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        uTexMatrix = GLES20.glGetUniformLocation(program, "uTexMatrix");
        sTexture = GLES20.glGetUniformLocation(program, "sTexture");
    }

    void draw(int textureId, float[] texMatrix) {
        // Zero after a failed build or after release.
        if (program == 0) {
            return;
        }
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // The sampler reads unit 0, the unit made active above.
        GLES20.glUniform1i(sTexture, 0);
        GLES20.glUniformMatrix4fv(uTexMatrix, 1, false, texMatrix, 0);

        quad.position(0);
        // The stride is 16 bytes (4 floats per vertex); positions start at float 0 and texture
        // coordinates at float 2, which is byte 8.
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(aPosition);
        quad.position(2);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(aTexCoord);

        // Four strip vertices make two triangles covering clip space from -1 to 1.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Unbinding leaves default state for the watermark and decorator renderers drawn next.
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }

    void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
