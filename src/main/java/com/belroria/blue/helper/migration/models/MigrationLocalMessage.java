package com.belroria.blue.helper.migration.models;

/**
 * A local message as written to a migration batch file (as JSON): the whole message as text,
 * its folder and the local state that the server does not keep.
 */
public class MigrationLocalMessage {
    public String message;
    public String folderName;
    public String uid;
    public boolean flagged;
    public boolean read;
    public long snoozeDate;
    public long internalDate;
    public boolean done;
    public long scheduleSendDate;
    public int scheduleSendFails;
    public int folderType;
    public String preview;

    public MigrationLocalMessage(String message, String folderName, String uid, boolean flagged, boolean read,
                                 long snoozeDate, long internalDate, boolean done, long scheduleSendDate,
                                 int scheduleSendFails, int folderType, String preview) {
        this.message = message;
        this.folderName = folderName;
        this.uid = uid;
        this.flagged = flagged;
        this.read = read;
        this.snoozeDate = snoozeDate;
        this.internalDate = internalDate;
        this.done = done;
        this.scheduleSendDate = scheduleSendDate;
        this.scheduleSendFails = scheduleSendFails;
        this.folderType = folderType;
        this.preview = preview;
    }

    /** A short description for logs: the message text itself is left out. */
    @Override
    public String toString() {
        return "MigrationLocalMessage{uid=" + uid + ", folder=" + folderName + ", size="
                + (message == null ? 0 : message.length()) + ", snoozeDate=" + snoozeDate + ", done=" + done + "}";
    }
}
