package unnamed;

import java.io.Serializable;

/**
 * A product the store screen or the premium pop-up asks the store about, filed under its product
 * id: the id and its kind ("subs" for a subscription, "inapp" for a one-time purchase), the icon it
 * is shown with and whether it is asked of the store's test products.
 */
public class ProductRequest implements Serializable {
    public static final long serialVersionUID = 1L;

    public final String productId;
    public final String type;
    public int iconResId;
    public boolean testMode;

    public ProductRequest(String productId, String type) {
        this.productId = productId;
        this.type = type;
    }

    public ProductRequest(int iconResId, boolean testMode, String type) {
        this(null, type);
        this.iconResId = iconResId;
        this.testMode = testMode;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean isTestMode() {
        return testMode;
    }
}
