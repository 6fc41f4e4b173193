package com.belroria.blue.infra.models;

/**
 * A member of a conversation: an address and the name shown for it.
 */
public class Member {
    public String address;
    public String name;

    @Override
    public String toString() {
        return name == null || name.isEmpty() ? address : address + ";" + name;
    }
}
