/*
 * Lets a GL view keep its EGL context across a configuration change. destroyContext parks the
 * context in GLView.eglContext while view.changingConfigs is set, and the next createContext hands
 * it back once and clears the slot. Otherwise a new OpenGL ES 2 context is created and later
 * destroyed.
 */
package app.engine;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;


import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import mobi.teldebex.gamelib.GLView;

public class GLContextFactory implements GLSurfaceView.EGLContextFactory {
	public final GLView view;
	public GLContextFactory(GLView view) { this.view = view; }
	
	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display,
			EGLConfig eglConfig) {
		final EGLContext saved = GLView.eglContext;
		if (saved != null) {
			GLView.eglContext = null;
			return saved;
		}
		else
			return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, new int[] {
		        EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
		        EGL10.EGL_NONE
		    });
	}

	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		if (view.changingConfigs) {
			GLView.eglContext = context;
		}
		else {
			if (!egl.eglDestroyContext(display, context)) {
				// A failed destroy throws with the EGL error code.
				throw new RuntimeException(new StringBuilder("My:egl Destroy Cnt fail: err ").append(egl.eglGetError()).toString());
			}
		}
	}

}
