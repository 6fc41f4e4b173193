package com.belroria.blue.fragment.premium.data;

/**
 * A subscription plan on the premium screen. A plan known only by its id (an owned one the store
 * did not list) has no price.
 */
public class Tier {
    public final String id;
    public final String title;
    public final String price;
    public final String description;
    public final String period;
    public final String currencyCode;
    public boolean trial;

    public Tier(String id) {
        this(id, null, null, null, null, null);
    }

    public Tier(String id, String title, String price, String description, String period, String currencyCode) {
        this.id = id;
        this.title = title;
        this.price = price;
        this.description = description;
        this.period = period;
        this.currencyCode = currencyCode;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }
}
