/*
 * Builds an ordered list of conversation rows from a message cursor, one ConversationMessageItem
 * per cursor row, with a parallel list of each row's key. When a selected id is given, a row from
 * another folder can become a link row, and every row of that link row's folder is appended under
 * it as a child; otherwise rows keep cursor order. Rows with attachments start an AttachmentLoader
 * on a shared thread pool, and when it finishes it redraws the matching visible list row through
 * the owner fragment. The owner must be set with setOwner before refreshes, span styles or error
 * spans can work. AttachmentProgressListener objects gathered from the loaders get download events
 * through dispatchAttachmentEvent and update the matching attachment view on its own thread.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Pair;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.support.v4.content.ContextCompat;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.misc.Attachment;
import com.belroria.blue.base.model.BaseContact;
import com.belroria.blue.base.model.Comment;
import com.belroria.blue.base.model.Delivery;
import com.belroria.blue.base.model.PredefinedTag;
import com.belroria.blue.base.model.Tag;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.InfraItem;
import com.google.gson.Gson;
import com.belroria.blue.view.AttachmentView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.mutable.MutableInt;
import org.apache.commons.lang.mutable.MutableObject;
import org.json.JSONArray;
import org.json.JSONObject;
import org.lucasr.twowayview.widget.TwoWayView;

/**
 * Holds the built rows together with the listeners and the owner fragment that the rows and
 * attachment callbacks reach back into.
 */
public class ConversationItems {
    public Context appContext;
    /**
     * Rows in display order. Stays null when the cursor was empty, so getItems and getMessageList
     * then return null.
     */
    public List<unnamed.ConversationMessageItem> items;
    /**
     * Kept in step with items: entry i is getItemKey() of items.get(i), and getConversationMap
     * pairs the two lists by index.
     */
    public List<String> uids;
    /**
     * Read by refreshItem, by the attachment save callback and by the inner item class for its
     * bold and error spans, so those paths need setOwner to have been called first.
     */
    public MessageListFragment owner;
    /**
     * Each loader that builds attachment views adds one entry here, and nothing here removes them,
     * so dispatchAttachmentEvent reaches every listener gathered since construction.
     */
    public List<AttachmentProgressListener> attachmentListeners;

    /**
     * Reads every cursor row in a single pass and then orders the result. A selectedId above -1
     * turns on the link grouping; with -1 or lower every row becomes a top-level item in cursor
     * order.
     */
    public ConversationItems(Cursor cursor, Context context, final long selectedId) {
        // Thread id and uid pairs that turned up more than once within one thread. They only
        // decide whether a report is sent at the end; the duplicate rows are still kept.
        final List<Pair<Long, String>> duplicatedIds = new ArrayList<>();
        final List<MailAccount> accounts = new ArrayList<>();
        this.appContext = context.getApplicationContext();
        this.attachmentListeners = new ArrayList<>();
        // Runs before any item is built, because it fills the static icon, color and string maps
        // that the items read when drawn.
        initResourceMaps();
        // Thread id (column 13) mapped to the uids already seen in that thread, used for duplicate
        // detection.
        final Map<Long, Set<String>> idSet = new HashMap<>();

        // An empty cursor skips everything below and leaves items and uids null.
        if (cursor.moveToFirst()) {
            uids = new ArrayList<>();
            items = new ArrayList<>();
            // Folder id mapped to the rows that will be shown as children of a link row carrying
            // that folder id, in cursor order.
            final Map<Long, List<ConversationMessageItem>> linkedConversationItems = new HashMap<>();
            final List<ConversationMessageItem> topLevelConversationItems = new ArrayList<>();
            // Column 27 values of rows already read. The link test compares a row's column 35
            // value against this set, so it only sees earlier rows.
            final Set<Long> conversationIdSet = new HashSet<>();
            // Column 27 value of a top-level row mapped to the folder ids that already got a link
            // row under it, so one folder yields at most one link row per top-level row.
            final Map<Long, Set<Long>> parentItemsMap = new HashMap<>();
            // Column 27 value of the latest top-level row; -1 until one has been read.
            long currentUid = -1;

            do {
                final String uidField = cursor.getString(20);
                // Column 2 is divided by 1000 and narrowed to int, so 1500000000000 becomes
                // 1500000000.
                final int dateTimeStamp = (int) (cursor.getLong(2) / 1000L);
                final long sortDate = cursor.getLong(27);
                final ConversationMessageItem item = new ConversationMessageItem(uidField, dateTimeStamp, context);
                item.setConversationId(cursor.getString(3));
                item.setSummary(readPreview(cursor));
                item.setMessageId(cursor.getLong(0));

                String commentsJson = cursor.getString(43);
                // Gson returns null for a null column, and that case is handled where the comment
                // list is built below.
                Comment[] comments = new Gson().fromJson(commentsJson, Comment[].class);

                String deliveryJson = cursor.getString(45);
                Delivery[] deliveries = new Gson().fromJson(deliveryJson, Delivery[].class);
                // Deliveries keyed by their id; when two share an id, the later one replaces the
                // earlier.
                Map<String, Delivery> deliveriesMap = new HashMap<>();
                if (deliveries != null) {
                    for (Delivery delivery : deliveries) {
                        deliveriesMap.put(delivery.getId(), delivery);
                    }
                }
                item.setDeliveries(deliveriesMap);

                // Each array element is itself a JSON string that is parsed again as an object.
                // Names that PredefinedTag recognises become predefined tags, and any other name
                // becomes a custom tag with its color field.
                String tagsJson = cursor.getString(46);
                if (tagsJson != null) {
                    try {
                        JSONArray tagsArr = new JSONArray(tagsJson);
                        List<Tag> tagsList = new ArrayList<>();
                        for (int i = 0; i < tagsArr.length(); i++) {
                            JSONObject jo = new JSONObject(tagsArr.getString(i));
                            // A null result means the name is not a predefined tag, so the name
                            // and color are kept as given.
                            final PredefinedTag predefinedTag = PredefinedTag.parse(jo.optString("name"));
                            if (predefinedTag != null) {
                                tagsList.add(new Tag(predefinedTag));
                            } else {
                                tagsList.add(
                                        new Tag(0, jo.optString("name"), jo.optString("color"))
                                );
                            }
                        }
                        // An empty array leaves the tags unset, so getTags returns null instead of
                        // an empty array.
                        if (!tagsList.isEmpty())
                            item.setTags(tagsList.toArray(new Tag[0]));
                    } catch (Exception e) {
                        // malformed tags leave the item without tags
                    }
                }

                // Null when column 43 held no array. Otherwise the array is copied into a
                // modifiable list.
                ArrayList<Comment> commentsList = null;
                if (comments != null) {
                    commentsList = new ArrayList<>(Arrays.asList(comments));
                }
                // Kept for AttachmentLoader, whose background step turns it into the local message
                // record that attachment views are built from.
                item.setInfraItem(InfraUtils.itemFromCursor(cursor));
                item.setComments(commentsList);

                final String toRecipient = cursor.getString(5);
                final String ccRecipient = cursor.getString(6);
                final String bccRecipient = cursor.getString(7);
                final String extraRecipient = cursor.getString(25);

                // The four address columns become MessageSender arrays of the same length and
                // order; the single index counter is reset before each copy.
                final Address[] recipients = AddressUtil.parse(toRecipient);
                final Address[] ccRecipients = AddressUtil.parse(ccRecipient);
                final Address[] bccRecipients = AddressUtil.parse(bccRecipient);
                final Address[] extraRecipients = AddressUtil.parse(extraRecipient);

                final MessageSender[] toRecipients = new MessageSender[recipients.length];
                int index = 0;
                for (Address address : recipients) {
                    toRecipients[index++] = new MessageSender(address.getDisplayName(), address.getAddress());
                }

                index = 0;
                final MessageSender[] extraRecipients2 = new MessageSender[ccRecipients.length];

                for (Address address : ccRecipients) {
                    extraRecipients2[index++] = new MessageSender(address.getDisplayName(), address.getAddress());
                }

                final MessageSender[] bccRecipients2 = new MessageSender[bccRecipients.length];
                index = 0;

                for (Address address : bccRecipients) {
                    bccRecipients2[index++] = new MessageSender(address.getDisplayName(), address.getAddress());
                }

                final MessageSender[] extraRecipients3 = new MessageSender[extraRecipients.length];
                index = 0;

                for (Address address : extraRecipients) {
                    extraRecipients3[index++] = new MessageSender(address.getDisplayName(), address.getAddress());
                }

                item.setToRecipients(toRecipients);
                item.setCcRecipients(extraRecipients2);
                item.setBccRecipients(bccRecipients2);
                item.setExtraRecipients(extraRecipients3);
                // These columns count as true only when they hold exactly 1; any other value, 2
                // included, counts as false.
                item.setRead(cursor.getInt(8) == 1);
                item.setStarred(cursor.getInt(9) == 1);
                item.setExpanded(cursor.getInt(10) == 1);
                item.setReplied(cursor.getInt(11) == 1);
                item.setAttachmentCount(cursor.getInt(12));
                item.setFromAddress(cursor.getString(17));
                item.setDone(cursor.getInt(18) == 1);
                item.setLaterTime(cursor.getLong(19));
                item.setPriority(cursor.getInt(22));

                // Column 21 acts as a threshold. For example, 3 attachments against a column value
                // of 2 sets expanded2, and isAttachmentShown reports it.
                final int maxAttachments = cursor.getInt(21);
                if (item.getAttachmentCount() > maxAttachments) {
                    item.expanded2 = true;
                }

                // A zero in column 24 leaves the attachment icon unset; any other value picks the
                // icon together with the attachment count.
                final long embeddedAttachments = cursor.getLong(24);
                if (embeddedAttachments != 0) {
                    item.setAttachmentIcon(Attachment.getIconResource(embeddedAttachments, item.getAttachmentCount()));
                }

                final String accountUUID = cursor.getString(16);
                // Both positions start at the cursor position. listPosition is rewritten for
                // children in the second pass, while cursorPosition is where getCursor moves the
                // shared cursor back to.
                item.cursorPosition = cursor.getPosition();
                item.listPosition = cursor.getPosition();
                // Every item shares this one cursor. getCursor checks that it is still open before
                // moving it.
                item.cursor = cursor;
                item.account = BluePreferences.getPreferences(context).getAccount(accountUUID);
                // The field uid is column 1, while the key given to the constructor came from
                // column 20. Duplicate checks, listener matching and send state use this one.
                item.uid = cursor.getString(1);
                item.setImail(item.uid.startsWith("BLUE_LOCAL:IMAIL:"));

                String deliveryJson2 = cursor.getString(44);
                Delivery deliver = null;
                // A delivery is read only for rows whose uid carries the prefix above, whose
                // column 44 is set, and whose recipients include a known contact of the account.
                // Without one the status is 0 and the seen indicator is hidden.
                if (deliveryJson2 != null && item.uid.startsWith("BLUE_LOCAL:IMAIL:") && deliveryJson2 != null) {
                    if (AddressContacts.getInstance(item.account.getEmail()).hasKnownContact(recipients, ccRecipients, bccRecipients))
                        deliver = new Gson().fromJson(deliveryJson2, Delivery.class);
                }
                int st = deliver == null ? 0 : deliver.getStatus();
                item.setSeenIndicator(getSeenIndicator(st));

                item.contactId = cursor.getLong(23);
                final long conversationId = cursor.getLong(13);
                item.threadId = conversationId;
                // Duplicates are counted only within one thread id; the same uid in two threads is
                // not reported.
                Set<String> uidSet = idSet.get(conversationId);
                if (uidSet == null) {
                    uidSet = new HashSet<>();
                    idSet.put(conversationId, uidSet);
                }
                if (uidSet.contains(item.uid)) {
                    duplicatedIds.add(Pair.create(Long.valueOf(conversationId), item.uid));
                    accounts.add(item.account);
                } else {
                    uidSet.add(item.uid);
                }

                // The preview line is the formatter's subject for the to and cc addresses with an
                // empty subject.
                final CharSequence previewText = AddressFormatter.getInstance(appContext).formatSubject(item.account, recipients, ccRecipients, "", null, true);
                if (previewText != null) {
                    item.setPreviewText(previewText.toString());
                }
                final long itemFolderId = cursor.getLong(33);

                // Column 33 is the row's folder id, which getFolderId returns.
                item.conversationId2 = itemFolderId;
                //HANDLING DISPLAY ITEMS STARTING FROM THIS POINT
                if (selectedId > -1) {

                    // Column 34 is the parent row's folder id, -1 when there is none; column 35 is
                    // compared against the column 27 values seen so far.
                    final long parentItemFolderId = cursor.getLong(34);
                    final long parentSortDate = cursor.getLong(35);

                    // A row becomes a link row when it has a parent, is not in the selected
                    // folder, and either sits in a different folder from its parent or its parent
                    // has not been read yet. For example, with selectedId 5, a row in folder 7
                    // whose parent is in folder 5 qualifies.
                    if (parentItemFolderId != -1 && ((itemFolderId != parentItemFolderId || !conversationIdSet.contains(parentSortDate)) && itemFolderId != selectedId)) {
                        final long rowParentUniqueId = cursor.getLong(0);
                        item.setLinkItem(true);

                        //ADDING BACK THE PARENT ITEM
                        if (parentItemFolderId == selectedId || !conversationIdSet.contains(parentSortDate)) {
                            Set<Long> parentSet = parentItemsMap.get(currentUid);
                            //VALIDAITING PARENT HAS THIS CHILD
                            if (parentSet == null || !parentSet.contains(itemFolderId)) {
                                topLevelConversationItems.add(item);
                                // Before any top-level row exists, currentUid is -1, so the link
                                // row's own column 27 value becomes the key.
                                currentUid = currentUid > 0 ? currentUid : sortDate;

                                // A key that is still not positive records nothing, so a later row
                                // from the same folder can add another link row.
                                if (currentUid > 0) {
                                    if (parentSet == null) {
                                        parentSet = new HashSet<>();
                                        parentItemsMap.put(currentUid, parentSet);
                                    }
                                    parentSet.add(itemFolderId);
                                }
                            }
                        }
                        //ADDING BACK THE CHILD ITEM
                        ConversationMessageItem childItem = item.clone();
                        childItem.setLinkItem(false);
                        childItem.listPosition++;
                        List<ConversationMessageItem> subConversationItems = linkedConversationItems.get(itemFolderId);

                        if (subConversationItems == null) {
                            subConversationItems = new ArrayList<>();
                            linkedConversationItems.put(itemFolderId, subConversationItems);
                        }
                        subConversationItems.add(childItem);

                    } else if (itemFolderId != selectedId) {

                        // A row from another folder that fails the link test becomes a child only.
                        // It is shown solely under a link row that carries the same folder id.
                        List<ConversationMessageItem> subConversationItems = linkedConversationItems.get(itemFolderId);
                        if (subConversationItems == null) {
                            subConversationItems = new ArrayList<>();
                            linkedConversationItems.put(itemFolderId, subConversationItems);
                        }
                        subConversationItems.add(item);
                    } else {
                        // Rows in the selected folder are top-level and become the key for the
                        // link rows that follow.
                        topLevelConversationItems.add(item);
                        currentUid = sortDate;
                    }
                } else {
                    topLevelConversationItems.add(item);
                    currentUid = sortDate;
                }
                // Recorded after the row is handled, so a row never counts as its own parent.
                conversationIdSet.add(sortDate);

            } while (cursor.moveToNext());
            // Leaves the shared cursor on its first row after the scan.
            cursor.moveToFirst();

            // indx is the index in items of the top-level row being added, counting the children
            // added before it.
            int indx = 0;
            for (ConversationMessageItem parentItem : topLevelConversationItems) {
                // Each top-level row gets its own loader here; children get theirs on the fresh
                // clones below.
                setupAttachments(parentItem);

                items.add(parentItem);
                uids.add(parentItem.getItemKey());
                // Only link rows with a folder id take children, and each one takes the whole list
                // filed under that folder id. Two link rows with the same folder id therefore both
                // list the same children.
                if (parentItem.isLinkItem() && parentItem.conversationId2 != -1) {
                    final List<ConversationMessageItem> subConversationItems = linkedConversationItems.get(parentItem.conversationId2);
                    if (subConversationItems != null) {
                        parentItem.setChildCount(subConversationItems.size());
                        int childIndex = indx;
                        boolean markChildAsUnread = false;

                        for (ConversationMessageItem childItem : subConversationItems) {
                            childIndex++;
                            // Read from the stored child before cloning. A single unread child
                            // marks the link row unread.
                            if (childItem.isRead() == false) markChildAsUnread = true;
                            // A fresh clone per insertion gives each placement its own
                            // listPosition and attachment state.
                            childItem = childItem.clone();
                            childItem.listPosition = childIndex;
                            setupAttachments(childItem);
                            childItem.setParentPosition(indx);
                            items.add(childItem);
                            uids.add(childItem.getItemKey());
                        }

                        if (markChildAsUnread == true) parentItem.setRead(false);
                        // Example: a link row at index 2 with 3 children gives them positions 3, 4
                        // and 5, indx becomes 5, and the increment gives 6 for the next top-level
                        // row.
                        indx = childIndex;
                    }
                }
                indx++;
            }
        }

        // Both lists grow together, so one duplicate is enough to send a single report with a
        // description. Nothing is thrown and construction still completes.
        if (duplicatedIds.size() > 0 && accounts.size() > 0) {
            Exception ex = new Exception("We have duplicate messages with the same UID!");
            final HashMap<String, String> params = new HashMap<>();
            params.put("description", "We have duplicate messages with the same UID! This means that we maybe have a duplicate \"no text\" issue");
            Blue.notifyException(ex, params);
        }
    }

    /**
     * Maps a delivery status to an indicator: 1 gives the single gray mark, 64 the double gray,
     * 128 the double blue, and every other value, 0 included, hides the indicator.
     */
    public static ConversationMessageItem.SeenIndicator getSeenIndicator(int status) {
        ConversationMessageItem.SeenIndicator indicator = ConversationMessageItem.SeenIndicator.SEEN_INDICATOR_GONE;
        if (status != 1) {
            if (status != 64) {
                if (status == 128) {
                    indicator = ConversationMessageItem.SeenIndicator.SEEN_INDICATOR_VV_BLUE;
                }
            } else {
                indicator = ConversationMessageItem.SeenIndicator.SEEN_INDICATOR_VV_GRAY;
            }
        } else {
            indicator = ConversationMessageItem.SeenIndicator.SEEN_INDICATOR_V_GRAY;
        }
        return indicator;
    }

    /**
     * Redraws the on-screen row whose view holder position equals the item's listPosition, after
     * emptying its attachment container when root is true. It does nothing when listPosition is
     * negative, when the owner or its list view is null, or when the row is off screen.
     */
    public final void refreshItem(final ConversationMessageItem item, boolean root) {
        if (item.listPosition >= 0) {
            final MessageListFragment owner = this.owner;
            if (owner != null) {
                final ListView listView = owner.listView;
                if (listView != null) {
                    final ListAdapter adapter = listView.getAdapter();
                    boolean found = false;
                    View itemView = null;
                    ConversationMessageItem.ItemViewHolder holder = null;
                    // ListView children are only the rows now on screen, so off-screen items are
                    // left to be bound normally when scrolled in.
                    for (int i = 0; i < this.owner.listView.getChildCount(); i++) {
                        final View child = this.owner.listView.getChildAt(i);
                        final Object tag = child.getTag();
                        if (tag != null && tag instanceof ConversationMessageItem.ItemViewHolder) {
                            holder = (ConversationMessageItem.ItemViewHolder) tag;
                            if (holder.position == item.listPosition) {
                                itemView = child;
                                break;
                            }
                        }
                    }
                    if (itemView != null) {
                        if (root) {
                            holder.attachmentContainer.removeAllViews();
                        }
                        found = true;
                    }
                    // The view returned by the adapter is discarded, so the refresh shows only
                    // through the changes the adapter makes to the view passed in.
                    if (found && adapter != null) {
                        adapter.getView(item.listPosition, itemView, this.owner.listView);
                    }
                }
            }
        }
    }

    public List<unnamed.ConversationMessageItem> getItems() {
        return items;
    }

    public List<String> getUids() {
        return uids;
    }

    /**
     * The rows of the list in their order: each top-level item followed by its children.
     */
    public List<BaseListItem> getMessageList() {
        // A fresh copy on each call, so changes to the returned list do not touch items.
        return items == null ? null : new ArrayList<BaseListItem>(items);
    }

    /**
     * Each row by its uid, in list order. Empty when the list was never built.
     */
    public Map<String, BaseListItem> getConversationMap() {
        // LinkedHashMap keeps list order. A repeated uid keeps its first slot but takes the later
        // row as its value.
        final Map<String, BaseListItem> map = new LinkedHashMap<>();
        if (items != null && uids != null) {
            // Stops at the shorter of the two lists.
            for (int i = 0; i < items.size() && i < uids.size(); i++) {
                map.put(uids.get(i), items.get(i));
            }
        }
        return map;
    }

    /**
     * The message id and sender of each unread row; null when the list was never built.
     */
    public List<Pair<Long, String>> getUnreadMessageRefs() {
        return getIdPairs();
    }

    /**
     * Fills static maps on the item class, so the ConversationItems built most recently decides
     * the icons, colors and strings for every item. Theme values are read once here, so a later
     * theme change shows only after a rebuild.
     */
    public final void initResourceMaps() {
        final Map<String, Integer> iconResourceMap = new HashMap<>();
        iconResourceMap.put("attachmentIcon", R.drawable.item_attachment);
        iconResourceMap.put("doneIcon", R.drawable.item_done);
        iconResourceMap.put("errorIcon", R.drawable.account_state_error);
        iconResourceMap.put("laterFarIcon", R.drawable.item_timer_blue);
        iconResourceMap.put("laterCloseIcon", R.drawable.item_timer_red);
        iconResourceMap.put("priorityIcon", R.drawable.mail_list_high_importance);
        iconResourceMap.put("replyIcon", R.drawable.item_forward);
        iconResourceMap.put("spamIcon", R.drawable.item_spam);
        iconResourceMap.put("starIcon", R.drawable.item_star);
        iconResourceMap.put("imailIcon", R.drawable.ic_imail_blue);
        iconResourceMap.put("grayV_icon", R.drawable.ic_v_gray);
        iconResourceMap.put("blueV_icon", R.drawable.ic_v_gray);
        iconResourceMap.put("grayVV_icon", R.drawable.ic_vv_gray);
        iconResourceMap.put("blueVV_icon", R.drawable.ic_vv_blue);
        iconResourceMap.put("itemMenuIcon", R.drawable.item_menu);
        iconResourceMap.put("expandIcon", R.drawable.conversation_expand);
        iconResourceMap.put("linkIcon", R.drawable.message_link_forward);
        iconResourceMap.put("foregroundColorDrawable", ThemeSettings.getInstance().foregroundDrawable);
        iconResourceMap.put("openConversationIconArrows", R.drawable.item_ff_arrow);
        ConversationMessageItem.setIconResources(iconResourceMap);

        final Map<String, Integer> colorResourceMap = new HashMap<>();
        colorResourceMap.put("listViewBgColor", ThemeSettings.getInstance().listBackgroundColor);
        colorResourceMap.put("primaryColor", ThemeSettings.getInstance().primaryColor);
        colorResourceMap.put("unreadColor", ThemeSettings.getInstance().unreadColor);
        colorResourceMap.put("readSecondaryColor", appContext.getResources().getColor(R.color.message_list_item_read_secondary_text));
        colorResourceMap.put("linkForeground", ThemeSettings.getInstance().linkForegroundColor);
        colorResourceMap.put("lineConnectorColor", ThemeSettings.getInstance().lineConnectorColor);
        colorResourceMap.put("dark_theme_color", appContext.getResources().getColor(R.color.blue_main_color_dark));
        ConversationMessageItem.setColorResources(colorResourceMap);

        ConversationMessageItem.setDarkTheme(ThemeSettings.getInstance().darkTheme);
        final Map<String, Integer> themeColorValues = new HashMap<>();
        // Readers look this value up by the exact key string used here.
        themeColorValues.put("themColorValue", Blue.getBottomBarItemsColor(appContext));
        ConversationMessageItem.setThemeColorValues(themeColorValues);

        final StringResolver stringResolver = StringResolver.getInstance();
        final Map<String, String> stringResolverValues = new HashMap<>();
        // Each lookup passes a key and a fallback string resource to the resolver.
        stringResolverValues.put("status_bar_view_mail_sent", StringResolver.getInstance().getString("status_bar_view_mail_sent", R.string.status_bar_view_mail_sent));
        stringResolverValues.put("outbox_send_failed", StringResolver.getInstance().getString("outbox_send_failed", R.string.outbox_send_failed));
        stringResolverValues.put("edit_more", stringResolver.getString("edit_more", R.string.edit_more));

        // The map keys differ from the resolver keys: "oneAttachment" holds the
        // "attachment_single" text, and "manyAttachments" holds "attachment_multiple".
        stringResolverValues.put("oneAttachment", stringResolver.getString("attachment_single", R.string.attachment_single));
        stringResolverValues.put("manyAttachments", stringResolver.getString("attachment_multiple", R.string.attachment_multiple));
        ConversationMessageItem.setStringResources(stringResolverValues);
    }

    /**
     * Returns column 14. When the comma-separated flags in column 32 include a downloaded flag,
     * the preview is an empty string and column 12 is 0, the empty_preview text is returned
     * instead. Example: "X_DOWNLOADED_FULL" with "" and 0 gives the placeholder; with 2 it stays
     * "".
     */
    public final String readPreview(final Cursor cursor) {
        String previewText = cursor.getString(14);
        final String flagsText = cursor.getString(32);
        boolean isDownloaded = false;
        if (flagsText != null) {
            final String flags[] = flagsText.split(",");
            try {
                for (String flag : flags) {
                    // Enum.valueOf throws for a name it does not know. Only flags that come before
                    // the first unknown one are checked, so "FOO,X_DOWNLOADED_FULL" counts as not
                    // downloaded.
                    final MessageFlag messageFlag = MessageFlag.valueOf(flag);
                    if (messageFlag == MessageFlag.X_DOWNLOADED_FULL ||
                            messageFlag == MessageFlag.X_DOWNLOADED_PARTIAL) {
                        isDownloaded = true;
                        break;
                    }
                }
            } catch (Exception e) {
                // an unknown flag ends the scan
            }
        }
        // A null preview is returned as null; only an empty string is replaced.
        if (isDownloaded && previewText != null && previewText.isEmpty()) {

            final StringResolver stringResolver = StringResolver.getInstance();
            if (cursor.getInt(12) == 0)
                previewText = stringResolver.getString("empty_preview", R.string.empty_preview);
        }
        return previewText;
    }

    /**
     * Collects the message id and sender address of each unread row, children included. With items
     * null the loop throws, and the catch returns null.
     */
    public List<Pair<Long, String>> getIdPairs() {
        try {
            final ArrayList<Pair<Long, String>> idPairList = new ArrayList<>();
            for (BaseListItem item : getItems()) {
                ConversationMessageItem conversationMessageItem = (ConversationMessageItem) item;
                if (conversationMessageItem.isRead() == false)
                    idPairList.add(new Pair<>(Long.valueOf(conversationMessageItem.getMessageId()), conversationMessageItem.getFromAddress()));
            }
            return idPairList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rows with no attachments get no loader. Otherwise the callback adds the loader's listener
     * and redraws the row with its attachment container emptied.
     */
    public final void setupAttachments(final ConversationMessageItem item) {
        if (item.getAttachmentCount() > 0) {
            final AttachmentLoader attachmentLoader = new AttachmentLoader(item, appContext);

            attachmentLoader.setCallback(new AttachmentLoader.AttachmentLoadCallback() {
                @Override
                public void onAttachmentReady(ConversationMessageItem item, ViewGroup attachmentViewGroup, AttachmentProgressListener listener) {
                    if (listener != null) attachmentListeners.add(listener);
                    ConversationItems.this.refreshItem(item, true);
                }

                @Override
                public void onAttachmentViewed() {

                }

                @Override
                public void onSaveRequested(AttachmentView attachment) {
                    if (owner != null) {
                        final String name = attachment.name;
                        final StringResolver stringResolver = StringResolver.getInstance();
                        // Without storage permission the request is made and the method returns.
                        // Both runnables only show a toast, so the save itself is not carried on
                        // here.
                        if (UiUtils.hasStoragePermission(owner.getActivity()) == false) {
                            UiUtils.requestStoragePermission(owner.getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            UiUtils.makeToast(owner.getActivity(), stringResolver.getString("need_storage_permission", R.string.need_storage_permission), false).show();
                                        }
                                    }
                                    , new Runnable() {
                                        @Override
                                        public void run() {
                                            UiUtils.makeToast(owner.getActivity(), stringResolver.getString("permission_approved", R.string.permission_approved), false).show();
                                        }
                                    }
                                    , "open_file_explorer");
                            return;
                        }

                        // Shows the save dialog with the attachment name and request code 3, after
                        // handing the attachment view to the owner fragment.
                        final AttachmentSaveDialog dialog = new AttachmentSaveDialog();
                        final Bundle args = new Bundle();
                        args.putString("name", name);
                        args.putInt("request_code", 3);
                        dialog.setArguments(args);
                        owner.setAttachmentView(attachment);
                        dialog.show(owner.getActivity().getSupportFragmentManager(), "tag");
                    }
                }
            });

            // Runs on the shared cached pool instead of AsyncTask's default serial executor, so
            // loaders for different rows run side by side.
            attachmentLoader.executeOnExecutor(AttachmentLoader.getExecutor());
        }
    }

    public void setOwner(MessageListFragment owner) {
        this.owner = owner;
    }

    /**
     * Each listener gets this object as its owner just before the event, so a matching listener
     * can redraw its row. onMessageAction clears that owner again on the paths where it uses it.
     */
    public void dispatchAttachmentEvent(MailAccount account, MessageItem message, Part part, Object value) {
        for (AttachmentProgressListener listener : attachmentListeners) {
            listener.owner = this;
            listener.onMessageAction(account, message, part, value);
        }
    }

    /**
     * One per loader, tied to a single item. It acts only on events whose message uid equals the
     * item's uid, and reads the result as an Object array of success flag, failure flag and
     * AttachmentView.
     */
    public static class AttachmentProgressListener extends MessagingListener {
        public ConversationMessageItem item;
        public ConversationItems owner;

        public AttachmentProgressListener(final ConversationMessageItem item) {
            this.item = item;
        }

        /**
         * Hides the progress of the attachment view in slot 2 on its own thread and shows the
         * error text, or the network error string when the text is empty. A failing toast is
         * ignored.
         */
        @Override
        public void onMessageError(MailAccount account, MessageItem folder, Part message, Object result, final String errorMessage) {
            if (folder != null && folder.getUid().equals(item.uid)) {
                final Object sourceObj[] = (Object[]) result;
                final AttachmentView attachment = (AttachmentView) sourceObj[2];

                if (attachment != null) {
                    attachment.post(new Runnable() {
                        @Override
                        public void run() {
                            attachment.hideProgress();
                            String val = StringUtils.isEmpty(errorMessage) ? StringResolver.getInstance().getString("status_network_error", R.string.status_network_error) : errorMessage;
                            try {
                                UiUtils.makeToast(attachment.getContext(), val, false).show();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        }

        /**
         * A matching event updates the attachment view in slot 2: success shows it as saved and
         * redraws the row, a failure flag shows it as failed, and anything else makes it idle.
         */
        @Override
        public void onMessageAction(MailAccount account, MessageItem folder, Part message, Object result) {
            if (folder != null && folder.getUid().equals(item.uid)) {
                final Object sourceObj[] = (Object[]) result;
                final boolean success = (Boolean) sourceObj[0];
                final boolean failed = (Boolean) sourceObj[1];
                AttachmentView attachment = (AttachmentView) sourceObj[2];

                // When an owner was set, the event must concern one of this item's attachment
                // views: the same object, the same name hash and size, or an equal part id.
                if (owner != null) {
                    boolean match = false;

                    if (item.attachmentViews != null) {
                        for (AttachmentView view : item.attachmentViews) {
                            if (view == attachment) {
                                match = true;
                                break;
                            }
                            // A missing name or part gives 0, so two views that have neither match
                            // each other by the name and size test.
                            final int attachmentViewUniqueId = attachment.name != null ? attachment.name.hashCode() : 0;
                            final long attachmentViewId = attachment.part != null ? attachment.size : 0;
                            final String attachmentVIewPartId = attachment.part instanceof AttachmentPart ? ((AttachmentPart) attachment.part).getPartId() : null;
                            final int viewUniqueId = view.name != null ? view.name.hashCode() : 0;
                            final long viewId = view.part != null ? view.size : 0;
                            String viewPartId = view.part instanceof AttachmentPart ? ((AttachmentPart) view.part).getPartId() : null;

                            if ((viewUniqueId == attachmentViewUniqueId && viewId == attachmentViewId) ||
                                    (viewPartId != null && viewPartId.equals(attachmentVIewPartId))) {
                                // the matching view of this item takes over the update
                                attachment = view;
                                match = true;
                                break;
                            }
                        }
                    }
                    // An event for another item's attachment is dropped, and the owner is cleared
                    // so a later dispatch starts clean.
                    if (match == false) {
                        owner = null;
                        return;
                    }
                }

                if (attachment != null) {
                    final AttachmentView target = attachment;
                    // The owner is kept for the posted runnable and cleared on the listener at
                    // once, so the next dispatch can set it again.
                    final ConversationItems coiOwner = owner;
                    owner = null;
                    target.post(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                target.hideProgress();
                                target.showSaved();
                                if (coiOwner != null)
                                    coiOwner.refreshItem(item, true);
                            } else {
                                if (failed) {
                                    target.showFailed();
                                } else {
                                    target.showIdle();
                                }
                            }
                        }
                    });
                }
                return;
            }
            // Events for other messages only clear the owner.
            owner = null;
        }
    }

    /**
     * Loads the item's local message record in the background, then on the main thread builds one
     * AttachmentView per attachment part. It wraps them in a horizontal list, updates the item and
     * calls the callback.
     */
    public static class AttachmentLoader extends AsyncTask<Void, Void, LocalStore.MessageRecord> {
        /**
         * Created when the class loads and shared by every loader. A cached pool starts threads as
         * loads arrive.
         */
        public static ExecutorService sExecutor = Executors.newCachedThreadPool();
        public final ConversationMessageItem item;
        public final LayoutInflater inflater;
        public final AttachmentProgressListener listener;
        public AttachmentLoadCallback callback;
        public final Context context;

        public AttachmentLoader(final ConversationMessageItem item, Context appContext) {
            this.item = item;
            this.context = appContext;
            this.inflater = LayoutInflater.from(appContext);
            // Made once per loader and bound to every attachment view it builds, then handed to
            // the callback so events can reach those views.
            this.listener = new AttachmentProgressListener(this.item);
        }

        public static ExecutorService getExecutor() {
            return sExecutor;
        }

        /**
         * With no account the result is null. onPostExecute then fails inside the caught block and
         * builds no views.
         */
        @Override
        public LocalStore.MessageRecord doInBackground(Void... params) {
            if (item.account == null)
                return null;

            final InfraItem infraItem = item.getInfraItem();
            return infraItem.toLocalMessage();
        }

        @Override
        public void onPostExecute(final LocalStore.MessageRecord view) {
            List<View> views = null;

            try {
                final Context appContext = AppContext.get();
                final MailController controller = MailController.getInstance(appContext);
                // The record is passed both as the root part and as the folder used for binding
                // each view.
                views = collectViews(view, 0, view, item.account, controller);

                // The count becomes the number of views actually built, which can be lower than
                // column 12 when parts are skipped or fail to bind. A caught exception leaves the
                // count unchanged.
                item.setAttachmentCount(views.size());

            } catch (Exception e) {

            }
            if (views != null && views.size() > 0) {

                final TwoWayView attachmentGroupView = (TwoWayView) inflater.inflate(R.layout.attachment_two_way_list_conversation, null);
                final AttachmentListAdapter adapter = new AttachmentListAdapter(context);
                item.attachmentViews = new ArrayList<AttachmentView>();

                int index = 0;
                // Example: three views 100 px wide at a density of 2 give 3 × (100 + 20) = 360 px.
                // measure(0, 0) measures with unspecified size limits.
                int newWidth = 0;

                for (View v : views) {
                    AttachmentView attachmentView = (AttachmentView) v;
                    attachmentView.parentList = attachmentGroupView;
                    adapter.add(attachmentView);
                    item.attachmentViews.add(attachmentView);

                    // only the first three attachments count towards the width
                    if (index < 3) {
                        attachmentView.measure(0, 0);
                        newWidth += attachmentView.getMeasuredWidth() + UiUtils.dpToPx(10);
                    }
                    index++;
                }

                // A total of zero leaves the item's earlier width untouched.
                if (newWidth > 0) item.setAttachmentWidth(newWidth);
                attachmentGroupView.setAdapter(adapter);
                item.setAttachmentView(attachmentGroupView);
                // Without a callback the views are still stored on the item, but no row is
                // redrawn.
                if (callback != null)
                    callback.onAttachmentReady(item, attachmentGroupView, listener);
            }
        }

        /**
         * Walks composite bodies depth first in body-part order. It returns views for the leaf
         * parts that are local body parts, are not skipped by PartUtils for the record's account
         * and bind without failing.
         */
        public final List<View> collectViews(Part part, int depth, LocalStore.MessageRecord folder, MailAccount account, MailController controller) throws MessagingException {
            final List<View> attachments = new ArrayList<>();

            if (part.getBody() instanceof CompositeBody) {
                final CompositeBody body = (CompositeBody) part.getBody();
                for (int i = 0; i < body.getBodyPartCount(); ++i) {

                    final List<View> attacchedAttachments = collectViews(body.getBodyPart(i), depth + 1, folder, account, controller);
                    if (attacchedAttachments != null && attacchedAttachments.size() > 0) {
                        attachments.addAll(attacchedAttachments);
                    }
                }
            } else if (part instanceof LocalStore.IdBodyPart) {
                // With no record the account uuid passed on is an empty string.
                final String accountUuid = folder != null ? folder.getAccountUuid() : "";
                if (!PartUtils.shouldSkip(part, accountUuid)) {
                    AttachmentView attachmentView = (AttachmentView) inflater.inflate(R.layout.message_view_attachment, null);

                    if (attachmentView.bind(part, folder, account, controller, listener, true)) {
                        attachments.add(attachmentView);
                        attachmentView.inConversation = true;
                        attachmentView.setCallback(callback);
                        // The view id is the name's hash, so two attachments with the same name
                        // share an id.
                        attachmentView.setId(attachmentView.name.hashCode());
                    }
                }
            }

            return attachments;
        }

        public void setCallback(final AttachmentLoadCallback callback) {
            this.callback = callback;
        }

        /**
         * Adds the ready hook to the view callback, so one object serves both the loader and each
         * attachment view.
         */
        public interface AttachmentLoadCallback extends AttachmentView.Callback {
            void onAttachmentReady(ConversationMessageItem item, ViewGroup group, AttachmentProgressListener listener);
        }
    }

    /**
     * A non-static inner class, so every item reaches the outer appContext and owner. It adds the
     * cursor-derived row state and the rendering hooks used by the list.
     */
    public class ConversationMessageItem extends unnamed.ConversationMessageItem {
        public int cursorPosition;
        /**
         * Compared against the view holder position in refreshItem to find the on-screen row.
         */
        public int listPosition;
        public Cursor cursor;
        public MailAccount account;
        public String uid;
        public boolean expanded2;
        /**
         * Cache for formatRecipients and formatNames, filled on first use; clones start without
         * it.
         */
        public CharSequence summary2;
        public String previewText2;
        public List<AttachmentView> attachmentViews;
        public List<Comment> comments;
        public Tag[] tags;
        public Map<String, Delivery> deliveries;
        /**
         * Column 33, the folder id that groups children under link rows.
         */
        public long conversationId2;
        public long threadId;
        public long contactId;
        public long messageId;
        public InfraItem infraItem;

        public ConversationMessageItem(String uid, int dateTimeStamp, Context context) {
            super(uid, dateTimeStamp, context);
        }

        /**
         * Returns column 1, not the column 20 key given to the constructor.
         */
        public String getUidField() {
            return uid;
        }

        /** The conversation (thread) the row belongs to: column 13. */
        public String getThreadId() {
            return String.valueOf(threadId);
        }

        /** The folder the row belongs to: column 33, kept in conversationId2. */
        public String getFolderId() {
            return String.valueOf(conversationId2);
        }

        /**
         * A picture loads only when the comment's sender is among this message's recipients;
         * otherwise the avatar is left as it was.
         */
        public void loadCommentAvatar(final ImageView avatar, final Comment comment) {
            final Address address = findContact(comment.getFrom());
            if (address != null) {
                ContactImageLoader.getInstance(appContext).loadAvatar(address, avatar);
            }
        }

        public void setComments(List<Comment> comments) {
            this.comments = comments;
        }

        /**
         * Needs a non-null account, as do the recipient, name and chip methods below.
         */
        @Override
        public String getAccountAddress() {
            return account.getEmail();
        }

        public void setDeliveries(Map<String, Delivery> deliveries) {
            this.deliveries = deliveries;
        }

        /**
         * Turns the senders into addresses, lets the formatter merge them for this account, and
         * turns the result back into senders.
         */
        @Override
        public MessageSender[] mergeRecipients(MessageSender[] toRecipients, MessageSender[] extraRecipients) {
            final AddressFormatter contacts = AddressFormatter.getInstance(appContext);
            return AddressUtil.toSenders(contacts.mergeAddresses(account, AddressUtil.toAddresses(toRecipients), AddressUtil.toAddresses(extraRecipients)));
        }

        public void setMessageId(long messageId) {
            this.messageId = messageId;
        }

        /**
         * Fills previewText2 and summary2 when previewText2 is empty and returns previewText2. A
         * non-empty cached name for contactId skips formatSenders, so previewText2 stays "" and
         * the work repeats on the next call.
         */
        @Override
        public String formatNames(int numInstances, MessageSender[] fromAddresses, Context context) {
            if (StringUtils.isEmpty(previewText2)) {
                MessageSender msgNameAddress[] = fromAddresses;
                // With no senders, the account's own address stands in as both name and address.
                if (msgNameAddress.length == 0) {
                    msgNameAddress = new MessageSender[1];
                    msgNameAddress[0] = new MessageSender(account.getEmail(), account.getEmail());
                }

                final MutableObject from = new MutableObject("");
                String countString = null;
                if (contactId > 0) {
                    countString = AccountCache.getInstance().getUuidById(contactId);
                }
                if (StringUtils.isEmpty(countString)) {
                    countString = UiUtils.formatSenders(account, 2, AddressUtil.toAddresses(msgNameAddress), appContext, from);
                }
                previewText2 = (String) from.getValue();
                final SpannableStringBuilder msgNameNumInstance = new SpannableStringBuilder();
                if (getPreviewText() != null) {
                    msgNameNumInstance.append(getPreviewText());
                    // For unread rows the whole preview is styled with the owner's bold span
                    // before the separator and the count text are appended.
                    if (!isRead() && msgNameNumInstance.length() > 0)
                        msgNameNumInstance.setSpan(getSpanStyle(), 0, msgNameNumInstance.length(), 0);
                }
                msgNameNumInstance.append(" · ");
                if (countString != null) {
                    msgNameNumInstance.append(countString);
                }

                summary2 = msgNameNumInstance;
            }

            return previewText2;
        }

        public void setInfraItem(InfraItem infraItem) {
            this.infraItem = infraItem;
        }

        /**
         * Same computation as formatNames, but guarded by summary2 being null and returning
         * summary2. Whichever method runs first fills both caches.
         */
        @Override
        public CharSequence formatRecipients(int numInstances, MessageSender[] fromAddresses, Context context) {
            if (summary2 == null) {
                MessageSender msgNameAddress[] = fromAddresses;
                if (msgNameAddress.length == 0) {
                    msgNameAddress = new MessageSender[1];
                    msgNameAddress[0] = new MessageSender(account.getEmail(), account.getEmail());
                }

                final MutableObject from = new MutableObject("");
                String countString = null;
                if (contactId > 0) {
                    countString = AccountCache.getInstance().getUuidById(contactId);
                }
                if (StringUtils.isEmpty(countString)) {
                    countString = UiUtils.formatSenders(account, 2, AddressUtil.toAddresses(msgNameAddress), appContext, from);
                }
                previewText2 = (String) from.getValue();
                final SpannableStringBuilder msgNameNumInstance = new SpannableStringBuilder();
                if (getPreviewText() != null) {
                    msgNameNumInstance.append(getPreviewText());
                    if (!isRead() && msgNameNumInstance.length() > 0)
                        msgNameNumInstance.setSpan(getSpanStyle(), 0, msgNameNumInstance.length(), 0);
                }
                msgNameNumInstance.append(" · ");
                if (countString != null) {
                    msgNameNumInstance.append(countString);
                }

                summary2 = msgNameNumInstance;
            }

            return summary2;
        }

        /**
         * Hides the presence text first. It shows the indicator only for an address other than the
         * account's own whose contact has a known presence, and any exception leaves it hidden.
         */
        public final void showPresence(final String address, TextView presenceText) {
            if (address != null && presenceText != null) {
                try {
                    presenceText.setVisibility(View.GONE);
                    if (account != null && !account.getEmail().equals(address)) {
                        boolean presentKnown = false;
                        boolean connected = false;

                        AddressContacts contacts = AddressContacts.getInstance(account.getEmail());
                        final BaseContact contact = contacts.getContact(address);
                        if (contact != null && contact.isPresenceKnown()) {
                            presentKnown = true;
                            connected = contact.getConnected();
                        }

                        if (presentKnown) {
                            UiUtils.setPresenceIndicator(presenceText, connected, appContext.getResources());
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

        @Override
        public String getDisplayName(String address) {
            return FolderAdapter.getDisplayName(appContext, account, address);
        }

        public void setTags(Tag[] tags) {
            this.tags = tags;
        }

        @Override
        public String getCurrentAddress() {
            return account.getSenderAddress().getAddress();
        }

        /**
         * Rebuilds the comments container on every bind, with one inflated view per comment.
         * Self-notes get a yellow background, a shape drawable and black text; other comments use
         * the theme colors.
         */
        @Override
        public void bindSecondaryRow(final ItemViewHolder local, ViewGroup parent) {

            if (local.commentsContainer == null) return;

            local.commentsContainer.removeAllViews();

            // unreadColor holds the theme's primary color and is used for sender and date;
            // primaryColor holds the read secondary text color and is used for the comment body.
            final int unreadColor = ThemeSettings.getInstance().primaryColor;
            final int primaryColor = ContextCompat.getColor(appContext, R.color.message_list_item_read_secondary_text);
            final int solidBlack = ContextCompat.getColor(appContext, R.color.solid_black);

            if (comments != null) {
                for (Comment comment : comments) {
                    final View commentView = LayoutInflater.from(appContext).inflate(R.layout.conversation_message_list_comment_item_v2, parent, false);
                    ItemViewHolder holder = new ItemViewHolder();
                    holder.subjectText = (TextView) commentView.findViewById(R.id.subject);
                    holder.senderText = (TextView) commentView.findViewById(R.id.sender);
                    holder.dateText = (TextView) commentView.findViewById(R.id.date);

                    int primColor = unreadColor;
                    int secColor = primaryColor;

                    if (comment.isSelfNote()) {
                        commentView.findViewById(R.id.list_item_forground).setBackgroundColor(Color.parseColor("#FEF7A8"));
                        commentView.findViewById(R.id.list_item_forground).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.conversation_comment_item_shape));
                        primColor = solidBlack;
                        secColor = solidBlack;
                    }

                    holder.seenIndicatorView = (ImageView) commentView.findViewById(R.id.seen_indicator);
                    holder.contactBadge = (ImageView) commentView.findViewById(R.id.contact_badge);
                    holder.subjectText.setText(comment.getBody());
                    final String fromAddress = comment.getFrom();
                    int seenStatus = -1;

                    // A seen status is worked out only for comments sent from the account that
                    // have a delivery under the comment id. Otherwise it stays -1.
                    if (deliveries != null) {
                        if (account.getEmail().equals(fromAddress)) {
                            final Delivery delivery = deliveries.get(comment.getId());
                            if (delivery != null) {
                                try {
                                    // The recipients passed are cc, then extra, then bcc; the to
                                    // recipients are not included. Any exception falls back to -1.
                                    seenStatus = delivery.getCommentDeliveryStatus((MessageSender[]) ArrayUtils.addAll(ArrayUtils.addAll(getCcRecipients(), getExtraRecipients()), getBccRecipients()), account.getEmail(), fromAddress);
                                } catch (Exception e) {
                                    seenStatus = -1;
                                }
                            }
                        }
                    }

                    MessageListFragment.setStateIcon(seenStatus, holder.seenIndicatorView, appContext);
                    final BaseContact contact = AddressContacts.getInstance(account.getEmail()).getContact(comment.getFrom());
                    // The raw sender address is shown unless the account's contacts know a name
                    // for it.
                    String senderName = comment.getFrom();
                    if (contact != null) senderName = contact.getName();
                    holder.senderText.setText(senderName);
                    holder.dateText.setText(formatTime(comment.getTimestamp()));
                    loadCommentAvatar(holder.contactBadge, comment);

                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.subjectText.getLayoutParams();
                    layoutParams.setMargins(0, UiUtils.dpToPx(5), 0, 0);
                    holder.subjectText.setLayoutParams(layoutParams);

                    holder.subjectText.setTextColor(secColor);
                    holder.dateText.setTextColor(primColor);
                    holder.senderText.setTextColor(primColor);

                    local.commentsContainer.addView(commentView);
                }
            }

        }

        /**
         * Loads the first to-recipient's picture together with contactId; with no to-recipients
         * the view is left untouched.
         */
        @Override
        public void clearGroupIcon(final ImageView profileContact) {
            final MessageSender[] msgSenders = getToRecipients();
            if (msgSenders != null && msgSenders.length > 0) {
                final AddressUtil contact = new AddressUtil(msgSenders[0].getAddress(), msgSenders[0].getName());
                ContactImageLoader.getInstance(appContext).loadContactPhoto(contact, profileContact, false, contactId);
            }
        }

        /**
         * Needs both views. Presence is shown for the first to-recipient only.
         */
        @Override
        public void bindGroupIcon(final ImageView profileContact, final TextView presenceText) {

            if (profileContact == null || presenceText == null) {
                return;
            }
            clearGroupIcon(profileContact);
            final MessageSender[] msgSenders = getToRecipients();
            if (msgSenders != null && msgSenders.length > 0) {
                showPresence(msgSenders[0].getAddress(), presenceText);
            }
        }

        /**
         * Deferred through the subject view's message queue, so the flags are laid out after the
         * current binding has finished.
         */
        @Override
        public void bindFlags(Context context, final TextView subjectText, final View forgroundItemFlags) {
            subjectText.post(new Runnable() {
                @Override
                public void run() {
                    UiUtils.layoutFlags(appContext, subjectText, forgroundItemFlags);
                }
            });
        }

        /**
         * Moves the shared cursor to this row before returning it, but only when it is open and
         * the position is from 0 to getCount(). Callers that read columns depend on this
         * repositioning.
         */
        @Override
        public Cursor getCursor() {
            if (cursor != null && cursorPosition >= 0 && cursorPosition <= cursor.getCount() && cursor.isClosed() == false) {
                cursor.moveToPosition(cursorPosition);
            }
            return cursor;
        }

        /**
         * Derives the sizes from the saved subject size, where -1 means 14. Example: 16 gives a
         * date size of 16, a header size of 20, a star width of 17 dp and an attachment icon width
         * of 15 dp.
         */
        @Override
        public void finishItemBinding(View view, ItemViewHolder holder) {
            final FontSizes fontSizes = Blue.getFontSizes();
            final int savedFontSize = fontSizes.getSubjectSize();
            final int defaultSubjectSize = (savedFontSize == -1) ? 14 : savedFontSize;
            int defaultMessageListSize = 20;
            int defaultHeaderSize;

            // Limits: 14 or below gives 12 and 16; up to 18 gives 16 and 20; up to 22 keeps 20 and
            // gives 24; above that gives 22 and 26.
            if (defaultSubjectSize <= 14) {
                defaultMessageListSize = 12;
                defaultHeaderSize = 16;
            } else if (defaultSubjectSize <= 18) {
                defaultHeaderSize = 20;
                defaultMessageListSize = 16;
            } else if (defaultSubjectSize <= 22) {
                defaultHeaderSize = 24;
            } else {
                defaultHeaderSize = 26;
                defaultMessageListSize = 22;
            }

            final int starSize = UiUtils.dpToPx(defaultMessageListSize + 1);
            final int attachmentSize = UiUtils.dpToPx(defaultMessageListSize - 1);

            fontSizes.setTextSize(holder.dateText, defaultMessageListSize);
            fontSizes.setTextSize(holder.senderText, defaultHeaderSize);
            fontSizes.setTextSize(holder.subjectText, defaultSubjectSize);
            if (holder.starIcon != null) {
                final ViewGroup.LayoutParams starLayout = holder.starIcon.getLayoutParams();
                if (starLayout.width != starSize) {
                    starLayout.width = starSize;
                    holder.starIcon.setLayoutParams(starLayout);
                }
            }
            if (holder.attachmentIconView != null) {
                final ViewGroup.LayoutParams attachmentLayout = holder.attachmentIconView.getLayoutParams();
                if (attachmentLayout.width != attachmentSize) {
                    attachmentLayout.width = attachmentSize;
                    holder.attachmentIconView.setLayoutParams(attachmentLayout);
                }
            }
        }

        @Override
        public boolean isElegantChip() {
            return Blue.isUseElegantReadChip();
        }

        /**
         * Only rows sent from one of the account's addresses can be sending; the controller is
         * asked by uid.
         */
        @Override
        public boolean isSending() {
            if (InfraUtils.isAccountAddress(account, getFromAddress())) {
                final Context context = AppContext.get();
                final MailController controller = MailController.getInstance(context);
                return controller.isDraftPlannedToSend(uid);
            }

            return false;
        }

        @Override
        public boolean isOldElegantChip() {
            return Blue.isUseOldElegantReadChip();
        }

        /**
         * Needs the owner fragment to be set.
         */
        @Override
        public CharacterStyle getErrorSpan() {
            return owner.primaryColorSpan;
        }

        /**
         * As with isSending, only rows from an account address are checked, by uid.
         */
        @Override
        public boolean isSendError() {
            if (InfraUtils.isAccountAddress(account, getFromAddress())) {
                final Context context = AppContext.get();
                final MailController controller = MailController.getInstance(context);
                return controller.hasError(uid);
            }

            return false;
        }

        @Override
        public boolean isAttachmentShown() {
            return expanded2;
        }

        /**
         * The old elegant style uses the account's chip. Otherwise a read row uses the empty oval
         * with layer 1 and an unread row the filled oval with layer 0, and a read row with hidden
         * chips gets a transparent drawable.
         */
        @Override
        public Drawable getDefaultBackground() {
            final Resources resources = appContext.getResources();
            final boolean elegant = isElegantChip();

            Drawable drawable = null;
            if (elegant && isOldElegantChip()) {
                if (isRead() && Blue.isHideReadChip()) {
                    return resources.getDrawable(R.drawable.transparent);
                }
                drawable = account.getChip(isRead(), false, false, false, false).getDrawable();
            } else {

                final boolean read = isRead();

                int drawableIndex = 0;
                if (read) {
                    if (Blue.isHideReadChip())
                        return resources.getDrawable(R.drawable.transparent);
                    drawable = resources.getDrawable(R.drawable.empty_blue_oval);
                    drawableIndex = 1;
                } else {
                    drawable = resources.getDrawable(R.drawable.blue_oval);
                }

                final int color = account.getChipColor();

                // only the chosen layer takes the account color, the rest the outline color
                Drawable colorLayer = drawable;
                // In a layer drawable, the chosen layer takes the account color and every other
                // layer takes the outline color.
                if (drawable instanceof LayerDrawable) {
                    LayerDrawable layerDrawable = (LayerDrawable) drawable;
                    colorLayer = layerDrawable.getDrawable(drawableIndex);
                    final int paintColor = ThemeSettings.getInstance().chipOutlineColor;
                    int j = 0;
                    while (j < layerDrawable.getNumberOfLayers()) {
                        if (j != drawableIndex) {
                            layerDrawable.getDrawable(j).setColorFilter(paintColor, PorterDuff.Mode.SRC_ATOP);
                        }
                        j++;
                    }
                }
                // mutate keeps the account tint from spreading to other users of the same drawable
                // resource.
                colorLayer.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            return drawable;
        }

        @Override
        public int getClusterColor() {
            return appContext.getResources().getColor(R.color.white);
        }

        /**
         * The display text comes from the shared dates cache; the weight it fills in is not used.
         */
        @Override
        public String formatTime(long date) {
            final MutableInt weight = new MutableInt(0);
            return Blue.mDatesCache.get(appContext, date, weight).display.toString();
        }

        /**
         * Copies the fields set below. Contact id and the cached summary texts start empty on the
         * copy.
         */
        @Override
        public ConversationMessageItem clone() {
            // The timestamp is narrowed back to int and the key is reused as the constructor uid.
            // Callers change listPosition afterwards, as the constructor does for children.
            final ConversationMessageItem newItem = new ConversationMessageItem(getItemKey(), (int) getTimestamp(), getContext());
            newItem.setInfraItem(getInfraItem());
            newItem.setAttachmentView(getAttachmentView());
            newItem.setPreviewText(getPreviewText());
            newItem.setDepth(getDepth());
            newItem.setAttachmentCount(getAttachmentCount());
            newItem.setAttachmentIcon(getAttachmentIcon());
            newItem.setExtraRecipients(getExtraRecipients());
            newItem.setBccRecipients(getBccRecipients());
            newItem.setFromAddress(getFromAddress());
            newItem.setToRecipients(getToRecipients());
            newItem.setSnippet(getSnippet());
            newItem.setPriority(getPriority());
            newItem.setExpanded(isExpanded());
            newItem.setDone(isDone());
            newItem.setStarred(isStarred());
            newItem.setReplied(isReplied());
            newItem.setLinkItem(isLinkItem());
            newItem.setRead(isRead());
            newItem.setChildCount(getChildCount());
            newItem.setParentPosition(getParentPosition());
            newItem.setSummary(getSummary());
            newItem.setBodyText(getBodyText());
            newItem.setLaterTime(getLaterTime());
            newItem.setConversationId(getConversationId());
            newItem.setCcRecipients(getCcRecipients());
            newItem.cursorPosition = cursorPosition;
            newItem.listPosition = listPosition;
            newItem.cursor = cursor;
            newItem.account = account;
            newItem.uid = uid;
            newItem.expanded2 = expanded2;
            newItem.conversationId2 = conversationId2;
            newItem.threadId = threadId;
            newItem.setMessageId(messageId);
            newItem.setComments(comments);
            newItem.setTags(tags);
            newItem.setDeliveries(deliveries);
            newItem.setSeenIndicator(seenIndicator);
            return newItem;
        }

        /**
         * Formats the subject through the shared formatter with this item's account.
         */
        @Override
        public String formatSubject(MessageSender[] recipients, MessageSender[] extraRecipients, String subject) {
            final AddressFormatter contacts = AddressFormatter.getInstance(appContext);
            final Address[] addresses = AddressUtil.toAddresses(recipients);
            return contacts.formatSubject(account, addresses, AddressUtil.toAddresses(extraRecipients), subject, null, true).toString();
        }

        /**
         * Needs the owner fragment to be set.
         */
        public CharacterStyle getSpanStyle() {
            return owner.boldStyle;
        }

        public long getMessageId() {
            return messageId;
        }

        public InfraItem getInfraItem() {
            return infraItem;
        }

        /**
         * Looks in the to, cc, bcc and extra lists in that order, and the first address equal to
         * from wins. Returns null when none matches; from must not be null.
         */
        public final Address findContact(final String from) {
            MessageSender[] addresses = getToRecipients();

            boolean found = false;

            AddressUtil returnVal = null;
            if (addresses != null && addresses.length > 0) {
                for (MessageSender address : addresses) {

                    if (!found && from.equals(address.getAddress())) {
                        returnVal = new AddressUtil(address.getAddress(), address.getName());
                        found = true;
                    }
                }
            }

            if (!found) {
                addresses = getCcRecipients();

                if (addresses != null && addresses.length > 0) {
                    for (MessageSender address : addresses) {

                        if (!found && from.equals(address.getAddress())) {
                            returnVal = new AddressUtil(address.getAddress(), address.getName());
                            found = true;
                        }
                    }
                }
            }

            if (!found) {
                addresses = getBccRecipients();
                if (addresses != null && addresses.length > 0) {
                    for (MessageSender address : addresses) {
                        if (!found && from.equals(address.getAddress())) {
                            returnVal = new AddressUtil(address.getAddress(), address.getName());
                            found = true;
                        }
                    }
                }
            }

            if (!found) {
                addresses = getExtraRecipients();
                if (addresses != null && addresses.length > 0) {
                    for (MessageSender address : addresses) {
                        if (!found && from.equals(address.getAddress())) {
                            returnVal = new AddressUtil(address.getAddress(), address.getName());
                            found = true;
                        }
                    }
                }
            }

            return returnVal;
        }

        public Tag[] getTags() {
            return tags;
        }

        /**
         * These rows always report a body that is not HTML.
         */
        @Override
        public boolean isHtmlBody() {
            return false;
        }
    }
}
