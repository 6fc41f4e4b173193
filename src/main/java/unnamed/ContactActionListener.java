package unnamed;

import android.app.Activity;

import java.io.Serializable;

/**
 * What the contact info screen's actions do for the contact it shows. It travels in the screen's
 * arguments, so an implementation must be Serializable.
 */
public interface ContactActionListener extends Serializable {

    void addToPhoneBook(Activity activity, DisplayItem contact);

    void compose(Activity activity, DisplayItem contact);

    void openConversation(Activity activity, DisplayItem contact);

    /**
     * The contact's phone number, or null when none is known. Called off the main thread.
     */
    String getPhoneNumber(Activity activity, DisplayItem contact);
}
