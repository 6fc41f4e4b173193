/*
 * Gives short constant names to layout resource ids of the app's R class, so other code can use
 * them through this one class. It holds only static int fields, each copied from the R.layout
 * entry of the same name. Renaming or removing a layout resource breaks the matching field at
 * compile time.
 */
package unnamed;

import com.belroria.blue.R;

public final class LayoutIds {


    /**
     * Layout of the folder explorer screen; the header, list item and fragment layouts below
     * belong with it.
     */
    public static final int activity_folder_explorer = R.layout.activity_folder_explorer;

    /**
     * The abc_ entries are the appcompat library's own layouts for action bars, menus, dialogs,
     * screens and the search view, reached through the app's merged R class.
     */
    public static final int abc_action_bar_title_item = R.layout.abc_action_bar_title_item;

    public static final int abc_action_bar_up_container = R.layout.abc_action_bar_up_container;

    public static final int abc_action_bar_view_list_nav_layout = R.layout.abc_action_bar_view_list_nav_layout;

    public static final int abc_action_menu_item_layout = R.layout.abc_action_menu_item_layout;

    public static final int abc_action_menu_layout = R.layout.abc_action_menu_layout;

    public static final int abc_action_mode_bar = R.layout.abc_action_mode_bar;

    public static final int abc_action_mode_close_item_material = R.layout.abc_action_mode_close_item_material;

    /**
     * Layouts of the activity chooser view and of one item in its list.
     */
    public static final int abc_activity_chooser_view = R.layout.abc_activity_chooser_view;

    public static final int abc_activity_chooser_view_list_item = R.layout.abc_activity_chooser_view_list_item;

    /**
     * Parts of the material alert dialog: the dialog, its button bar and its title.
     */
    public static final int abc_alert_dialog_button_bar_material = R.layout.abc_alert_dialog_button_bar_material;

    public static final int abc_alert_dialog_material = R.layout.abc_alert_dialog_material;

    public static final int abc_alert_dialog_title_material = R.layout.abc_alert_dialog_title_material;

    public static final int abc_dialog_title_material = R.layout.abc_dialog_title_material;

    public static final int abc_expanded_menu_layout = R.layout.abc_expanded_menu_layout;

    public static final int abc_list_menu_item_checkbox = R.layout.abc_list_menu_item_checkbox;

    public static final int abc_list_menu_item_icon = R.layout.abc_list_menu_item_icon;

    public static final int abc_list_menu_item_layout = R.layout.abc_list_menu_item_layout;

    public static final int abc_list_menu_item_radio = R.layout.abc_list_menu_item_radio;

    public static final int abc_popup_menu_header_item_layout = R.layout.abc_popup_menu_header_item_layout;

    public static final int abc_popup_menu_item_layout = R.layout.abc_popup_menu_item_layout;

    public static final int abc_screen_content_include = R.layout.abc_screen_content_include;

    public static final int abc_screen_simple = R.layout.abc_screen_simple;

    public static final int abc_screen_simple_overlay_action_mode = R.layout.abc_screen_simple_overlay_action_mode;

    public static final int abc_screen_toolbar = R.layout.abc_screen_toolbar;

    /**
     * Two-line search dropdown item with icons, followed by the search view and the material
     * select dialog.
     */
    public static final int abc_search_dropdown_item_icons_2line = R.layout.abc_search_dropdown_item_icons_2line;

    public static final int abc_search_view = R.layout.abc_search_view;

    public static final int abc_select_dialog_material = R.layout.abc_select_dialog_material;

    /**
     * The four folder explorer layouts: list header, list row, main fragment and recent-items
     * fragment.
     */
    public static final int folder_explorer_header =  R.layout.folder_explorer_header;

    public static final int folder_explorer_list_item = R.layout.folder_explorer_list_item;

    public static final int fragment_folder_explorer = R.layout.fragment_folder_explorer;

    public static final int fragment_folder_explorer_recent = R.layout.fragment_folder_explorer_recent;

    /**
     * Notification layouts from the support library for actions, custom big templates, icon groups
     * and the chronometer and time parts.
     */
    public static final int notification_action = R.layout.notification_action;

    public static final int notification_action_tombstone = R.layout.notification_action_tombstone;

    public static final int notification_template_custom_big = R.layout.notification_template_custom_big;

    public static final int notification_template_icon_group = R.layout.notification_template_icon_group;

    public static final int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;

    public static final int notification_template_part_time =  R.layout.notification_template_part_time;

    /**
     * Written with the fully qualified R class, which is the same class as the imported R, so
     * these ids do not differ from the others.
     */
    public static final int notification_media_action = com.belroria.blue.R.layout.notification_media_action;

    public static final int notification_media_cancel_action = com.belroria.blue.R.layout.notification_media_cancel_action;

    public static final int notification_template_big_media = com.belroria.blue.R.layout.notification_template_big_media;

    public static final int notification_template_big_media_custom = com.belroria.blue.R.layout.notification_template_big_media_custom;

    public static final int notification_template_big_media_narrow = com.belroria.blue.R.layout.notification_template_big_media_narrow;

    public static final int notification_template_big_media_narrow_custom = com.belroria.blue.R.layout.notification_template_big_media_narrow_custom;

    public static final int notification_template_lines_media = com.belroria.blue.R.layout.notification_template_lines_media;

    public static final int notification_template_media = com.belroria.blue.R.layout.notification_template_media;

    public static final int notification_template_media_custom = com.belroria.blue.R.layout.notification_template_media_custom;

    /**
     * Row layouts for plain, multiple-choice and single-choice select dialogs.
     */
    public static final int select_dialog_item_material = R.layout.select_dialog_item_material;

    public static final int select_dialog_multichoice_material = R.layout.select_dialog_multichoice_material;

    public static final int select_dialog_singlechoice_material = R.layout.select_dialog_singlechoice_material;

    /**
     * Support library spinner dropdown row, followed by the toolbar and tooltip layouts.
     */
    public static final int support_simple_spinner_dropdown_item = R.layout.support_simple_spinner_dropdown_item;

    public static final int toolbar = R.layout.toolbar;

    public static final int tooltip = R.layout.tooltip;

    /**
     * The remaining app layouts: radio preview activity, a list item, the initial dialog, the
     * what's-new fragment and a radio button item.
     */
    public static final int activity_radio_preview = R.layout.activity_radio_preview;

    public static final int chd_item = R.layout.chd_item;

    public static final int initial_dialog = R.layout.initial_dialog;

    public static final int whats_new_fragment = R.layout.whats_new_fragment;

    public static final int radio_btn_item = R.layout.radio_btn_item;
}
