/*
 * Holds fixed integer identifiers as public constants, some assigned inline and the rest in a
 * static initializer; both forms are final and set once when the class initializes.
 */
package unnamed;

public final class IntegerIds {
    public static final int abc_config_activityDefaultDur = 2131361792;
    public static final int abc_config_activityShortDur = 2131361793;
    public static final int cancel_button_image_alpha = 2131361796;
    public static final int status_bar_notification_info_maxnum = 2131361811;
    /**
     * Declared without a value, so the static block below must assign each of these exactly once
     * or the class does not compile.
     */
    public static final int default_circle_indicator_orientation;
    public static final int default_title_indicator_footer_indicator_style;
    public static final int default_title_indicator_line_position;
    public static final int default_underline_indicator_fade_delay;
    public static final int default_underline_indicator_fade_length;

    static {
        default_circle_indicator_orientation = 2131361799;
        default_title_indicator_footer_indicator_style = 2131361800;
        default_title_indicator_line_position = 2131361801;
        default_underline_indicator_fade_delay = 2131361802;
        default_underline_indicator_fade_length = 2131361803;
    }
}
