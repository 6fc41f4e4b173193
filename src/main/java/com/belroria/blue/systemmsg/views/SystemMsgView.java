package com.belroria.blue.systemmsg.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.InAppMessage;

/**
 * The banner of a system message above the message list: title, text, up to three action
 * buttons and, for a cancelable message, a close button. Each button tells the listener.
 */
public class SystemMsgView extends LinearLayout implements View.OnClickListener {

    public interface Listener {
        void onPrimaryAction(InAppMessage message);

        void onSecondaryAction(InAppMessage message);

        void onCloseAction(InAppMessage message);

        void onDismiss(InAppMessage message);
    }

    public final Listener listener;
    public final TextView titleView;
    public final TextView messageView;
    public final ImageView dismissView;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final Button closeButton;
    public InAppMessage systemMsg;
    public boolean lastMsg;

    public SystemMsgView(Context context, Listener listener) {
        super(context);
        this.listener = listener;
        setOrientation(VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(HORIZONTAL);
        titleView = new TextView(context);
        titleView.setTextSize(16);
        titleRow.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        dismissView = new ImageView(context);
        dismissView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        dismissView.setOnClickListener(this);
        titleRow.addView(dismissView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(titleRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        primaryButton = button(buttons);
        secondaryButton = button(buttons);
        closeButton = button(buttons);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public final Button button(LinearLayout parent) {
        Button button = new Button(getContext());
        button.setOnClickListener(this);
        parent.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /**
     * Shows the message; a button without text is hidden, and the close button shows only for a
     * cancelable message.
     */
    public void setSystemMsg(InAppMessage message) {
        this.systemMsg = message;
        titleView.setText(message.getTitle());
        messageView.setText(message.getMessageText());
        showButton(primaryButton, message.getActionText(), message.getActionBgColor());
        showButton(secondaryButton, message.getSecondActionText(), message.getSecondActionBgColor());
        showButton(closeButton, message.getThirdActionText(), message.getThirdActionBgColor());
        dismissView.setVisibility(message.isCancelable() ? VISIBLE : GONE);
    }

    public final void showButton(Button button, String text, int color) {
        boolean shown = text != null && text.length() > 0;
        button.setText(shown ? text : "");
        button.setVisibility(shown ? VISIBLE : GONE);
        if (shown && color != 0) {
            button.setBackgroundColor(color);
        }
    }

    /**
     * The last pending message has no gap below it.
     */
    public void setLastMsg(boolean lastMsg) {
        this.lastMsg = lastMsg;
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, lastMsg ? padding : 2 * padding);
    }

    @Override
    public void onClick(View view) {
        if (systemMsg == null || listener == null) {
            return;
        }
        if (view == primaryButton) {
            listener.onPrimaryAction(systemMsg);
        } else if (view == secondaryButton) {
            listener.onSecondaryAction(systemMsg);
        } else if (view == closeButton) {
            listener.onCloseAction(systemMsg);
        } else if (view == dismissView) {
            listener.onDismiss(systemMsg);
        }
    }
}
