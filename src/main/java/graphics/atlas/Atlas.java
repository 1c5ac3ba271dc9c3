/*
 * Describes one GL texture as a set of frames, plus optional framebuffer and renderbuffer ids that
 * let the texture be drawn into. Frames come from init (one frame covering the whole image), from
 * addFrame, or from a binary frame table parsed by load and readFrames. Drawing into the atlas
 * runs bind, then draw calls, then unbind. That switches GLView to a camera of the atlas size and
 * afterwards restores a camera popped from GLView.cameraStack. releaseBuffers deletes the buffer
 * objects and returns the atlas to having no render target.
 */
package graphics.atlas;

import android.graphics.RectF;
import android.opengl.GLES20;

import app.game.engine.error.ConfigException;
import app.util.Log2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import mobi.teldebex.gamelib.GLView;

public class Atlas {
    public final int textureId;
    /**
     * -1 means no buffer. bind and unbind throw while either id is -1, and releaseBuffers deletes
     * only when both are set, then resets both to -1.
     */
    public int fbo =-1, rbo =-1;
    public String name;
	public int width, height;
    public static class Frame {
        public final int vertexCount;
        public float width, height;
        public boolean valid;
        public final float
                xs[], ys[];

        /**
         * Corners are stored in the order (x,y), (x,y+h), (x+w,y), (x+w,y+h). For example,
         * Frame(10,20,30,40) gives xs {10,10,40,40} and ys {20,60,20,60}.
         */
        public Frame(float x, float y, float width, float height) {
            this.valid = true;
            this.vertexCount = 4;
            this.xs = new float[this.vertexCount];
            this.ys = new float[this.vertexCount];
            this.xs[0] = x;
            this.ys[0] = y;
            this.xs[1] = x;
            this.ys[1] = y+height;
            this.xs[2] = x+width;
            this.ys[2] = y;
            this.xs[3] = x+width;
            this.ys[3] = y+height;
            this.width = width;
            this.height = height;
        }

        /**
         * Copies an arbitrary point list but leaves valid, width and height at false, 0 and 0, so
         * getFrameRect returns null for such frames.
         */
        @Deprecated
        public Frame(int[] px, int[] py) {
            this.vertexCount = px.length;
            if(this.vertexCount != py.length) {
                throw new ConfigException(18, 1);
            }
            this.xs = new float[this.vertexCount];
            this.ys = new float[this.vertexCount];

            for (int i = 0; i < this.vertexCount; ++i) {
                this.xs[i] = px[i];
                this.ys[i] = py[i];
            }
        }
    }
	
    public Frame[] frames;
    public int frameCount;
    
	public Atlas(int textureId) {
		this.textureId = textureId;
	}

	public int addFrame(float x, float y, float width, float height) {
		// Grows the array by exactly one slot per call. With frameCount 3 the new frame goes to
		// index 3, frameCount becomes 4 and 3 is returned.
		Frame framesTemp[] = new Frame[frameCount+1];
		System.arraycopy(frames, 0, framesTemp, 0, frameCount);
		framesTemp[frameCount] = new Frame(x,y,width,height);
		frames = framesTemp;
		return ++frameCount-1;
	}
	
	public void bind() {
	  	if(fbo ==-1 || rbo ==-1) {
			throw new RuntimeException("Atl.begin: FBO|RBO !def");
		}
       	GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,fbo);
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER,rbo);

		Camera camera = new Camera(width, height);
		GLView.setCamera(camera);
		GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
	} 
	
	public boolean init(String aName, int width, int height) {
		this.frameCount = 1; 
		this.frames = new Frame[1]; 
		this.frames[0] = new Frame(0, 0, width, height);
		this.width = width; this.height = height; name = aName;
		return true;
	}

	/**
	 * Expects a camera left on GLView.cameraStack to restore. Throws ConfigException if there is no
	 * current scene or the stack is empty.
	 */
	public void unbind() {
	    if(fbo ==-1 || rbo ==-1) {
	    	throw new RuntimeException("Atl.end: FBO|RBO !def");
	    }
	    // reset scene
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		
	 	if(GLView.currentCamera == null) {throw new ConfigException(0, 0);}
		if(GLView.cameraStack.isEmpty()) {throw new ConfigException(0, 1);}
		Camera camera = GLView.cameraStack.pop();
		GLView.currentCamera = camera;
	    	camera.applyViewport();
			float[] vpm = camera.mvpMatrix;
			// The restored camera's matrix is copied into GlState.viewProjection and also passed
			// to GLView, so both hold the same projection.
			System.arraycopy(vpm, 0, GlState.viewProjection, 0, vpm.length);
			GLView.ProgramInitMatrixVP(vpm);
	        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
	}

	public RectF getFrameRect(int frameNum) {
		// An index at or past frameCount gives an empty rectangle rather than an exception.
		if(frameNum >= frameCount) {
			return new RectF(0, 0, 0, 0);
		}
		Frame fr = frames[frameNum];
		if(!fr.valid) {
			return null;
		}
		float x = fr.xs[0], y = fr.ys[0];
		return new RectF(x, y, x + fr.width, y + fr.height);
	}
	
	public float getFrameHeight(int frame) {
		return frames[frame].height;
	}
	
	public float getFrameWidth(int frame) {
		return frames[frame].width;
	}

	public boolean load(String atlName, boolean shortCoords, final int atlasWidth, final int atlasHeight, byte[] image_bytes) {
		ByteArrayInputStream bis = new ByteArrayInputStream(image_bytes, 0, image_bytes.length);
		DataInputStream dis = new DataInputStream(bis);
		int i;
		try {
			if(shortCoords) {
				// The count is read as unsigned 16-bit, so 0xFFFF means 65535 frames. Each frame
				// then takes four signed shorts: x, y, width and height.
				frameCount = dis.readShort()&0xFFFF;
				frames = new Frame[frameCount];
				for(i = 0; i < frameCount; ++i) {
					frames[i] = new Frame(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
				}
			} else {
				readFrames(dis);
			}
		} catch (IOException ignored) {
			return false;
		}
		width = atlasWidth;
		height = atlasHeight;
		name = atlName;
		return true;
	}
	
	// Reads frames given as four unsigned (x, y) corner points each
	public final void readFrames(DataInputStream dis) throws IOException {
		int i;
		frameCount = dis.readShort() & 0xFFFF;
		frames = new Frame[frameCount];
		for (i = 0; i < frameCount; ++i) {
			// Each corner is two unsigned 16-bit values, so a frame takes 16 bytes.
			int[] px = new int[4], py  = new int[4]; int pN = px.length;
			for(int pi=0; pi<pN; ++pi) {
				px[pi] = dis.readShort()&0xFFFF;
				py[pi] = dis.readShort()&0xFFFF;
			}
			frames[i] = new Frame(px, py);
		}
	}
	
	public void releaseBuffers() {
		if(fbo !=-1 && rbo !=-1) {
			Log2.info("Atl:rmvFBOnRBO", "FBO= "+fbo+"; RBO= "+rbo);
			int [] x = {rbo};
			GLES20.glDeleteRenderbuffers(1, x, 0);
			x[0] = fbo;
			GLES20.glDeleteFramebuffers(1, x, 0);
			fbo =-1; rbo =-1;
		}
	}

}
