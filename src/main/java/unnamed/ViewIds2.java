/*
 * Declares named int constants whose values rise in step with the names, which run in largely
 * alphabetical order. The class only holds these static fields and has no behaviour.
 */
package unnamed;

/**
 * Final, so no subclass can add to these constants; the implicit public constructor still allows
 * instances, but they hold nothing.
 */
public final class ViewIds2 {
    /**
     * Every value here is a compile-time constant, so Java copies it into each class that reads
     * it; changing a value means recompiling those classes as well.
     */
    public static final int action0 = 2131296330;
    public static final int action_bar = 2131296331;
    public static final int action_bar_activity_content = 2131296332;
    public static final int action_bar_container = 2131296336;
    /**
     * All values are distinct, so any of them can appear together as case labels in one switch
     * without a duplicate-label compile error.
     */
    public static final int action_bar_root = 2131296342;
    public static final int action_bar_spinner = 2131296347;
    public static final int action_bar_subtitle = 2131296348;
    public static final int action_bar_title = 2131296351;
    public static final int action_context_bar = 2131296356;
    public static final int action_divider = 2131296357;
    public static final int action_menu_divider = 2131296359;
    public static final int action_menu_presenter = 2131296360;
    public static final int action_mode_bar = 2131296361;
    public static final int action_mode_bar_stub = 2131296362;
    public static final int action_mode_close_button = 2131296363;
    public static final int activity_chooser_view_content = 2131296379;
    public static final int alertTitle = 2131296401;
    public static final int always = 2131296403;
    public static final int beginning = 2131296453;
    public static final int bottom = 2131296465;
    public static final int buttonPanel = 2131296501;
    public static final int cancel_action = 2131296518;
    public static final int checkbox = 2131296534;
    public static final int chronometer = 2131296543;
    public static final int collapseActionView = 2131296574;
    public static final int contentPanel = 2131296687;
    public static final int custom = 2131296709;
    public static final int customPanel = 2131296710;
    public static final int decor_content_parent = 2131296729;
    public static final int default_activity_button = 2131296730;
    public static final int disableHome = 2131296775;
    public static final int edit_query = 2131296801;
    public static final int end = 2131296813;
    public static final int end_padder = 2131296814;
    public static final int expand_activities_button = 2131296826;
    public static final int expanded_menu = 2131296830;
    public static final int home = 2131297004;
    public static final int homeAsUp = 2131297005;
    public static final int icon = 2131297027;
    public static final int ifRoom = 2131297046;
    public static final int image = 2131297047;
    public static final int info = 2131297081;
    public static final int line1 = 2131297150;
    public static final int line3 = 2131297151;
    public static final int listMode = 2131297164;
    public static final int list_item = 2131297167;
    public static final int media_actions = 2131297229;
    public static final int middle = 2131297325;
    public static final int multiply = 2131297346;
    public static final int never = 2131297353;
    public static final int none = 2131297369;
    public static final int normal = 2131297370;
    public static final int parentPanel = 2131297486;
    /**
     * Nothing in this class links neighbouring values, so code should refer to each constant by
     * name rather than by an offset from another one.
     */
    public static final int progress_circular = 2131297555;
    public static final int progress_horizontal = 2131297556;
    public static final int radio = 2131297573;
    public static final int screen = 2131297647;
    public static final int scrollIndicatorDown = 2131297649;
    public static final int scrollIndicatorUp = 2131297650;
    public static final int scrollView = 2131297651;
    public static final int search_badge = 2131297654;
    public static final int search_bar = 2131297655;
    public static final int search_button = 2131297656;
    public static final int search_close_btn = 2131297657;
    public static final int search_edit_frame = 2131297658;
    public static final int search_go_btn = 2131297659;
    public static final int search_mag_icon = 2131297660;
    public static final int search_plate = 2131297661;
    public static final int search_src_text = 2131297663;
    public static final int search_voice_btn = 2131297668;
    public static final int select_dialog_listview = 2131297677;
    public static final int shortcut = 2131297740;
    public static final int showCustom = 2131297741;
    public static final int showHome = 2131297742;
    public static final int showTitle = 2131297743;
    public static final int spacer = 2131297803;
    public static final int split_action_bar = 2131297810;
    /**
     * src_atop, src_in and src_over are int fields, unrelated in type to PorterDuff.Mode constants
     * such as the SRC_ATOP used by MessageListFilterAdapter.
     */
    public static final int src_atop = 2131297813;
    public static final int src_in = 2131297814;
    public static final int src_over = 2131297815;
    public static final int status_bar_latest_event_content = 2131297827;
    public static final int submit_area = 2131297844;
    public static final int tabMode = 2131297890;
    public static final int text = 2131297915;
    public static final int text2 = 2131297917;
    public static final int textSpacerNoButtons = 2131297918;
    public static final int time = 2131297928;
    public static final int title = 2131297934;
    public static final int title_template = 2131297942;
    public static final int top = 2131297983;
    public static final int topPanel = 2131297984;
    public static final int triangle = 2131297992;
    public static final int underline = 2131298012;
    public static final int up = 2131298028;
    public static final int useLogo = 2131298033;

    /**
     * View for whats new.
     */
    public static final int whats_new_action_button = 2131298058;
    /**
     * The doc comment above covers only whats_new_action_button; the entries that follow share its
     * prefix but have no comments of their own.
     */
    public static final int whats_new_action_container = 2131298059;
    public static final int whats_new_app_icon = 2131298060;
    public static final int whats_new_bottom_layer = 2131298062;
    public static final int whats_new_chk_box = 2131298063;
    public static final int whats_new_chk_txt = 2131298064;
    public static final int whats_new_header = 2131298065;
    public static final int whats_new_pager = 2131298067;
    public static final int whats_new_pager_indicator = 2131298068;
    public static final int whats_new_root_container = 2131298069;
    public static final int whats_new_sec_action_button = 2131298070;
    public static final int whats_new_skip_txt = 2131298071;
    public static final int whats_new_subtitle = 2131298072;
    public static final int whats_new_title = 2131298074;
    public static final int whats_new_toggle_lyt = 2131298075;
    public static final int whats_new_upgrade_gif = 2131298076;
    public static final int withText = 2131298082;
    /**
     * The last and largest value; a new entry placed by name keeps the ascending order only if its
     * value also falls between those of its neighbours.
     */
    public static final int wrap_content = 2131298084;
}
