package unnamed;

/**
 * Plain holder. index starts at -1, the other fields at zero or false.
 */
public class SnoozeTarget {
    public int index = -1;
    public long startTime;
    public long endTime;
    public boolean enabled;
}
