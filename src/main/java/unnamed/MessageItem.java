package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

/**
 * A mail message: its uid, folder, flags and dates. Subclasses keep the headers and body; the
 * getters that callers use by their usual names (getFrom, getSubject, getHeader...) read them
 * through the subclass.
 */
public abstract class MessageItem implements Part, Body {

    public enum RecipientType {
        TO,
        CC,
        BCC
    }

    public String uid;
    public long id;
    public MailFolder folder;
    public Date internalDate;
    public String gid;
    public boolean gidMessage;
    public final Set<MessageFlag> flags = EnumSet.noneOf(MessageFlag.class);

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getId() {
        return id;
    }

    /** The id the server knows the message by; only stored messages (MessageBase) have one. */
    public String getServerId() {
        return null;
    }

    public MailFolder getFolder() {
        return folder;
    }

    public Date getInternalDate() {
        return internalDate;
    }

    public void setInternalDate(Date internalDate) {
        this.internalDate = internalDate;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setGidMessage(boolean gidMessage) {
        this.gidMessage = gidMessage;
    }

    public boolean isSet(MessageFlag flag) {
        return flags.contains(flag);
    }

    public void setFlag(MessageFlag flag, boolean set) throws MessagingException {
        if (set) {
            flags.add(flag);
        } else {
            flags.remove(flag);
        }
    }

    public void setFlags(MessageFlag[] newFlags, boolean set) throws MessagingException {
        for (MessageFlag flag : newFlags) {
            setFlag(flag, set);
        }
    }

    public Address[] getFrom() {
        return getFromAddresses();
    }

    public Address[] getRecipients(RecipientType type) throws MessagingException {
        return getRecipientAddresses(type);
    }

    public String getSubject() {
        return getDecodedSubject();
    }

    public Date getSentDate() {
        return getParsedDate();
    }

    public String[] getHeader(String name) throws MessagingException {
        return getHeaders(name);
    }

    /**
     * The first Message-ID header, or null when the message has none.
     */
    public String getMessageId() throws MessagingException {
        String[] values = getHeaders("Message-ID");
        return values != null && values.length > 0 ? values[0] : null;
    }

    /** The whole message as it is written out. */
    @Override
    public String getMessage() throws MessagingException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            writeTo(out);
        } catch (IOException e) {
            throw new MessagingException("Unable to write message", e);
        }
        return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The decoded body text, or null for a message without a body. */
    @Override
    public String getBodyText() throws MessagingException {
        Body body = getBody();
        if (body == null) {
            return null;
        }
        try (InputStream in = body.getInputStream()) {
            return in == null ? null : org.apache.commons.io.IOUtils.toString(in, java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new MessagingException("Unable to read body", e);
        }
    }

    /**
     * Copies the fields kept here (not headers or body) to another message.
     */
    public void copyBaseTo(MessageItem destination) {
        destination.uid = uid;
        destination.id = id;
        destination.folder = folder;
        destination.internalDate = internalDate;
        destination.gid = gid;
        destination.gidMessage = gidMessage;
        destination.flags.clear();
        destination.flags.addAll(flags);
    }

    @Override
    public abstract MessageItem clone();

    public abstract void setFrom(Address field) throws MessagingException;

    public abstract void setImportance(int mode);

    public abstract void setRecipients(RecipientType type, Address[] addresses) throws MessagingException;

    public abstract void setReplyTo(Address[] addresses) throws MessagingException;

    public abstract void setSubject(String subject) throws MessagingException;

    public abstract void normalizeEncoding() throws MessagingException;

    public abstract void addHeader(String name, String value) throws HeaderException;

    public abstract void setBody(Body body) throws MessagingException;

    public abstract String getDisposition() throws MessagingException;

    public abstract void setTransferEncoding(String encoding) throws MessagingException;

    public abstract String[] getHeaders(String name) throws HeaderException;

    public abstract Body getBody();

    public abstract String getContentType() throws MessagingException;

    public abstract String getMimeType() throws MessagingException;

    public abstract Address[] getFromAddresses();

    public abstract long getSize();

    public abstract int getImportance();

    public abstract String getEpilogue() throws MessagingException;

    public abstract Address[] getRecipientAddresses(RecipientType type) throws MessagingException;

    public abstract void setHeader(String name, String value) throws HeaderException;

    public abstract Date getParsedDate();

    public abstract String getDecodedSubject();

    public abstract void writeTo(OutputStream out) throws IOException, MessagingException;

    public abstract String getContentId() throws MessagingException;

    public abstract InputStream getInputStream() throws MessagingException;

    public abstract String getPreview();

    public abstract boolean hasAttachments();
}
