package eu.solvator.utils.timing.info;

/**
 * The timing of a timed component, open to its TimingInfoModifier.
 */
public class TimingInfo {

    private long repeatingTime;

    public TimingInfo(long repeatingTime) {
        this.repeatingTime = repeatingTime;
    }

    public long getRepeatingTime() {
        return repeatingTime;
    }

    public void setRepeatingTime(long repeatingTime) {
        this.repeatingTime = repeatingTime;
    }
}
