/*
 * Holds named integer identifiers for chip sizing, padding and text spacing; as compile-time
 * constants they are inlined where read, so a changed value requires dependent code to be
 * recompiled.
 */
package unnamed;

public final class DimenIds {
    public static final int chip_icon_margin_start = 2131165279;
    public static final int chip_subtitle_padding_start = 2131165281;
    public static final int chip_title_padding_start = 2131165283;
    public static final int chip_height = 2131165278;
    public static final int chip_padding = 2131165280;
    public static final int chip_text_size = 2131165282;
    public static final int extra_chip_height = 2131165360;
    public static final int line_spacing_extra = 2131165389;
    public static final int padding_no_picture = 2131165434;
}
