package unnamed;

/**
 * A sender or recipient of a message as shown in a list: display name and mail address.
 */
public class MessageSender {
    public final String name;
    public final String address;

    public MessageSender(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
