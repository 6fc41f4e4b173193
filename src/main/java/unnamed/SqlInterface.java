package unnamed;

import android.content.Context;

/**
 * The store a request part works over; it hands the parts their context.
 */
public interface SqlInterface {
    Context getContext();
}
