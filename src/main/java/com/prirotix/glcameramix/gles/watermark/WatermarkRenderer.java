/*
 * Draws the current watermark each frame as a textured rectangle blended over whatever is already
 * in the bound framebuffer. onSurfaceCreated builds the shader program and looks up its attribute
 * and uniform locations; onDrawFrame reads the current model, rebuilds four interleaved vertices,
 * draws them and then resets the GL state it changed; release deletes the program. All of these
 * calls touch one GL context, so they must run on its thread.
 */
package com.prirotix.glcameramix.gles.watermark;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.prirotix.glcameramix.gles.GlUtil;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the current watermark {@link Model} (alpha-blended) over what is already in the frame.
 * One instance per EGL context; the GL10 arguments are not used and may be null.
 */
public class WatermarkRenderer implements GLSurfaceView.Renderer {

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTexCoord = aTexCoord;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";

    /**
     * Scratch array of four vertices, each x, y, s, t, which the model fills and which is copied
     * into vertexBuffer every frame.
     */
    private final float[] vertices = new float[16];
    /**
     * The attribute pointers read from this buffer with a 16-byte stride, four floats per vertex.
     */
    private final FloatBuffer vertexBuffer = GlUtil.floatBuffer(vertices);
    private int program;
    private int aPosition;
    private int aTexCoord;
    private int sTexture;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        sTexture = GLES20.glGetUniformLocation(program, "sTexture");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        Model model = Model.getCurrent();
        // Drawing is skipped before onSurfaceCreated or after release (program 0), when no model
        // exists, or when the texture is 0, as TextureUtils returns for a missing bitmap.
        if (program == 0 || model == null || model.getTextureId() == 0) {
            return;
        }
        model.fillVertices(vertices);
        // Rewinding before put makes the copy overwrite the previous frame's vertices from the
        // start.
        vertexBuffer.position(0);
        vertexBuffer.put(vertices);

        GLES20.glUseProgram(program);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Android bitmaps are uploaded with premultiplied alpha
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, model.getTextureId());
        // Sampler unit 0 matches the GL_TEXTURE0 made active above.
        GLES20.glUniform1i(sTexture, 0);

        vertexBuffer.position(0);
        // Positions start at float 0 and have two components; GL fills the shader's vec4 with z =
        // 0 and w = 1.
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 16, vertexBuffer);
        GLES20.glEnableVertexAttribArray(aPosition);
        // Texture coordinates start at float 2 of each vertex, after x and y.
        vertexBuffer.position(2);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 16, vertexBuffer);
        GLES20.glEnableVertexAttribArray(aTexCoord);

        // With the order bottom-left, bottom-right, top-left, top-right, the strip makes two
        // triangles that cover the rectangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Resetting attributes, texture, blending and program leaves later draws in the same
        // context starting from default state.
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glUseProgram(0);
    }

    /** Deletes the program; call on the thread whose context made it. */
    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            // Zeroing the name makes onDrawFrame skip and stops a second release from deleting it
            // again.
            program = 0;
        }
    }
}
