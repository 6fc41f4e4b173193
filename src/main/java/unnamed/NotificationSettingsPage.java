/*
 * Builds the notification settings screen: a list of per-account rows, with header sections for
 * advanced options, the notification filter mode and per-service or per-person settings. Footer
 * banners warn about battery saving (Doze) and disabled notifications. Row taps arrive through the
 * callback methods, which swap a sub-page fragment into the activity's root container and keep it
 * in currentSettingsPage. handleBackPressed swaps this page back when a sub-page reports it is not
 * ready, and saveSettings writes account and global values to shared preferences on background
 * threads. onViewCreated must set settingsActivity and stringResources before the header setup
 * code runs, because that code reads both fields.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.BlueFragmentActivity;
import com.belroria.blue.activity.NotificationSettingsActivity;
import com.belroria.blue.cluster_management.ClusterManagementActivity;
import com.belroria.blue.fragment.SettingsFragment;
import com.belroria.blue.notifications.settings.NotificationSettingsFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationSettingsPage extends SettingsBaseFragment implements NotificationSettingsCallbacks {
    /**
     * Request code for the battery-optimisation screen; onActivityResult handles this code itself
     * and does not forward it to the sub-page.
     */
    private static final int REQUEST_DOZE_SETTINGS = 20;
    /**
     * Request code for a system notification-channel screen; a result with this code refreshes the
     * adapter so the rows show the channel's current state.
     */
    private static final int REQUEST_NOTIFICATION_CHANNEL = 100;
    /**
     * Request code for the app-wide system notification screen; its result may remove the
     * disabled-notifications warning.
     */
    private static final int REQUEST_NOTIFICATION_SETTINGS = 101;
    /**
     * Request code whose OK result carries a ringtone URI for the adapter's selected account.
     */
    private static final int REQUEST_NOTIFICATION_RINGTONE_PICKER = 103;
    public NotificationSettingsActivity settingsActivity;
    public NotificationAdapter settingsAdapter;
    /**
     * Sub-page currently shown in place of this fragment, or null while this list is visible;
     * handleBackPressed, saveSettings and onActivityResult all act on it.
     */
    public AbstractSyncTask currentSettingsPage;
    public StringResolver stringResources;
    /**
     * Set when a global setting changes; saveSettings writes the global values only while this is
     * true, then clears it.
     */
    public boolean hasPendingChanges = false;
    /**
     * Tracks whether the advanced section was opened by its header tap; the header uses it
     * together with the container height to choose between collapsing and expanding.
     */
    public boolean advancedExpanded = false;
    public View expandableSettingsContainer;
    public View advancedSectionView;
    public View clusterSectionView;
    public View notificationModeSectionView;
    public RadioGroup notificationModeGroup;
    /**
     * Filter mode shown when the view was created (0 all, 1 people only, 2 otherwise); onResume
     * uses it to undo a VIP choice made by a non-premium user.
     */
    public int savedNotificationMode;
    public TextView pushStickyLearnMore;
    public TextView stickyFooterMessage;
    public View stickyFooterView;
    public View stickyFooterPlaceholder;
    public TextView specificServicesTitle;
    public TextView peopleTitle;
    public int accountStatusColor;
    public int textDisabledColor;
    /**
     * Holds whether the disabled-notifications close icon has already been tapped once; the second
     * tap dismisses the warning.
     */
    public boolean closeWarningConfirmed;
    public TextView notificationsCloseText;
    public ImageView notificationsCloseImage;

    /**
     * Inflates the three header layouts without a parent, fills them in, then adds them to the
     * list. The per-service header is added only when VIP is enabled, though it is still set up.
     * onViewCreated calls this before setupList so the headers are in place before the adapter is
     * set.
     */
    public final void initHeaderViews() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        advancedSectionView = inflater.inflate(R.layout.notifications_advanced_settings, null);
        clusterSectionView = inflater.inflate(R.layout.cluster_setting_title, null);
        notificationModeSectionView = inflater.inflate(R.layout.notifcation_mode_setting_title, null);
        setupAdvancedSection();
        setupClusterSection();
        setupNotificationModeSection();

        getListView().addHeaderView(advancedSectionView);
        getListView().addHeaderView(notificationModeSectionView);
        // Without VIP the per-service section is set up but never attached, so its views stay off
        // screen.
        if (isVipEnabled()) {
            getListView().addHeaderView(clusterSectionView);
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        // The base fragment must build the list first, because initHeaderViews and setupList call
        // getListView().
        super.onViewCreated(view, savedInstanceState);

        // Header setup reads this resolver from the field, so it must be assigned before
        // initHeaderViews runs.
        stringResources = StringResolver.getInstance();

        // setupClusterSection resolves theme colours through this activity, so the cast and
        // assignment must come before the header setup.
        settingsActivity = (NotificationSettingsActivity) getActivity();

        initHeaderViews();

        setupList();

        setContentShown(true);

        // The saved mode and the crown handlers only matter when the VIP controls are visible;
        // otherwise savedNotificationMode keeps its default of 0.
        if (isVipEnabled()) {
            if (notificationModeGroup != null) {
                // Reads the radio that setupNotificationModeSection already checked from the
                // stored mode, so this snapshot matches the persisted filter.
                if (notificationModeGroup.getCheckedRadioButtonId() == R.id.notification_mode_radio_option_all) {
                    savedNotificationMode = 0;
                } else if (notificationModeGroup.getCheckedRadioButtonId() == R.id.notification_mode_radio_people_only) {
                    savedNotificationMode = 1;
                } else {
                    savedNotificationMode = 2;
                }
            }
            // Both crowns sit in header views, which are found here because the headers are now
            // part of this fragment's list.
            ImageView vipCrown = ((ImageView) view.findViewById(R.id.vip_crown_image));
            ImageView vipCrown2 = (ImageView) view.findViewById(R.id.cluster_settings_vip_crown_image);
            // Premium users see no crowns. Other users get the premium prompt when they tap either
            // crown or the per-service title, and those taps open nothing else.
            if (ViewUtils.isPremiumUser()) {
                vipCrown.setVisibility(View.GONE);
                vipCrown2.setVisibility(View.GONE);
            } else {
                vipCrown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.showPremiumPrompt((BlueFragmentActivity) getActivity());
                    }
                });
                vipCrown2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.showPremiumPrompt((BlueFragmentActivity) getActivity());
                    }
                });
                view.findViewById(R.id.cluster_management_main_title).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.showPremiumPrompt((BlueFragmentActivity) getActivity());
                    }
                });
            }
        }
        // Hides the VIP description whenever that flag is off, including for premium users.
        if (!ViewUtils.isVipDescriptionEnabled()) {
            view.findViewById(R.id.vip_crown_image_description).setVisibility(View.GONE);
        }
    }

    /**
     * Replaces whatever fills the activity's root container with the given fragment. The commit is
     * asynchronous, so the new fragment is not attached yet when this returns.
     */
    public final void showFragment(Fragment fragment) {

        FragmentManager fragmentManager = settingsActivity.getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.root, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Removes the old fragment and puts the new one in the root container in one transaction;
     * handleBackPressed uses it to put this page back in place of a sub-page.
     */
    public final void replaceFragment(Fragment newFragment, Fragment oldFragment) {

        FragmentManager fragmentManager = settingsActivity.getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(oldFragment);
        fragmentTransaction.replace(R.id.root, newFragment);
        fragmentTransaction.commit();
    }


    /**
     * Fills in the collapsible advanced section: its title, an expand toggle, a link to the global
     * advanced page, and the wearable option inside the container. Returns at once if the header
     * was not inflated.
     */
    public final void setupAdvancedSection() {

        if (advancedSectionView == null) {
            return;
        }

        StringResolver stringResolver = StringResolver.getInstance();

        TextView mainTitle = (TextView) advancedSectionView.findViewById(R.id.advanced_notifications_main_title);
        mainTitle.setText(stringResolver.getString("notification_advanced", R.string.notification_advanced));

        final ImageView expandIcon = (ImageView) advancedSectionView.findViewById(R.id.advanced_notifications_expand);
        ViewUtils.setIconResource(expandIcon, R.drawable.conversation_expand);

        expandableSettingsContainer = advancedSectionView.findViewById(R.id.expandable_settings_container);

        advancedSectionView.findViewById(R.id.advanced_notifications_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The container's height decides whether it counts as closed. Without layout
                // params the tap does nothing.
                ViewGroup.LayoutParams layoutParams = expandableSettingsContainer.getLayoutParams();
                if (layoutParams == null) {
                    return;
                }

                // Closed means a height of 0 or 1 pixel; MATCH_PARENT (-1) and WRAP_CONTENT (-2)
                // count as open. For example, at height 1 the tap fades the container in and turns
                // the arrow 180 degrees. At WRAP_CONTENT with advancedExpanded true it fades out
                // and the arrow resets to 0.
                boolean isClosed = layoutParams.height >= 0 && layoutParams.height <= 1;
                if (!isClosed && advancedExpanded) {
                    ViewUtils.fadeOut(expandableSettingsContainer, 200);

                    advancedExpanded = false;
                    expandIcon.setRotation(0);
                } else {
                    ViewUtils.fadeIn(expandableSettingsContainer, 200);

                    advancedExpanded = true;
                    expandIcon.setRotation(180);
                }
            }
        });

        TextView globalAdvanced = (TextView) advancedSectionView.findViewById(R.id.advanced_notifications_global);
        globalAdvanced.setText(stringResolver.getString("advanced", R.string.advanced));
        globalAdvanced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing the new page in currentSettingsPage lets the back key, saveSettings and
                // activity results reach it.
                settingsActivity.setActionBarTitle(stringResources.getString("notification_advanced", R.string.notification_advanced));
                showFragment(currentSettingsPage = new AdvancedNotificationSettingsFragment());
            }
        });

        // The wearable row lives inside the advanced container, so it is set up only after that
        // container exists.
        setupWearSettings();
    }

    /**
     * Fills in the per-service and per-person entries. It first reads two theme colours, which
     * setSpecificServicesColor later picks between. Both entries open the same management
     * activity; the person list is chosen by an extra.
     */
    public final void setupClusterSection() {
        if (clusterSectionView == null) {
            return;
        }

        StringResolver stringResolver = StringResolver.getInstance();

        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, data holds the resolved colour value. A fresh TypedValue is used
        // for the second attribute so nothing from the first lookup carries over.
        settingsActivity.getTheme().resolveAttribute(R.attr.text_disabled, typedValue, true);
        textDisabledColor = typedValue.data;
        typedValue = new TypedValue();
        settingsActivity.getTheme().resolveAttribute(R.attr.account_status_name, typedValue, true);
        accountStatusColor = typedValue.data;

        TextView mainTitle = (TextView) clusterSectionView.findViewById(R.id.cluster_management_main_title);
        mainTitle.setText(stringResolver.getString("notification_custom", R.string.notification_custom));

        specificServicesTitle = (TextView) clusterSectionView.findViewById(R.id.notification_specific_services_title);
        specificServicesTitle.setText(stringResolver.getString("cluster_notifications", R.string.cluster_notifications));

        peopleTitle = (TextView) clusterSectionView.findViewById(R.id.notification_people_title);
        peopleTitle.setText(stringResolver.getString("people_notifications", R.string.people_notifications));

        View specificServicesView = clusterSectionView.findViewById(R.id.notification_specific_services);
        // Passes true, so the title gets the account status colour rather than the disabled
        // colour.
        setSpecificServicesColor(true);
        specificServicesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(settingsActivity, ClusterManagementActivity.class);
                startActivityFromSettings(intent);
            }
        });

        View peopleView = clusterSectionView.findViewById(R.id.notification_people);
        peopleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(settingsActivity, ClusterManagementActivity.class);
                // This extra is the only difference between the two entries; the per-service entry
                // starts the activity without it.
                intent.putExtra("EXTRA_IS_HUMAN_LIST", true);
                startActivityFromSettings(intent);
            }
        });

        ImageView clusterSettingsImage = (ImageView) clusterSectionView.findViewById(R.id.cluster_settings_image);
        ViewUtils.setIconResource(clusterSettingsImage, R.drawable.ic_cluster_icon);
    }

    /**
     * Wires the three-way filter radio group (all, people only, VIP only) to the stored
     * notification mode. Each accepted change is saved at once in the background. It returns early
     * if the header or the group is missing.
     */
    public final void setupNotificationModeSection() {
        if (notificationModeSectionView == null) {
            return;
        }

        notificationModeGroup = (RadioGroup) notificationModeSectionView.findViewById(R.id.notification_mode_radio_options);

        if (notificationModeGroup == null) {
            return;
        }

        int checked;
        // Mode 0 maps to all and 1 to people only; any other value checks the VIP radio.
        if (Blue.getNotificationMode().getValue() == 0) {
            checked = R.id.notification_mode_radio_option_all;
        } else if (Blue.getNotificationMode().getValue() == 1) {
            checked = R.id.notification_mode_radio_people_only;
        } else {
            checked = R.id.notification_mode_radio_vip_only;
        }

        // The radio is checked before the listener is attached, so showing the stored mode does
        // not save it again.
        notificationModeGroup.check(checked);

        notificationModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                // Without spam services, only all is allowed. group.check(all) runs this listener
                // again with the all id, and that pass saves mode ALL. So choosing people only
                // here ends with the dialog shown and ALL stored.
                if (!Blue.isEnableSpamServices() && id != R.id.notification_mode_radio_option_all) {
                    ViewUtils.showFeatureDialog(getActivity(), null, null, "notification_filter_mode");
                    group.check(R.id.notification_mode_radio_option_all);
                    return;
                }
                // The VIP mode is kept only for a premium user; the VIP radio's own listener
                // shows the premium prompt.
                if (id == R.id.notification_mode_radio_vip_only && !ViewUtils.isPremiumUser()) {
                    return;
                }

                // Stays -1 for an id none of the cases match; the null check below then skips
                // saving when fromCode gives no filter.
                int selected = -1;
                switch(id) {
                    case R.id.notification_mode_radio_option_all: selected = NotificationModeSettings.Filter.ALL.getCode(); break;
                    case R.id.notification_mode_radio_people_only: selected = NotificationModeSettings.Filter.PEOPLE.getCode(); break;
                    case R.id.notification_mode_radio_vip_only: selected = NotificationModeSettings.Filter.VIP.getCode(); break;
                }

                NotificationModeSettings.Filter selectedMode = NotificationModeSettings.Filter.fromCode(selected);
                if (selectedMode != null) {
                    // The in-memory mode changes at once. The background task then writes every
                    // global value from Blue into a preferences editor and commits it
                    // synchronously, off the UI thread.
                    Blue.setNotificationMode(selectedMode);
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences preferences = BluePreferences.getPreferences(AppContext.getContext()).getSharedPreferences();
                            SharedPreferences.Editor editor = preferences.edit();
                            Blue.save(editor);
                            editor.commit();
                        }
                    });
                }
            }
        });


        final RadioButton vipOnlyRadio = (RadioButton) notificationModeSectionView.findViewById(R.id.notification_mode_radio_vip_only);
        ImageView vipCrownFilter = (ImageView) notificationModeSectionView.findViewById(R.id.vip_crown_image);
        // The VIP radio and its crown appear only when VIP is enabled, matching whether the
        // per-service header was added.
        vipOnlyRadio.setVisibility(isVipEnabled() ? View.VISIBLE : View.GONE);
        vipCrownFilter.setVisibility(isVipEnabled() ? View.VISIBLE : View.GONE);

        vipOnlyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A non-premium tap shows the prompt and unchecks the radio; for a premium user
                // the group is told to check the VIP option, which runs the group listener and
                // saves the mode.
                if (!ViewUtils.isPremiumUser()) {
                    ViewUtils.showPremiumPrompt((BlueFragmentActivity) getActivity());
                    vipOnlyRadio.setChecked(false);
                } else {
                    notificationModeGroup.check(R.id.notification_mode_radio_vip_only);
                }
            }
        });

        // The filter header reuses the same icon as the per-service header.
        ImageView clusterSettingsImage = (ImageView) notificationModeSectionView.findViewById(R.id.notification_mode_settings_image);
        ViewUtils.setIconResource(clusterSettingsImage, R.drawable.ic_cluster_icon);
    }

    /**
     * A non-premium user may be left with the VIP radio checked (the group listener does not save
     * it). Here that radio is reset to the mode recorded in onViewCreated: 0 gives all, 1 gives
     * people only, and 2 leaves VIP checked. The reset runs the group listener, which saves the
     * restored mode.
     */
    @Override
    public void onResume() {
        if (!ViewUtils.isPremiumUser()) {
            if (notificationModeGroup.getCheckedRadioButtonId() == R.id.notification_mode_radio_vip_only) {
                if (savedNotificationMode == 0) {
                    notificationModeGroup.check(R.id.notification_mode_radio_option_all);
                } else if (savedNotificationMode == 1) {
                    notificationModeGroup.check(R.id.notification_mode_radio_people_only);
                }
            }
        }
        super.onResume();
    }

    /**
     * Sets up the wearable option row inside the advanced section. The title and summary lead to a
     * help page, and the checkbox stores the full wearable notifications flag as a pending global
     * change.
     */
    public final void setupWearSettings() {

        View wearView = advancedSectionView.findViewById(R.id.wear_notifications_sett);

        TextView firstLine = (TextView) wearView.findViewById(android.R.id.title);
        firstLine.setText(stringResources.getString("settings_wear_notifications_title_v2", R.string.settings_wear_notifications_title_v2));

        final TextView secondLine = (TextView) wearView.findViewById(android.R.id.summary);
        SpannableStringBuilder secondLineText = new SpannableStringBuilder(stringResources.getString("settings_wear_notifications_summary_v2", R.string.settings_wear_notifications_summary_v2));

        Resources resources = getResources();
        int linkColor = resources.getColor(R.color.blue_main_color);
        // In the dark theme with inverted icons, the summary uses the darker variant of the main
        // colour.
        if (ThemeManager.getInstance().darkThemeEnabled && Blue.isDarkThemeInvertIcons()) {
            linkColor = resources.getColor(R.color.blue_main_color_dark);
        }

        // The span covers the whole summary, from 0 to its length, so all of it shows in the link
        // colour.
        secondLineText.setSpan(
                new ForegroundColorSpan(linkColor), 0, secondLineText.length(), 0);
        secondLine.setText(secondLineText);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // The click can arrive after the fragment is detached; with no activity there is
                // nothing to start the browser from.
                if (activity == null) {
                    return;
                }

                activity.startActivity(ViewUtils.createBrowserIntent(activity,
                        stringResources.getString("settings_wear_notifications_title_v2", R.string.settings_wear_notifications_title_v2),
                        "http://vendor.example/android-wear/"));
            }
        };
        firstLine.setOnClickListener(onClickListener);
        secondLine.setOnClickListener(onClickListener);

        final CheckBox wear = (CheckBox) wearView.findViewById(R.id.checkbox);
        wear.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A disabled box is grey. An enabled one uses the bottom bar colour, or the dark
                // main colour in the dark theme with inverted icons.
                CheckBox cb = (CheckBox) buttonView;
                int checkBoxColor;
                if (cb.isEnabled()) {
                    checkBoxColor = Blue.getBottomBarItemsColor(getContext());
                    if (ThemeManager.getInstance().darkThemeEnabled && Blue.isDarkThemeInvertIcons()) {
                        checkBoxColor = getContext().getResources().getColor(R.color.blue_main_color_dark);
                    }
                } else {
                    checkBoxColor = Color.GRAY;
                }
                ViewUtils.setCheckBoxColor(cb, checkBoxColor);
                Blue.setWearFullNotifications(isChecked);
                // Marks the global settings as changed so the next saveSettings writes them.
                hasPendingChanges = true;
            }
        });
        // Set after the listener is attached, so if this changes the box's state the listener
        // runs: it tints the box, copies the value back and sets hasPendingChanges.
        wear.setChecked(Blue.isWearFullNotifications());

        wearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row checks the opposite of the stored value; the checkbox
                // listener then stores the new value.
                wear.setChecked(!Blue.isWearFullNotifications());
            }
        });

    }

    /**
     * Attaches the account list (creating the adapter once, or refreshing an existing one), styles
     * the list with spacing based on 4dp, then adds any sticky footer these accounts need.
     */
    public final void setupList() {
        List<MailAccount> accounts = BluePreferences.getPreferences(getActivity()).getAccounts();

        if (settingsAdapter == null) {
            settingsAdapter = new NotificationAdapter(getActivity(), accounts, this);
        } else {
            settingsAdapter.notifyDataSetChanged();
        }

        getListView().setAdapter(settingsAdapter);

        // unit is 4dp in pixels, truncated to an int. At density 2.0 it is 8, giving padding of 8,
        // 12, 8, 8 pixels and a transparent gap of 24 pixels between rows.
        int unit = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F,
                getActivity().getResources().getDisplayMetrics()) * 4.0F);
        getListView().setPadding(unit, unit + 4, unit, unit);
        getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        getListView().setDividerHeight(unit * 3);
        getListView().setBackgroundColor(Color.TRANSPARENT);
        getListView().setAnimationCacheEnabled(true);

        showStickyFooter(accounts);
    }

    public void refreshAdapter() {
        if (settingsAdapter != null) {
            settingsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True for premium users, and also for others when the VIP description is enabled, so
     * non-premium users can see the VIP controls with crowns.
     */
    public final boolean isVipEnabled() {
        return ViewUtils.isPremiumUser() || ViewUtils.isVipDescriptionEnabled();
    }

    /**
     * Returns true whenever a sub-page is open, so the caller treats the back press as handled.
     * Only a sub-page whose isReady() is false is replaced by this list again. With no sub-page it
     * returns false.
     */
    public boolean handleBackPressed() {
        if (currentSettingsPage != null) {
            if (!currentSettingsPage.isReady()) {
                if (currentSettingsPage instanceof AdvancedNotificationSettingsFragment) {
                    AdvancedNotificationSettingsFragment currentPage = (AdvancedNotificationSettingsFragment) currentSettingsPage;
                    // Leaving the advanced notification page with its option enabled counts as a
                    // pending global change, so saveSettings writes it.
                    hasPendingChanges = hasPendingChanges || currentPage.isAdvancedEnabled();
                }
                // Puts this fragment back and clears currentSettingsPage, so later back presses
                // and saves act on the list again. The adapter is refreshed, the account header
                // cleared and the list title restored.
                replaceFragment(this, currentSettingsPage);
                currentSettingsPage = null;
                settingsAdapter.notifyDataSetChanged();
                settingsActivity.setAccountEmail(null);
                settingsActivity.setActionBarTitle(stringResources.getString("settings_notifications", R.string.settings_notifications));
            }
            return true;
        }
        return false;
    }

    @Override
    public void onEmptySettingsSelected(String accountUuid, String accountEmail) {
    }

    /**
     * Without notification channels, opens the in-app sound, vibrate and LED page for the account.
     * With channels, opens the system screen for the account's channel if it exists. Otherwise it
     * starts creating the channel in the background, reports it missing, and opens nothing for
     * this tap.
     */
    @Override
    public void openChannelSettings(final String accountUuid, String accountEmail) {
        if (!ViewUtils.usesNotificationChannels()) {
            settingsActivity.setAccountEmail(accountEmail);
            settingsActivity.setActionBarTitle(stringResources.getString("settings_notifications_sound_vibrate_led_v2",
                    R.string.settings_notifications_sound_vibrate_led_v2));
            showFragment(
                    currentSettingsPage = NotificationSettingsFragment.newInstance(accountUuid)
            );
        } else {
            final Context context = AppContext.getContext();
            final MailAccount account = BluePreferences.getPreferences(context).getAccount(accountUuid);
            AccountCacheManager.getManager();
            final String channelId = AccountCacheManager.getChannelId(account);

            // If we have the channel, we can open its settings; otherwise create it in the background
            if (AccountCacheManager.hasChannel(channelId)) {
                // The result comes back with REQUEST_NOTIFICATION_CHANNEL, and onActivityResult
                // refreshes the rows for it.
                startActivityForResult(new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                        .putExtra(Settings.EXTRA_CHANNEL_ID, channelId),
                        REQUEST_NOTIFICATION_CHANNEL);
            } else {
                AsyncTasks.runInBackground(() -> AccountCacheManager.getManager().createChannel(account));
                AnalyticsLogger.reportNotifChannelMissing(account, channelId);
            }
        }
    }

    /**
     * Opens the push settings sub-page for the account; like the other open methods, it sets the
     * account header and title, then stores the page in currentSettingsPage.
     */
    @Override
    public void openPushSettings(String accountUuid, String accountEmail) {
        settingsActivity.setAccountEmail(accountEmail);
        settingsActivity.setActionBarTitle(stringResources.getString("settings_account_push_settings", R.string.settings_account_push_settings));
        showFragment(
                currentSettingsPage = InstantPushSettingsFragment.newInstance(accountUuid)
        );
    }

    /**
     * Opens the do-not-disturb page built by its factory for the given account.
     */
    @Override
    public void openDoNotDisturbSettings(String accountUuid, String accountEmail) {
        settingsActivity.setAccountEmail(accountEmail);
        settingsActivity.setActionBarTitle(stringResources.getString("settings_do_not_disturb", R.string.settings_do_not_disturb));
        showFragment(
                currentSettingsPage = DoNotDisturbSettingsFactory.newInstance(accountUuid)
        );
    }

    /**
     * Opens the per-account advanced page. setAdvancedSettingEnabled can reach it only while it is
     * the current page.
     */
    @Override
    public void openAdvancedSettings(String accountUuid, String accountEmail) {
        settingsActivity.setAccountEmail(accountEmail);
        settingsActivity.setActionBarTitle(stringResources.getString("advanced", R.string.advanced));
        showFragment(
                currentSettingsPage = AdvancedSettingsFragment.newInstance(accountUuid)
        );
    }

    /**
     * Opens the vibration and LED variant of the notification settings page for the account.
     */
    @Override
    public void openVibrationSettings(String accountUuid, String accountEmail) {
        settingsActivity.setAccountEmail(accountEmail);
        settingsActivity.setActionBarTitle(stringResources.getString("sdk_26_vibration_pattern_led_color", R.string.sdk_26_vibration_pattern_led_color));
        showFragment(currentSettingsPage = NotificationSettingsFragment.newVibrationInstance(accountUuid));
    }

    /**
     * Writes settings in two parts. Each account in the adapter is written if there is at least
     * one, and the global values are written only when hasPendingChanges is set. Each part is
     * committed on its own new thread, followed by its saved callback. Does nothing before the
     * adapter exists.
     */
    public void saveSettings() {
        if (settingsAdapter == null) {
            return;
        }

        if (currentSettingsPage != null) {
            // Lets the open sub-page run prepare() before the account values are read.
            currentSettingsPage.prepare();
        }

        final BluePreferences prefs = BluePreferences.getPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.getSharedPreferences().edit();
        List<MailAccount> accounts = settingsAdapter.getAccounts();

        // With no accounts there is nothing per account to commit, so the first thread is not
        // started.
        boolean result = !accounts.isEmpty();
        if (result) {
            for (MailAccount account : accounts) {
                account.saveIntoEditor(prefs, editor);
            }

            // save the changed accounts
            final SharedPreferences.Editor finalEditor = editor;
            Thread t = new Thread() {
                @Override
                public void run() {
                    finalEditor.commit();
                    SettingsFragment.onAccountsSaved(settingsAdapter.getAccounts(), prefs, false);
                }
            };
            t.start();
        }

        if (hasPendingChanges) {
            // Global values go into the same editor the account values were written to, and a
            // second thread commits it.
            Blue.save(editor);

            // save the global settings
            final SharedPreferences.Editor finalEditor = editor;
            Thread t = new Thread() {
                @Override
                public void run() {
                    finalEditor.commit();
                    SettingsFragment.onGlobalSettingsSaved(prefs);
                }
            };
            t.start();
        }
        // Cleared even when nothing was pending, so the next save starts fresh.
        hasPendingChanges = false;
    }

    /**
     * Forwards the enabled state only when the current page is the per-account advanced page; with
     * any other page, or none, the call does nothing.
     */
    public void setAdvancedSettingEnabled(boolean isChecked) {
        if (currentSettingsPage instanceof AdvancedSettingsFragment) {
            ((AdvancedSettingsFragment) currentSettingsPage).setEnabledState(isChecked);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The three codes below are handled here only on systems with notification channels; every
        // code except the Doze one also goes to the open sub-page further down.
        if (ViewUtils.usesNotificationChannels()) {
            if (requestCode == REQUEST_NOTIFICATION_CHANNEL) {
                refreshAdapter();
            } else if (requestCode == REQUEST_NOTIFICATION_SETTINGS) {
                // If they have enabled notifications, remove the sticky mark
                if (AccountCacheManager.isEmpty()) {
                    stickyFooterView.findViewById(R.id.notifications_framelayout).setVisibility(View.GONE);
                    ((ViewGroup) getListView().getParent()).removeView(stickyFooterView);
                    getListView().removeFooterView(stickyFooterPlaceholder);
                    List<MailAccount> accounts = BluePreferences.getPreferences(getActivity()).getAccounts();
                    showStickyFooter(accounts);
                }
            } else if (requestCode == REQUEST_NOTIFICATION_RINGTONE_PICKER && resultCode == Activity.RESULT_OK) {
                Uri ringtoneUri;
                // On devices matched by the device check, the picked URI comes from the picker
                // extra; elsewhere it is the result's data URI.
                if (ViewUtils.isXiaomiDevice()) {
                    ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                } else {
                    ringtoneUri = data.getData();
                }
                final MailAccount account = settingsAdapter.getSelectedAccount();
                // Stores the ringtone for the adapter's selected account through a channel action
                // for that account, then refreshes the rows to show it.
                AccountCacheManager.setRingtone(
                        new ChannelActionFactory().new ChannelAction(account),
                        account,
                        ringtoneUri);
                refreshAdapter();


                // For Xiaomi devices we also need to tell the user to go to the app's settings
                // to set the same value in the channel.
                if (ViewUtils.isXiaomiDevice()) {
                    // On those devices a dialog offers to open the channel's system screen so the
                    // user can set the same sound there; Cancel closes it and does nothing else.
                    new AlertDialog.Builder(settingsActivity)
                            .setTitle(stringResources.getString("xiaomi_sound_dialog_title", R.string.xiaomi_sound_dialog_title))
                            .setMessage(stringResources.getString("xiaomi_sound_dialog_description", R.string.xiaomi_sound_dialog_description))
                            .setPositiveButton(stringResources.getString("xiaomi_sound_dialog_notif_settings", R.string.xiaomi_sound_dialog_notif_settings),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        settingsActivity.startActivityForResult(new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                                                .putExtra(Settings.EXTRA_APP_PACKAGE, settingsActivity.getPackageName())
                                                .putExtra(Settings.EXTRA_CHANNEL_ID, AccountCacheManager.getChannelId(account)),
                                                REQUEST_NOTIFICATION_CHANNEL);
                                    }
                            })
                            .setNegativeButton(stringResources.getString("cancel", R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) { }
                            })
                            .show();
                }
            }
        }

        // Any other code belongs to the sub-page, if one is open; the Doze result is handled only
        // here.
        if (requestCode != REQUEST_DOZE_SETTINGS) {
            if (currentSettingsPage != null) {
                currentSettingsPage.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            // RESULT_OK counts as the battery settings having changed, and that hides the footer.
            // Otherwise a footer at stage 1 moves to stage 2 with new text, and the stage is saved
            // in the background. The outcome is passed to applyDozeResult in either case.
            boolean dozeSettingsChanged = (resultCode == Activity.RESULT_OK);
            AnalyticsLogger.logDozeDialogResult(dozeSettingsChanged);
            if (dozeSettingsChanged) {
                hideStickyFooter();
            } else if (Blue.getDozeStickyFooterStage() == Blue.DozeFooterStage.STAGE_1) {
                Blue.setDozeStickyFooterStage(Blue.DozeFooterStage.STAGE_2);
                updateStickyFooterText();
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences preferences = BluePreferences.getPreferences(settingsActivity).getSharedPreferences();
                        SharedPreferences.Editor editor = preferences.edit();
                        Blue.save(editor);
                        editor.commit();
                    }
                });
            }
            ViewUtils.applyDozeResult(getContext(), dozeSettingsChanged);
        }
    }

    /**
     * Shows a bottom banner when a push account is affected by Doze or when there is an SD card
     * notification issue. Separately, when notification channels are in use, it adds or reuses
     * that banner to warn that notifications are disabled.
     */
    public final void showStickyFooter(List<MailAccount> accounts) {
        boolean disableStickyFooter;
        boolean sdCardIssue = ViewUtils.isSdCardNotificationIssue(getContext());
        boolean anyAccountUsesPush = false;
        for (MailAccount account : accounts) {
            if (account.getFetchMode().isPush()) {
                anyAccountUsesPush = true;
                break;
            }
        }
        // For example, one push account, Doze enabled and stage 1 give dozeStage1 true, so the
        // footer is built. With no push accounts, only an SD card issue can show it.
        boolean dozeStage1 = anyAccountUsesPush &&
                Blue.getDozeState() == Blue.DozeState.DOZE_ENABLED &&
                !(Blue.getDozeStickyFooterStage() == Blue.DozeFooterStage.HIDDEN);
        disableStickyFooter = !(dozeStage1 || sdCardIssue);

        if (!disableStickyFooter) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            stickyFooterView = inflater.inflate(R.layout.push_sticky_footer, null);
            stickyFooterMessage = (TextView) stickyFooterView.findViewById(R.id.push_sticky_message);
            pushStickyLearnMore = (TextView)stickyFooterView.findViewById(R.id.push_sticky_learn_more);
            ImageView removeView = (ImageView) stickyFooterView.findViewById(R.id.push_sticky_remove);
            // The remove icon is tinted with the message's default text colour so both match.
            removeView.setColorFilter(stickyFooterMessage.getTextColors().getDefaultColor(),
                    PorterDuff.Mode.SRC_ATOP);
            StringResolver stringResources = StringResolver.getInstance();
            // The SD card message replaces the Doze text and hides the learn-more link and the
            // remove icon, so this banner cannot be dismissed.
            if (sdCardIssue) {
                stickyFooterMessage.setText(stringResources.getString("sd_card_notification_issue",
                        R.string.sd_card_notification_issue));
                pushStickyLearnMore.setVisibility(View.GONE);
                removeView.setVisibility(View.GONE);
            } else {
                updateStickyFooterText();
            }
            pushStickyLearnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the battery settings only while attached and when the notification
                    // manager can be used; the result returns under REQUEST_DOZE_SETTINGS.
                    if (getActivity() != null && ViewUtils.canUseNotificationManager()) {
                        ViewUtils.launchDozeSettings(getActivity(),
                                NotificationSettingsPage.this, REQUEST_DOZE_SETTINGS, "notification_settings");
                    }
                }
            });

            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first dismissal moves from stage 1 to stage 2 text. A dismissal at any
                    // other stage hides the footer for good by storing the hidden stage. Either
                    // way the new stage is saved in the background.
                    if (Blue.getDozeStickyFooterStage() == Blue.DozeFooterStage.STAGE_1) {
                        Blue.setDozeStickyFooterStage(Blue.DozeFooterStage.STAGE_2);
                        updateStickyFooterText();
                    } else {
                        Blue.setDozeStickyFooterStage(Blue.DozeFooterStage.HIDDEN);
                        hideStickyFooter();
                        AnalyticsLogger.reportDozeFooterDismissed();
                    }
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences preferences = BluePreferences.getPreferences(settingsActivity).getSharedPreferences();
                            SharedPreferences.Editor editor = preferences.edit();
                            Blue.save(editor);
                            editor.commit();
                        }
                    });
                }
            });

            try {
                // The footer floats over the list at the bottom of its parent, which is cast to a
                // FrameLayout. If the cast or the add throws, the error is reported with a
                // description and the screen goes on without the footer.
                FrameLayout parent = (FrameLayout) getListView().getParent();
                parent.addView(stickyFooterView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM));
                // Invisible copy so the last list items can scroll above the sticky footer
                stickyFooterPlaceholder = inflater.inflate(R.layout.push_sticky_footer, null);
                stickyFooterPlaceholder.setVisibility(View.INVISIBLE);
                // Because the placeholder has the same layout, the list can scroll its last rows
                // above the real footer.
                getListView().addFooterView(stickyFooterPlaceholder);
            } catch (Exception e) {
                Map<String, String> details = new HashMap<>();
                details.put("description", "Failed adding push sticky footer - to warn about Doze");
                Blue.notifyException(e, details);
            }
        }

        // With notification channels, check whether the user has disabled notifications
        // and add a view prompting them to re-enable them.
        if (ViewUtils.usesNotificationChannels() &&
                !AccountCacheManager.isEmpty() &&
                (!Blue.isUserDisabledNotificationsWarning())) {
            // Reuses the Doze footer view when one was just built; otherwise it inflates one and
            // adds it to the bottom of the parent, without a placeholder or exception guard.
            LayoutInflater inflater = null;
            if (stickyFooterView == null) {
                inflater = LayoutInflater.from(getActivity());
                stickyFooterView = inflater.inflate(R.layout.push_sticky_footer, null);
                FrameLayout parent = (FrameLayout) getListView().getParent();
                parent.addView(stickyFooterView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM));
            }

            // The push texts are not used here; hide them
            stickyFooterMessage = (TextView) stickyFooterView.findViewById(R.id.push_sticky_message);
            pushStickyLearnMore = (TextView) stickyFooterView.findViewById(R.id.push_sticky_learn_more);

            // Shows the disabled-notifications frame and hides the Doze message, link and remove
            // icon, so only the warning is visible in this view.
            stickyFooterView.findViewById(R.id.notifications_framelayout).setVisibility(View.VISIBLE);
            stickyFooterMessage.setVisibility(View.GONE);
            pushStickyLearnMore.setVisibility(View.GONE);
            stickyFooterView.findViewById(R.id.push_sticky_remove).setVisibility(View.GONE);

            // Fill in the text for turning back on notifications
            notificationsCloseText = (TextView) stickyFooterView.findViewById(R.id.notifications_close_text);

            TextView notificationsCloseAreYouSure = (TextView) stickyFooterView.findViewById(R.id.notifications_close_are_you_sure);

            // Close icon
            notificationsCloseImage = (ImageView)stickyFooterView.findViewById(R.id.notifications_close_image);
            notificationsCloseImage.setColorFilter(stickyFooterMessage.getTextColors().getDefaultColor(),
                    PorterDuff.Mode.SRC_ATOP);

            notificationsCloseText.setText(stringResources.getString("notifications_disabled", R.string.notifications_disabled));
            ThemeManager themeManager = ThemeManager.getInstance();
            // The warning text is yellow, or the dark-theme text colour when the dark theme with
            // inverted icons is on.
            if (themeManager.darkThemeEnabled && Blue.isDarkThemeInvertIcons()) {
                notificationsCloseText.setTextColor(getResources().getColor(R.color.colorTextDark));
            } else {
                notificationsCloseText.setTextColor(getResources().getColor(R.color.yellow_500));
            }

            // Open the system notification settings for the app
            notificationsCloseText.setOnClickListener(new View.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.O)
                public void onClick(View v) {
                    // Opens the app's system notification screen; the
                    // REQUEST_NOTIFICATION_SETTINGS result may then take this warning down.
                    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, AppContext.getContext().getPackageName());
                    startActivityForResult(intent, REQUEST_NOTIFICATION_SETTINGS);
                }
            });

            // The first tap asks for confirmation, the second one dismisses the warning
            notificationsCloseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Already asked - make the view disappear
                    if (closeWarningConfirmed) {
                        stickyFooterView.setVisibility(View.GONE);
                        Blue.setUserDisabledNotificationsWarning(true);
                    }

                    // Always update for the next pass-through
                    closeWarningConfirmed = true;
                    notificationsCloseText.setText(String.format(stringResources.getString("notifications_disabled_are_you_sure",
                            R.string.notifications_disabled_are_you_sure),
                            stringResources.getString("app_name", R.string.app_name)));
                }
            });
        }
    }

    /**
     * Sets the Doze banner text for the current stage: stage 1 names the OS release and the app,
     * and any other stage uses the stage 2 text. Does nothing until both views exist.
     */
    public final void updateStickyFooterText() {
        if (stickyFooterMessage != null && pushStickyLearnMore != null) {
            if ( Blue.getDozeStickyFooterStage() == Blue.DozeFooterStage.STAGE_1) {
                stickyFooterMessage.setText(stringResources.
                        getFormattedString("fix_doze_sticky_footer_message", R.string.fix_doze_sticky_footer_message, Build.VERSION.RELEASE));
                pushStickyLearnMore.setText(stringResources.
                        getFormattedString("fix_doze_sticky_footer_link", R.string.fix_doze_sticky_footer_link, stringResources.getAppName()));
            } else {
                stickyFooterMessage.setText(stringResources.getString("fix_doze_sticky_footer_message_stage_2",
                        R.string.fix_doze_sticky_footer_message_stage_2));
                pushStickyLearnMore.setText(stringResources.getString("fix_doze_sticky_footer_link_stage_2",
                        R.string.fix_doze_sticky_footer_link_stage_2));
            }
            pushStickyLearnMore.setTextColor(getResources().getColor(R.color.yellow_500));
        }
    }
    /**
     * Hides the floating footer and removes the placeholder from the list; it needs
     * stickyFooterView to have been created by showStickyFooter first.
     */
    public final void hideStickyFooter() {
        stickyFooterView.setVisibility(View.GONE);
        getListView().removeFooterView(stickyFooterPlaceholder);
    }

    /**
     * Picks between the two theme colours read in setupClusterSection, which must run first so
     * both fields hold resolved colours.
     */
    public final void setSpecificServicesColor(boolean isPremium) {
        specificServicesTitle.setTextColor(isPremium ? accountStatusColor : textDisabledColor);
    }

}
