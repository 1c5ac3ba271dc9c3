package app.animation.interpolator;

/**
 * Holds one interpolator per animated property
 */
public class PropertyAnimator {
    /**
     * There is one slot per entry, and type must be from 0 to count - 1. These values are used for
     * slots without an interpolator.
     */
    public static final float[] defaults = {1, 0, 0, 0, 255};
    public static final int count = defaults.length;
    public final Interpolator[] interpolators;
    public final float[] values;
    public boolean done;

    public PropertyAnimator() {
        interpolators = new Interpolator[count];
        values = new float[interpolators.length];
        // Each instance gets its own copy of the shared defaults.
        System.arraycopy(defaults, 0, values, 0, values.length);
        done = false;
    }

    public float getValue(int type) {
        return interpolators[type] == null ? values[type] : interpolators[type].value;
    }

    public boolean isActive() {
        for (Interpolator interpolator : interpolators) {
            if (interpolator != null) {
                // This returns false once any interpolator has cleared its flag, and true when
                // every slot is empty.
                if (!interpolator.active) return false;
            }
        }
        return true;
    }

    /*
     * Lifecycle
     */

    public PropertyAnimator reset() {
        for (Interpolator interpolator : interpolators) {
            if (interpolator != null) {
                interpolator.reset();
            }
        }
        done = false;
        return this;
    }

    /**
     * Sets the playback direction of every interpolator
     * @param reverse  whether to play backwards
     * @return itself
     */
    public PropertyAnimator setReversed(boolean reverse) {
        for (Interpolator interpolator : interpolators) {
            if (interpolator != null) {
                interpolator.setReversed(reverse);
            }
        }
        return this;
    }

    public PropertyAnimator setInterpolator(int type, Interpolator interpolator) {
        interpolators[type] = interpolator;
        done = false;
        return this;
    }

    public PropertyAnimator setConstant(int type, float value) {
        // This does not clear done, unlike setInterpolator.
        interpolators[type] = new Tween(value, value, 1, false);
        return this;
    }

    /**
     * @param dt  time passed
     * @return done flag
     */
    public boolean update(int dt) {
        // Once this is set, no interpolator advances until reset or setInterpolator clears it.
        if (done) return true;

        done = true;
        for (int i=0; i<count; ++i) {
            if (interpolators[i] == null) {
                done &= true; // use unmodified value

            } else {
                Interpolator interpolator = interpolators[i];
                interpolator.update(dt);
                // This stays true only while no interpolator is active. Empty slots do not affect
                // it.
                done &= !interpolator.active;
            }
        }
        return done;
    }
}
