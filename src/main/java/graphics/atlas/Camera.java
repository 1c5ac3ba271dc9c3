/*
 * Builds the matrix that maps pixel coordinates of a width-by-height target to GL clip space, and
 * sets the matching viewport. computeMatrices multiplies projection, view, rotation and
 * translation in that order into mvpMatrix. The static scratch array holds the intermediate
 * product and is shared by all cameras. The only constructor sets perspective to false, so the
 * orthographic branch is the one taken.
 */
package graphics.atlas;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.engine.Rect2;

public class Camera {
    public float offsetX, offsetY, offsetZ, width, height;
    public final Rect2 viewport;
    public final float rotationAngle;
    /**
     * Shared by every Camera as the temporary for the first matrix product.
     */
    public static float[] scratch = new float[16];

    // Main objects used in the computation
    public final float[] mvpMatrix       = new float[16],
                projMatrix       = new float[16], viewMatrix       = new float[16],
                rotationMatrix   = new float[16], translationMatrix= new float[16],
                projViewRotation  = new float[16];
    public final boolean perspective;
    public Camera(int width, int height) {
        perspective = false;
        rotationAngle = 0f;
        viewport = new Rect2(0, 0, width, height);
        // Setup default values
        computeMatrices(width, height);
    }

    public Camera applyViewport() {
        // A 512x256 camera gives glViewport(0,0,512,256).
        GLES20.glViewport(viewport.left, viewport.top, viewport.width, viewport.height);
        return this;
    }

    public final float[] computeMatrices(int width, int height) {
        this.width = width;
        this.height = height;

        Matrix.setIdentityM(projMatrix, 0);
        if (perspective) {
            float aspectRatio = -this.width / this.height;
            float focal = 1.0f / (float) Math.tan(Math.toRadians(-15.0f));
            projMatrix[0] = focal / aspectRatio;
            projMatrix[1] = 0;
            projMatrix[2] = 0;
            projMatrix[3] = 0;
            projMatrix[4] = 0;
            projMatrix[5] = focal;
            projMatrix[6] = 0;
            projMatrix[7] = 0;
            projMatrix[8] = 0;
            projMatrix[9] = 0;
            projMatrix[10] = -1;
            projMatrix[11] = -1;
            projMatrix[12] = 0;
            projMatrix[13] = 0;
            projMatrix[14] = -2;
            projMatrix[15] = 0;
        } else {
            float depth = Math.max(height, this.width);
            // Top is -height/2 and bottom +height/2, so y grows downward. Near and far at
            // ±max(width, height) keep z values in that range visible.
            Matrix.orthoM(projMatrix, 0, -this.width / 2.0f, this.width / 2.0f,
                          height / 2.0f, -height / 2.0f, -depth, depth);
        }

        // View matrix stays identity
        Matrix.setIdentityM(viewMatrix, 0);

        Matrix.setIdentityM(rotationMatrix, 0);
        if (perspective) Matrix.setRotateM(rotationMatrix, 0,
                rotationAngle, 0, 1, 0);

        // Translate to screen centre
        Matrix.setIdentityM(translationMatrix, 0);
        // Shifting by half the size puts pixel (0,0) at the top-left. For 512x256, pixel (0,0)
        // maps to clip (-1,1) and pixel (512,256) to (1,-1).
        offsetX = -this.width/2;
        offsetY = -this.height/2;
        offsetZ = 0;
        Matrix.translateM(translationMatrix, 0, offsetX, offsetY, offsetZ);

        // Calculate the projection and view transformation

        Matrix.multiplyMM(scratch, 0, projMatrix, 0, viewMatrix, 0);
        Matrix.multiplyMM(projViewRotation, 0, scratch, 0, rotationMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projViewRotation, 0, translationMatrix, 0);

        return mvpMatrix;
    }
}
