package app.animation.interpolator;

import app.game.engine.error.ConfigException;

import org.acra.ACRA;
import org.acra.ErrorReporter;

/**
 * KeyframeInterpolator, keyframe animation method, series of tweens
 */
public class KeyframeInterpolator extends Interpolator {
    /**
     * A chain of tweens in which segment i runs from positions[i] to positions[i + 1]. index is
     * the segment currently playing.
     */
    public final int segmentCount;
    public final Tween[] segments;
    public int index;

    /**
     * Build a keyframe animation sequence
     * @param positions  list of keyframe positions (number of frames = positions.length - 1), e.g. start, mid, end values (range doesn't matter)
     * @param durations  list of corresponding durations (sum = maximum extent of animation duration)
     * @param easings  list of easing methods for each segment
     * @param loops  replay indefinitely, or finish on last frame
     */
    public KeyframeInterpolator(float[] positions, int[] durations, int[] easings, boolean loops) {
        segmentCount = positions.length - 1;
        repeating = loops;
        // reads every duration, so a too short array fails here
        for (int i = 0; i < segmentCount; ++i) {
            int segmentDuration = durations[i];
        }
        segments = buildSegments(positions, durations, easings);
    }

    /**
     * Build a keyframe animation sequence
     * @param positions  list of keyframe positions (number of frames = positions.length - 1), e.g. start, mid, end values (range doesn't matter)
     * @param durations  list of corresponding durations (sum = maximum extent of animation duration)
     * @param loops  replay indefinitely, or finish on last frame
     */
    public KeyframeInterpolator(float[] positions, int[] durations, boolean loops) {
        segmentCount = positions.length - 1;
        repeating = loops;
        int[] easings = new int[segmentCount];
        for (int i = 0; i < segmentCount; ++i) {
            // The array already holds 0, so skipped entries get the same linear easing.
            if (durations[i] == 0) continue;
            easings[i] = 0 /*LINEAR*/;
        }
        segments = buildSegments(positions, durations, easings);
    }

    /**
     * Build a keyframe animation sequence
     * @param positions  list of keyframe positions (number of frames = positions.length - 1), e.g. start, mid, end values (range doesn't matter)
     * @param fractions  list of cumulative segment end points as fractions of the duration; the last must be 1.0
     * @param duration maximum extent of animation duration
     * @param loops  replay indefinitely, or finish on last frame
     */
    public KeyframeInterpolator(float[] positions, double[] fractions, int duration, boolean loops) {
        segmentCount = positions.length - 1;
        repeating = loops;
        // There must be exactly one fraction per segment, and the last one must be exactly 1.0.
        if (fractions.length != segmentCount) throw new ArithmeticException("/ by zero");
        if (fractions[fractions.length - 1] != 1.0) throw new ArithmeticException("/ by zero");
        int[] durations = new int[segmentCount];
        int[] easings = new int[segmentCount];
        double v = 0;
        for (int i = 0; i < segmentCount; ++i) {
            double w = fractions[i] * duration;
            // Fractions must not decrease. Each duration is the truncated gap, so the total can
            // fall short. For example, {0.3333, 1.0} over 100 gives 33 and 66.
            if (w < v) throw new ArithmeticException("/ by zero");
            durations[i] = (int)(w - v);
            easings[i] = 0 /*LINEAR*/;
            v = w;
        }
        segments = buildSegments(positions, durations, easings);
    }

    /**
     * Build a keyframe animation sequence
     * @param positions  list of keyframe positions (number of keyframes = positions.length), e.g. start, mid, end values (range doesn't matter)
     * @param totalTime  maximum extent of animation duration
     * @param easings  list of easing methods for each segment
     * @param loops  replay indefinitely, or finish on last frame
     */
    public KeyframeInterpolator(float[] positions, int totalTime, int[] easings, boolean loops) {
        segmentCount = positions.length - 1;
        repeating = loops;
        int[] durations = new int[segmentCount];
        // The time is split evenly and the remainder goes to the last segment. For example, 1000
        // over 3 segments gives 333, 333 and 334. A single position makes segmentCount 0, and this
        // division then throws.
        int timestep = (totalTime / segmentCount);
        int remainderTime = (totalTime % segmentCount);
        for (int i=0; i<segmentCount; ++i) {
            durations[i] = timestep;
        }
        durations[segmentCount - 1] += remainderTime;
        segments = buildSegments(positions, durations, easings);
    }

    /**
     * Build a keyframe animation sequence
     * @param positions  list of keyframe positions (number of edges = positions.length), e.g. start, mid, end values (range doesn't matter)
     * @param duration  maximum extent of animation duration
     * @param loops  replay indefinitely, or finish on last frame
     */
    public KeyframeInterpolator(float[] positions, int duration, boolean loops) {
        segmentCount = positions.length - 1;
        repeating = loops;
        int[] durations = new int[segmentCount];
        int timestep = (duration / segmentCount);
        int remainderTime = (duration % segmentCount);
        for (int i=0; i<segmentCount; ++i) {
            durations[i] = timestep;
        }
        durations[segmentCount - 1] += remainderTime;
        // A new array holds only zeros, so every segment is linear.
        int[] easings = new int[segmentCount];
        segments = buildSegments(positions, durations, easings);
    }

    @Override
    public int getTimeLeft() {
        // After playback ends, index lies beyond the end segment, which holds the overrun.
        return active ? 0 :
                segments[reversed ? 0 : segmentCount - 1].getTimeLeft();
    }

    @Override
    public float getFinalValue() {
        // a looping animation has no final value
        if (repeating) throw new ArithmeticException("/ by zero");
        active = false;
        // Stopping here does not stop the segments themselves.
        return reversed ? segments[0].start : segments[segments.length-1].end;
    }

    @Override
    public Interpolator reset() {
        return restart();
    }

    /**
     * Reverse the direction of the animation sequence (i.e. iterate backwards)
     * @param reverse  whether to reverse keyframes direction
     * @return itself
     */
    @Override
    public Interpolator setReversed(boolean reverse) {
        if (reversed != reverse) {
            reversed = reverse;
            // Every segment flips direction. Segments other than the current one restart at their
            // new starting end, while the current one keeps its time.
            for (int i=0; i<segmentCount; ++i) {
                Tween tween = segments[i];
                tween.applyReverse(reversed);
                if (i != index) {
                    tween.restart();
                }
            }
            if (reversed) {
                if (index == 0) {
                    // If the first segment sits at its start, applyReverse has just moved its time
                    // to duration, so playback begins from the last segment.
                    if ((float) segments[index].time == segments[index].duration) {
                        index = segmentCount - 1;
                    }
                }
            }
        }
        return this;
    }

    /**
     * Update animation sequence and return current value
     * @param dt  time to update by
     * @return current value of animation
     */
    @Override
    public float update(int dt) {
        if (delayLeft > 0) {
            delayLeft -= dt;
            if (delayLeft > 0) return value;
            // pass on leftover time
            dt = -delayLeft;
        }

        if (!active) return value;

        // This state is reported without throwing, then handled like reaching the end.
        if (!repeating && index >= segmentCount) {
            ErrorReporter errorReporter = ACRA.getErrorReporter();
            StringBuilder builder = new StringBuilder("num=");
            builder.append(segmentCount);
            builder.append("\n");
            for (int i=0; i<segmentCount; ++i) {
                builder.append("[").append(i).append("]");
                Tween segment = segments[i];
                builder.append(segment.start + " - " + segment.end + "|tM="+ segment.duration +"|tm="+ segment.time +"|vl="+ segment.value +"|rv="+ segment.reversed +"|lp="+segment.repeating+"|ac="+ segment.active);
                builder.append("\n");
            }
            String report = builder.append("|an=").append(index).append("|tm=").append(time).append("|vl=").append(value)
                    .append("|rv=").append(reversed).append("|lp=").append(repeating).append("|ac=").append(active).toString();
            errorReporter.handleSilentException(new ConfigException(17, 0, report));
            wrapAround();
            return value;
        }

        // Segments are built non-repeating, so each one clears its flag at its boundary and hands
        // over.
        value = segments[index].update(dt);
        if (!segments[index].active) {
            // This is the amount the segment ran past its boundary, which carries into the next
            // segment.
            int timeLeft = segments[index].getTimeLeft();
            // move to next segment in animation
            if (reversed) {
                --index;
                if (index < 0) {
                    // Without repeating, index stays at -1 and the recursive call below returns
                    // early on the cleared flag.
                    wrapAround();
                }
            } else {
                ++index;
                if (index >= segmentCount) {
                    // Without repeating, index stays at segmentCount and the recursive call below
                    // returns early on the cleared flag.
                    wrapAround();
                }
            }
            value = update(timeLeft);
        }
        return value;
    }

    public final void wrapAround() {
        if (repeating) {
            restart();
        } else {
            active = false;
        }
    }

    /**
     * This is final because constructors call it. positions needs segmentCount + 1 entries. It
     * also leaves the sequence playing from positions[0].
     */
    public final Tween[] buildSegments(float[] positions, int[] durations, int[] easings) {
        if (durations.length != segmentCount) throw new ArithmeticException("/ by zero");
        if (easings.length != segmentCount) throw new ArithmeticException("/ by zero");
        Tween[] tweens = new Tween[segmentCount];
        for (int i=0; i<segmentCount; ++i) {
            tweens[i] = new Tween(positions[i], positions[i + 1], durations[i], easings[i]);
        }
        index = 0;
        time = 0;
        value = positions[0];
        active = true;
        return tweens;
    }

    /*
     * Lifecycle
     */

    public KeyframeInterpolator restart() {
        // Each segment restarts at its own starting end before the first or last segment is chosen
        // for the current direction.
        time = 0;
        for (int i=0; i<segmentCount; ++i) {
            segments[i].restart();
        }
        if (reversed) {
            index = segmentCount - 1;
        } else {
            index = 0;
        }
        // The chosen segment's restart has already set its value to the starting end.
        value = segments[index].value;
        active = true;
        return this;
    }
}
