package com.belroria.blue.infra.models;

/**
 * An author or recipient as the infra layer sends it.
 */
public class Contact {
    public String address;
    public String name;

    /**
     * Packs the contacts into one address header ("Name <address>, address"), the form that
     * Address.parse reads.
     */
    public static String pack(Contact[] contacts) {
        java.util.List<unnamed.Address> addresses = new java.util.ArrayList<>();
        for (int i = 0; contacts != null && i < contacts.length; i++) {
            if (contacts[i] != null && contacts[i].address != null) {
                addresses.add(new unnamed.Address(contacts[i].address,
                        contacts[i].name == null || contacts[i].name.isEmpty() ? null : contacts[i].name));
            }
        }
        return unnamed.Address.joinToHeaderString(addresses.toArray(new unnamed.Address[0]));
    }
}
