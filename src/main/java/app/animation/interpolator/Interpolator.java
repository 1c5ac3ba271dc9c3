package app.animation.interpolator;

/**
 * The base for time-driven values. update(dt) advances playback and returns value, and active
 * stays true while playback is running.
 */
public abstract class Interpolator {
    public int time;
    public boolean reversed;
    public boolean repeating;
    public boolean active; // set while playback is active
    public float value;
    public int delay = 0;
    public int delayLeft = 0;

    /**
     * @return 0 while active, otherwise the time that ran past the end of playback
     */
    public abstract int getTimeLeft();

    /**
     * @return value the animation will return at the end of normal playback;
     * stops the animation
     */
    public abstract float getFinalValue();

    /*
     * Lifecycle
     */

    public abstract Interpolator reset();

    /**
     * Jumps to the end of normal playback and stops there.
     */
    public final void finish() {
        value = getFinalValue();
    }

    public abstract Interpolator setReversed(boolean reversed);
    public abstract float update(int dt);

    /**
     * A negative delay skips ahead at once. For example, -200 immediately plays the first 200 time
     * units.
     */
    public final Interpolator setDelay(int dt) {
        delay = dt;
        if (delay >= 0) delayLeft = delay;
        else if (delay < 0) {
            delayLeft = 0;
            update(-delay); // negative delay: start partway through
        }
        return this;
    }
}
