/*
 * Serves as the base for menu widgets: a fixed-size box placed at an offset from its parent, with
 * a state machine that fades it in, holds it and fades it out, plus one touch grab shared by all
 * widgets. Callers drive it by calling update each tick, which applies any pending nextState and
 * then runs the show or hide animator or hands off to onHold or onPulse; render then draws it,
 * optionally scissored to its own box. Touch input enters through onTouch, which routes to
 * tryPress, tryDrag and tryRelease. These record the pressed and focused widget in static fields,
 * so at most one widget holds each at a time. Subclasses supply draw and override the empty hooks.
 */
package game.menu.item;

import android.view.MotionEvent;
import android.graphics.PointF;

import app.engine.Rect2;
import app.engine.Utils;
import app.animation.interpolator.PropertyAnimator;
import app.animation.interpolator.Tween;
import app.game.engine.error.ConfigException;

import mobi.teldebex.gamelib.GLView;

public abstract class BaseWidget {
    /**
     * One rectangle shared by every widget and rewritten on each clipped render, so it is only
     * valid until the next widget renders.
     */
    public static final Rect2 scratchClip;

    /**
     * Pixel length of one layout unit, worked out once in the static block below; the squared form
     * lets the click-distance test in onTouch skip a square root.
     */
    public static final float unitSize;
    public static final float unitSizeSquared;

    /**
     * Widget that accepted the last press. Static, so a press on any widget replaces the previous
     * holder.
     */
    public static BaseWidget pressedWidget;
    /**
     * Widget that took focus on press (only those built with captureFocus); while set, tryRelease
     * keeps the grab and tryDrag keeps reporting handled.
     */
    public static BaseWidget focusedWidget;

    public final float width;
    public final float height;
    public final PointF offset;
    /**
     * Pending state, -1 when none. It is only applied at the start of the next update, so a change
     * requested during one tick takes effect on the following one.
     */
    public int nextState;

    public final boolean hasTouchHandling;
    public final boolean captureFocus;
    public final Listener listener;
    public int actionId;

    /**
     * 0 is idle and hidden, 20 fades in, 40 fades out, 50 holds; any other value is passed to
     * onPulse. The group and flags below are derived from it by refreshStateFlags and must be
     * refreshed whenever it changes.
     */
    public int state;
    public int stateGroup;
    public boolean touchable;
    public boolean hidden;
    public boolean clipEnabled;
    public PropertyAnimator showAnim;
    public PropertyAnimator hideAnim;
    public PropertyAnimator currentAnim;
    public float lastX;
    public float lastY;

    static {
        scratchClip = new Rect2();

        pressedWidget = null;
        focusedWidget = null;

        // unitSizeMm equal to -1 means it has not been set yet, so it is computed once here and
        // reused by later loads of this class.
        if (Utils.unitSizeMm == -1.0f) {
            int orientation = GLView.activity.getResources().getConfiguration().orientation;
            int width = GLView.screenWidth;
            int height = GLView.screenHeight;
            // Android reports 2 for landscape and 3 for square, and in those cases the screen
            // height is measured instead of the width.
            if (orientation == 2 || orientation == 3) {
                width = height;
            }
            // One unit is a fiftieth of the measured side: a side of 100 mm gives a 2 mm unit, and
            // unitSize below becomes the pixels in 2 mm.
            Utils.unitSizeMm = Utils.pxToMm(width) / 50.0f;
        }
        unitSize = Utils.mmToPx(1.0f) * Utils.unitSizeMm;
        unitSizeSquared = unitSize * unitSize;
    }

    public BaseWidget(float width, float height, boolean touchHandling, boolean captureFocus, Listener listener) {
        this.state = -1;
        this.stateGroup = -1;
        this.nextState = -1;
        this.touchable = false;
        this.hidden = false;
        this.clipEnabled = false;
        this.width = width;
        this.height = height;
        this.hasTouchHandling = touchHandling;
        // Only widgets that handle touch need a listener, and they must have one. Since tryPress
        // sets pressedWidget only when hasTouchHandling is true, the listener calls in onTouch
        // never run with a null listener.
        if (this.hasTouchHandling) {
            if (listener == null) {
                throw new ConfigException(11, 0);
            }
            this.listener = listener;
        } else {
            this.listener = null;
        }
        this.actionId = -1;
        this.captureFocus = captureFocus;
        // Starts idle at state 0; refreshStateFlags then marks the widget hidden and untouchable
        // until startAppear and two update calls move it to 50.
        this.state = 0;
        refreshStateFlags();
        this.offset = new PointF(0.0f, 0.0f);
        PropertyAnimator showAnimator2 = new PropertyAnimator();
        // Slot 0 of the show animator tweens from 0 to 1, and slot 0 of the hide animator from 1
        // to 0; Button reads these values as its scale while fading.
        showAnimator2.setInterpolator(0, new Tween(0.0f, 1.0f, 400, 4));
        this.showAnim = showAnimator2;
        PropertyAnimator hideAnimator2 = new PropertyAnimator();
        hideAnimator2.setInterpolator(0, new Tween(1.0f, 0.0f, 400, 2));
        this.hideAnim = hideAnimator2;
        this.currentAnim = null;
    }

    public interface Listener {
        void onAction(BaseWidget baseWidget, int action);
    }

    public abstract void draw(float x, float y);

    public void onStateChange(int oldState, int newState) {
    }

    public void onUpdate(int delta) {
    }

    public void onAppear() {
    }

    public void onDisappear() {
    }

    public boolean onPress(float x, float y) {
        return true;
    }

    public boolean onRelease(float x, float y) {
        return true;
    }

    public void onFadeIn(int delta, boolean done) {
    }

    public void onFadeOut(int delta, boolean done) {
    }

    public void onHold(int delta) {
    }

    public void onPulse(int delta) {
    }

    public boolean onTouch(int event, float x, float y) {
        boolean pressedConsumed;
        switch (event) {
            case MotionEvent.ACTION_DOWN:
                // Parent origin is passed as 0, so x and y must already be relative to the parent
                // that holds this widget's offset.
                return tryPress(0f, 0f, x, y);
            case MotionEvent.ACTION_UP:
                pressedConsumed = tryRelease(0f, 0f, x, y);
                // The listener fires only when tryRelease returns true: the widget was pressed,
                // does not hold focus, and its onRelease accepted.
                if (pressedConsumed) {
                    this.listener.onAction(this, this.actionId);
                }
                return pressedConsumed;
            case MotionEvent.ACTION_MOVE:
                return tryDrag(0f, 0f, x, y);
            default:
                return false;
        }
    }

    public boolean onTouch(int event, float startX, float startY, float dx, float dy) {
        boolean handled;
        switch (event) {
            case MotionEvent.ACTION_DOWN:
                // The current touch point is start plus delta; the start point is saved only when
                // this widget actually took the press.
                handled = tryPress(0f, 0f, startX + dx, startY + dy);
                if (pressedWidget == this) {
                    this.lastX = startX;
                    this.lastY = startY;
                }
                return handled;
            case MotionEvent.ACTION_UP:
                handled = tryRelease(0f, 0f, startX + dx, startY + dy);
                if (handled) {
                    // only a release close to the press position counts as a click
                    float lastDx = startX - this.lastX;
                    float lastDy = startY - this.lastY;
                    // With a unitSize of 10 px, the start point moving by (6, 8) gives 36 + 64 =
                    // 100, which is not above 100, so the action fires; moving by (6, 9) gives 117
                    // and no action fires.
                    if ((lastDx * lastDx) + (lastDy * lastDy) <= unitSizeSquared) {
                        this.listener.onAction(this, this.actionId);
                    }
                }
                return handled;
            case MotionEvent.ACTION_MOVE:
                return tryDrag(0f, 0f, startX + dx, startY + dy);
            default:
                return false;
        }
    }

    /**
     * Converts the touch to local coordinates by subtracting the parent origin plus this widget's
     * offset, then accepts it only inside the half-open box [0, width) by [0, height). With offset
     * (10, 20), parent (0, 0) and touch (15, 25), the local point is (5, 5).
     */
    public final boolean tryPress(float parentX, float parentY, float touchX, float touchY) {
        if (!this.touchable) {
            return false;
        }
        if (this.hasTouchHandling) {
            float absX = this.offset.x + parentX;
            float absY = this.offset.y + parentY;
            float localX = touchX - absX;
            float localY = touchY - absY;
            if (localX >= 0.0f && localX < this.width && localY >= 0.0f && localY < this.height && onPress(localX, localY)) {
                pressedWidget = this;
                // A press on a widget without captureFocus clears any earlier focus holder.
                focusedWidget = this.captureFocus ? this : null;
                return true;
            }
        }
        return false;
    }

    /**
     * Only the focus holder sees drags. It reports them as handled even after becoming
     * untouchable, in which case it first drops focus.
     */
    public final boolean tryDrag(float parentX, float parentY, float touchX, float touchY) {
        if (focusedWidget != this) {
            return false;
        }
        if (this.touchable) {
            float absX = this.offset.x + parentX;
            float absY = this.offset.y + parentY;
            return true;
        }
        focusedWidget = null;
        return true;
    }

    /**
     * No bounds check is made here: a release anywhere counts for the pressed widget, and
     * onRelease receives local coordinates that may fall outside the box. While the widget holds
     * focus, the call returns true but keeps both grabs and skips onRelease.
     */
    public final boolean tryRelease(float parentX, float parentY, float touchX, float touchY) {
        if (pressedWidget != this) {
            return false;
        }
        float absX = this.offset.x + parentX;
        float absY = this.offset.y + parentY;
        float localX = touchX - absX;
        float localY = touchY - absY;
        if (focusedWidget == this) {
            return true;
        }
        pressedWidget = null;
        focusedWidget = null;
        return onRelease(localX, localY);
    }

    /**
     * Clears the shared press and focus fields if they still point at this widget, before the
     * superclass finalizer runs.
     */
    @Override
    public void finalize() throws Throwable {
        if (pressedWidget == this) {
            pressedWidget = null;
        }
        if (focusedWidget == this) {
            focusedWidget = null;
        }
        super.finalize();
    }

    /**
     * Ignored while already fading in. From idle or mid fade-out, a restart of the show animator
     * is scheduled for the next update; onAppear runs in every case except the early return.
     */
    public final void startAppear() {
        if (this.stateGroup == 2) {
            return;
        }
        if (this.state == 0 || this.stateGroup == 4) {
            this.nextState = 20;
            this.showAnim.reset();
        }
        onAppear();
    }

    /**
     * Ignored while already fading out. From holding or mid fade-in, the hide animator is
     * scheduled; an idle widget only gets onDisappear.
     */
    public final void startDisappear() {
        if (this.stateGroup == 4) {
            return;
        }
        if (this.stateGroup == 5 || this.stateGroup == 2) {
            this.nextState = 40;
            this.hideAnim.reset();
        }
        onDisappear();
    }

    public final void update(int delta) {
        // The hook sees the old and new state before the fields change, and clearing currentAnim
        // makes the next phase pick its own animator on first use.
        if (this.nextState != -1) {
            onStateChange(this.state, this.nextState);
            this.state = this.nextState;
            this.nextState = -1;
            refreshStateFlags();
            this.currentAnim = null;
        }
        onUpdate(delta);
        // State 0 is the only hidden state, so an idle widget skips the animation switch entirely.
        if (this.hidden) {
            return;
        }
        switch (this.state) {
            case 0:
                return;
            case 20:
                if (this.currentAnim == null) {
                    this.currentAnim = this.showAnim;
                }
                boolean finished = this.currentAnim.update(delta);
                // The switch to 50 is only scheduled here, so the widget stays untouchable until
                // the next update applies it.
                if (finished) {
                    this.nextState = 50;
                }
                onFadeIn(delta, finished);
                return;
            case 40:
                if (this.currentAnim == null) {
                    this.currentAnim = this.hideAnim;
                }
                boolean finished2 = this.currentAnim.update(delta);
                if (finished2) {
                    this.nextState = 0;
                }
                onFadeOut(delta, finished2);
                return;
            case 50:
                onHold(delta);
                return;
            // Any state other than 0, 20, 40 or 50 counts as a subclass pulse; for example Button
            // handles 51 and 52 here.
            default:
                onPulse(delta);
                return;
        }
    }

    // the tens digit of the state is its group; group 5 accepts touches, state 0 is hidden
    public final void refreshStateFlags() {
        boolean z = true;
        // Integer division maps 52 to group 5, so it is touchable like 50, while 20 maps to group
        // 2 and 40 to group 4.
        this.stateGroup = this.state / 10;
        this.touchable = this.stateGroup == 5;
        if (this.stateGroup != 2) {
        }
        if (this.state == 0) {
            this.hidden = z;
        } else {
            z = false;
        }
        this.hidden = z;
    }

    /**
     * x and y passed to draw are the absolute top-left corner, the parent origin plus offset.
     */
    public final void render(float parentX, float parentY) {
        if (this.hidden) {
            return;
        }
        boolean isRendered = true;
        float absX = parentX + this.offset.x;
        float absY = parentY + this.offset.y;

        if (this.clipEnabled) {
            scratchClip.left = (int) absX;
            scratchClip.top = (int) absY;
            scratchClip.width = (int) this.width;
            scratchClip.height = (int) this.height;

            // If no clip is active yet, the full screen is pushed as the base rectangle so later
            // peeks always find one.
            if (GLView.clipStack.isEmpty()) {
                GLView.clipStack.clear();
                GLView.fullScreenClip.set(0, 0, GLView.screenWidth, GLView.screenHeight);
                GLView.clipStack.push(GLView.fullScreenClip);
                GLView.applyScissor(GLView.fullScreenClip);
            }
            if (scratchClip.width == 0 || scratchClip.height == 0) {
                isRendered = false;
            } else {
                // draw only when the widget overlaps the current clip rectangle
                Rect2 current = GLView.clipStack.peek();
                boolean overlaps = false;
                // The overlap test intersects the horizontal spans first and checks the vertical
                // spans only if these overlap. A widget at left 100 with width 50 against a clip
                // at left 0 with width 120 gives right 120 and left 100, a positive width of 20.
                int right = Math.min(scratchClip.left + scratchClip.width, current.left + current.width);
                int left = Math.max(scratchClip.left, current.left);
                if (right - left > 0) {
                    int bottom = Math.min(scratchClip.top + scratchClip.height, current.top + current.height);
                    int top = Math.max(scratchClip.top, current.top);
                    overlaps = bottom - top > 0;
                }
                if (overlaps) {
                    // A copy goes on the stack, since a clipped child reuses scratchClip.
                    Rect2 clip = new Rect2(scratchClip.top, scratchClip.left, scratchClip.width, scratchClip.height);
                    GLView.clipStack.push(clip);
                    GLView.applyScissor(clip);
                } else {
                    isRendered = false;
                }
            }

            if (isRendered) {
                this.draw(absX, absY);
                int depth = GLView.clipStack.size();
                // Pops only this widget's own rectangle and restores the parent scissor; the
                // full-screen base at depth 1 is never popped.
                if (depth > 1) {
                    GLView.clipStack.pop();
                    Rect2 prev = GLView.clipStack.peek();
                    GLView.applyScissor(prev);
                }
            }
        } else {
            this.draw(absX, absY);
        }
    }
}
