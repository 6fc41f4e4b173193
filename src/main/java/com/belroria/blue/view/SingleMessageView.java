package com.belroria.blue.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.webview.react_component.emailview.EmailViewComponentWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import unnamed.CompositeBody;
import unnamed.LocalStore;
import unnamed.Body;
import unnamed.Part;
import unnamed.ItemList;
import unnamed.MailAccount;
import unnamed.MailController;
import unnamed.MessageFlag;
import unnamed.MessageItem;
import unnamed.MessageViewFragment;
import unnamed.MessagingException;
import unnamed.MessagingListener;
import unnamed.PgpData;
import unnamed.StringResolver;

/**
 * The view of one message: its header, the action icons (done, snooze, options), a status line,
 * the body in a MessageWebView and the row of attachments. Clicks on its own buttons and on the
 * ids forwarded by the host go to the fragment set with setListener.
 */
public class SingleMessageView extends LinearLayout implements View.OnClickListener {

    /**
     * Asked to download the rest of a partly downloaded message.
     */
    public interface MessageDownloader {
        void onDownloadMessage();
    }

    public PopupMenu optionsMenu;
    public MessageViewFragment listener;
    public MessageDownloader msgDownloader;
    public AttachmentView.Callback attachmentCallback;
    public EmailViewComponentWebView.ScrollListener extraScrollListener;
    public LinearLayout headerContainer;
    public MessageHeader messageHeader;
    public TextView typingView;
    public TextView subtitleView;
    public ImageView doneView;
    public ImageView snoozeView;
    public ImageView overflowView;
    public Button unsubscribeButton;
    public TextView statusView;
    public Button statusActionButton;
    public Button showPicturesButton;
    public Button downloadRemainderButton;
    public Button showAttachmentsButton;
    public Button showMessageButton;
    public ScrollView scrollView;
    public MessageWebView webView;
    public TextView textAttachmentView;
    public LinearLayout attachmentsContainer;
    public MailAccount account;
    public MessageItem message;
    public MessageReference reference;
    public boolean done;
    public int lastScrollY;

    public SingleMessageView(Context context) {
        super(context);
        init();
        findAttachmentsContainer();
    }

    public SingleMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SingleMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        findAttachmentsContainer();
    }

    /**
     * The attachments go into the child with the id inside_attachments_container that the layout
     * gives, or into one made here.
     */
    public final void findAttachmentsContainer() {
        View container = findViewById(R.id.inside_attachments_container);
        if (container instanceof LinearLayout) {
            attachmentsContainer = (LinearLayout) container;
        } else {
            HorizontalScrollView scroller = new HorizontalScrollView(getContext());
            attachmentsContainer = new LinearLayout(getContext());
            attachmentsContainer.setOrientation(HORIZONTAL);
            attachmentsContainer.setId(R.id.inside_attachments_container);
            scroller.addView(attachmentsContainer);
            addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        attachmentsContainer.setVisibility(GONE);
    }

    public final void init() {
        setOrientation(VERTICAL);
        Context context = getContext();

        headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(VERTICAL);
        messageHeader = new MessageHeader(context);
        headerContainer.addView(messageHeader);
        typingView = new TextView(context);
        typingView.setId(R.id.typing_text);
        headerContainer.addView(typingView);
        subtitleView = new TextView(context);
        subtitleView.setVisibility(GONE);
        headerContainer.addView(subtitleView);

        LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(HORIZONTAL);
        doneView = icon(actions, R.drawable.done_normal);
        snoozeView = icon(actions, R.drawable.timerlater_normal);
        snoozeView.setId(R.id.later);
        unsubscribeButton = new Button(context);
        unsubscribeButton.setVisibility(GONE);
        unsubscribeButton.setOnClickListener(this);
        actions.addView(unsubscribeButton);
        overflowView = icon(actions, R.drawable.ic_three_dots);
        optionsMenu = new PopupMenu(context, overflowView);
        optionsMenu.getMenu().add(0, R.id.toggle_mail_headers, 0,
                StringResolver.getInstance().getString("show_mail_headers", R.string.show_mail_headers));
        optionsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return dispatch(item.getItemId());
            }
        });
        headerContainer.addView(actions);

        LinearLayout statusRow = new LinearLayout(context);
        statusRow.setOrientation(HORIZONTAL);
        statusView = new TextView(context);
        statusRow.addView(statusView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        statusActionButton = new Button(context);
        statusActionButton.setVisibility(GONE);
        statusRow.addView(statusActionButton);
        headerContainer.addView(statusRow);

        showPicturesButton = button(R.id.show_pictures);
        downloadRemainderButton = button(R.id.download_remainder);
        showAttachmentsButton = button(R.id.show_attachments);
        showMessageButton = button(R.id.show_message);

        webView = new MessageWebView(context);
        textAttachmentView = new TextView(context);
        textAttachmentView.setVisibility(GONE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        content.addView(headerContainer);
        content.addView(showPicturesButton);
        content.addView(downloadRemainderButton);
        content.addView(showAttachmentsButton);
        content.addView(showMessageButton);
        content.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        content.addView(textAttachmentView);
        scrollView = new ScrollView(context) {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                onContentScrolled(t, oldt);
            }
        };
        scrollView.addView(content);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public final ImageView icon(LinearLayout parent, int drawable) {
        ImageView view = new ImageView(getContext());
        view.setImageResource(drawable);
        view.setOnClickListener(this);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        parent.addView(view, new LayoutParams(size, size));
        return view;
    }

    public final Button button(int id) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setVisibility(GONE);
        button.setOnClickListener(this);
        return button;
    }

    public final void onContentScrolled(int t, int oldt) {
        lastScrollY = t;
        if (extraScrollListener != null) {
            if (t > oldt) {
                extraScrollListener.onScrolledDown();
            } else {
                extraScrollListener.onScrolledUp();
            }
        }
    }

    public MessageHeader getMessageHeader() {
        return messageHeader;
    }

    public View getHeaderContainer() {
        return headerContainer;
    }

    public MessageWebView getWebView() {
        return webView;
    }

    public View getScrollView() {
        return scrollView;
    }

    /**
     * The header drags the sliding panel.
     */
    public View getDragView() {
        return headerContainer;
    }

    /**
     * The body keeps its touches from the sliding panel.
     */
    public View getPreventTouchView() {
        return webView;
    }

    public void setListener(MessageViewFragment listener) {
        this.listener = listener;
    }

    public void setMsgDownloader(MessageDownloader msgDownloader) {
        this.msgDownloader = msgDownloader;
    }

    public void setAttachmentCallback(AttachmentView.Callback callback) {
        this.attachmentCallback = callback;
        for (int i = 0; i < attachmentsContainer.getChildCount(); i++) {
            View child = attachmentsContainer.getChildAt(i);
            if (child instanceof AttachmentView) {
                ((AttachmentView) child).setCallback(callback);
            }
        }
    }

    public void setExtraScrollListener(EmailViewComponentWebView.ScrollListener listener) {
        this.extraScrollListener = listener;
    }

    public void setExtraScrollListener(MessageWebView.WebViewListener listener) {
        webView.setListener(listener);
    }

    public void setOnFlagListener(View.OnClickListener flagListener) {
        messageHeader.setOnFlagListener(flagListener);
    }

    /**
     * Header errors leave the header as it was.
     */
    public void setHeaders(MessageItem message, MailAccount account, MessageReference reference) {
        this.message = message;
        this.account = account;
        this.reference = reference;
        if (reference != null) {
            done = reference.done;
        }
        try {
            messageHeader.populate(message, account, reference);
        } catch (MessagingException e) {
            // keep what is shown
        }
        refreshActionIcons();
    }

    /**
     * Runs the action of a menu item or bar button id: the host hands its ids in through this.
     */
    public void setHeaderVisibility(int id) {
        dispatch(id);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    /**
     * Shows the message: header, body and attachments.
     */
    public void setMessage(MailAccount account, LocalStore.MessageRecord message, PgpData pgpData, MailController controller,
            MessagingListener listener) throws MessagingException {
        resetBody();
        setHeaders(message, account, reference);
        if (message == null) {
            showMissingMessage();
            return;
        }
        String html;
        try {
            html = message.getHtmlBody();
        } catch (Exception e) {
            html = null;
        }
        if (html == null) {
            html = TextUtils.htmlEncode(message.getSnippetText() == null ? "" : message.getSnippetText());
        }
        boolean showPictures = account != null && account.getShowPicturesMode() == MailAccount.PictureMode.ALWAYS;
        webView.blockNetworkImages(!showPictures);
        showPicturesButton.setVisibility(!showPictures && html.contains("<img") ? VISIBLE : GONE);
        applyFontSize();
        webView.setText(html);
        setShowDownloadButton(message);
        renderAttachments(message, 0, message, account, controller, listener);
        showMessageContent();
    }

    public void applyFontSize() {
        webView.setFontSize(Blue.getFontSizes().getMessageViewFontSize());
    }

    /**
     * The download button shows while only part of the message is here.
     */
    public void setShowDownloadButton(MessageItem message) {
        boolean partial = message != null && !message.isSet(MessageFlag.X_DOWNLOADED_FULL)
                && message.isSet(MessageFlag.X_DOWNLOADED_PARTIAL);
        downloadRemainderButton.setVisibility(partial ? VISIBLE : GONE);
    }

    /**
     * Adds one AttachmentView per attachment part below the message, walking multipart bodies.
     */
    public void renderAttachments(MessageItem part, int depth, MessageItem message, MailAccount account,
            MailController controller, MessagingListener listener) throws MessagingException {
        renderBody(part.getBody(), depth, message, account, controller, listener);
        showAttachmentsButton.setVisibility(attachmentsContainer.getChildCount() > 0
                && attachmentsContainer.getVisibility() != VISIBLE ? VISIBLE : GONE);
    }

    public final void renderBody(Body body, int depth, MessageItem message, MailAccount account,
            MailController controller, MessagingListener listener) throws MessagingException {
        if (!(body instanceof CompositeBody)) {
            return;
        }
        CompositeBody composite = (CompositeBody) body;
        // A multipart list may give its parts itself (the engine's attachments do).
        int count = composite instanceof ItemList ? ((ItemList) composite).size() : composite.getBodyPartCount();
        for (int i = 0; i < count; i++) {
            Part child = composite instanceof ItemList ? ((ItemList) composite).getItem(i) : composite.getBodyPart(i);
            if (child.getBody() instanceof CompositeBody) {
                renderBody(child.getBody(), depth + 1, message, account, controller, listener);
            } else if (child instanceof LocalStore.IdBodyPart) {
                AttachmentView view = new AttachmentView(getContext());
                if (view.bind(child, message, account, controller, listener, true)) {
                    view.setCallback(attachmentCallback);
                    attachmentsContainer.addView(view);
                }
            }
        }
    }

    public void refreshAttachments() {
        for (int i = 0; i < attachmentsContainer.getChildCount(); i++) {
            View child = attachmentsContainer.getChildAt(i);
            if (child instanceof AttachmentView) {
                ((AttachmentView) child).updateIcon();
                ((AttachmentView) child).updateButtons();
            }
        }
    }

    public void clearAttachments() {
        attachmentsContainer.removeAllViews();
        attachmentsContainer.setVisibility(GONE);
        showAttachmentsButton.setVisibility(GONE);
    }

    public void setAttachmentsEnabled(boolean enabled) {
        for (int i = 0; i < attachmentsContainer.getChildCount(); i++) {
            attachmentsContainer.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * A body part fetched on its own is opened like an attachment.
     */
    public void openBodyPart(Part part) {
        AttachmentView view = new AttachmentView(getContext());
        try {
            if (view.bind(part, message, account, null, null, false)) {
                view.openAttachment();
            }
        } catch (MessagingException e) {
            showStatus(e.getMessage());
        }
    }

    /**
     * Shows the text of a downloaded text attachment in place of the body.
     */
    public void showTextAttachment(String path) {
        StringBuilder text = new StringBuilder();
        try {
            InputStream in = new FileInputStream(new File(path));
            Reader reader = new InputStreamReader(in, "UTF-8");
            try {
                char[] buffer = new char[4096];
                int count;
                while ((count = reader.read(buffer)) != -1) {
                    text.append(buffer, 0, count);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            showStatus(e.getMessage());
            return;
        }
        textAttachmentView.setText(text);
        textAttachmentView.setVisibility(VISIBLE);
        webView.setVisibility(GONE);
        showMessageButton.setVisibility(VISIBLE);
    }

    public void showMessageContent() {
        webView.setVisibility(VISIBLE);
        textAttachmentView.setVisibility(GONE);
        showMessageButton.setVisibility(GONE);
        if (attachmentsContainer.getChildCount() > 0) {
            attachmentsContainer.setVisibility(VISIBLE);
            showAttachmentsButton.setVisibility(GONE);
        }
        statusView.setVisibility(message != null && statusView.getText().length() > 0 ? VISIBLE : GONE);
    }

    public void showStatus(String status) {
        statusView.setText(status);
        statusView.setVisibility(TextUtils.isEmpty(status) ? GONE : VISIBLE);
        statusActionButton.setVisibility(GONE);
    }

    public void showStatusWithAction(String status, String action, final Runnable runnable) {
        showStatus(status);
        statusActionButton.setText(action);
        statusActionButton.setVisibility(VISIBLE);
        statusActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusActionButton.setVisibility(GONE);
                statusView.setVisibility(GONE);
                runnable.run();
            }
        });
    }

    public void showMissingMessage() {
        webView.clear();
        webView.setVisibility(GONE);
        clearAttachments();
    }

    public void showUnsubscribeButton() {
        unsubscribeButton.setVisibility(VISIBLE);
    }

    public void resetBody() {
        webView.clear();
        textAttachmentView.setText("");
        statusView.setText("");
        statusView.setVisibility(GONE);
        statusActionButton.setVisibility(GONE);
        showPicturesButton.setVisibility(GONE);
        downloadRemainderButton.setVisibility(GONE);
        downloadRemainderButton.setEnabled(true);
        clearAttachments();
    }

    public void resetHeader() {
        messageHeader.clear();
        unsubscribeButton.setVisibility(GONE);
        typingView.setText("");
        setSubtitle(null);
    }

    public void clearMessage() {
        resetHeader();
        resetBody();
        message = null;
        reference = null;
    }

    public void resetScroll() {
        scrollView.scrollTo(0, 0);
        webView.scrollTo(0, 0);
    }

    /**
     * Drops the web view's content and listeners; the view is not used afterwards.
     */
    public void release() {
        webView.setListener(null);
        extraScrollListener = null;
        listener = null;
        msgDownloader = null;
        webView.stopLoading();
        webView.destroy();
    }

    public void refreshLayout() {
        requestLayout();
        invalidate();
    }

    public void setDoneStatus(boolean done) {
        this.done = done;
    }

    public void setDoneItem(int resourceId) {
        doneView.setImageResource(resourceId);
    }

    public void setDoneItem(ImageView imageView, int resourceId) {
        imageView.setImageResource(resourceId);
    }

    public void setSnoozeItem(int resourceId) {
        snoozeView.setImageResource(resourceId);
    }

    public void setSnoozeItem(ImageView imageView, int resourceId) {
        imageView.setImageResource(resourceId);
    }

    public int updateDoneView(ImageView doneIcon) {
        int resourceId = done ? R.drawable.done_blue : R.drawable.done_normal;
        doneIcon.setImageResource(resourceId);
        return resourceId;
    }

    /**
     * A snooze in the past shows red, one to come blue; a done message or no snooze the normal
     * icon.
     */
    public int updateSnoozeView(ImageView snoozeIcon) {
        int resourceId = R.drawable.timerlater_normal;
        if (reference != null && reference.snoozeTime > 0 && !done) {
            resourceId = System.currentTimeMillis() >= reference.snoozeTime
                    ? R.drawable.timerlater_full_red : R.drawable.timerlater_full_blue;
        }
        snoozeIcon.setImageResource(resourceId);
        return resourceId;
    }

    public int updateReadView(ImageView readIcon) {
        boolean seen = message != null && message.isSet(MessageFlag.SEEN);
        int resourceId = seen ? R.drawable.unread_unselected : R.drawable.unread_selected;
        readIcon.setImageResource(resourceId);
        return resourceId;
    }

    public void refreshActionIcons() {
        updateDoneView(doneView);
        updateSnoozeView(snoozeView);
    }

    @Override
    public void onClick(View view) {
        if (view == doneView) {
            if (listener != null) {
                listener.toggleDone();
            }
        } else if (view == overflowView) {
            optionsMenu.show();
        } else if (view == unsubscribeButton) {
            if (listener != null) {
                listener.unsubscribeFromList("message_view");
            }
        } else {
            dispatch(view.getId());
        }
    }

    /**
     * Runs the action of a button or menu id. Returns false for an id that has none.
     */
    public final boolean dispatch(int id) {
        if (id == R.id.show_pictures) {
            webView.blockNetworkImages(false);
            webView.reload();
            showPicturesButton.setVisibility(GONE);
        } else if (id == R.id.download_remainder) {
            downloadRemainderButton.setEnabled(false);
            if (msgDownloader != null) {
                msgDownloader.onDownloadMessage();
            }
        } else if (id == R.id.show_attachments) {
            attachmentsContainer.setVisibility(VISIBLE);
            showAttachmentsButton.setVisibility(GONE);
        } else if (id == R.id.show_message) {
            showMessageContent();
        } else if (listener == null) {
            return false;
        } else if (id == R.id.toggle_mail_headers) {
            listener.toggleMailHeaders();
        } else if (id == R.id.later) {
            listener.snoozeByDefault();
        } else if (id == R.id.flag) {
            listener.toggleFlagged();
        } else if (id == R.id.archive) {
            listener.copyToInbox();
        } else if (id == R.id.spam) {
            listener.showMarkAsSpamDialog();
        } else if (id == R.id.unspam) {
            listener.moveToInbox();
        } else if (id == R.id.delete) {
            listener.deleteMessage();
        } else if (id == R.id.reply) {
            listener.showMessageDetails();
        } else if (id == R.id.reply_all) {
            listener.showMessageMenu();
        } else if (id == R.id.move) {
            listener.moveToFolder();
        } else if (id == R.id.share_more_email) {
            listener.shareMessage();
        } else if (id == R.id.forward) {
            listener.forwardMessage();
        } else if (id == R.id.send_again) {
            listener.sendAgain();
        } else if (id == R.id.send_later) {
            listener.sendLater();
        } else {
            return false;
        }
        return true;
    }
}
