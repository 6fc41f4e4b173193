package unnamed;

/**
 * Records one timestamp only while the other one is still unset (-1).
 */
public class ExclusiveEventTimer extends EventTimer {

    @Override
    public void markFirst() {
        if ((secondTimestamp != -1)) return;
        super.markFirst();
    }

    @Override
    public void markSecond() {
        if ((firstTimestamp != -1)) return;
        super.markSecond();
    }

}
