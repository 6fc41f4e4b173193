/*
 * Mutable holder for four int padding sides, each starting at zero.
 */
package unnamed;

public class PaddingRect {
    public int top = 0;
    public int left = 0;
    public int bottom = 0;
    public int right = 0;

    public PaddingRect() {
    }
}
