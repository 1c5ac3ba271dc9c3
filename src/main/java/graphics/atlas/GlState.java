/*
 * Sets up GL ES 2.0 for 2D drawing and keeps the shader programs as a table indexed by mode. init
 * fixes blending and turns off depth and culling; loadShaders compiles and links one program per
 * vertex/fragment pair and records its locations; setMode makes one row current and passes it with
 * viewProjection to the native renderer through GLView. All state is static, and every call here
 * needs the GL context current on the calling thread; releaseAll empties the table again.
 */
package graphics.atlas;

import android.opengl.GLES20;

import app.engine.Utils;
import app.util.Log2;

import mobi.teldebex.gamelib.GLView;

/**
 * GL state shared by every draw: one shader program per effect (mode) and the view-projection
 * matrix of the current scene.
 */
public class GlState {

	/**
	 * When false, loadShaders and setMode return at once, so programs stays empty and no program
	 * is ever selected.
	 */
	public static boolean useShaders;
	/** The mode that draws return to after an effect. */
	public static int defaultMode;
	/** Copy of the current scene's matrix; setMode passes it to each program it selects. */
	public static float[] viewProjection = new float[16];
	/** Per mode: program, then the locations of position, texCoord, color, matrix, texture, param1, param2, time, extra. */
	public static int[][] programs = new int[0][];

	public static void init() {
		// With depth test and culling off, draws land in call order and no triangle is dropped for
		// its winding.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glEnable(GLES20.GL_BLEND);
		AtlasManager.enableAlphaBlend();
	}

	/**
	 * Builds one program per pair: dir + pair[0] + ".vsh" and dir + pair[1] + ".fsh" from the
	 * assets. The given mode becomes the default and is selected.
	 */
	public static void loadShaders(String dir, String[][] pairs, int startMode) {
		if (!useShaders) {
			return;
		}
		// Mode numbers are indexes into pairs, so mode i always uses the program built from
		// pairs[i].
		programs = new int[pairs.length][];
		for (int i = 0; i < pairs.length; i++) {
			// Example: dir "shaders/" and pair {"tex","fade"} read shaders/tex.vsh and
			// shaders/fade.fsh, so one vertex shader can serve several fragment shaders.
			int vs = compile(GLES20.GL_VERTEX_SHADER, dir + pairs[i][0] + ".vsh");
			int fs = compile(GLES20.GL_FRAGMENT_SHADER, dir + pairs[i][1] + ".fsh");
			int p = GLES20.glCreateProgram();
			GLES20.glAttachShader(p, vs);
			GLES20.glAttachShader(p, fs);
			GLES20.glLinkProgram(p);
			int[] status = new int[1];
			GLES20.glGetProgramiv(p, GLES20.GL_LINK_STATUS, status, 0);
			// A failed link is only logged; the program id is still stored and the loop goes on
			// with the next pair.
			if (status[0] == 0) {
				Log2.error("GlState", "link " + pairs[i][0] + '/' + pairs[i][1] + ": " + GLES20.glGetProgramInfoLog(p));
			}
			// The shaders stay alive while attached and go with the program.
			GLES20.glDeleteShader(vs);
			GLES20.glDeleteShader(fs);
			// Row layout is fixed: index 0 is the program and 1 to 9 the locations in the order
			// setMode hands them on; a name the shader does not use gets -1.
			programs[i] = new int[] {p,
					GLES20.glGetAttribLocation(p, "a_position"),
					GLES20.glGetAttribLocation(p, "a_texCoord"),
					GLES20.glGetAttribLocation(p, "a_color"),
					GLES20.glGetUniformLocation(p, "u_mvp"),
					GLES20.glGetUniformLocation(p, "u_texture"),
					GLES20.glGetUniformLocation(p, "u_param1"),
					GLES20.glGetUniformLocation(p, "u_param2"),
					GLES20.glGetUniformLocation(p, "u_time"),
					GLES20.glGetUniformLocation(p, "u_extra")};
		}
		// setMode reads the filled table, so it runs after the loop; startMode must be a valid
		// index into pairs.
		defaultMode = startMode;
		setMode(startMode);
	}

	/**
	 * Reads the asset, compiles it and returns the shader id even when compilation failed, after
	 * logging the info log.
	 */
	private static int compile(int type, String asset) {
		byte[] src = Utils.loadAssetBytes(asset, 0);
		int s = GLES20.glCreateShader(type);
		GLES20.glShaderSource(s, new String(src));
		GLES20.glCompileShader(s);
		int[] status = new int[1];
		GLES20.glGetShaderiv(s, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			Log2.error("GlState", "compile " + asset + ": " + GLES20.glGetShaderInfoLog(s));
		}
		return s;
	}

	/** Selects the program of mode m and hands it and the current matrix to the native renderer. */
	public static void setMode(int m) {
		if (!useShaders) {
			return;
		}
		// m is not range-checked, so an index outside programs throws
		// ArrayIndexOutOfBoundsException.
		int[] p = programs[m];
		GLES20.glUseProgram(p[0]);
		// Each switch re-sends the locations and viewProjection, so a matrix changed after the
		// last setMode reaches the native only on the next call in this class.
		GLView.ProgramInitShadersProgram(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9]);
		GLView.ProgramInitMatrixVP(viewProjection);
	}

	/** Runs after the new texture is bound: the native forgets its cached binding, filters are set. */
	public static void prepareTextureUpload() {
		GLView.ProgramResetLastBindedTextureID();
		// Linear filtering smooths scaled sprites; the parameters apply to the texture bound at
		// call time, which is why the bind must come first.
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
	}

	/** A deleted texture id may be reused, so the native's cached binding is dropped. */
	public static void prepareTextureDelete() {
		GLView.ProgramResetLastBindedTextureID();
	}

	public static void releaseAll() {
		// Unbinding first lets GL free each program at once, since a program still in use is only
		// marked for deletion.
		GLES20.glUseProgram(0);
		for (int[] p : programs) {
			GLES20.glDeleteProgram(p[0]);
		}
		programs = new int[0][];
	}
}
