/*
 * Shows a small dialog for one email address that lets the user copy it or go to the matching
 * contact. showContactDialog first rejects strings that parse into several addresses, then looks
 * up a contact id once. That id decides both the second button's label and what the button does
 * when tapped. The caller's dismiss listener is called directly when no dialog is shown, and is
 * attached to the dialog otherwise.
 */
package unnamed;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belroria.blue.R;

public class ContactClickHandler implements ContactClickListener {

    /**
     * The holder class delays creating the shared instance until getInstance first touches it, and
     * JVM class initialization makes that creation happen once.
     */
    public static class Holder {
        public static final ContactClickHandler INSTANCE = new ContactClickHandler();
    }

    public static ContactClickHandler getInstance() {
        return Holder.INSTANCE;
    }

    public ContactClickHandler() {
    }

    @Override
    public void showContactDialog(final Context context, DialogInterface.OnDismissListener cl, final String mail, final String displayName) {
        // A string holding several addresses, such as two comma-separated recipients, parses into
        // more than one Address. In that case no dialog appears and the listener is told at once,
        // with a null dialog. Empty or null mail skips this check and still opens the dialog.
        if (!StringUtils.isEmpty(mail)) {
            final Address[] addresses = AddressUtil.parseAddresses(mail);
            if (addresses != null && addresses.length > 1) {
                if (cl != null) {
                    cl.onDismiss(null);
                }
                return;
            }
        }
        final ContactLookup l = ContactLookup.getInstance(context);
        // A null id means no contact matched, so the second button offers to add one instead of
        // opening it.
        final Long contactId = l.getContactId(mail);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.contact_dialog_layout);
        ((TextView) dialog.findViewById(R.id.contact_dialog_title)).setText(mail);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        final StringResolver sr = StringResolver.getInstance();
        ((Button)dialog.findViewById(android.R.id.button1))
                .setText(sr.getString("contact_dialog_copy_txt", R.string.contact_dialog_copy_txt));

        dialog.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw mail string, not a parsed address, as plain text with an empty
                // label.
                ClipData clip = ClipData.newPlainText("", mail);
                clipboard.setPrimaryClip(clip);
                dialog.dismiss();
            }
        });

        ((Button)dialog.findViewById(android.R.id.button2))
                .setText(contactId == null
                        ? sr.getString("contact_info_add_to_contact", R.string.contact_info_add_to_contact)
                        : sr.getString("contact_info_open_contact", R.string.contact_info_open_contact));
        dialog.findViewById(android.R.id.button2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (contactId != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId)));
                        context.startActivity(intent);
                    } else {
                        final String nameParam =
                                TextUtils.isEmpty(displayName)
                                        ? ""
                                        : displayName;
                        Address a = new Address(mail, nameParam);
                        l.addContact(a);
                    }
                } catch (Exception e) {
                    Logger3.dWithException("ContactsClickManagerImpl", "Couldn't create/open contact", e);
                }
                dialog.dismiss();
            }
        });

        dialog.show();

        // The listener is attached after show, and it fires whether the dialog closes through a
        // button, back or a tap outside.
        if (cl != null)
            dialog.setOnDismissListener(cl);

        dialog.getCurrentFocus();
    }

}
