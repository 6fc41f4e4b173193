/*
 * Holds integer identifiers for layout resources as public static final fields named after the
 * layouts they refer to. Most fields get literal values in their declarations, which makes them
 * compile-time constants that the compiler copies into any class using them. Five fields are
 * declared without a value and set in the static block instead, so code that reads them gets the
 * value from this class at run time.
 */
package unnamed;

/**
 * Wrapper for layout resource integers.
 */
public final class LayoutIds2 {

    /**
     * Blank final: Java requires the static block to assign it exactly once, or the class does not
     * compile.
     */
    public static final int rich_text_preview_image_spinner_text;

    /**
     * The abc_ group uses consecutive values, each one greater than the last.
     */
    public static final int abc_action_bar_title_item=2131427328;

    public static final int abc_action_bar_up_container=2131427329;

    public static final int abc_action_bar_view_list_nav_layout=2131427330;

    public static final int abc_action_menu_item_layout=2131427331;

    public static final int abc_action_menu_layout=2131427332;

    public static final int abc_action_mode_bar=2131427333;

    public static final int abc_action_mode_close_item_material=2131427334;

    public static final int abc_activity_chooser_view=2131427335;

    public static final int abc_activity_chooser_view_list_item=2131427336;

    public static final int abc_alert_dialog_button_bar_material=2131427337;

    public static final int abc_alert_dialog_material=2131427338;

    public static final int abc_alert_dialog_title_material=2131427339;

    public static final int abc_dialog_title_material=2131427340;

    public static final int abc_expanded_menu_layout=2131427341;

    public static final int abc_list_menu_item_checkbox=2131427342;

    public static final int abc_list_menu_item_icon=2131427343;

    public static final int abc_list_menu_item_layout=2131427344;

    public static final int abc_list_menu_item_radio=2131427345;

    public static final int abc_popup_menu_header_item_layout=2131427346;

    public static final int abc_popup_menu_item_layout=2131427347;

    public static final int abc_screen_content_include=2131427348;

    public static final int abc_screen_simple=2131427349;

    public static final int abc_screen_simple_overlay_action_mode=2131427350;

    public static final int abc_screen_toolbar=2131427351;

    public static final int abc_search_dropdown_item_icons_2line=2131427352;

    public static final int abc_search_view=2131427353;

    public static final int abc_select_dialog_material=2131427354;

    /**
     * From here the values no longer follow on from the preceding group, though they still rise in
     * declaration order.
     */
    public static final int crop_image_view=2131427490;

    public static final int dialog_color_exact=2131427514;

    public static final int dialog_color_exact_fields=2131427515;

    public static final int dialog_color_picker=2131427516;

    public static final int dialog_color_wheel=2131427517;

    public static final int html_dialog_convertor=2131427581;

    public static final int md_dialog=2131427609;

    public static final int md_listitem=2131427610;

    public static final int md_listitem_multichoice=2131427611;

    public static final int md_listitem_singlechoice=2131427612;

    /**
     * Values here skip some integers, as between the tombstone and media action entries, so no
     * field should be assumed to equal its neighbour plus one.
     */
    public static final int notification_action=2131427644;

    public static final int notification_action_tombstone=2131427645;

    public static final int notification_media_action=2131427647;

    public static final int notification_media_cancel_action=2131427648;

    public static final int notification_template_big_media=2131427650;

    public static final int notification_template_big_media_custom=2131427651;

    public static final int notification_template_big_media_narrow=2131427652;

    public static final int notification_template_big_media_narrow_custom=2131427653;

    public static final int notification_template_custom_big=2131427654;

    public static final int notification_template_icon_group=2131427655;

    public static final int notification_template_lines_media=2131427656;

    public static final int notification_template_media=2131427657;

    public static final int notification_template_media_custom=2131427658;

    public static final int notification_template_part_chronometer=2131427659;

    public static final int notification_template_part_time=2131427660;

    public static final int rich_signature_image_preview_dialog=2131427702;

    /**
     * This field and the next three have no initializer; their values come only from the static
     * block.
     */
    public static final int rte_crop_image;

    public static final int rte_image_manipulate_action_bar;

    public static final int rte_image_manipulate_fragment;

    public static final int rte_link;

    /**
     * The select_dialog entries again run in consecutive values.
     */
    public static final int select_dialog_item_material=2131427729;

    public static final int select_dialog_multichoice_material=2131427730;

    public static final int select_dialog_singlechoice_material=2131427731;

    public static final int support_simple_spinner_dropdown_item=2131427744;

    public static final int text_spinner_preview_image=2131427767;

    public static final int tooltip=2131427770;

    // assigned at class initialization, so these are not compile-time constants
    static {
        // Changing a value here takes effect for callers without recompiling them, unlike the
        // literal-initialized fields, whose copies are fixed in each caller.
        rich_text_preview_image_spinner_text = 2131427706;
        rte_crop_image = 2131427709;
        rte_image_manipulate_action_bar = 2131427710;
        rte_image_manipulate_fragment = 2131427711;
        rte_link = 2131427712;
    }
}
