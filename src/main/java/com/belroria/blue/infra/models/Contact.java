package com.belroria.blue.infra.models;

/**
 * An author or recipient as the infra layer sends it.
 */
public class Contact {
    public String address;
    public String name;

    /**
     * Packs the contacts into one comma-separated list of "address;name" entries (name left out
     * when empty), the form that Address.parse reads.
     */
    public static String pack(Contact[] contacts) {
        StringBuilder sb = new StringBuilder();
        if (contacts == null) {
            return "";
        }
        for (Contact contact : contacts) {
            if (contact == null || contact.address == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(contact.address);
            if (contact.name != null && !contact.name.isEmpty()) {
                sb.append(';').append(contact.name);
            }
        }
        return sb.toString();
    }
}
