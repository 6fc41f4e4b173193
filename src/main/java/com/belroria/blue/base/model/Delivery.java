package com.belroria.blue.base.model;

import java.util.Map;

import unnamed.MessageSender;

/**
 * The delivery state of a message or comment, read from JSON. Status values: 1 sent,
 * 64 delivered, 128 seen. "recipients" holds the state per recipient address when known.
 */
public class Delivery {
    public static final int STATUS_SENT = 1;
    public static final int STATUS_DELIVERED = 64;
    public static final int STATUS_SEEN = 128;

    public String id;
    public int status;
    public Map<String, Integer> recipients;

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The state of a comment across its recipients: the lowest state of any recipient other than
     * the account and the author. Recipients without their own entry count with the overall
     * status; with no such recipient the overall status is returned.
     */
    public int getCommentDeliveryStatus(MessageSender[] senders, String accountEmail, String fromAddress) {
        int result = -1;
        if (senders != null) {
            for (MessageSender sender : senders) {
                if (sender == null || sender.getAddress() == null) {
                    continue;
                }
                String address = sender.getAddress();
                if (address.equalsIgnoreCase(accountEmail) || address.equalsIgnoreCase(fromAddress)) {
                    continue;
                }
                int own = status;
                if (recipients != null) {
                    Integer value = recipients.get(address.toLowerCase());
                    if (value == null) {
                        value = recipients.get(address);
                    }
                    if (value != null) {
                        own = value;
                    }
                }
                result = result < 0 ? own : Math.min(result, own);
            }
        }
        return result < 0 ? status : result;
    }
}
