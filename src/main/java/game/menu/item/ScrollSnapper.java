/*
 * Tracks a one-axis scroll offset driven by touch and snaps it to precomputed stop positions. The
 * constructor turns sorted content positions into negative offsets, capped by how far the content
 * overruns the box. onTouch drags the offset and, on release, starts a tween toward the nearest
 * stop. updatePosition then advances that tween each tick and returns the current offset.
 * snapToIndex jumps straight to a stop without animating.
 */
package game.menu.item;

import android.graphics.RectF;
import android.view.MotionEvent;

import app.animation.interpolator.Interpolator;
import app.animation.interpolator.Tween;

import java.util.ArrayList;
import java.util.Collections;

import org.acra.ACRA;

public class ScrollSnapper {
    public final RectF bounds;
    public final float[] snapPositions;
    public final boolean horizontal;
    public final int count;
    public final boolean looping;

    public float position;
    public float dragStart;
    public float startOffset;
    public final float lowerLimit;
    public final float upperLimit;
    public boolean snapEnabled;
    public boolean bounded;
    public boolean dragging;

    public Interpolator animation;

    public ScrollSnapper(ArrayList<Float> snapList, RectF box, boolean horizontalStyle) {
        // Sorts the caller's list in place; the offset loop below relies on this order to stop at
        // the first value past the range.
        Collections.sort(snapList);
        bounds = new RectF(box);
        horizontal = horizontalStyle;
        float minVal = Float.MAX_VALUE;
        float maxVal = Float.MIN_VALUE;
        for (Float f : snapList) {
            if (maxVal < f)
                maxVal = f;
            if (minVal > f)
                minVal = f;
        }
        // How far the content overruns the box on the chosen axis; if it fits, the smallest
        // position is used instead. Stops at 0, 100, 200 and 300 in a 150 box give 300 - 150 =
        // 150.
        float diff = (maxVal - minVal) - (horizontal ? bounds.width() : bounds.height());
        diff = diff < 0.0f ? minVal : diff;
        ArrayList<Float> offsets = new ArrayList<Float>();
        looping = true;
        // Keeps the negated stops below the overrun and ends with -diff, so count is at least 1.
        // In the example the result is 0, -100, -150, because 200 ends the loop.
        for (float f : snapList) {
            if (f >= diff)
                break;
            offsets.add(-f);
        }
        offsets.add(-diff);

        count = offsets.size();
        snapPositions = new float[count];
        for (int n = 0; n < count; ++n)
            snapPositions[n] = offsets.get(n);
        bounded = dragging = snapEnabled = false;
        // Offsets run from 0 down to -diff, the range that bounded clamps to.
        upperLimit = 0.0f;
        lowerLimit = -diff;
    }

    /**
     * Returns the signed distance from offset to the closest stop, not the stop itself, and ties
     * keep the earlier stop. With stops 0, -100, -150 and offset -120 the deltas are 120, 20 and
     * -30, so 20 is returned.
     */
    public final float findNearestSnap(float offset) {
        float bestDelta = Float.MAX_VALUE;
        float bestOffset = bestDelta;
        for (int n = 0; n < count; ++n) {
            float delta = snapPositions[n] - offset;
            if (bestDelta > Math.abs(delta)) {
                bestDelta = Math.abs(delta);
                bestOffset = delta;
            }
        }
        return bestOffset;
    }

    public boolean onTouch(int event, float x, float y) {
        // Once a drag has started, moves and the release are followed even outside the box.
        if (!dragging && !bounds.contains(x, y))
            return false;
        // Only the coordinate on the scroll axis is kept.
        x = (horizontal) ? x : y;
        switch (event) {
            case MotionEvent.ACTION_DOWN: {
                dragging = true;
                animation = null;
                dragStart = x;
                startOffset = position;

                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!dragging)
                    return false;

                float newPosition = startOffset + x - dragStart;

                // A move past either limit is consumed but leaves position where it was.
                if (bounded && (newPosition > upperLimit || newPosition < lowerLimit))
                    return true;
                position = newPosition;
                if (snapEnabled) {
                    findNearestSnap(position);
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (!dragging)
                    return false;
                dragging = false;

                // The release recomputes the offset from the drag start and clamps it when
                // bounded. It then tweens to the nearest stop over 400 unless that stop is less
                // than 1 away: a release at -120 tweens from -120 to -100.
                position = startOffset + x - dragStart;
                if (bounded) {
                    if (position > upperLimit) {
                        position = upperLimit;
                    } else if (position < lowerLimit) {
                        position = lowerLimit;
                    }
                }
                final float delta = findNearestSnap(position);
                if (Math.abs(delta) >= 1.0f) {
                    float startPos = position;
                    animation = new Tween(startPos, startPos + delta, 400, 1);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Sets position with no animation and returns this for chaining; an index at or past count
     * lands on the last stop.
     */
    public ScrollSnapper snapToIndex(int page) {
        if (!looping)
            ++page;
        animation = null;
        if (page >= count)
            position = snapPositions[count - 1];
        else {
            position = snapPositions[page];
            if (page < count - 1) {
                float halfSize = (horizontal ? bounds.width() : bounds.height()) / 2.0f;
                // pages closer than half the view are shifted by half the view
                if (position - snapPositions[page + 1] < halfSize) {
                    position += halfSize;
                }
            }
        }
        // The final position is always pulled onto a stop, so the half-view shift only changes
        // which stop is chosen.
        position += findNearestSnap(position);
        return this;
    }

    /**
     * Advances the tween by dt and drops it once it is inactive. An exception is reported through
     * ACRA without stopping, and the last position is returned either way.
     */
    public float updatePosition(int dt) {
        if (animation != null) try {
            position = animation.update(dt);
            if (!animation.active)
                animation = null;
        } catch (Exception e) {
            ACRA.getErrorReporter().handleSilentException(new Exception("CATCHED: ", e));
        }
        return position;
    }
}
