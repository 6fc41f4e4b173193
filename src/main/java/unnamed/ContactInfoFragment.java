/*
 * Shows a contact's profile and lets the user act on it. Its inputs come from a Bundle built by
 * newInstance: account ids, a DisplayItem contact, and icon, colour and string sets. onCreateView
 * reads the arguments, registers with EventBus, binds views and then wires the rows to a
 * ContactActionListener; each step uses fields set by the one before it. A rename is posted as a
 * sticky StringTriple and a SyncTimestamp rebinds the avatar; both are replayed in onStart. A
 * picked avatar goes through Activity_WebImageSearch under request code 122 and comes back in
 * onActivityResult, which shows it and uploads it. Leaving through the home button saves pending
 * changes.
 */
package unnamed;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.GenericActivity;

import com.sharlib.file_net_handler.bl.FileTransfer.FileUploader;
import com.sharlib.file_net_handler.bl.FileTransfer.ImageUpload.ImageUploadData;
import com.sharlib.file_net_handler.bl.FileTransfer.ImageUpload.ImageUploader;
import com.sharlib.file_net_handler.bl.FileTransfer.UploadListener;

import ultra.sdk.bl.BitmapUtils;
import ultra.sdk.bl.Rose;

import webimagessearch.trtf.com.webimages_lib.webimagesearch.Activities.Activity_WebImageSearch;
import webimagessearch.trtf.com.webimages_lib.webimagesearch.Activities.Activity_WebImageSearch.ImageSourceType;

public class ContactInfoFragment extends Fragment {
  public String mAccountAddress = null;
  public String mAccountUid = null;
  public View rootView = null;

  public View mHeaderView = null;
  public ImageView mCurrentAvatarImage = null;
  public ImageView mAvatarEditButton = null;
  public ImageView mNameEditButton = null;
  public TextView mNameText = null;
  public TextView mNameTitle = null;

  public String mDisplayName = null;
  public String mTargetName = null;
  /**
   * Set to true by the delete menu item and by the auto-complete checkbox. When it is true, the
   * home button calls contact.saveChanges. The mute checkbox does not set it.
   */
  public boolean changed = false;

  public DisplayItem contact;
  public IconSet icons;
  public ColorScheme colors;
  public StringSet strings;
  public ProgressBar avatarProgress;
  public ContactActionListener listener;

  public TextView addToPhoneBookText;
  public TextView composeText;
  public TextView autoCompleteTitle;
  public CheckBox autoCompleteCheck;
  public TextView muteTitle;
  public CheckBox muteCheck;
  public TextView openConversationText;
  public TextView callTextView;

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // mDisplayName gets a value only from the rename dialog's OK button.
      if (mDisplayName != null || mTargetName != null) {
        Rose.getImManager(getActivity(), mAccountAddress);
      }
      // The filter rule is created only when an account exists for mAccountUid and
      // isContactBlocked is true at the moment the screen is left.
      if (changed) {
        contact.saveChanges();
        // A blocked sender's later mail goes to the account's junk folder.
        MailAccount account = BluePreferences.getPreferences(getActivity()).getAccount(mAccountUid);
        if (isContactBlocked() && account != null) {
          FilterRuleRegistry.createRule(new FilterRule(account.getId(), contact.getSummary(),
              account.getDefaultSourceFolder(), account.getDefaultDestFolder(), 0), account);
        }
      }

      // Unregister eventbus
      EventBus.getDefault().unregister(this);
      // This comes after the unregister, so onDestroyView later finds the fragment already
      // unregistered and skips its own unregister.
      getActivity().finish();
      return true;
    }
    else if (item.getItemId() == R.id.contact_info_delete_menu) {
      // The item's title follows contact.isUnread(): deleteMenuActive while it is true, deleteMenu
      // otherwise.
      contact.setSelected(!contact.isUnread());
      item.setTitle(contact.isUnread() ? strings.deleteMenuActive : strings.deleteMenu);

      changed = true;
      return true;
    }
    // Any other item, such as entries added by the host activity, goes to the default handling.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // If the menu resource has no such item, it is added with an empty title so the toggle is
    // always there. Its title is then set from the contact's current state.
    MenuItem deleteItem = menu.findItem(R.id.contact_info_delete_menu);
    if (deleteItem == null) {
      deleteItem = menu.add(Menu.NONE, R.id.contact_info_delete_menu, Menu.NONE, "");
    }
    if (deleteItem != null) {
      deleteItem.setTitle(contact.isUnread() ? strings.deleteMenuActive : strings.deleteMenu);
    }
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode,
                               final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 122 is the request code that showImageSourceDialog passes to startActivityForResult. Results
    // for other codes, and cancelled picks, are ignored.
    if (requestCode == 122) {
      if (resultCode == Activity.RESULT_OK) {
        final ImageUploader imageUploader = new ImageUploader(getActivity());

        // The "croppedImage" extra holds the local path of the saved cropped bitmap; ImageCropTask
        // sets this key.
        String croppedImage = data.getStringExtra("croppedImage");

        // The path given to the uploader is found from a thumbnail made of the cropped file, not
        // from the cropped file itself.
        final String realPath = imageUploader.getRealPathFromURI(
            BitmapUtils.createThumbnail(getActivity(), croppedImage), getActivity());

        //                real time image show
        showCroppedAvatar(croppedImage);
        ImageUploadData uploadData = new ImageUploadData(croppedImage,
                                                         640,
                                                         640,
                                                         realPath,
                                                         0,
                                                         0,
                                                         0);
        UploadListener uploadListener = new UploadListener() {
        };
        imageUploader.uploadImage(uploadListener,
                                  null,
                                  uploadData,
                                  true,
                                  true,
                                  "",
                                  FileUploader.UPLOAD_TYPE.CUSTOM);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // This must come first: bindViews and the setup methods dereference colors, icons, strings,
    // contact and listener, which are all filled here.
    readArguments();
    setHasOptionsMenu(true);
    // Register for events only once per instance.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    rootView = inflater.inflate(R.layout.contact_info_fragment, container, false);

    // Every view field is assigned here, and each setup call below uses them.
    bindViews();

    setupAvatarClicks();

    setupNameEdit();

    setupActions();

    // This runs after setupAvatarClicks, so both edit buttons start hidden. While
    // mAvatarEditButton stays hidden, a tap on the avatar does nothing.
    hideEditButtons();

    return rootView;
  }

  /**
   * Colours and tints each action row and attaches its click handler. Rows that only need the
   * contact call the listener directly. The call row waits for a phone-number lookup off the UI
   * thread.
   */
  public final void setupActions() {
    addToPhoneBookText.setTextColor(colors.getTextColor());
    addToPhoneBookText.setText(strings.addToPhoneBook);
    Drawable addToPhoneBookIcon = DrawableUtils.getTintedDrawable(getActivity(), icons.actionIcon, colors.getIconColor());
    addToPhoneBookText.setCompoundDrawablesWithIntrinsicBounds(null, null, addToPhoneBookIcon, null);
    addToPhoneBookText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.addToPhoneBook(getActivity(), contact);
      }
    });

    composeText.setTextColor(colors.getTextColor());
    composeText.setText(strings.compose);
    Drawable composeIcon = DrawableUtils.getTintedDrawable(getActivity(), icons.actionIcon, colors.getIconColor());
    composeText.setCompoundDrawablesWithIntrinsicBounds(null, null, composeIcon, null);
    composeText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.compose(getActivity(), contact);
      }
    });

    autoCompleteTitle.setTextColor(colors.getTextColor());
    autoCompleteTitle.setText(strings.autoComplete);
    // The checked state is set before the listener is attached, so this first setting neither
    // calls setMarked nor sets changed.
    autoCompleteCheck.setChecked(contact.isPinned());
    DrawableUtils.tintCheckBox(autoCompleteCheck, colors.getIconColor(),
        getActivity().getResources().getDrawable(icons.checkedIcon),
        getActivity().getResources().getDrawable(icons.uncheckedIcon));

    autoCompleteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        contact.setMarked(isChecked);
        changed = true;
      }
    });

    muteTitle.setTextColor(colors.getTextColor());
    muteTitle.setText(strings.mute);
    // As with the auto-complete box, the starting state is set before the listener, so only user
    // taps reach setHighlighted.
    muteCheck.setChecked(contact.isStarred());
    DrawableUtils.tintCheckBox(muteCheck, colors.getIconColor(),
        getActivity().getResources().getDrawable(icons.checkedIcon),
        getActivity().getResources().getDrawable(icons.uncheckedIcon));
    muteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        contact.setHighlighted(isChecked);
      }
    });

    openConversationText.setTextColor(colors.getTextColor());
    openConversationText.setText(strings.openConversation);

    Drawable openConversationIcon = DrawableUtils.getTintedDrawable(getActivity(), icons.actionIcon, colors.getIconColor());
    openConversationText.setCompoundDrawablesWithIntrinsicBounds(null, null, openConversationIcon, null);
    openConversationText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.openConversation(getActivity(), contact);
      }
    });

    // getPhoneNumber runs on the shared AsyncTask pool. The views are updated through
    // runOnUiThread, since views may only be touched on the UI thread. The activity is taken here,
    // as the fragment may be detached before the lookup ends.
    final Activity activity = getActivity();
    AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        final String phoneNumber = listener.getPhoneNumber(activity, contact);
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // A null or empty number hides the call row completely instead of showing a row with
            // nothing to dial.
            if (phoneNumber != null && phoneNumber.length() > 0) {
              callTextView.setTextColor(colors.getTextColor());
              callTextView.setText(strings.call + " (" + phoneNumber + ")");
              callTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, DrawableUtils.getTintedDrawable(activity,
                  icons.callIcon,
                  colors.getIconColor()), null);
              callTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                  // ACTION_DIAL with a tel: URI opens the dialer with the number filled in but
                  // does not place the call.
                  dialIntent.setData(Uri.parse("tel:" + phoneNumber));
                  startActivity(dialIntent);
                }
              });
            }
            else {
              callTextView.setVisibility(View.GONE);
            }
          }
        });
      }
    });
  }

  /**
   * Shows the contact's name. The edit button opens a dialog that holds an EditText; on OK, the
   * name field is updated and a sticky StringTriple is posted.
   */
  public final void setupNameEdit() {
    mNameTitle.setText(strings.nameTitle);
    mNameTitle.setTextColor(colors.getTextColor());

    mNameText.setTextColor(colors.getNameColor());
    mNameText.setText(contact.getDisplayName());
    mNameEditButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final EditText editText = new EditText(getActivity());
        builder.setTitle(strings.editNameTitle);

        final String name = mNameText.getText().toString();
        if (name != null) {
          editText.setText(name);
          // The whole current name is selected, so the first keystroke replaces it.
          editText.setSelection(0, name.length());
        }
        builder.setView(editText);
        builder.setPositiveButton(strings.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            mDisplayName = editText.getText().toString();
            mNameText.setText(mDisplayName);

            // The event is sticky, so a ContactInfoFragment started later can still pick it up in
            // onStart, where its first value is matched against contact.getSummary(). Live
            // subscribers instead match its third value, the tag, in
            // onEventMainThread(StringTriple).
            EventBus.getDefault().postSticky(new StringTriple(contact.getSummary(), mDisplayName, contact.getTag(), ""));
          }
        });

        // Set up the cancel button
        builder.setNegativeButton(strings.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        });

        // show the keyboard and the text cursor immediately
        builder.show();
        // The post delays the keyboard request until the dialog's EditText is attached; before
        // that, showSoftInput would have no window to act on.
        editText.post(new Runnable() {
          @Override
          public void run() {
            InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            editText.requestFocus();
          }
        });
      }
    });
  }

  /**
   * newInstance writes these argument keys and readArguments reads them. A key changed in one
   * place but not the other gives a null value on reading.
   */
  private static final String KEY_ACCOUNT_UID = "account_uid";
  private static final String KEY_ACCOUNT_ADDRESS = "account_address";
  private static final String KEY_GCS_HOST = "gcs_host";
  private static final String KEY_ACCOUNT_DISPLAY_NAME = "account_display_name";
  private static final String KEY_CONTACT = "contact";
  private static final String KEY_ICONS = "icons";
  private static final String KEY_COLORS = "colors";
  private static final String KEY_STRINGS = "strings";
  private static final String KEY_DEVICE_INFO = "device_info";
  private static final String KEY_LISTENER = "listener";
  private static final String KEY_DEV = "dev_mode";

  /**
   * getArguments is null unless the fragment was built through newInstance or given arguments some
   * other way. In that case this method throws on its first line.
   */
  public final void readArguments() {
    Bundle args = getArguments();
    String accountId = args.getString(KEY_ACCOUNT_UID);
    mAccountUid = accountId;

    mAccountAddress = args.getString(KEY_ACCOUNT_ADDRESS);

    String displayName = args.getString(KEY_ACCOUNT_DISPLAY_NAME);

    String gcsHost = args.getString(KEY_GCS_HOST);

    // Each cast needs the object stored under the key to be of the expected type, or a
    // ClassCastException follows.
    contact = (DisplayItem) args.getSerializable(KEY_CONTACT);

    icons = (IconSet) args.getSerializable(KEY_ICONS);
    colors = (ColorScheme) args.getSerializable(KEY_COLORS);
    strings = (StringSet) args.getSerializable(KEY_STRINGS);

    DeviceInfo deviceInfo = (DeviceInfo) args.getSerializable(KEY_DEVICE_INFO);

    listener = (ContactActionListener) args.getSerializable(KEY_LISTENER);

    boolean isDevMode = args.getBoolean(KEY_DEV);
  }

  /**
   * Sticky events posted while this fragment was not registered are replayed here: a matching
   * rename sets the name text, and a SyncTimestamp rebinds the avatar.
   */
  @Override
  public void onStart() {
    super.onStart();
    EventBus eventBus = EventBus.getDefault();
    StringTriple nameUpdate = eventBus.getStickyEvent(StringTriple.class);
    // Example: a rename posted as StringTriple(summary "a@x", "Ann", tag, "") updates this screen
    // only if contact.getSummary() equals "a@x" exactly.
    if (nameUpdate != null && nameUpdate.getFirst().equals(contact.getSummary())) {
      mNameText.setText(nameUpdate.getSecond());
    }

    SyncTimestamp timestampUpdate = eventBus.getStickyEvent(SyncTimestamp.class);
    if (timestampUpdate != null) {
      onEventMainThread(timestampUpdate);
    }
  }

  /**
   * Unregisters what onCreateView registered, however the screen is left.
   */
  @Override
  public void onDestroyView() {
    // The guard is needed because the home button may already have unregistered the fragment.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    super.onDestroyView();
  }

  /**
   * ThreadMode.MAIN makes EventBus deliver on the main thread, so touching views here is allowed.
   * onStart also calls this directly.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(SyncTimestamp sync) {
    if (contact != null) {
      contact.bindIcon(mCurrentAvatarImage, getActivity());
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(StringTriple nameUpdate) {
    // The match uses the contact tag and the event's third value, ignoring case.
    if (contact != null && contact.getTag().equalsIgnoreCase(nameUpdate.getThird())) {
      mNameText.setText(nameUpdate.getSecond());
    }
  }

  public final void setupAvatarClicks() {
    contact.bindIcon(mCurrentAvatarImage, getActivity());
    mCurrentAvatarImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mAvatarEditButton.getVisibility() == View.VISIBLE) {
          // When the contact has a non-empty title, AvatarUploader.show must confirm before the
          // source dialog opens. Without a title, the dialog opens at once.
          if (contact.getTitle() != null && contact.getTitle().length() > 0) {
            AvatarUploader.show(contact.getTitle(), icons.editAvatarIcon,
                colors.getIconColor(), new AvatarUploader.AvatarUploadCallback() {
                  @Override
                  public void onConfirmed() {
                    openImageSourceDialog(ContactInfoFragment.this);
                  }
                });
          }
          else {
            openImageSourceDialog(ContactInfoFragment.this);
          }
        }
      }
    });
    mAvatarEditButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openImageSourceDialog(ContactInfoFragment.this);
      }
    });
  }

  public final void hideEditButtons() {
    mAvatarEditButton.setVisibility(View.GONE);
    mNameEditButton.setVisibility(View.GONE);
  }

  /**
   * Looks up every view and applies the colour scheme and tinted edit icons. It needs rootView
   * inflated and colors and icons read first.
   */
  public final void bindViews() {
    rootView.setBackgroundColor(colors.getBackgroundColor());

    ImageView connectivityStatus = (ImageView) rootView.findViewById(R.id.contact_info_connectivity_status);

    mHeaderView = rootView.findViewById(R.id.contact_info_header);
    mHeaderView.setBackgroundColor(colors.getHeaderColor());

    View avatarBackground = rootView.findViewById(R.id.contact_info_contact_avatar_image_bg);

    mCurrentAvatarImage = (ImageView) rootView.findViewById(R.id.contact_info_contact_avatar_image);
    mAvatarEditButton = (ImageView) rootView.findViewById(R.id.contact_info_avatar_edit_image_button);
    avatarProgress = (ProgressBar) rootView.findViewById(R.id.contact_info_contact_avatar_image_upload);
    Drawable iconDrawable = DrawableUtils.getTintedDrawable(getActivity(), icons.editAvatarIcon, colors.getIconColor());
    mAvatarEditButton.setImageDrawable(iconDrawable);

    mNameText = (TextView) rootView.findViewById(R.id.contact_info_contact_name);
    mNameTitle = (TextView) rootView.findViewById(R.id.contact_info_contact_name_title);
    mNameEditButton = (ImageView) rootView.findViewById(R.id.contact_info_contact_name_edit_image_button);
    mNameEditButton.setImageDrawable(DrawableUtils.getTintedDrawable(getActivity(), icons.editNameIcon, colors.getIconColor()));

    // The name edit button is hidden here, and hideEditButtons hides it again later.
    mNameEditButton.setVisibility(View.GONE);

    addToPhoneBookText = (TextView) rootView.findViewById(R.id.contact_info_add_to_phone_book);
    composeText = (TextView) rootView.findViewById(R.id.contact_info_compose_text);
    autoCompleteTitle = (TextView) rootView.findViewById(R.id.contact_info_autocomplete_title);
    autoCompleteCheck = (CheckBox) rootView.findViewById(R.id.contact_info_auto_complete);
    autoCompleteCheck.setTextColor(colors.getTextColor());
    muteTitle = (TextView) rootView.findViewById(R.id.contact_info_mute_title);
    muteCheck = (CheckBox) rootView.findViewById(R.id.contact_info_mute);
    muteCheck.setTextColor(colors.getTextColor());
    openConversationText = (TextView) rootView.findViewById(R.id.contact_info_open_conversation);
    openConversationText.setTextColor(colors.getTextColor());
    callTextView = (TextView) rootView.findViewById(R.id.contact_info_open_call);
  }

  /**
   * Puts every argument into a Bundle under the KEY_ constants, so the fragment can be rebuilt
   * from its arguments alone. The contact, icon, colour, string, device-info and listener objects
   * are stored as Serializable values.
   */
  public static ContactInfoFragment newInstance(
      String accountId,
      String accountAddress,
      String displayName,
      DisplayItem target,
      IconSet iconSet,
      ColorScheme colorScheme,
      StringSet stringSet,
      DeviceInfo deviceInfo,
      boolean devMode,
      String gcsHost,
      ContactActionListener listener) {
    Bundle args = new Bundle();
    args.putString(KEY_ACCOUNT_UID, accountId);
    args.putString(KEY_ACCOUNT_ADDRESS, accountAddress);
    args.putString(KEY_GCS_HOST, gcsHost);
    args.putString(KEY_ACCOUNT_DISPLAY_NAME, displayName);
    args.putSerializable(KEY_CONTACT, target);

    args.putSerializable(KEY_ICONS, iconSet);
    args.putSerializable(KEY_COLORS, colorScheme);
    args.putSerializable(KEY_STRINGS, stringSet);

    args.putSerializable(KEY_DEVICE_INFO, deviceInfo);

    args.putSerializable(KEY_LISTENER, listener);

    args.putBoolean(KEY_DEV, devMode);

    ContactInfoFragment fragment = new ContactInfoFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The profile of a contact of the account, in the generic fragment host.
   */
  public static Intent createIntent(Context context, MailAccount account, DisplayItem contact) {
    // Fills the StringSet from StringResolver, each entry looked up by key together with its
    // resource id.
    StringResolver r = StringResolver.getInstance();
    StringSet strings = new StringSet();
    strings.nameTitle = r.getString("contact_info_name_prefix", R.string.contact_info_name_prefix);
    // The rename dialog title uses the same text as the name label.
    strings.editNameTitle = strings.nameTitle;
    strings.ok = r.getString("okay_action", R.string.okay_action);
    strings.cancel = r.getString("cancel_action", R.string.cancel_action);
    strings.call = r.getString("contact_info_call_action", R.string.contact_info_call_action);
    strings.compose = r.getString("compose_action", R.string.compose_action);
    strings.mute = r.getString("mute_cluster_action", R.string.mute_cluster_action);
    strings.autoComplete = r.getString("contact_info_hide_in_auto_complete", R.string.contact_info_hide_in_auto_complete);
    strings.openConversation = r.getString("contact_info_open_conversation", R.string.contact_info_open_conversation);
    strings.addToPhoneBook = r.getString("contact_info_add_to_contact", R.string.contact_info_add_to_contact);
    // The block and unblock strings become the two titles of the toggling menu item.
    strings.deleteMenu = r.getString("contact_info_block", R.string.contact_info_block);
    strings.deleteMenuActive = r.getString("contact_info_unblock", R.string.contact_info_unblock);
    strings.changeAvatarTitle = r.getString("contact_info_change_avatar", R.string.contact_info_change_avatar);
    strings.sourceGallery = r.getString("contact_info_source_gallery", R.string.contact_info_source_gallery);
    strings.sourceCamera = r.getString("contact_info_source_camera", R.string.contact_info_source_camera);
    strings.sourceWeb = r.getString("contact_info_source_web", R.string.contact_info_source_web);
    IconSet icons = new IconSet(R.drawable.item_arrow, R.drawable.multi_edit_checked, R.drawable.multi_edit_unchecked,
        R.drawable.contact_info_call_to_contact, R.drawable.ic_quick_reply_edit, R.drawable.ic_quick_reply_edit);
    // Builds the arguments with dev mode off, no gcs host, and a ContactProfileActions tied to the
    // account's uuid as the listener.
    ContactInfoFragment fragment = newInstance(account.getUuid(), account.getEmail(), account.getDisplayName(), contact, icons,
        Blue.getUMColors(context), strings, Blue.getDeviceInfo(), false, null, new ContactProfileActions(account.getUuid()));
    // Only the fragment's argument Bundle is passed to the host activity; the fragment object
    // built above is used just to assemble that Bundle.
    return GenericActivity.createIntent(context, ContactInfoFragment.class, fragment.getArguments(),
        r.getString("contact_info_title", R.string.contact_info_title));
  }

  /**
   * The blocked state is read from contact.isUnread(). A null contact counts as not blocked.
   */
  public boolean isContactBlocked() {
    if (contact != null) {
      return contact.isUnread();
    }
    else {
      return false;
    }
  }

  public void showCroppedAvatar(String avatarPath) {
    avatarProgress.setVisibility(View.VISIBLE);
    Bitmap bitmap = BitmapFactory.decodeFile(avatarPath);
    // The circle size is 60 dp converted to pixels for the current screen. At a density of 2.0
    // that gives 120 px.
    Bitmap circleBitmap = BitmapUtils.getCircularBitmap(bitmap,
        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getActivity().getResources().getDisplayMetrics()));
    mCurrentAvatarImage.setImageBitmap(circleBitmap);
    mCurrentAvatarImage.setAlpha(0.5f);
  }

  /**
   * Static entry used by the click handlers and the AvatarUploader callback, which pass
   * ContactInfoFragment.this.
   */
  public static void openImageSourceDialog(final ContactInfoFragment self) {
    self.showImageSourceDialog();
  }

  public final void showImageSourceDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(strings.changeAvatarTitle);

    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
        getActivity(),
        android.R.layout.simple_dropdown_item_1line);
    arrayAdapter.add(strings.sourceGallery);
    arrayAdapter.add(strings.sourceCamera);
    arrayAdapter.add(strings.sourceWeb);

    builder.setNegativeButton(strings.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
      }
    });

    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Intent imageIntent = null;
        // The index follows the adapter's order: 0 is gallery (local), 1 is camera (takePicture),
        // and any other index falls through to web search.
        if (which == 0) {
          imageIntent = Activity_WebImageSearch.createIntent(getActivity(), "", ImageSourceType.local);
        }
        else if (which == 1) {
          imageIntent = Activity_WebImageSearch.createIntent(getActivity(), "", ImageSourceType.takePicture);
        }
        else {
          imageIntent = Activity_WebImageSearch.createIntent(getActivity(), "", ImageSourceType.web);
        }

        startActivityForResult(imageIntent, 122);
      }
    });

    builder.show();
  }

}
