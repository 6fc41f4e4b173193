package com.belroria.blue.base.model.commands;

/**
 * A command sent to the device for an account (read from JSON), and the state it is in.
 */
public class ActionsViewEntity {
    public String email;
    public String command;
    public String status;
    public String accountId;
    public String vendorId;
    public String deviceId;

    public String getEmail() {
        return email;
    }

    public String getCommand() {
        return command;
    }

    public String getStatus() {
        return status;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getVendorId() {
        return vendorId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
