package unnamed;

/**
 * An account as the host lists it: anything with an address. Two entries stand for the same
 * account when their addresses match, ignoring case.
 */
public interface AccountEntry {

    String getEmail();

    default boolean matchesAccount(MailAccount account) {
        String email = getEmail();
        return account != null && email != null && email.equalsIgnoreCase(account.getEmail());
    }
}
