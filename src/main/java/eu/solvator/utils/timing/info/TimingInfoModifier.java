package eu.solvator.utils.timing.info;

import android.content.Context;

/**
 * Changes the timing of a timed component before it is scheduled.
 */
public interface TimingInfoModifier {
    void modify(Context context, TimingInfo timingInfo);
}
