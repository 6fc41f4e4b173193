package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.blue.R;

/**
 * The views of one message-list row, found once when the row is bound so that later binds do not
 * search the view tree again. A view the row's layout lacks stays null.
 */
public class ThreadRecord {
    public final View rowView;

    public LinearLayout rowLayout;
    public ViewGroup contentLayout;

    public TextView senderView;
    public TextView subjectView;
    public TextView titleView;
    public TextView previewView;
    public TextView secondLineView;
    public TextView dateView;
    public TextView dateExtraView;
    public ImageView dateIconView;

    public View countContainer;
    public TextView countView;
    public TextView countText;
    public ImageView countIcon;
    public TextView badgeText;

    public View flagView;
    public ImageView attachmentIcon;
    public View tagsLayout;
    public View selectionView;

    /** The chip in use; bindChips picks it among the row's chips. */
    public View chipView;
    public View chipClickableArea;
    public View readChip;
    public View readChipBorder;
    public View elegantChip;
    public View extraChip;

    public ThreadRecord(View row) {
        rowView = row;
        rowLayout = (LinearLayout) row.findViewById(R.id.list_item_forground);
        contentLayout = (ViewGroup) row.findViewById(R.id.preview_container);

        senderView = (TextView) row.findViewById(R.id.sender);
        subjectView = (TextView) row.findViewById(R.id.subject);
        titleView = (TextView) row.findViewById(R.id.title);
        previewView = (TextView) row.findViewById(R.id.preview);
        secondLineView = (TextView) row.findViewById(R.id.second_line);
        dateView = (TextView) row.findViewById(R.id.date);
        dateExtraView = (TextView) row.findViewById(R.id.date_extra);
        dateIconView = (ImageView) row.findViewById(R.id.date_icon);

        countContainer = row.findViewById(R.id.count_container);
        countView = (TextView) row.findViewById(R.id.count);
        countText = (TextView) row.findViewById(R.id.participentCount);
        countIcon = (ImageView) row.findViewById(R.id.count_icon);
        badgeText = (TextView) row.findViewById(R.id.cluster_unread_tv);

        flagView = row.findViewById(R.id.flag);
        attachmentIcon = (ImageView) row.findViewById(R.id.attachment_icon);
        tagsLayout = row.findViewById(R.id.tags_container);
        selectionView = row.findViewById(R.id.selected_checkbox_wrapper);

        chipClickableArea = row.findViewById(R.id.chip_clickable_area);
        readChip = row.findViewById(R.id.chip);
        readChipBorder = row.findViewById(R.id.chip_no_contact);
        elegantChip = row.findViewById(R.id.chip_elegant);
        extraChip = row.findViewById(R.id.chip_elegant_old);
        chipView = readChip;
    }
}
