package com.belroria.blue.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.blue.R;

import unnamed.Address;
import unnamed.MailAccount;
import unnamed.MessageItem;
import unnamed.StringResolver;

/**
 * The reply footer under a conversation: the name of the person a reply goes to ("Note to self"
 * when the message is from the account itself) and, when asked for, a menu button with the id
 * imail_footer_menu.
 */
public class IMailFooterView extends LinearLayout {

    public final ViewGroup parentLayout;
    public final TextView labelView;
    public final ImageView menuView;
    public MailAccount account;
    public MessageItem message;

    public IMailFooterView(Context context, boolean showMenu, ViewGroup parentLayout) {
        super(context);
        this.parentLayout = parentLayout;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        labelView = new TextView(context);
        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        menuView = new ImageView(context);
        menuView.setId(R.id.imail_footer_menu);
        menuView.setImageResource(R.drawable.ic_reply_menu);
        menuView.setVisibility(showMenu ? VISIBLE : GONE);
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAccount(MailAccount account) {
        this.account = account;
        refresh();
    }

    public void setMessage(MessageItem message) {
        this.message = message;
        refresh();
    }

    /**
     * Redraws the label from the account and message; the footer hides while there is no message.
     */
    public void refresh() {
        if (message == null) {
            labelView.setText("");
            setVisibility(GONE);
        } else {
            Address[] from = message.getFrom();
            Address sender = from != null && from.length > 0 ? from[0] : null;
            if (sender == null || (account != null && sender.getAddress() != null
                    && sender.getAddress().equalsIgnoreCase(account.getEmail()))) {
                labelView.setText(StringResolver.getInstance().getString("imail_footer_note_self", R.string.imail_footer_note_self));
            } else {
                String name = sender.getDisplayName();
                labelView.setText(name != null && name.length() > 0 ? name : sender.getAddress());
            }
            setVisibility(VISIBLE);
        }
        if (parentLayout != null) {
            parentLayout.requestLayout();
        }
    }
}
