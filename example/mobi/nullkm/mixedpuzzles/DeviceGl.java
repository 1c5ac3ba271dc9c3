/*
 * Replaces GLES20.glGetString under Robolectric so renderer queries get a fixed answer: "Host
 * renderer" for GL_RENDERER and "Host" for every other name.
 */
package mobi.nullkm.mixedpuzzles;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/** The device's GL driver as far as the host gives one: it names itself when asked. */
@Implements(GLES20.class)
public class DeviceGl extends ShadowGLES20 {
    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_RENDERER ? "Host renderer" : "Host";
    }
}
