/*
 * Keeps every atlas in a static 256-slot array and uses slot indices as atlas ids. Each create or
 * load path first asks findAtlas for an atlas of the same name and returns its id if found.
 * Otherwise it generates and binds a GL texture, uploads pixels or reserves storage, wraps the
 * texture in an Atlas and registers it with storeAtlas. findAtlas allocates the array, so it must
 * run before storeAtlas. createWithRenderbuffer and loadAjp add a framebuffer so the texture can
 * be drawn into; loadAjp uses it to merge a JPEG colour image with a separate alpha image.
 */
package graphics.atlas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.GLUtils;

import app.game.engine.error.ConfigException;
import app.engine.Utils;
import app.util.Log2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import mobi.teldebex.gamelib.GLView;

public class AtlasManager {
	
	public static Atlas[] atlases;
	/**
	 * slotLimit bounds the ids that getAtlas and getTextureId accept. loadedCount goes up on each
	 * store and down on each free.
	 */
	public static int slotLimit = 0, loadedCount = 0;

	public static int loadTexture(String ifn) {
		int atlId = findAtlas(ifn);
		if(atlId == -1) {
			byte[] buf = Utils.loadAssetBytes(ifn, 0);
			if(buf != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length);
				// Passing false gives the atlas one frame covering the whole bitmap instead of
				// reading a frame table.
				atlId = createFromBitmap(ifn, bitmap, false, true);
				if(!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		return atlId;
	}
	
	public static int createFromBitmap(String ifn, Bitmap bitmap, boolean bmpFromAtlasFile, boolean shortCoords) {
		Log2.info("AM:TexFrBmp", "nm = '"+ifn+"'; Bmp WH= "+bitmap.getWidth()+'x'+bitmap.getHeight()+"; AtlFrFile= "+bmpFromAtlasFile);
		int atlId = findAtlas(ifn);
		if(atlId != -1) {
			return atlId;
		}
		
	    // genTextureId also binds the new texture, so the parameter and upload calls below apply
	    // to it.
	    int glTexID = genTextureId();
	    Log2.info("AM:TexFrBmp", "glTexID= "+glTexID);

	    int atlasWidth = bitmap.getWidth(), atlasHeight = bitmap.getHeight();
		GlState.prepareTextureUpload();
		
		GLES20.glTexParameterf ( GLES20.GL_TEXTURE_2D,  GLES20.GL_TEXTURE_WRAP_S,  GLES20.GL_CLAMP_TO_EDGE );
		GLES20.glTexParameterf ( GLES20.GL_TEXTURE_2D,  GLES20.GL_TEXTURE_WRAP_T,  GLES20.GL_CLAMP_TO_EDGE );
		GLUtils.texImage2D     ( GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		
		enableAlphaBlend();
		
		// The pixels are already on the GPU here, and only the width and height read earlier are
		// still needed.
		if(bmpFromAtlasFile) {
			bitmap.recycle();
		}
		Atlas atl = new Atlas(glTexID);
		boolean success;
		if(bmpFromAtlasFile) {
			// The frame table is a separate asset named after the image: ".atl" for short
			// rectangles, ".at4" for four-point frames.
			byte[] buf_atl = Utils.loadAssetBytes(ifn + (shortCoords? ".atl": ".at4"), 0);
			success = atl.load(ifn, shortCoords, atlasWidth, atlasHeight, buf_atl);
		} else {
			atl.init(ifn, atlasWidth, atlasHeight);
			success = true;
		}

		if (!success) {
			Log2.info("AM:TexFrBmp", "Can't load Atlas '"+ifn+'\'');
			// Deleting the texture on failure leaves no GL texture without an atlas slot.
			deleteTexture(glTexID);
			return -1;
		} else {
			atlId = storeAtlas(atl);
		}
		return atlId;
	}
	
	public static int createOffscreen(String ifn, int width, int height) {
		int atlId = findAtlas(ifn);
		if(atlId != -1) {
			return atlId;
		}
		
		int texId = genTextureId();
		Log2.debug("AM:CrOffScr", "glTexID= "+texId);

		GlState.prepareTextureUpload();
		
		GLES20.glTexParameterf ( GLES20.GL_TEXTURE_2D,  GLES20.GL_TEXTURE_WRAP_S,  GLES20.GL_CLAMP_TO_EDGE );
		GLES20.glTexParameterf ( GLES20.GL_TEXTURE_2D,  GLES20.GL_TEXTURE_WRAP_T,  GLES20.GL_CLAMP_TO_EDGE );
		// Null data reserves uninitialised RGBA storage of the given size, to be filled by
		// rendering.
		GLES20.glTexImage2D (GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
		     width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		
		enableAlphaBlend();
				
		Atlas atlas = new Atlas(texId);
		atlas.init(ifn, width, height);
		Log2.debug("AM:CrOffScr", "'"+ifn+"': glTexID= "+texId+"; WxH= "+width+'x'+height);
		atlId = storeAtlas(atlas);
		return atlId;
	}

	public static int[] createFramebuffer(int width, int height, int iAtlas) {
		// create a framebuffer object
		int[] fboA = new int[1];
		GLES20.glGenFramebuffers( 1, fboA, 0);
		int FBO = fboA[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,FBO);
		
		// create render buffer with RGBA4 storage
		int[] rboA = new int[1];
		GLES20.glGenRenderbuffers(1, rboA, 0);
		int RBO = rboA[0];
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, RBO);
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_RGBA4, width, height);
		
		// Attach render buffer to FBO color attachment point
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
		                                         GLES20.GL_RENDERBUFFER, RBO);

		// Attach the texture to FBO color attachment point
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
		                                     GLES20.GL_TEXTURE_2D, getTextureId(iAtlas), 0);

		// check FBO status
		int FBOstatus = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		// The texture is attached to the same colour point after the renderbuffer and takes its
		// place, so the status check and later drawing use the atlas texture.
		if(FBOstatus != GLES20.GL_FRAMEBUFFER_COMPLETE) {
		    throw new ConfigException(16, 1, "FB is not complete: 0x"+Integer.toHexString(FBOstatus));
		}

        // The framebuffer is still bound on return; callers bind 0 after storing the ids in the
        // atlas.
        return new int[]{FBO, RBO};
	}

	public static void freeAtlas(int iAtlas) {
		if(iAtlas == -1) {
			return;
		}
		Log2.warn("AM:freeAtl&Tex", "iAtlas= "+iAtlas);
		Atlas atl = atlases[iAtlas];
		if (atl == null) {
			return;
		}
		atl.releaseBuffers();

		int textureId = atl.textureId;
		GlState.prepareTextureDelete();
		deleteTexture(textureId);
		atlases[iAtlas] = null;
		// The limit drops only when the freed slot is the last one. With slotLimit 6, freeing slot
		// 5 gives 5 even if slot 4 is already empty, while freeing slot 2 leaves it at 6.
		int lastSlot = slotLimit-1;
		if(iAtlas == lastSlot) {
			slotLimit = lastSlot;
		}
		loadedCount--;
		Log2.warn("AM:freeAtl&Tex", "glTexID= "+textureId+"; numAtls= "+slotLimit);
	}

	public static void deleteTexture(int textureId) {
		GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
	}

	public static int genTextureId() {
		int[] texIDs = new int[1];
		GLES20.glGenTextures(1, texIDs, 0);
		// The error flag is read right after generation, so the logged code covers this call or
		// any earlier error not yet read.
		int errId = GLES20.glGetError();
		if(errId != 0) {
			Log2.debug("AM:Gen&BindNewTex", "Debug Error id = "+errId);
		}
	    int texId = texIDs[0];
	    if(texId == 0) {
	    	Log2.error("AM:Gen&BindNewTex", "GenTextures return 0. Error id = " + errId + "(" + GLU.gluErrorString(errId) + ")");
	    }
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
	    return texId;
	}
	
    public static Atlas getAtlas(int atlN) {
    	// The bound is slotLimit, not the array length, and slots below it may hold null after
    	// freeAtlas.
    	if(atlN >= 0 && atlN < slotLimit) {
    		return atlases[atlN];
    	} else {
    		return null;
    	}
	}
    
    public static int getTextureId(int atlN) {
    	if(atlN >= 0 && atlN < slotLimit) {
    		return atlases[atlN].textureId;
    	} else {
    		return -1;
    	}
	}
    
	public static int createWithRenderbuffer(String ifn, int width, int height) {
	    if (ifn == null || ifn.trim().equals("")) {
			throw new ConfigException(16, 0);
		}
	    
	    // init texture
		int iAtlas = createOffscreen(ifn, width, height);
		Log2.info("AM:crTexWithRBO", "iAtlas= "+iAtlas);
		int[] tex;
		if(iAtlas != -1) {
				int[] fboRbo = createFramebuffer(width, height, iAtlas);
				int FBO = fboRbo[0];
				int RBO = fboRbo[1];
				Log2.info("AM:crTexWithRBO", "FBO= "+FBO+"; RBO= "+RBO);
				tex = new int[] {iAtlas, FBO, RBO};
	     } else {
				tex = null;
	     }
		int bufindex = -1;
	     if (tex != null) {
	     	bufindex = tex[0];
			int FBO = tex[1];
			int RBO = tex[2];
			// Storing the ids on the atlas lets Atlas.bind, unbind and releaseBuffers use this
			// framebuffer.
			Atlas atlas = atlases[bufindex];
			atlas.fbo = FBO;
			atlas.rbo = RBO;
             // Unbind framebuffer
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		}

		return bufindex;
	}
	
	public static int findAtlas(String texName) {
		// The first lookup creates the 256-slot array and reports no match.
		if(atlases == null) {
			atlases = new Atlas[256];
			return -1;
		}
		for (int i=0; i < atlases.length; i++) {
			Atlas a = atlases[i];
			if (a==null) {
				continue;
			}
			if (a.name.equals(texName)) {
				Log2.verbose("AM:isLdTex", "Atlas '"+texName+"' already is "+i);
			   return i;
			}
		}
		return -1;
	}
	
	public static int loadAjp(String aName) {
		int iAtlas = findAtlas(aName);
		if(iAtlas != -1) {
			return iAtlas;
		}
		
		byte[] image_bytes = Utils.loadAssetBytes(aName+".ajp",0);
		if(image_bytes == null) {
			return -1;
		}
		
		ByteArrayInputStream bis = new ByteArrayInputStream(image_bytes);
		DataInputStream dis = new DataInputStream(bis);

		Bitmap jpegBitmap = null, alphaBitmap = null;

		byte[] jpegA = null, alphaA = null, atlasA = null;
		short frameDataLength;
		try {
			// The .ajp layout is one skipped byte, a short frame-table length, an int alpha length
			// and an int JPEG length, followed by the frame table, the alpha image and the JPEG
			// bytes, in that order.
			dis.readByte();
			frameDataLength = dis.readShort();
			int alphaLen = dis.readInt();
			int jpegLen = dis.readInt();
			atlasA = new byte[frameDataLength];
			dis.read(atlasA, 0, frameDataLength);
			alphaA = new byte[alphaLen];
			dis.read(alphaA, 0, alphaLen);
			jpegA = new byte[jpegLen];
			dis.read(jpegA, 0, jpegLen);
		} catch (IOException e) {
			Log2.errorWithException("AM:loadAJP", "ERROR parsing", e);
		}
		jpegBitmap = BitmapFactory.decodeByteArray(jpegA, 0, jpegA.length);
		alphaBitmap = BitmapFactory.decodeByteArray(alphaA, 0, alphaA.length);

		int w = jpegBitmap.getWidth(), h = jpegBitmap.getHeight();
		// The mask is drawn over the colour image at the same origin, so the two images must have
		// the same size.
		if(w != alphaBitmap.getWidth() || h != alphaBitmap.getHeight()) {
			throw new ConfigException(3, 0);
		}
	    Log2.info("AM:loadAJP", "WxH= "+w+"x"+h);
	    Log2.info("AM:loadAJP", "GPU= "+GLES20.glGetString(GLES20.GL_RENDERER));
		
		iAtlas = createOffscreen(aName, w, h);
		
		int[] fboRbo = createFramebuffer(w, h, iAtlas);
		int iFBO = fboRbo[0], iRBO = fboRbo[1];
		Log2.info("AM:loadAJP", "FBO= "+iFBO+"; RBO= "+iRBO);
		Atlas atlas = getAtlas(iAtlas);
		atlas.fbo = iFBO;
		atlas.rbo = iRBO;
		
			// Unbind framebuffer
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			
			// create sprites for texture and alpha
			String alpha_name = aName +"_mask";
			// Both images become temporary atlases so they can be drawn as sprites, through frame
			// 0, into the target.
			int iAlphaMask = createFromBitmap(alpha_name, alphaBitmap, false, true);
			alphaBitmap.recycle();
			Sprite alphaMaskSprite = new Sprite(0f, 0f);
			alphaMaskSprite.setFrame(iAlphaMask, 0, false, true);
			String jpeg_name = aName +"_jpg";
			int iJPG = createFromBitmap(jpeg_name, jpegBitmap, false, true);
			jpegBitmap.recycle();
			Sprite texSprite = new Sprite(0f, 0f);
			texSprite.setFrame(iJPG, 0, false, true);

			// draw the texture, then apply the alpha mask
			atlas.bind();
				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				GLView.Sprite2DDraw(texSprite.handle, 0f, 0f);
				
				// With GL_ONE and GL_SRC_ALPHA the result is mask colour + destination × mask
				// alpha, so the mask's values decide how much of the JPEG colour remains.
				GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_SRC_ALPHA);
				GLView.Sprite2DDraw(alphaMaskSprite.handle, 0f, 0f);
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			atlas.unbind();
			
			// After the images are merged, the framebuffer and both temporary atlases are
			// released.
			atlas.releaseBuffers();
			freeAtlas(iAlphaMask);
			freeAtlas(iJPG);
		// The frame table is applied last and replaces the single whole-image frame set by
		// createOffscreen.
		boolean success = atlas.load(aName, true, w, h, atlasA);
		if (!success) {
			Log2.info("AM:loadAJP", "Can't init Atlas '"+aName+'\'');
			freeAtlas(iAtlas);
			return -1;
		}
		return iAtlas;
	}
	
	public static int loadPng(String aName) {
		int atlId = findAtlas(aName);
		if(atlId == -1) {
			byte[] buf = Utils.loadAssetBytes(aName+".png", 0);
			if(buf == null) {
				return -1;
			}
			
			Bitmap bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length);
			// Passing true reads frames from aName + ".atl". createFromBitmap then recycles the
			// bitmap itself, which is why isRecycled is checked below.
			atlId = createFromBitmap(aName, bitmap, true, true);
			if(!bitmap.isRecycled()) {
				bitmap.recycle();
			}

			Log2.verbose("AM:loadA&T", "iAtlas= "+atlId);
		}
		return atlId;
	}

	/**
	 * Sets only the blend function; GL_BLEND itself is not enabled here.
	 */
	public static void enableAlphaBlend() {
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA); 
	}
	
	public static int storeAtlas(Atlas a) {
		int freeSlotCount = 0, index = -1;
		// Chooses the lowest empty slot and counts all empty slots for the log.
		for (int i = 0; i < atlases.length; i++) {
			if (atlases[i] == null) {
				freeSlotCount++;
				if(index == -1) {
					index = i;
				}
			}
		}
		Log2.verbose("AM:GetFreeAtlID", "Free slots: "+freeSlotCount+'/'+atlases.length);

		// slotLimit grows only when the chosen slot is exactly at the limit. With slots 0–2 used
		// and slotLimit 3, index 3 is chosen and slotLimit becomes 4; reusing a freed slot 1
		// leaves the limit as it is.
		if (index == slotLimit) {
			slotLimit++;
		}
		loadedCount++;
		Log2.info("AM:storeAtl", "atlId= "+index);
		atlases[index] = a;
		return index;
	} 
}
