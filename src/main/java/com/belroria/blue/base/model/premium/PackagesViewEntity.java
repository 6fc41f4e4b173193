package com.belroria.blue.base.model.premium;

/**
 * A premium package as the server describes it (read from JSON).
 */
public class PackagesViewEntity {
    public String name;

    public String getName() {
        return name;
    }
}
