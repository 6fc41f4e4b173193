package unnamed;

/**
 * An item of the store, with the purchase that owns it (null while not bought). A subscription
 * plan also names its base plan, an optional offer (a trial), and the price the store shows.
 */
public class Product {
    public final String id;
    public final String planId;
    public Message2 purchase;
    public String offerId;
    public String title;
    public String price;
    public String period;
    public String currencyCode;

    public Product(String id, String planId) {
        this.id = id;
        this.planId = planId;
    }

    public String getId() {
        return id;
    }

    /** The store's product id; the same as getId(). */
    public String getProductId() {
        return id;
    }

    public String getPlanId() {
        return planId;
    }

    /** The base plan of a subscription: its plan id. */
    public String getBasePlanId() {
        return planId;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /** The billing period, such as "P1M" for a month. */
    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public Message2 getPurchase() {
        return purchase;
    }

    public void setPurchase(Message2 purchase) {
        this.purchase = purchase;
    }
}
