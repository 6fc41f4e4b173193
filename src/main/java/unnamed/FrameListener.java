package unnamed;

/**
 * Told by a FrameDrawable each time its animation finishes a loop, with the number of loops done.
 */
public interface FrameListener {
    void onEvent(int loopNumber);
}
