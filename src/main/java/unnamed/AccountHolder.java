/*
 * Mutable holder exposing one public MailAccount field, null until assigned.
 */
package unnamed;

public class AccountHolder {
    public MailAccount account;
}
