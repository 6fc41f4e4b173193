package unnamed;

/**
 * Gives the labels the account screens show for things the app names, such as the kind of a mail
 * server.
 */
public interface LabelProvider {
    String getAccountTypeLabel(Store.StoreType storeType);
}
