/*
 * Builds and drives a contact screen header with an avatar, an editable name, a connectivity icon,
 * a dropdown of previous members and an account picker. The constructor stores its inputs and
 * inflates and wires the views in initViews. Only then does it create the ContactEditor and apply
 * the initial name, so every view exists before the editor or the name logic touches it. Taps on
 * the name or edit icon start name editing in the editor; taps on the avatar or connectivity icon
 * pass a runtime permission check before avatar picking. The editor reports back through the
 * ContactEditorListener callbacks, which update the name text and show a non-cancelable progress
 * dialog.
 */
package unnamed;

import com.belroria.blue.R;
import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

public class ContactInfoView implements ContactEditor.ContactEditorListener, View.OnClickListener{
    public Spinner accountSpinner;
    public TextView contactTitleView;
    public int avatarPlaceholderRes;
    public int editIconRes;
    public ImageView editImageView;
    public TextView contactNameView;
    public TextView oldMembersView;
    public LayoutInflater layoutInflater;
    public ImageView avatarView;
    public ImageView connectivityStatusView;
    public List<DisplayItem> members;
    public ColorScheme colors;
    public ContactEditor editor;
    public ContactData contactData;
    /**
     * True while the name view shows the placeholder, so onClick hands the editor "" instead of
     * the placeholder text.
     */
    public boolean nameEmpty = true;
    public AccountSpinnerAdapter accountAdapter;
    public Animation arrowAnimation;
    public LinearLayout oldContactSpinnerLayout;
    /**
     * Created on the first dropdown open and reused afterwards; null until then.
     */
    public PopupWindow popupWindow;
    public String oldGroupName;
    public String oldGroupSuffix;
    public String currentName;
    public String accountDisplayName;
    public TextView oldGroupNameView;
    public TextView accountSpinnerStaticView;
    public List<AccountInfo> accounts;
    public ProgressBar avatarUploadProgress;
    public CreateNewGroupFragment.IconCreator syncCallback;
    public ProgressDialog progressDialog;
    public Context context;
    public int connectivityIconRes;
    public ImageView oldSpinnerIcon;
    public AccountSelectionListener accountListener;

    /**
     * initViews needs members, colors, contactData, accounts and context already assigned, and
     * setInitialName needs the views it creates, so these assignments must stay first.
     */
    public ContactInfoView(Fragment fragment, Context context, ColorScheme colors, ContactData contactData, int editIconRes, int avatarPlaceholderRes, int connectivityIconRes, String oldGroupName, String oldGroupSuffix, List<DisplayItem> members, AccountSelectionListener accountListener, List<AccountInfo> accounts, String accountDisplayName, CreateNewGroupFragment.IconCreator syncIconCreator, String initialName, String progressTitle, String progressMessage) {
        fragment.getActivity();

        this.members = members;
        currentName = initialName;
        this.colors = colors;
        this.contactData = contactData;
        this.editIconRes = editIconRes;
        this.avatarPlaceholderRes = avatarPlaceholderRes;
        this.connectivityIconRes = connectivityIconRes;
        this.context = context;

        this.oldGroupName = oldGroupName;

        this.oldGroupSuffix = oldGroupSuffix;
        this.accountDisplayName = accountDisplayName;
        this.accountListener = accountListener;
        this.accounts = accounts;
        this.syncCallback = syncIconCreator;
        initViews();

        // Created after the views exist, because onClick uses it as soon as a click listener
        // fires.
        editor = new ContactEditor(fragment, contactData, this);

        joinDisplayNames();
        setInitialName(initialName);

        progressDialog = new ProgressDialog(fragment.getActivity());
        // Not cancelable, so the user cannot dismiss it from the dialog itself.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(progressMessage);
    }

    public interface AccountSelectionListener{
        void onAccountSelected(int position);
    }

    /**
     * Shows the dialog with the message set in the constructor.
     */
    @Override
    public void showProgress(String s){
        progressDialog.show();
    }


    /**
     * Returns false when it closed an open popup and played the collapse animation, and true when
     * nothing was open. The row click handler therefore opens the popup only on true, so each tap
     * toggles it.
     */
    public boolean dismissPopupIfShowing(){
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            animateArrow(oldSpinnerIcon, false);
            return false;
        }

        return true;
    }

    public String getCurrentName() {
        return currentName;
    }

    public ContactEditor getEditor() {
        return editor;
    }

    /**
     * Each name is followed by a newline, including the last; an empty list gives "".
     */
    public final String joinDisplayNames(){
        StringBuilder builder = new StringBuilder();

        for (int i=0; i<members.size(); i++){
            builder.append(members.get(i).getDisplayName() + "\n");
        }

        return builder.toString();
    }

    public View getHeaderView() {
        return headerView;
    }

    public View headerView;

    /**
     * newName must be non-null, since equals is called on it. An empty string switches back to the
     * placeholder; any other text is shown in the normal text color.
     */
    @Override
    public void onNameChanged(String newName) {
        currentName = newName;
        if(newName.equals("")) showEmptyName();
        else {
            showNameText();
            contactNameView.setText(newName);
        }
    }

    /**
     * Resets the text to the placeholder in a fixed light grey and marks the name as empty.
     */
    public void showEmptyName(){
        nameEmpty = true;
        contactNameView.setTextColor(Color.parseColor("#dbdbdb"));
        contactNameView.setText(contactData.namePlaceholder);
    }

    /**
     * Changes only the color and flag; the caller must set the text itself.
     */
    public void showNameText(){
        nameEmpty = false;
        contactNameView.setTextColor(colors.getTextColor());
    }

    /**
     * Reads headerView and accountSpinnerStaticView, so it runs at the end of initViews. context
     * must be an Activity because of the cast. With exactly one account, the spinner is hidden and
     * a static label shows that account's name; an empty list leaves the spinner visible.
     */
    public void setupAccountSpinner(){

        accountSpinner = (Spinner) headerView.findViewById(R.id.contact_info_account_spinner);
        accountAdapter = new AccountSpinnerAdapter(accounts, ((Activity) context), colors, accountDisplayName, syncCallback);

        accountSpinner.setAdapter(accountAdapter);

        if(accounts.size() == 1){
            accountSpinner.setVisibility(View.GONE);
            accountSpinnerStaticView.setVisibility(View.VISIBLE);
            accountSpinnerStaticView.setText(accounts.get(0).getAccountName());
        }

        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Forwards the selected adapter position; selections are ignored when no listener
                // was given.
                if(accountListener != null) accountListener.onAccountSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void initViews(){
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the caller must attach the view returned by getHeaderView.
        headerView = layoutInflater.inflate(R.layout.contact_avatar_name_header, null);
        headerView.setBackgroundColor(colors.getBackgroundColor());
        oldContactSpinnerLayout = (LinearLayout) headerView.findViewById(R.id.contact_info_old_contact_spinner);
        oldContactSpinnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dismissPopupIfShowing()) onOldContactsClicked(view);
            }
        });
        oldSpinnerIcon = (ImageView) headerView.findViewById(R.id.contact_info_old_contact_oldSpinnerIcon);
        oldMembersView = (TextView) headerView.findViewById(R.id.contact_info_old_contact_oldMembers);

        // Builds a comma-separated summary with a trailing separator, e.g. members A and B give
        // "A, B, ".
        StringBuilder builder = new StringBuilder();
        for (int i=0; i<members.size(); i++){
            builder.append(members.get(i).getDisplayName() + ", ");
        }
        oldMembersView.setText(builder.toString());

        contactTitleView = (TextView) headerView.findViewById(R.id.contact_info_contact_name_title);
        accountSpinnerStaticView = (TextView) headerView.findViewById(R.id.contact_info_account_spinner_static);
        accountSpinnerStaticView.setTextColor(colors.getTextColor());
        // The title view is hidden but still gets its color and text.
        contactTitleView.setVisibility(View.GONE);
        contactTitleView.setTextColor(colors.getHeaderTextColor());
        contactTitleView.setText(contactData.nameTitle);

        contactNameView = (TextView) headerView.findViewById(R.id.contact_info_contact_name);
        contactNameView.setOnClickListener(this);
        contactNameView.setTextColor(colors.getHeaderTextColor());
        // Starts on the placeholder; the constructor's later setInitialName call replaces it when
        // a name is given.
        showEmptyName();

        editImageView = (ImageView) headerView.findViewById(R.id.contact_info_contact_name_edit_image_button);
        editImageView.setImageDrawable(DrawableUtils.getTintedDrawable(context, editIconRes, colors.getIconColor()));
        editImageView.setOnClickListener(this);

        avatarUploadProgress = (ProgressBar) headerView.findViewById(R.id.contact_info_contact_avatar_image_upload);
        avatarUploadProgress.setVisibility(View.GONE);

        avatarView = (ImageView) headerView.findViewById(R.id.contact_info_contact_avatar_image);
        avatarView.setImageResource(avatarPlaceholderRes);
        avatarView.setOnClickListener(this);
        connectivityStatusView = (ImageView) headerView.findViewById(R.id.contact_info_connectivity_status);
        connectivityStatusView.setImageDrawable(DrawableUtils.getTintedDrawable(context, connectivityIconRes, colors.getIconColor()));
        connectivityStatusView.setOnClickListener(this);

        oldGroupNameView = (TextView) headerView.findViewById(R.id.contact_info_contact_old_group_name);
        // A null name leaves the view untouched. For any non-null name the text is set, e.g.
        // "Team" and "3" give "Team (3)", but only a non-empty name makes the view visible.
        if(oldGroupName != null){
            if(!oldGroupName.equals(""))oldGroupNameView.setVisibility(View.VISIBLE);
            oldGroupNameView.setText(oldGroupName +" ("+oldGroupSuffix +")");
        }

        setupAccountSpinner();
    }

    /**
     * Adds one centered TextView per member, each ending in a comma. Any exception is printed and
     * swallowed, so a failure here leaves the header as it was.
     */
    public final void onOldContactsClicked(View anchorView) {
        try{
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.old_members_popup_window, null);
            LinearLayout popupLayout = (LinearLayout) popupView.findViewById(R.id.old_members_root);
            popupView.setBackgroundColor(colors.getBackgroundColor());

            for (int i=0; i<members.size(); i++){
                TextView view = new TextView(context);
                view.setTextColor(colors.getTextColor());
                view.setPadding(40, 10, 40, 10);
                view.setGravity(Gravity.CENTER);
                view.setTextSize(18);
                view.setText(members.get(i).getDisplayName() + ",");
                popupLayout.addView(view);
            }

            // Sized to the current width of the previous-members row and not focusable. It is
            // built only on the first call; later calls reuse this window.
            if(popupWindow == null)popupWindow = new PopupWindow(
                    popupView,
                    oldContactSpinnerLayout.getWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    false
            );

            // Lets touches outside the popup reach the window and close it.
            popupWindow.setOutsideTouchable(true);

            // The expand animation runs only when the popup actually opens, which keeps the arrow
            // in step with the popup's state.
            if(!popupWindow.isShowing()) {
                popupWindow.showAsDropDown(anchorView);
                animateArrow(oldSpinnerIcon, true);
            }

            // Tapping inside the popup closes it and plays the collapse animation.
            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopupIfShowing();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * setFillAfter keeps the final frame, so the arrow stays in its expanded or collapsed position
     * after the animation ends.
     */
    public void animateArrow(ImageView arrow, boolean expand){
        if (expand) arrowAnimation = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
        else arrowAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
        arrowAnimation.setFillAfter(true);
        arrow.startAnimation(arrowAnimation);
    }

    /**
     * The name text and the edit icon both start name editing. The avatar and the connectivity
     * icon both start avatar picking, using the legacy chooser below KitKat. When permission is
     * missing, a request is issued and nothing is picked on this tap.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.contact_info_contact_name
                || id == R.id.contact_info_contact_name_edit_image_button) {
            String nameToEdit = nameEmpty ? "" : contactNameView.getText().toString();
            editor.editName(nameToEdit);
        } else if (id == R.id.contact_info_connectivity_status
                || id == R.id.contact_info_contact_avatar_image) {
            boolean useLegacyChooser = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
            boolean permissionGranted = requestPermissionIfNeeded(((Activity) context));
            if (permissionGranted) editor.pickAvatar(useLegacyChooser);
        }
    }

    /**
     * Nulls and empty names, as TextUtils3.isEmpty decides, keep the placeholder. Any other name
     * is shown in the header text color, unlike onNameChanged, which uses the normal text color.
     */
    public void setInitialName(String name) {
        currentName = name;
        if (!TextUtils3.isEmpty(name)) {
            nameEmpty = false;
            contactNameView.setText(name);
            contactNameView.setTextColor(colors.getHeaderTextColor());
        }
    }

    /**
     * Both are requested together whenever the storage check fails.
     */
    public static String[] PERMISSIONS = {
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Below API 23 permissions are granted at install time, so it returns true at once. Otherwise
     * it returns true only if read access is already granted; if not, it asks for both permissions
     * and returns false.
     */
    public final boolean requestPermissionIfNeeded(Activity activity) {

        if (Build.VERSION.SDK_INT < 23)
            return true;

        // only the storage permission is checked before asking for both
        int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (readPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // This code comes back to the Activity's onRequestPermissionsResult along with the user's
        // answer.
        int permsRequestCode = 23;
        ActivityCompat.requestPermissions(activity, PERMISSIONS, permsRequestCode);
        return false;
    }
}
