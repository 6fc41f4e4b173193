/*
 * Static int constants that code passes wherever a dimension resource is looked up.
 */
package unnamed;

/**
 * Resource ids of dimensions.
 */
public final class DimenResources {



    public static final int full_swipe_edge_padding = 2131165374;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165386;

}
