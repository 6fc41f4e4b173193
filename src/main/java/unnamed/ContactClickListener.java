package unnamed;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Reacts to a tap on a contact's address: shows what can be done with that contact.
 */
public interface ContactClickListener {

    /**
     * Shows the actions for the address; the listener hears when the dialog goes away.
     */
    void showContactDialog(Context context, DialogInterface.OnDismissListener listener, String mail, String displayName);
}
