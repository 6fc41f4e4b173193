package com.belroria.blue.activity.misc;

import com.belroria.blue.R;

import java.io.Serializable;

/**
 * A file attached to a message being written: its shown name, the local file that holds its
 * content and its type.
 */
public class Attachment implements Serializable {
    public String name;
    public String filename;
    public String contentType;
    public long size = -1L;

    /** The icon the message list shows for a message with attachments. */
    public static int getIconResource(long messageId, int attachmentCount) {
        return R.drawable.item_attachment;
    }
}
