/*
 * Callback that receives a new height and width, in that argument order.
 */
package unnamed;

public interface DimensionListener {
    public void onDimensionsChanged(int height, int width);
}
