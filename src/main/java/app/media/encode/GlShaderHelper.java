/*
 * Holds OpenGL ES 2.0 state for drawing with one texture target. The constructor fills a vertex
 * buffer and sets the transform matrix to identity. compileShader builds a shader from source, and
 * checkGlError turns a pending GL error into an exception. The GL calls need a current GL context
 * on the calling thread.
 */
package app.media.encode;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

@TargetApi(16)
public class GlShaderHelper {
    public static final float[] QUAD_VERTICES = {-1.0f, -1.0f, 0.0f, 0.0f, 0.0f, 1.0f, -1.0f, 0.0f, 1.0f, 0.0f, -1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f};
    public int mPositionLocation;
    public int mProgram;
    public float[] mProjectionMatrix = new float[16];
    public float[] mTransformMatrix = new float[16];
    public int mLastHandle = -12345;
    public FloatBuffer mVertexBuffer;
    public int mMvpLocation;
    public int mTexCoordLocation;
    public int mTextureHandle;
    public int mTextureTarget = 0;

    public GlShaderHelper(int textureTarget) {
        mTextureTarget = textureTarget;
        // The buffer is direct and in native byte order so that GL can read it. Its size is length
        // * 4 bytes, 80 for the 20 floats, because each float takes 4 bytes.
        mVertexBuffer = ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mVertexBuffer.put(QUAD_VERTICES)).position(0);
        Matrix.setIdentityM(mTransformMatrix, 0);
    }

    public void checkGlError(String op) {
        // glGetError reports one pending error flag and clears it, so each call checks only the GL
        // work since the last check.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    public final int compileShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        checkGlError("glCreateShader type=" + type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A nonzero status means the compile succeeded, and the handle is returned. On failure the
        // shader is deleted and 0 is returned, so callers must test for 0; the compile log is not
        // read.
        if (compiled[0] != 0) {
            return shader;
        }
        GLES20.glDeleteShader(shader);
        return 0;
    }
}
