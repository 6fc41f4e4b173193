package com.belroria.blue.base.model;

/**
 * A known contact: name and address, whether it stands in the user's own directory, and its
 * presence (null while unknown).
 */
public class BaseContact {
    public String name;
    public String email;
    public boolean inMyDD;
    public Boolean connected;

    public BaseContact() {
    }

    public BaseContact(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public boolean isInMyDD() {
        return inMyDD;
    }

    public boolean isPresenceKnown() {
        return connected != null;
    }

    /** Whether the contact is online; false while the presence is unknown. */
    public boolean getConnected() {
        return connected != null && connected;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }
}
