/*
 * Tween moves a value from start to end over duration time units, shaped by an easing curve picked
 * by an integer code and a tension parameter. Callers advance it with update(dt), which moves time
 * forward, or backward when reversed, and wraps around when repeating; otherwise it clears active
 * and pins value to the endpoint reached. getTimeLeft reports how far time ran past that end, so a
 * caller can pass the leftover on. restart and applyReverse place time to suit the current
 * direction, and the inherited delay holds value at the starting endpoint until it runs out.
 */
package app.animation.interpolator;

public class Tween extends Interpolator {
    public final float start;
    public final float end;
    public final int duration;
    public final int easing;
    public float tension = 1f;
    public boolean instant;

    @SuppressWarnings("SameParameterValue")
    public Tween(float start, float end, int duration, boolean loops) {
        // repeating is set after delegating because the four-argument constructor resets it to
        // false.
        this(start, end, duration, 0 /*linear*/);
        repeating = loops;
    }

    public Tween(float start, float end, int duration, int easing) {
        this.start = start;
        this.end = end;
        this.duration = duration;
        this.easing = easing;
        repeating = false;
        // init switches on easing, so it must run after easing is assigned.
        init();
    }

    @Override
    public int getTimeLeft() {
        // Once stopped, this is the overrun: forward with duration 100 and time 130 gives 30;
        // reversed with time -20 gives 20.
        return active ? 0 : (reversed ? -time : time - duration);
    }

    @Override
    public float getFinalValue() {
        // a looping animation has no final value
        if (repeating) throw new ArithmeticException("/ by zero");
        active = false;
        return reversed ? start : end;
    }

    @Override
    public float update(int dt) {
        if (delayLeft > 0) {
            delayLeft -= dt;
            // While the delay lasts, value is held at the endpoint playback starts from; once
            // delayLeft drops to zero or below, its negation is the time that passed beyond the
            // delay.
            if (delayLeft > 0) return value = reversed ? end : start;
            // pass on leftover time
            dt = -delayLeft;
        }

        if (!active) return value;

        if (reversed) {
            time -= dt;
            if (time < 0) {
                if (repeating) {
                    // The overshoot carries into the next cycle: duration 100 and time -30 becomes
                    // time 100, then update(30) lands at 70.
                    int overshoot = -time;
                    time = duration;
                    return update(overshoot);
                } else {
                    active = false;
                    return value = start;
                }
            }
        } else {
            time += dt;
            if (time > duration) {
                if (repeating) {
                    // Each recursive call repeats the wrap, so an overshoot longer than duration
                    // loops more than once.
                    int overshoot = time - duration;
                    time = 0;
                    return update(overshoot);
                } else {
                    active = false;
                    return value = end;
                }
            }
        }

        if (instant) {
            // Instant mode jumps instead of easing: value is the starting endpoint until time
            // reaches the far end.
            return value = reversed ? (time > 0 ? end : start) : (time < duration ? start : end);
        }

        // Example: time 25 of duration 100 gives f 0.25; EASE_IN with tension 2 makes it 0.0625,
        // so start 0 and end 10 yield 0.625.
        float f = (float) time / duration;
        switch (easing) {
            case 0: // LINEAR:
                break;
            case 1: // EASE_IN
                if (tension == 2f) f *= f;
                else f = (float) Math.pow(f, tension);
                break;
            case 2: // ANTICIPATE
                // With tension 2 this is (3f-2)f², which is below 0 for f under 2/3, e.g. -0.125
                // at f 0.5.
                f = ((tension + 1) * f - tension) * (f * f);
                break;
            case 3: // EASE_OUT
                f = 1 - (tension == 2f ? (1 - f) * (1 - f) : (float) Math.pow(1 - f, tension));
                break;
            case 4: // OVERSHOOT
                f -= 1;
                // With tension 2 at f 0.75, shifted f is -0.25, giving 1 + 0.0625 × 1.25 ≈ 1.078,
                // past the end.
                f = 1 + f * f * ((tension + 1) * f + tension);
                break;
            case 5: // SINE_INOUT
                double x = f + 1;
                x *= Math.PI;
                // cos((f+1)π) is -1 at f 0 and 1 at f 1, so f runs from 0 to 1, passing 0.5 at the
                // midpoint.
                f = 0.5f + (float) (Math.cos(x) / 2);
                break;
            case 6: // ANTICIPATE_OVERSHOOT
                if (f < 0.5f) {
                    f *= 2;
                    f = ((tension + 1) * f - tension) * (f * f);
                } else {
                    f *= 2;
                    f -= 2;
                    f = 2 + f * f * ((tension + 1) * f + tension);
                }
                // Each half is computed over a doubled range of 0 to 2, then halved so the curve
                // spans 0 to 1.
                f *= 0.5f;
                break;
            case 7: // BOUNCE
                // The last arc ends at 1: f 1 scales to 1.1226, less 1.0435 is 0.0791, whose
                // square times 8 is 0.05, plus 0.95.
                f *= 1.1226f;
                if (f < 0.3535f) f = bounceSegment(f);
                else if (f < 0.7408f) f = bounceSegment(f - 0.54719f) + 0.7f;
                else if (f < 0.9644f) f = bounceSegment(f - 0.8526f) + 0.9f;
                else f = bounceSegment(f - 1.0435f) + 0.95f;
                break;
            default:
                // Unknown easing codes give f 0, so value stays at start.
                f = 0;
                break;
        }
        // f outside 0 to 1 puts value beyond start or end.
        value = (end - start) * f + start;
        return value;
    }

    public static float bounceSegment(float f) {
        return f * f * 8;
    }


    public final void init()	{
        switch (easing) {
            case 1: // EASE_IN
            case 2: // ANTICIPATE
            case 3: // EASE_OUT
            case 4: // OVERSHOOT
            case 5: // SINE_INOUT
                // Codes 1 to 5 get tension 2 and code 6 gets 3; other codes keep the field's
                // default of 1.
                tension = 2f;
                break;
            case 6: // ANTICIPATE_OVERSHOOT
                tension = 3f;
                break;
            default:
                break;
        }

        time = 0;
        value = start;
        instant = false;
        active = true;
    }

    public Tween restart() {
        active = true;
        if (reversed) {
            time = duration;
            // value matches the endpoint time was just placed at.
            value = (end - start) * 1.0f + start;
        } else {
            time = 0;
            value = (end - start) * 0.0f + start;
        }

        // A positive delay makes every restart wait again; a negative one plays ahead by that
        // much.
        if (delay > 0) {
            delayLeft = delay;
        } else if (delay < 0) {
            delayLeft = 0;
            update(-delay); // negative delay: start partway through
        }

        return this;
    }

    @Override
    public Tween reset() {
        return restart();
    }

    /**
     * See {@link #applyReverse(boolean)}
     * @param reverse  whether to play backwards
     * @return itself
     */
    @Override
    public Tween setReversed(boolean reverse) {
        applyReverse(reverse);
        return this;
    }

    /**
     * Sets the playback direction, moving the time to the matching end when it sits at the start.
     * @param reverse  whether to play backwards
     * @return itself
     */
    public Tween applyReverse(boolean reverse) {
        if (reversed != reverse) {
            reversed = reverse;
            if (reversed) {
                // A time partway through is kept, so flipping direction continues from the same
                // point.
                if (time == 0) {
                    time = duration; // initialize for "virtual" reverse playback
                }
            } else {
                if (time == duration) {
                    time = 0; // return to non-reverse playback
                }
            }
        }
        return this;
    }
}
