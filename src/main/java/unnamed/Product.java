package unnamed;

/**
 * An item of the store, with the purchase that owns it (null while not bought).
 */
public class Product {
    public final String id;
    public final String planId;
    public Message2 purchase;

    public Product(String id, String planId) {
        this.id = id;
        this.planId = planId;
    }

    public String getId() {
        return id;
    }

    public String getPlanId() {
        return planId;
    }

    public Message2 getPurchase() {
        return purchase;
    }

    public void setPurchase(Message2 purchase) {
        this.purchase = purchase;
    }
}
