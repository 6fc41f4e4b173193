package com.belroria.blue.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.blue.R;
import com.belroria.blue.activity.MessageReference;

import java.util.Date;

import unnamed.Address;
import unnamed.MailAccount;
import unnamed.MessageFlag;
import unnamed.MessageItem;
import unnamed.MessagingException;

/**
 * The header of a shown message: subject, sender, date and flag star, with a details part that
 * lists the To, Cc and Bcc recipients and the full date. toggleDetails shows or hides the details.
 */
public class MessageHeader extends LinearLayout {

    public TextView subjectView;
    public TextView fromView;
    public TextView dateView;
    public ImageView flagView;
    public TextView headerDetailsView;
    public LinearLayout summaryLayout;
    public TextView toLabel;
    public TextView toView;
    public TextView ccLabel;
    public TextView ccView;
    public TextView bccLabel;
    public TextView bccView;
    public LinearLayout detailsLayout;
    public TextView detailsToView;
    public TextView detailsCcView;
    public TextView detailsBccView;
    public TextView detailsDateView;
    public boolean detailsShown;
    public MessageItem message;
    public MailAccount account;

    public MessageHeader(Context context) {
        super(context);
        init();
    }

    public MessageHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        setOrientation(VERTICAL);
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);

        subjectView = addText(this, R.id.subject);
        subjectView.setTextSize(18);

        LinearLayout fromRow = new LinearLayout(getContext());
        fromRow.setOrientation(HORIZONTAL);
        fromView = new TextView(getContext());
        fromView.setId(R.id.from);
        fromRow.addView(fromView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        flagView = new ImageView(getContext());
        flagView.setImageResource(R.drawable.item_star);
        fromRow.addView(flagView, new LayoutParams(dp(24), dp(24)));
        addView(fromRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        dateView = addText(this, View.NO_ID);

        summaryLayout = vertical();
        toLabel = addText(summaryLayout, R.id.to_label);
        toView = addText(summaryLayout, View.NO_ID);
        ccLabel = addText(summaryLayout, R.id.cc_label);
        ccView = addText(summaryLayout, View.NO_ID);
        bccLabel = addText(summaryLayout, R.id.bcc_label);
        bccView = addText(summaryLayout, View.NO_ID);

        headerDetailsView = addText(this, R.id.header_details);
        headerDetailsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDetails();
            }
        });

        detailsLayout = vertical();
        addText(detailsLayout, R.id.details_to_label);
        detailsToView = addText(detailsLayout, View.NO_ID);
        addText(detailsLayout, R.id.details_cc_label);
        detailsCcView = addText(detailsLayout, View.NO_ID);
        addText(detailsLayout, R.id.details_bcc_label);
        detailsBccView = addText(detailsLayout, View.NO_ID);
        addText(detailsLayout, R.id.details_date_label_tv);
        detailsDateView = addText(detailsLayout, View.NO_ID);
        detailsLayout.setVisibility(GONE);
    }

    public final LinearLayout vertical() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(VERTICAL);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public final TextView addText(LinearLayout parent, int id) {
        TextView text = new TextView(getContext());
        text.setId(id);
        parent.addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Fills the header from the message. The reference's snooze time, when set, is shown beside
     * the date.
     */
    public void populate(MessageItem message, MailAccount account, MessageReference reference) throws MessagingException {
        this.message = message;
        this.account = account;
        if (message == null) {
            clear();
            return;
        }
        String subject = message.getSubject();
        if (subject != null && subject.length() > 0) {
            subjectView.setText(subject);
        } else {
            subjectView.setText("");
        }
        Address[] from = message.getFrom();
        if (from != null && from.length > 0) {
            fromView.setText(join(from, true));
        } else {
            fromView.setText("");
        }
        Date date = message.getSentDate();
        if (date == null) {
            date = message.getInternalDate();
        }
        String dateText = date == null ? "" : DateUtils.formatDateTime(getContext(), date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
        if (reference != null && reference.snoozeTime > 0 && !reference.done) {
            dateText += " \u00b7 " + DateUtils.formatDateTime(getContext(), reference.snoozeTime,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
        }
        dateView.setText(dateText);
        detailsDateView.setText(date == null ? "" : DateUtils.formatDateTime(getContext(), date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_SHOW_WEEKDAY));
        flagView.setAlpha(message.isSet(MessageFlag.FLAGGED) ? 1f : 0.3f);

        setRecipients(toLabel, toView, detailsToView, message.getRecipients(MessageItem.RecipientType.TO));
        setRecipients(ccLabel, ccView, detailsCcView, message.getRecipients(MessageItem.RecipientType.CC));
        setRecipients(bccLabel, bccView, detailsBccView, message.getRecipients(MessageItem.RecipientType.BCC));
    }

    /**
     * The row shows the names; the details show the full addresses. Both hide without recipients.
     */
    public final void setRecipients(TextView label, TextView names, TextView details, Address[] addresses) {
        boolean any = addresses != null && addresses.length > 0;
        label.setVisibility(any ? VISIBLE : GONE);
        names.setVisibility(any ? VISIBLE : GONE);
        names.setText(any ? join(addresses, true) : "");
        details.setText(any ? join(addresses, false) : "");
    }

    public static String join(Address[] addresses, boolean friendly) {
        StringBuilder text = new StringBuilder();
        for (Address address : addresses) {
            if (text.length() > 0) {
                text.append(", ");
            }
            String name = friendly ? address.getDisplayName() : null;
            text.append(name != null && name.length() > 0 ? name : address.toString());
        }
        return text.toString();
    }

    public void clear() {
        message = null;
        subjectView.setText("");
        fromView.setText("");
        dateView.setText("");
        toView.setText("");
        ccView.setText("");
        bccView.setText("");
        detailsToView.setText("");
        detailsCcView.setText("");
        detailsBccView.setText("");
        detailsDateView.setText("");
    }

    public void toggleDetails() {
        detailsShown = !detailsShown;
        detailsLayout.setVisibility(detailsShown ? VISIBLE : GONE);
        summaryLayout.setVisibility(detailsShown ? GONE : VISIBLE);
    }

    public boolean isDetailsShown() {
        return detailsShown;
    }

    public void setOnFlagListener(OnClickListener listener) {
        flagView.setOnClickListener(listener);
    }
}
