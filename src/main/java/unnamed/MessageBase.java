package unnamed;

/**
 * A stored message: a MIME message with the server's id and the parts added to it. The local
 * records of a folder build on it.
 */
public class MessageBase extends MimeMessage {
    public String serverId;

    public MessageBase() {
    }

    /** A copy of another message's fields, headers and body; null gives an empty message. */
    public MessageBase(MessageBase other) {
        if (other != null) {
            other.copyTo(this);
            this.serverId = other.serverId;
        }
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /** The multipart body becomes the message's body, with its content type. */
    public void addPart(ItemList multipart) throws MessagingException {
        setBody(multipart);
    }

    public boolean isMultipart() {
        return body instanceof ItemList;
    }

    /** The text before the first part of a multipart body, or null. */
    public String getPreamble() {
        return body instanceof ItemList ? ((ItemList) body).getPreamble() : null;
    }
}
