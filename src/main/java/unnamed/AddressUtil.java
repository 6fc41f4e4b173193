package unnamed;

/**
 * The address helpers under the name some callers use; an AddressUtil is an Address.
 */
public class AddressUtil extends Address {

    public AddressUtil(String address, String personal) {
        super(address, personal);
    }
}
