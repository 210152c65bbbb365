/*
 * Holds OpenGL ES 2.0 state for drawing a texture with a given rotation: a constant vertex array
 * copied into a direct buffer, model-view-projection and texture matrices, and viewport, size and
 * framebuffer fields. Static helpers compile a shader and turn a pending GL error into an
 * exception.
 */
package android.bisphone.com.transcoderlib.core;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public final class TextureRenderer {
    private static final float[] VERTICES;

    static {
        VERTICES = new float[]{-1.0F, -1.0F, 0.0F, 0.0F, 0.0F, 1.0F, -1.0F, 0.0F, 1.0F, 0.0F, -1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F};
    }

    int program;
    FloatBuffer vertexBuffer;

    float[] mvpMatrix = new float[16];
    float[] texMatrix = new float[16];
    int viewport;

    int viewWidth;
    int viewHeight;

    int textureId = -12345;
    int frameBufferId;

    int rotation = 0;

    public TextureRenderer(int rotation) {
        this.rotation = rotation;

        // GL vertex attribute pointers read from direct, native-order storage at 4 bytes per
        // float. The position is reset to 0 so that reads start at the first value.
        this.vertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(VERTICES).position(0);

        // The texture matrix starts as the identity, meaning no transform until it is replaced.
        Matrix.setIdentityM(this.texMatrix, 0);
    }

    static int compileShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // On a failed compile the shader is deleted and 0 is returned, so callers must check for
        // 0.
        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            shader = 0;
        }

        return shader;
    }

    public static void checkGlError(String op) {
        // glGetError reports one pending error per call, and any code other than GL_NO_ERROR
        // aborts with the operation name.
        int error = GLES20.glGetError();

        if (error != GLES20.GL_NO_ERROR) throw new RuntimeException(op + ": glError " + error);
    }


}
