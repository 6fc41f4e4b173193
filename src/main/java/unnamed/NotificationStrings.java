package unnamed;

import java.io.Serializable;

/**
 * The texts of the notification center screen, handed to it in its arguments under "strings":
 * the title, the text shown when there is nothing to show, and the labels of the row dialog.
 */
public class NotificationStrings implements Serializable {

    public final String titleText;
    public final String noUpdatesText;
    public final String deleteLabel;
    public final String cancelLabel;

    public NotificationStrings(String titleText, String noUpdatesText, String deleteLabel, String cancelLabel) {
        this.titleText = titleText;
        this.noUpdatesText = noUpdatesText;
        this.deleteLabel = deleteLabel;
        this.cancelLabel = cancelLabel;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getNoUpdatesText() {
        return noUpdatesText;
    }

    public String getDeleteLabel() {
        return deleteLabel;
    }

    public String getCancelLabel() {
        return cancelLabel;
    }
}
