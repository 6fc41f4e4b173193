package unnamed;

import java.io.Serializable;

/**
 * A product the store screen asks the store about, filed under its product id: the id and its
 * kind ("subs" for a subscription, "inapp" for a one-time purchase).
 */
public class ProductRequest implements Serializable {
    public static final long serialVersionUID = 1L;

    public final String productId;
    public final String type;

    public ProductRequest(String productId, String type) {
        this.productId = productId;
        this.type = type;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }
}
