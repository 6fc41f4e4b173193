package unnamed;

/**
 * The network state as posted on the event bus: whether the network may be used (first) and
 * whether it is Wi-Fi (second), with whether the app was in the foreground when it changed.
 */
public class FlagPair {
    public final boolean first;
    public final boolean foreground;
    public final boolean second;

    public FlagPair(boolean first, boolean foreground, boolean second) {
        this.first = first;
        this.foreground = foreground;
        this.second = second;
    }

    public boolean getFirst() {
        return first;
    }

    public boolean getSecond() {
        return second;
    }

    public boolean isForeground() {
        return foreground;
    }
}
