package unnamed;

import com.belroria.blue.Blue;

/**
 * Display settings of the message rows in a person's (batch) list.
 */
public class ListSettings {
    /** Lines of text a row shows; above 2 the subject may use all of them. */
    public static int previewLines = Blue.messageListPreviewLines();
    /** With more than 2 lines, true lets the row wrap its content instead of 22 dp a line. */
    public static boolean fullHeightPreview;
}
