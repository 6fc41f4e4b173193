package com.belroria.blue.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroria.blue.R;
import com.belroria.blue.provider.AttachmentProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import unnamed.AttachmentPart;
import unnamed.Part;
import unnamed.MailAccount;
import unnamed.MailController;
import unnamed.MessageItem;
import unnamed.MessagingException;
import unnamed.MessagingListener;

/**
 * One attachment of a message: its icon and name. A tap opens it (downloading it first through
 * the controller when it has no local file); a long tap asks the callback to save it.
 * Download results reach the controller's listener with an Object[] of success, requested and
 * this view.
 */
public class AttachmentView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    public interface Callback {
        void onAttachmentViewed();

        void onSaveRequested(AttachmentView view);
    }

    public String name;
    public String contentType;
    public long size;
    public Part part;
    public MessageItem message;
    public MailAccount account;
    public MailController controller;
    public MessagingListener listener;
    public Callback callback;
    public View parentList;
    public boolean inConversation;
    public ImageView iconView;
    public TextView nameView;
    public ProgressBar progressBar;
    public boolean loading;
    public boolean saved;
    public boolean failed;

    public AttachmentView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        iconView = new ImageView(context);
        iconView.setId(R.id.attachment_icon);
        addView(iconView, new LayoutParams(dp(32), dp(40)));
        nameView = new TextView(context);
        nameView.setId(R.id.attachment_name);
        nameView.setPadding(dp(8), 0, 0, 0);
        LayoutParams nameParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        nameParams.gravity = Gravity.CENTER_VERTICAL;
        addView(nameView, nameParams);
        init();
    }

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttachmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.attachment_icon);
        nameView = (TextView) findViewById(R.id.attachment_name);
        init();
    }

    public final void init() {
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(progressBar, params);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Takes name, type and size from the part. Returns false when the part gets no view: it has
     * no name, or skipInline is set and the part is shown inside the body.
     */
    public boolean bind(Part part, MessageItem message, MailAccount account, MailController controller,
            MessagingListener listener, boolean skipInline) throws MessagingException {
        this.part = part;
        this.message = message;
        this.account = account;
        this.controller = controller;
        this.listener = listener;
        if (part instanceof AttachmentPart && ((AttachmentPart) part).getAttachment() != null) {
            AttachmentPart attachmentPart = (AttachmentPart) part;
            name = attachmentPart.getAttachment().name;
            contentType = attachmentPart.getAttachment().type;
            size = attachmentPart.getAttachment().sizeEstimate;
            if (skipInline && attachmentPart.getAttachment().isInline()) {
                return false;
            }
        } else {
            contentType = part.getMimeType();
            name = headerParameter(part.getContentType(), "name");
            String[] disposition = part.getHeaders("Content-Disposition");
            String dispositionValue = disposition != null && disposition.length > 0 ? disposition[0] : null;
            if (name == null) {
                name = headerParameter(dispositionValue, "filename");
            }
            String sizeValue = headerParameter(dispositionValue, "size");
            if (sizeValue != null) {
                try {
                    size = Long.parseLong(sizeValue);
                } catch (NumberFormatException e) {
                    size = 0;
                }
            }
            if (skipInline && dispositionValue != null && dispositionValue.trim().toLowerCase(Locale.US).startsWith("inline")) {
                return false;
            }
        }
        if (name == null || name.length() == 0) {
            return false;
        }
        if (contentType == null || contentType.length() == 0 || "application/octet-stream".equalsIgnoreCase(contentType)) {
            String extension = extensionOf(name);
            String guessed = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            contentType = guessed != null ? guessed : "application/octet-stream";
        }
        if (nameView != null) {
            nameView.setText(name);
        }
        updateIcon();
        updateButtons();
        return true;
    }

    /**
     * The value of one parameter (name="value" or name=value) of a header, or null.
     */
    public static String headerParameter(String header, String parameter) {
        if (header == null) {
            return null;
        }
        for (String piece : header.split(";")) {
            String item = piece.trim();
            int equals = item.indexOf('=');
            if (equals > 0 && item.substring(0, equals).trim().equalsIgnoreCase(parameter)) {
                String value = item.substring(equals + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    public static String extensionOf(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? null : fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public String getMimeType() {
        return contentType;
    }

    /**
     * The path of the downloaded file, or null while the attachment has none.
     */
    public String getContentPath() {
        if (part instanceof AttachmentPart) {
            AttachmentPart attachmentPart = (AttachmentPart) part;
            if (attachmentPart.getAttachment() != null && attachmentPart.getAttachment().localAddress != null) {
                return attachmentPart.getAttachment().localAddress;
            }
            return attachmentPart.localPath;
        }
        return null;
    }

    public boolean isDownloaded() {
        String path = getContentPath();
        return path != null && new File(path).exists();
    }

    public void updateIcon() {
        if (iconView == null) {
            return;
        }
        String extension = extensionOf(name);
        int icon = R.drawable.item_attachment;
        if (extension != null) {
            switch (extension) {
                case "bmp": icon = R.drawable.file_bmp; break;
                case "doc": icon = R.drawable.file_doc; break;
                case "docx": icon = R.drawable.file_docx; break;
                case "gif": icon = R.drawable.file_gif; break;
                case "ics": icon = R.drawable.file_ics; break;
                case "jpg":
                case "jpeg": icon = R.drawable.file_jpg; break;
                case "mov": icon = R.drawable.file_mov; break;
                case "mp3": icon = R.drawable.file_mp3; break;
                case "pdf": icon = R.drawable.file_pdf; break;
                case "png": icon = R.drawable.file_png; break;
                case "ppt":
                case "pptx": icon = R.drawable.file_ppt; break;
                case "xls":
                case "xlsx": icon = R.drawable.file_xls; break;
                default: break;
            }
        }
        iconView.setImageResource(icon);
    }

    /**
     * Shows the progress while loading, and dims the view while it can't be used.
     */
    public void updateButtons() {
        if (progressBar != null) {
            progressBar.setVisibility(loading ? VISIBLE : GONE);
        }
        setAlpha(failed ? 0.5f : 1f);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        updateButtons();
    }

    public void hideProgress() {
        setLoading(false);
    }

    public void showSaved() {
        saved = true;
        failed = false;
        loading = false;
        updateButtons();
    }

    public void showFailed() {
        failed = true;
        loading = false;
        updateButtons();
    }

    public void showIdle() {
        failed = false;
        loading = false;
        updateButtons();
    }

    /**
     * After a failed download: the next tap downloads again.
     */
    public void showRetry() {
        showFailed();
    }

    @Override
    public void onClick(View view) {
        if (isDownloaded()) {
            openAttachment();
        } else {
            download();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (callback != null) {
            callback.onSaveRequested(this);
            return true;
        }
        return false;
    }

    /**
     * Asks the controller for the file; the listener gets this view back in the result.
     */
    public void download() {
        if (controller == null || part == null) {
            return;
        }
        failed = false;
        setLoading(true);
        controller.loadAttachment(account, message, part, new Object[] {Boolean.FALSE, Boolean.TRUE, this}, listener);
    }

    /**
     * Opens the downloaded file in the app that takes its type, through the attachment provider.
     */
    public void openAttachment() {
        String path = getContentPath();
        if (path == null || !new File(path).exists()) {
            download();
            return;
        }
        try {
            Uri uri = providerUri(new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, contentType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            if (callback != null) {
                callback.onAttachmentViewed();
            }
        } catch (IOException | ActivityNotFoundException e) {
            showFailed();
        }
    }

    /**
     * The content uri of the file; it is copied into the account's attachment directory first
     * when it lies elsewhere.
     */
    public final Uri providerUri(File file) throws IOException {
        String accountKey = account != null ? account.getUuid() : "local";
        File directory = AttachmentProvider.getAttachmentDirectory(getContext(), accountKey, false);
        File target = new File(directory, file.getName());
        if (!target.getCanonicalPath().equals(file.getCanonicalPath())) {
            copy(file, target);
        }
        return AttachmentProvider.getAttachmentUri(accountKey, target.getName());
    }

    /**
     * Copies the downloaded file into the directory under the attachment's name; a null directory
     * is the app's own downloads directory. An existing file is replaced only with overwrite set,
     * else a number is added to the name. Returns the saved file, or null when it failed.
     */
    public File saveTo(final File directory, final boolean overwrite) {
        String path = getContentPath();
        if (path == null || !new File(path).exists()) {
            // Fetched first, and saved once it is here.
            if (controller != null && part != null) {
                setLoading(true);
                controller.loadAttachment(account, message, part, new Object[] {Boolean.FALSE, Boolean.TRUE, this}, new MessagingListener() {
                    @Override
                    public void onMessageAction(MailAccount account, MessageItem message, Part part, Object data) {
                        if (isDownloaded()) {
                            post(() -> saveTo(directory, overwrite));
                        } else {
                            post(() -> showFailed());
                        }
                    }
                });
            }
            return null;
        }
        File dir = directory != null ? directory : getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getContext().getFilesDir();
        }
        String fileName = new File(name).getName();
        File target = new File(dir, fileName);
        int counter = 1;
        while (!overwrite && target.exists()) {
            String extension = extensionOf(fileName);
            String base = extension == null ? fileName : fileName.substring(0, fileName.length() - extension.length() - 1);
            target = new File(dir, base + "-" + counter++ + (extension == null ? "" : "." + extension));
        }
        try {
            copy(new File(path), target);
            showSaved();
            return target;
        } catch (IOException e) {
            showFailed();
            return null;
        }
    }

    public static void copy(File source, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
