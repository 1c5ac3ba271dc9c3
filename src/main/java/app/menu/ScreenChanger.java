/*
 * Draws a curtain of horizontal rows of arrows that slide in from both screen edges to meet in the
 * middle, then slide back out. Each of the 13 rows has its own Tween using the easing from
 * pattern, so the rows move at staggered speeds. arrange() picks arrow frames and colours and
 * queues the closing run; open() reverses the same tweens and queues the opening run. update()
 * applies a queued state before animating, so callers see a new state one tick later: -1, then 1
 * (closing), 2 (closed), 3 (opening) and 0 (hidden).
 */
package app.menu;

import app.animation.interpolator.Interpolator;
import app.animation.interpolator.Tween;
import app.engine.GameScene;
import app.puzzle.tiles.TileCache;
import graphics.atlas.Atlas;
import graphics.atlas.AtlasManager;
import graphics.atlas.Sprite;
import mobi.teldebex.gamelib.GLView;

public class ScreenChanger {
	// easing type of each row's tween
	public static final int[] pattern={
		3,5,0,1,0,5,
		3,5,0,1,0,5,
		3
	};
	public static final int patternCount=pattern.length;
	
	public final float top;
	public final int color;
	public final int altColor;
	public final int screensChangerTexture;
	public final Sprite leftFrame;
	public final Sprite rightFrame;
	public final float arrowHalfWidth;
	public final float step;
	public final Sprite[] leftArrows;
	public final Sprite[] rightArrows;
	
	public final Interpolator[] animators;
	public int state;
	public int pendingState;
	
	public ScreenChanger(float top,int duration,int color,int altColor){
		this.top=top;
		this.color=color;
		this.altColor=altColor;
		screensChangerTexture=AtlasManager.loadAjp("Gui/screens_changer");
		leftArrows=new Sprite[patternCount];
		rightArrows=new Sprite[patternCount];
		for(int i=0;i<patternCount;i++){
			leftArrows[i]=new Sprite(0.5f,0);
			rightArrows[i]=new Sprite(0.5f,0);
		}
		// Rows split the height below top evenly; with a screen height of 1300 and top 0, each of
		// the 13 rows is 100 tall.
		step=(GLView.screenHeight-top)/patternCount;
		Atlas arrowAtlas=AtlasManager.getAtlas(screensChangerTexture);
		float arrowRatio=arrowAtlas.getFrameWidth(0)/arrowAtlas.getFrameHeight(0);
		// Arrows take the row height and keep the first atlas frame's aspect ratio, so half an
		// arrow is step times width over height, divided by two.
		arrowHalfWidth=step*arrowRatio/2;
		leftFrame=new Sprite(1f,0f);
		leftFrame.gradient(GLView.screenWidth/2, step,new int[]{0xFF000000,0xFF000000,0xFF000000,0xFF000000});
		rightFrame=new Sprite(0f,0f);
		rightFrame.gradient(GLView.screenWidth/2, step,new int[]{0xFF000000,0xFF000000,0xFF000000,0xFF000000});
		
		animators=new Interpolator[patternCount];
		for(int i=0;i<patternCount;i++){
			// Each row's x runs from half an arrow left of the screen edge to the screen centre;
			// draw mirrors this value for the right side.
			animators[i]=new Tween(-arrowHalfWidth,GLView.screenWidth/2,duration,pattern[i]);
		}
		state=-1;
		pendingState=-1;
	}
	public void draw(){
		// State 0 means the curtain has fully opened, so nothing is drawn; every other state,
		// including the initial -1, draws all rows.
		if(state==0)return;
		//render arrows
		for(int i=0;i<patternCount;i++){
			float pos=animators[i].value;
			float y=i*step+top;

			GLView.Sprite2DDraw(leftArrows[i].handle, pos, y);
		    GLView.Sprite2DDraw(rightArrows[i].handle, GLView.screenWidth - pos, y);
		    // Each black bar is placed half an arrow behind its arrow's x, on the side facing its
		    // own screen edge.
		    GLView.Sprite2DDraw(leftFrame.handle, pos - arrowHalfWidth, y);
		    GLView.Sprite2DDraw(rightFrame.handle, GLView.screenWidth - pos + arrowHalfWidth, y);
		}
	}
	public void arrange(int packIndex, int levelIndex) {
		int left;
		int right;
		if (levelIndex == -1) {
			left = GLView.random.nextInt(4);
			// With no level, right is left plus 0 to 2, modulo 4, so it can equal left; e.g. left
			// 3 and offset 2 give right 1.
			right = (left + GLView.random.nextInt(3)) % 4;
		} else {
			TileCache.Level2 level = TileCache.packs[packIndex].levels[levelIndex];
			left = level.brushFor(1);
			right = level.brushFor(2);
		}

		for (int i = 0; i < patternCount; i++) {
			int brush = GLView.random.nextBoolean() ? left : right;
			boolean arrow = GLView.random.nextBoolean();

			boolean flipped = !arrow;
			// Each brush owns frames 2*brush and 2*brush+1, and a row's two arrows always take
			// opposite frames of that pair; e.g. brush 2 with arrow true gives left frame 5 and
			// right frame 4.
			leftArrows[i].setFrame(screensChangerTexture, brush * 2 + (arrow ? 1 : 0), flipped, false);
			GLView.Sprite2DSetColorOne(leftArrows[i].handle, color);
			rightArrows[i].setFrame(screensChangerTexture, brush * 2 + (flipped ? 1 : 0), flipped, false);
			GLView.Sprite2DSetColorOne(rightArrows[i].handle, color);

			leftArrows[i].setHeight(step);
			rightArrows[i].setHeight(step);
		}
		GLView.Sprite2DSetColors(leftFrame.handle, null, new int[] { color, altColor, color, altColor }, 1f);
		GLView.Sprite2DSetColors(rightFrame.handle, null, new int[] { altColor, color, altColor, color }, 1f);

		for (Interpolator i : animators) {
			// The tweens restart forward, so the rows slide from the edges toward the centre.
			i.setReversed(false).reset();
		}
		pendingState = 1;
	}
	public void open(){
		GameScene.capNextTick=true;
		// The same tweens run backward, so the rows retrace the closing motion from the centre
		// back off screen.
		for(Interpolator i:animators)i.setReversed(true).reset();
		pendingState=3;
	}
	public void update(int dt){
		if(pendingState!=-1){
			// capNextTick is set in open() and again on the tick the opening state takes effect.
			if(pendingState==3)GameScene.capNextTick=true;
			state=pendingState;
			pendingState=-1;
		}
		//animate arrows
		boolean allDone=true;
		switch(state){
		case 1:
			for(Interpolator i:animators){
				i.update(dt);
				allDone&=!i.active;
			}
			// The curtain counts as closed only once no row's tween is active; it then rests in
			// state 2, which animates nothing, until open() is called.
			if(allDone){
				pendingState=2;
			}
			break;
		case 3:
			for(Interpolator i:animators){
				i.update(dt);
				allDone&=!i.active;
			}
			if(allDone){
				// Once every row has slid off, state 0 stops draw from rendering anything.
				pendingState=0;
			}
			break;
		}
	}

}
