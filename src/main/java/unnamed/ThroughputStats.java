/*
 * Accumulates a byte total and elapsed nanoseconds for one provider id across record calls, until
 * reset clears both.
 */
package unnamed;

public abstract class ThroughputStats {

    public final ProviderId throughputType;

    public long duration;

    public int byteCount;

    public ThroughputStats(ProviderId throughputType) {
        this.throughputType = throughputType;
    }

    /**
     * Returns Object's class-name-and-hash string, which toString labels as providerId.
     */
    public String describeIdentity() {
        return super.toString();
    }

    /**
     * trackStart must come from System.nanoTime; for example, 100 bytes recorded 5 ms later add
     * 100 bytes and 5,000,000 ns. The int byte total wraps past Integer.MAX_VALUE.
     */
    public void record(int byteCount, long trackStart) {

        // Update total counts
        this.byteCount += byteCount;

        // Update total duration
        long trackStop = System.nanoTime();
        long trackDuration = trackStop - trackStart;
        duration += trackDuration;
    }

    public int getByteCount() {
        return byteCount;
    }

    public long getDuration() {
        return duration;
    }

    public void reset() {
        byteCount = 0;
        duration = 0L;
    }

    @Override
    public String toString() {
        return String.format("providerId=%s, throughputType=%s, byteCount=%d, duration=%d", describeIdentity(), throughputType, byteCount,
                duration);
    }
}
