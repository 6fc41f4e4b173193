package com.belroria.blue.infra.models;

/**
 * A user name and password sent to the infra layer.
 */
public class UserDetails implements java.io.Serializable {
    public String username;
    public String password;

    public UserDetails(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
