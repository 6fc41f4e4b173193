/*
 * Shows a contact card for one mail address and wires its add/open, mail, call and copy actions.
 * newInstance packs the address, display name, account uuid and contact id into arguments;
 * onViewCreated reads them back, registers with EventBus, resolves the display name and fills the
 * card through the static showContactInfo/populateContactInfo pair, which other screens can also
 * call on their own root view. Name edits come back through onDisplayNameChanged, which redraws
 * the whole card, while a ContactChangedEvent reloads only the badge. The fragment unregisters
 * from EventBus in onDestroyView and posts change events in onDestroy so subscribers reload
 * contact data.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageCompose;

public class ContactInfoFragment2 extends Fragment implements LogoEditor.OnDisplayNameChangedListener {

    public static final String TAG = ContactInfoFragment2.class.getSimpleName();

    /**
     * The argument keys are prefixed with TAG so they stay distinct from keys other classes may
     * put into a Bundle.
     */
    public static final String MAIL_ADDRESS_ARG = TAG + ".mail_address_arg";

    public static final String DISPLAY_NAME_ARG = TAG + ".display_name_arg";

    public static final String ACCOUNT_UUID_ARG = TAG + ".account_uuid_arg";

    public static final String CONTACT_ID_ARG = TAG + ".contact_id_arg";

    /**
     * Created at the end of onViewCreated; onActivityResult forwards results to it.
     */
    public LogoEditor logoEditor;

    /**
     * Set in onViewCreated and reused by onEventMainThread to reload the contact photo.
     */
    public ImageView badgeView;

    /**
     * Null when no account uuid was passed; handed to the compose screen and to logoEditor.
     */
    public MailAccount account;

    public String mailAddress;

    /**
     * Replaced in onViewCreated by the resolved name, then updated by onDisplayNameChanged.
     */
    public String displayName;

    public long contactId;


    /**
     * Always fills the phone and address rows and treats mailAddress as a single address without
     * parsing it.
     */
    public static void showContactInfo(Context context, View rootView, String mailAddress, String displayName, long contactId) {

        populateContactInfo(context, rootView, mailAddress, displayName, true, contactId, false);

    }

    /**
     * Fills the card views under rootView: hides the account section, swaps the background for
     * service addresses, builds the Address array for the avatar, then either fills the name,
     * email, phone and address rows (hiding each empty one) or hides the whole text block, and
     * finally loads the avatar into the badge.
     */
    public static void populateContactInfo(final Context context, View rootView, String mailAddress, String displayName, boolean showPhoneInfo, long contactId, boolean parseMailAddress) {
        StringResolver stringResolver = StringResolver.getInstance();

        ContactCache.load(context, contactId);

        // The account section and its divider are hidden on every call, whatever the inputs.
        rootView.findViewById(R.id.contact_info_ac_layout).setVisibility(View.GONE);

        rootView.findViewById(R.id.contact_info_ac_divider).setVisibility(View.GONE);

        boolean isOwn = AccountCache.getInstance().isServiceAddress(mailAddress);

        if (isOwn) {
            rootView.findViewById(R.id.contact_info_bg).setBackgroundResource(R.drawable.services_cover);
        }

        Address[] mAddress;
        // With parseMailAddress the string may hold several addresses; they are split into Address
        // objects for the group avatar and mailAddress is rewritten from their joined form.
        // Otherwise one Address is built from the raw pair.
        if (parseMailAddress) {
            mAddress = AddressUtil.parse(mailAddress);
            mailAddress = AddressUtil.join(mAddress).toString();
        } else {
            mAddress = new Address[]{new Address(mailAddress, displayName)};
        }

        if (showPhoneInfo) {
            ((TextView) rootView.findViewById(R.id.contact_info_display_name_tv)).setText(displayName);
            View contactInfoDisplayNamePrefixTv = rootView.findViewById(R.id.contact_info_display_name_prefix_tv);

            // A null or empty display name hides both the name label and its value.
            if (TextUtils.isEmpty(displayName)) {
                contactInfoDisplayNamePrefixTv.setVisibility(View.GONE);
                rootView.findViewById(R.id.contact_info_display_name_tv).setVisibility(View.GONE);
            } else {
                ((TextView) rootView.findViewById(R.id.contact_info_email_tv)).setText(mailAddress);

                ((TextView) contactInfoDisplayNamePrefixTv).setText(
                        stringResolver.getString("contact_info_name_prefix", R.string.contact_info_name_prefix));
            }

            // A null or empty address hides both the email label and its value.
            if (TextUtils.isEmpty(mailAddress)) {
                rootView.findViewById(R.id.contact_info_email_prefix_tv).setVisibility(View.GONE);
                rootView.findViewById(R.id.contact_info_email_tv).setVisibility(View.GONE);
            } else {
                ((TextView) rootView.findViewById(R.id.contact_info_email_tv)).setText(mailAddress);

                ((TextView) contactInfoDisplayNamePrefixTv).setText(
                        stringResolver.getString("contact_info_name_prefix", R.string.contact_info_name_prefix));
            }

            ((TextView) rootView.findViewById(R.id.contact_info_email_prefix_tv)).setText(stringResolver.getString("contact_info_email_prefix", R.string.contact_info_email_prefix));

            // Matched by mail address, not by contactId; a null result leaves id null, which hides
            // the phone and address rows below.
            ContactLookup.ContactDetails contact = ContactLookup.getInstance(context).findByEmail(mailAddress);

            Long id = null;

            if (contact != null) {
                id = contact.id;
            }

            // Service addresses never show phone or address rows, even when a contact matches.
            if (AccountCache.getInstance().isServiceAddress(mailAddress)) {
                rootView.findViewById(R.id.contact_info_address_tv).setVisibility(View.GONE);
                rootView.findViewById(R.id.contact_info_address_prefix_tv).setVisibility(View.GONE);
                rootView.findViewById(R.id.contact_info_phone_prefix_tv).setVisibility(View.GONE);
                rootView.findViewById(R.id.contact_info_phone_tv).setVisibility(View.GONE);
            } else {
                StringBuilder addressStringBuilder = new StringBuilder();
                // Only the first phone number is shown. The postal address is built only inside
                // this branch, so a contact without phone numbers shows no address either.
                if (id == null || contact.phoneNumbers.isEmpty()) {
                    rootView.findViewById(R.id.contact_info_phone_tv).setVisibility(View.GONE);
                    ((TextView) rootView.findViewById(R.id.contact_info_phone_prefix_tv)).setVisibility(View.GONE);
                } else {
                    String phoneNumber = contact.phoneNumbers.get(0);
                    ((TextView) rootView.findViewById(R.id.contact_info_phone_tv)).setText(phoneNumber);
                    ((TextView) rootView.findViewById(R.id.contact_info_phone_prefix_tv)).setText(stringResolver.getString("contact_info_phone_prefix", R.string.contact_info_phone_prefix));

                    if (id != null) {
                        // Empty parts are skipped together with their separators. Example: street
                        // "Main St 1", city "Springfield", region "IL", postal code "62701",
                        // country "US" gives "Main St 1\nSpringfield, IL 62701 US".
                        String street = contact.street;
                        if (!TextUtils.isEmpty(street)) {
                            addressStringBuilder.append(street).append("\n");
                        }

                        String city = contact.city;
                        if (!TextUtils.isEmpty(city)) {
                            addressStringBuilder.append(city).append(", ");
                        }

                        String region = contact.region;
                        if (!TextUtils.isEmpty(region)) {
                            addressStringBuilder.append(region).append(" ");
                        }

                        String postalCode = contact.postalCode;
                        if (!TextUtils.isEmpty(postalCode)) {
                            addressStringBuilder.append(postalCode).append(" ");
                        }

                        String country = contact.country;
                        if (!TextUtils.isEmpty(country)) {
                            addressStringBuilder.append(country);
                        }
                    }
                }

                // An empty builder means no part was appended, so the address row and its label
                // are hidden.
                if (TextUtils.isEmpty(addressStringBuilder.toString())) {
                    rootView.findViewById(R.id.contact_info_address_tv).setVisibility(View.GONE);
                    ((TextView)rootView.findViewById(R.id.contact_info_address_prefix_tv)).setVisibility(View.GONE);
                } else {
                    ((TextView)rootView.findViewById(R.id.contact_info_address_tv)).setText(addressStringBuilder.toString());
                    ((TextView)rootView.findViewById(R.id.contact_info_address_prefix_tv)).setText(stringResolver.getString("contact_info_address_prefix", R.string.contact_info_address_prefix));
                }
            }
        } else {
            // Without phone info the entire text block is hidden and only the avatar below is
            // loaded.
            rootView.findViewById(R.id.contact_info_texts).setVisibility(View.GONE);
        }

        // Every parsed address goes to the avatar loader, so a string holding several addresses
        // gets a group image.
        ContactImageLoader.getInstance(context).loadGroupAvatar(mAddress, (ImageView) rootView.findViewById(R.id.contact_info_badge_iv), false, contactId);
    }

    /**
     * Values travel in the arguments Bundle so the framework can re-create the fragment with them;
     * onViewCreated reads the same keys back.
     */
    public static ContactInfoFragment2 newInstance(String mailAddress, String displayName, String acountUuid, long contactId) {
        ContactInfoFragment2 fragment = new ContactInfoFragment2();

        Bundle args = new Bundle();
        args.putString(MAIL_ADDRESS_ARG, mailAddress);
        args.putString(DISPLAY_NAME_ARG, displayName);
        args.putString(ACCOUNT_UUID_ARG, acountUuid);
        args.putLong(CONTACT_ID_ARG, contactId);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Hands every activity result to logoEditor, which returns whether it consumed it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (logoEditor.handleActivityResult(requestCode, resultCode, data)) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_info, container, false);
    }

    /**
     * Pairs with the register call in onViewCreated, so events stop reaching a fragment whose
     * views are gone.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Both events go out once the fragment is destroyed so subscribers refresh contact data that
     * may have changed on this screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().post(new ContactChangedEvent());
        EventBus.getDefault().post(new ContactsUpdatedEvent());
    }

    /**
     * Redraws the whole card with the new name and the address and contact id from the arguments,
     * then stores the name so later badge reloads use it.
     */
    @Override
    public void onDisplayNameChanged(String displayName) {
        // refresh
        showContactInfo(getActivity(), getView(), mailAddress, displayName, contactId);
        this.displayName = displayName;
    }

    /**
     * Reloads only the badge, not the whole card. It is skipped when getActivity() returns null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ContactChangedEvent event) {
        // Built from the current fields, so it carries the last name passed to
        // onDisplayNameChanged.
        Address address = new Address(mailAddress, displayName);

        FragmentActivity activity = getActivity();

        if (activity != null) {
            ContactImageLoader.getInstance(activity).loadContactPhoto(address, badgeView, false, contactId);
        }
    }

    /**
     * Tints the icon with contact_info_icon_color and places it above the text. mutate() gives
     * this drawable its own state, so the color filter does not change other users of the same
     * resource.
     */
    public final void setDrawableWithTint(TextView textView, int drawableId) {
        Drawable iconDr = getResources().getDrawable(drawableId);
        int color = getResources().getColor(R.color.contact_info_icon_color);
        iconDr.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        textView.setCompoundDrawablesWithIntrinsicBounds(null, iconDr, null, null);
    }

    /**
     * Reads the arguments, resolves the name, fills the card, then sets up the four actions.
     * displayName is resolved before showContactInfo runs and before finalDisplayName is captured,
     * so the card and the add-contact action both use the resolved name.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();

        // Paired with the unregister call in onDestroyView.
        EventBus.getDefault().register(this);

        mailAddress = args.getString(MAIL_ADDRESS_ARG);
        displayName = args.getString(DISPLAY_NAME_ARG);

        String accountUuid = args.getString(ACCOUNT_UUID_ARG);
        contactId = args.getLong(CONTACT_ID_ARG);
        // A null or empty uuid leaves account null.
        account = TextUtils.isEmpty(accountUuid) ? null : BluePreferences.getInstance(getActivity())
                .getAccount(accountUuid);

        StringResolver stringResolver = StringResolver.getInstance();

        ContactLookup contactLookup = ContactLookup.getInstance(getActivity());

        badgeView = (ImageView) view.findViewById(R.id.contact_info_badge_iv);

        // Replaces the passed name with the one resolveDisplayName derives from the address, the
        // given name and the contact lookup.
        displayName = AddressUtil.resolveDisplayName(new AddressUtil(mailAddress, displayName), contactLookup).toString();

        showContactInfo(getActivity(), view, mailAddress, displayName, contactId);

        // Captured for the add-contact listener, which needs an effectively final value.
        final String finalDisplayName = displayName;


        TextView addToContactTv = (TextView) view.findViewById(R.id.contact_info_add_to_contact);
        TextView mailToContactTv = (TextView) view.findViewById(R.id.contact_info_mail_to_contact);
        TextView callToContactTv = (TextView) view.findViewById(R.id.contact_info_call_to_contact);
        TextView copyContactTv = (TextView) view.findViewById(R.id.contact_info_copy_contact);

        // A match with an id turns the first action into open-contact, with its own label and
        // icon; otherwise it adds a contact.
        ContactLookup.ContactDetails contact = contactLookup.findByEmail(mailAddress);

        Long id = null;

        if (contact != null) {
            id = contact.id;
        }

        addToContactTv.setText(contact == null || id == null ?
                stringResolver.getString("contact_info_add_action", R.string.contact_info_add_action) :
                stringResolver.getString("contact_info_open_action", R.string.contact_info_open_action));

        mailToContactTv.setText(stringResolver.getString("contact_info_email_action", R.string.contact_info_email_action));

        callToContactTv.setText(stringResolver.getString("contact_info_call_action", R.string.contact_info_call_action));

        copyContactTv.setText(stringResolver.getString("contact_info_copy_action", R.string.contact_info_copy_action));

        setDrawableWithTint(addToContactTv, id == null ? R.drawable.contact_info_add_to_contact : R.drawable.contact_info_open_contact);
        setDrawableWithTint(mailToContactTv, R.drawable.contact_info_mail_to_contact);
        setDrawableWithTint(callToContactTv, R.drawable.contact_info_call_to_contact);
        setDrawableWithTint(copyContactTv, R.drawable.contact_info_copy_contact);

        // Final copy of id for the add/open listener.
        final Long openId = id;

        boolean isOwn = AccountCache.getInstance().isServiceAddress(mailAddress);

        // For service addresses the call and mail actions are hidden, and the mail action's parent
        // container as well.
        if (isOwn) {
            callToContactTv.setVisibility(View.GONE);

            mailToContactTv.setVisibility(View.GONE);
            ((View) mailToContactTv.getParent()).setVisibility(View.GONE);
        } else {
            // Calling is enabled only for a matched contact with at least one phone number;
            // ACTION_DIAL opens the dialer with the first number filled in without placing the
            // call.
            if (id != null && !contact.phoneNumbers.isEmpty()) {
                final String phone = contact.phoneNumbers.get(0);

                callToContactTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }
                });
            } else {
                // Without a number the call action stays visible but greyed out and inert.
                disableView(callToContactTv);
            }
        }

        addToContactTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Exceptions from either branch, such as no activity to handle the view intent,
                // are only logged.
                try {
                    if (openId != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String
                                .valueOf(openId)));

                        getActivity().startActivity(intent);
                    } else {

                        // A null or empty resolved name becomes an empty string.
                        String displayName = TextUtils.isEmpty(finalDisplayName) ? "" :
                                finalDisplayName.toString();

                        Address address = new Address(mailAddress, displayName);

                        contactLookup.addContact(address);
                    }
                } catch (Exception e) {
                    Logger3.dWithException("ContactsClickManagerImpl", "Couldn't create/open contact", e);
                }
            }
        });

        copyContactTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) v.getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the mail address is copied, under an empty clip label; the toast shows a
                // formatted confirmation containing it.
                ClipData clip = ClipData.newPlainText("", mailAddress);

                clipboard.setPrimaryClip(clip);

                UiUtils.createToast(
                        v.getContext(),
                        stringResolver.getFormattedString("contact_info_dialog_copy_txt", R.string.contact_info_dialog_copy_txt, mailAddress),
                        true
                ).show();
            }
        });

        mailToContactTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the compose start with source "profile_screen", then opens compose
                // addressed to mailAddress from account, which may be null.
                AnalyticsLogger.logComposeStarted("profile_screen", account);
                MessageCompose.startCompose(view.getContext(), account, mailAddress);
            }
        });

        Button editLogo = (Button) view.findViewById(R.id.group_header_edit_logo);

        // Created last, once the card is filled; this fragment is passed as the display-name
        // listener, so name edits call onDisplayNameChanged.
        logoEditor = new LogoEditor(getActivity(), this, editLogo, mailAddress, displayName, account, this);
    }

    /**
     * Disables the view, drops its click listener and shows it at half opacity.
     */
    public final void disableView(View view) {
        view.setEnabled(false);
        view.setOnClickListener(null);
        view.setAlpha(0.5f);
    }
}
