/*
 * Abstract list row for a threaded message list. Each instance holds one message's state (sender,
 * recipients, flags, attachment, place in a thread) and draws itself into a recycled ListView row,
 * either as a full message item or as a link row whose click shows or hides the rows that follow
 * it. getView picks the row kind, reuses or inflates the view with its holder kept in the tag,
 * runs the bind steps, then expands or collapses the row depending on whether its parent's
 * position is in the shared selected set. A link click toggles that set, arms one-shot expand or
 * collapse animations on the child items and asks the adapter to redraw, which leads back into
 * getView. Colors, icons and strings come from static maps that must be filled before any row is
 * bound, and subclasses supply formatting, account addresses and send state through abstract
 * methods.
 */
package unnamed;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.R;

import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

abstract public class ConversationMessageItem extends BaseListItem {
    /**
     * Selection set passed to the latest getView; it holds adapter positions of link rows whose
     * children are expanded, and the link click handler adds and removes positions in it.
     */
    public HashSet<Integer> selectedPositions;
    /**
     * List from the latest getView, read through getListView when the click handler scrolls after
     * an expand.
     */
    public ListView listView;


    /**
     * Which seen indicator icon, if any, the item shows.
     */
    public static enum SeenIndicator {
        SEEN_INDICATOR_V_GRAY,

        SEEN_INDICATOR_V_BLUE,

        SEEN_INDICATOR_VV_BLUE,

        SEEN_INDICATOR_VV_GRAY,

        SEEN_INDICATOR_GONE;
    }

    public static boolean darkTheme;
    /**
     * Color values by key (primaryColor, unreadColor, readSecondaryColor and others); lookups are
     * unboxed into int, so a missing key throws NullPointerException during binding.
     */
    public static Map<String, Integer> colorResources;
    /**
     * Supplies themColorValue, which tints the link row's expand text and both of its icons.
     */
    public static Map<String, Integer> themeColorValues;
    /**
     * Drawable resource ids by key; foregroundColorDrawable is optional and checked with
     * containsKey, while the other keys are unboxed and must be present.
     */
    public static Map<String, Integer> iconResources;

    /**
     * Shared span instances placed on the parenthesized marker of every subject that
     * buildSubjectText builds.
     */
    public static CharacterStyle absoluteSizeSpan;
    public static CharacterStyle foregroundSpan;

    /**
     * Localized strings by key; buildAttachmentText falls back to a fixed template when its keys
     * are missing, and the other callers have no fallback.
     */
    public static Map<String, String> stringResources;

    static {
        new StyleSpan(Typeface.BOLD);
        foregroundSpan = new ForegroundColorSpan(0xffcccccc);
        absoluteSizeSpan = new AbsoluteSizeSpan(13, true);  // 13sp
    }


    public void setSeenIndicator(SeenIndicator value) {
        this.seenIndicator = value;
    }

    /**
     * Starts as SEEN_INDICATOR_GONE, so an item that is never given a state shows no indicator
     * icon.
     */
    public SeenIndicator seenIndicator = SeenIndicator.SEEN_INDICATOR_GONE;

    public boolean starred;
    public boolean read;
    public boolean replied;
    public boolean imail;
    /**
     * Only the value 1 shows the priority icon in bindIcons; every other value hides it.
     */
    public int priority;
    public boolean done;
    /**
     * Wall-clock milliseconds compared in bindLaterIcon; 0 or less means no reminder, and
     * Long.MAX_VALUE means set but never due.
     */
    public long laterTime;
    public int attachmentCount;
    /**
     * Makes getView use the link row layout and bindLinkView instead of the full message layout.
     */
    public boolean linkItem;
    public boolean expanded;

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int depth;

    public String previewText;
    public String conversationId;

    public String fromAddress;
    public String summary;
    public String bodyText;

    public int getPriority() {
        return priority;
    }


    public String snippet;
    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /**
     * Drawable resource id for the attachment icon; 0 hides the icon even when attachments exist.
     */
    public int attachmentIcon;

    /**
     * A single view per item; bindAttachmentRow adds it to a row container only while it has no
     * parent, since a view can belong to one parent at a time.
     */
    public View attachmentView;
    /**
     * 0 or less keeps the width the container gives the attachment view; a positive value is
     * applied as its pixel width after it is attached.
     */
    public int attachmentWidth = 0;

    public void setAttachmentWidth(int width) {
        attachmentWidth = width;
    }

    public MessageSender[] toRecipients;
    public MessageSender[] ccRecipients;
    public MessageSender[] bccRecipients;
    /**
     * Concatenated with the cc and bcc lists in bindLinkView to form the link row's participant
     * list.
     */
    public MessageSender[] extraRecipients;
    /**
     * Set from getDefaultBackground on the first bindIcons call and reused for the chip view on
     * later binds.
     */
    public Drawable backgroundDrawable;
    /**
     * 0 means not computed yet; createItemView fills it from getClusterColor, so a real color of 0
     * is requested again on each inflate.
     */
    public int clusterColor = 0;
    /**
     * Set by buildSubjectText when it adds the marker; bindSender clears it once the fade
     * animation has started.
     */
    public boolean pendingSeenAnimation;
    /**
     * Span object placed on the just-sent marker; the animator in bindSender drives its VALUE
     * property from 100 to 0.
     */
    public AnimatedIntHolder seenAnimationTarget;

    public int getParentPosition() {
        return parentPosition;
    }

    /**
     * -1 marks a root row; otherwise it is the adapter position of the row this item belongs
     * under, used for the indent, the connector lines and the expand state.
     */
    public int parentPosition = -1;
    /**
     * Number of rows directly after this one that belong to it; the link click handler walks
     * positions pos+1 through pos+childCount.
     */
    public int childCount = 0;

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public void setExtraRecipients(MessageSender[] extraRecipients) {
        this.extraRecipients = extraRecipients;
    }

    public MessageSender[] getExtraRecipients() {
        return extraRecipients;
    }

    public void setImail(boolean imail) {
        this.imail = imail;
    }

    public String getPreviewText() {
        return previewText;
    }

    public void setBccRecipients(MessageSender[] bccRecipients) {
        this.bccRecipients = bccRecipients;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setToRecipients(MessageSender[] toRecipients) {
        this.toRecipients = toRecipients;
    }

    public MessageSender[] getToRecipients() {
        return toRecipients;
    }

    public MessageSender[] getCcRecipients() {
        return ccRecipients;
    }

    public void setCcRecipients(MessageSender[] ccRecipients) {
        this.ccRecipients = ccRecipients;
    }

    public String getSummary() {
        return summary;
    }


    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public long getLaterTime() {
        return laterTime;
    }

    public void setLaterTime(long laterTime) {
        this.laterTime = laterTime;
    }

    public void setDone(boolean done) {
        this.done = done;
    }


    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setReplied(boolean replied) {
        this.replied = replied;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    public void setLinkItem(boolean linkItem) {
        this.linkItem = linkItem;
    }

    /**
     * Views looked up once per inflated row and kept in the view's tag. position and item are
     * refreshed on every bind.
     */
    public class ItemViewHolder {
        /**
         * The delayed send-error check and the sender animation compare position and item with the
         * values they captured, to detect that the row has since been rebound.
         */
        public int position;
        public ConversationMessageItem item;

        public TextView dateText;
        public TextView senderText;
        public TextView subjectText;

        public LinearLayout commentsContainer;
        public View chipView;
        public View clusterSingleUnread;  // color bar, hidden when the item is read

        public ImageView contactBadge;
        public TextView presenceText;

        public ImageView starIcon;
        public ImageView imailIcon;
        public ImageView seenIndicatorView;
        public ImageView priorityIndicator;
        public ImageView doneIndicator;
        public ImageView errorIndicator;
        public ImageView replyIcon;
        public ImageView laterIndicator;
        public ImageView attachmentIconView;
        public View foregroundView;
        public View itemDivider;
        public ProgressBar sendProgress;
        /**
         * Passed with dateText to the subclass's bindFlags.
         */
        public View flagsContainer;


        public FrameLayout attachmentContainer;
        public TextView attachmentCountText;

        /**
         * Vertical connector segments above and below a child row; bindConnectors chooses their
         * visibility from the row's place in its group.
         */
        public LinearLayout lineChildConnectorTop;
        public LinearLayout lineChildConnectorBottom;


        /**
         * Its left margin is what indents child rows in bindConnectors.
         */
        public View foregroundInner;
    }


    public class LinkViewHolder {

        /**
         * Refreshed on each bindLinkView; the other fields are looked up once when the row is
         * inflated.
         */
        public int position;
        public TextView participantCount;
        public TextView linkText;
        public TextView expandText;
        public TextView senderText;
        public ImageView linkIcon;
        public ImageView expandIcon;
        public View linkMessage;
        public View linkDivider;
        public View expandLayout;


    }


    public static void setColorResources(Map<String, Integer> val) {
        colorResources = val;
    }

    public static void setThemeColorValues(Map<String, Integer> val) {
        themeColorValues = val;
    }

    public static Map<String, Integer> getThemeColorValues() {
        return themeColorValues;
    }

    public static void setIconResources(Map<String, Integer> val) {
        iconResources = val;
    }

    public static Map<String, Integer> getIconResources() {
        return iconResources;
    }

    public static void setDarkTheme(boolean val) {
        darkTheme = val;
    }

    public static Map<String, String> getStringResources() {
        return ConversationMessageItem.stringResources;
    }

    public static void setStringResources(Map<String, String> stringResources) {
        ConversationMessageItem.stringResources = stringResources;
    }

    public ConversationMessageItem(String accountUuid, int accountId, Context context) {
        super(accountUuid, accountId, context);
    }


    public final void bindSendError(final ItemViewHolder holder) {
        // re-checks the send error state after a delay, on the row only while it still shows this
        // item at its position
        final int position = holder.position;
        // Scheduled on every bind, so rebinding a row queues another delayed check; the Action is
        // given TimeUnit.SECONDS and 10.
        AsyncTasks.runDelayed(new Action() {
            @Override
            public void run() throws Exception {
                Logger4.debug("IsSendError %s", isSendError());
                // fromAddress must be non-null because equals is called on it. Only messages from
                // the account's own address get the failure text, and these are the same rows that
                // bindSnippet leaves alone.
                if (holder.position == position && holder.item == ConversationMessageItem.this && isSendError() && (fromAddress.equals(getAccountAddress()))) {
                    SpannableStringBuilder addrText = new SpannableStringBuilder();
                    addrText.append(stringResources.get("outbox_send_failed"));
                    addrText.append(" — ");
                    // The error span is set while the builder holds only the status string and
                    // separator, before summary is appended, so it is applied to that prefix.
                    addrText.setSpan(getErrorSpan(), 0, addrText.length(), 0);
                    if (summary != null) {
                        addrText.append(summary);
                    }

                    holder.subjectText.setText(addrText, TextView.BufferType.SPANNABLE);
                }
            }
        }, TimeUnit.SECONDS, 10L);

    }




    /*
     * Builds the sender line text. Messages from the account's own address, or just
     * sent from the current address, get a parenthesized marker in a smaller span.
     */

    public final SpannableStringBuilder buildSubjectText() {
        SpannableStringBuilder subject = new SpannableStringBuilder();
        subject.append(formatSubject(toRecipients, ccRecipients, ""));


        long timeMillis = System.currentTimeMillis();
        // Needs both a match with the current address and a timestamp under 5000 ms old: a message
        // whose timestamp is now − 3000 ms counts as just sent, one at now − 6000 ms does not.
        // TextUtils.equals treats two nulls as equal.
        boolean recentlySent = TextUtils.equals(fromAddress, getCurrentAddress()) && (timeMillis - getTimestampMillis() < 5000);

        // Own-account messages get the sender's display name in parentheses, and just-sent ones
        // get the localized sent string. Either way a fresh AnimatedIntHolder is armed, so each
        // call that adds the marker lets bindSender start another fade.
        if (TextUtils.equals(fromAddress, getAccountAddress()) || recentlySent) {
            pendingSeenAnimation = true;
            seenAnimationTarget = new AnimatedIntHolder();
            String prefixText,sendReceive;
            sendReceive = recentlySent ? stringResources.get("status_bar_view_mail_sent") : getDisplayName(fromAddress);
            prefixText = String.format("(%s)", sendReceive);
            subject.append(" ");
            int startPos = subject.length();
            subject.append(prefixText);
            int endPos = subject.length();

            // The just-sent marker carries the animated span instead of the fixed foreground color
            // span; in both cases the shared size span covers the same range.
            subject.setSpan(recentlySent ? seenAnimationTarget : foregroundSpan, startPos, endPos,
                    0 /* flags */);
            subject.setSpan(absoluteSizeSpan, startPos, endPos, 0 /* flags */);
        }
        return subject;
    }




    public final void bindSender(final ItemViewHolder holder) {
        final SpannableStringBuilder subject = buildSubjectText();
        // Both keys are unboxed into int, so they must be present in colorResources before any row
        // is bound.
        int primaryColor = colorResources.get("primaryColor");
        int unreadColor = colorResources.get("unreadColor");
        holder.senderText.setTypeface(null, read ? Typeface.NORMAL : Typeface.BOLD);
        holder.senderText.setTextColor(read ? primaryColor : unreadColor);
        holder.senderText.setText(subject);
        holder.senderText.setContentDescription(subject);

        if (pendingSeenAnimation && seenAnimationTarget != null) {
            final int position = holder.position;
            // Drives the marker span's VALUE from 100 to 0 linearly over 5000 ms; each frame sets
            // the same text again so the TextView redraws with the span's new value.
            ObjectAnimator nameAnim = ObjectAnimator.ofInt(seenAnimationTarget, AnimatedIntHolder.VALUE, 100, 0);
            nameAnim.setEvaluator(new FloatEvaluator());
            nameAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                           @Override
                                           public void onAnimationUpdate(ValueAnimator animation) {
                                               // A row reused for another position or item keeps that row's text.
                                               if (holder.position == position && holder.item == ConversationMessageItem.this) {
                                                   holder.senderText.setText(subject);
                                               }
                                           }

                                       }
            );
            nameAnim.setInterpolator(new LinearInterpolator());
            nameAnim.setDuration(5000);
            nameAnim.start();
            // Cleared once the animator is running; buildSubjectText sets it again on its next
            // call if the marker still applies.
            pendingSeenAnimation = false;


        }
    }

    /**
     * Subclass builds the base sender-line text from the to and cc recipients; buildSubjectText
     * passes an empty string as the third argument.
     */
    public abstract String formatSubject(MessageSender[] toRecipients, MessageSender[] ccRecipients, String subject);

    public void bindSeenIndicator(final ItemViewHolder holder) {
        // Made visible first, so every state other than GONE shows its icon even on a recycled row
        // that an earlier bind hid. This method runs only from bindIcons while
        // Blue.isImailEnabled() is true.
        holder.seenIndicatorView.setVisibility(View.VISIBLE);
        if (seenIndicator != null) {
            switch (seenIndicator) {
                case SEEN_INDICATOR_V_BLUE:
                    holder.seenIndicatorView.setImageResource(iconResources.get("blueV_icon"));
                    break;
                case SEEN_INDICATOR_V_GRAY:
                    holder.seenIndicatorView.setImageResource(iconResources.get("grayV_icon"));
                    break;
                case SEEN_INDICATOR_VV_BLUE:
                    holder.seenIndicatorView.setImageResource(iconResources.get("grayVV_icon"));
                    // This is the only state that applies the dark theme color filter.
                    if (darkTheme) {
                        holder.seenIndicatorView.setColorFilter(
                                colorResources.get("dark_theme_color"));
                    }
                    break;
                case SEEN_INDICATOR_VV_GRAY:
                    holder.seenIndicatorView.setImageResource(iconResources.get("blueVV_icon"));

                    break;
                case SEEN_INDICATOR_GONE:
                    holder.seenIndicatorView.setVisibility(View.GONE);
                    break;
            }
        } else {

            holder.seenIndicatorView.setVisibility(View.GONE);
        }
    }

    public final void bindSnippet(final ItemViewHolder holder) {
        // fromAddress must be non-null. Rows from the account's own address skip this step, so
        // their subject line is left to bindSendError or to whatever the row last showed.
        if (!fromAddress.equals(getAccountAddress())){
            if (isHtmlBody())
            {
                // An HTML item whose snippet is null leaves subjectText unchanged.
                if (getSnippet()!=null) {
                    Spanned spanned = Html.fromHtml(getSnippet());
                    holder.subjectText.setText(spanned, TextView.BufferType.SPANNABLE);

                }
            }

            else
                holder.subjectText.setText(getSummary(), TextView.BufferType.SPANNABLE);
        }

    }



    public abstract boolean isHtmlBody();

    public final void bindConnectors(final ItemViewHolder holder, ConversationAdapter adapter) {
        // The holder's existing layout params are edited in place and handed back at the end, so
        // the row lays out again with the new margin.
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.foregroundInner.getLayoutParams();

        if (parentPosition != -1) {

            if (holder.itemDivider != null) holder.itemDivider.setVisibility(View.GONE);
            // 27 dp converted to pixels with the display's density; at density 2.0, for example,
            // the left margin is 54 px.
            lp.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, context.getResources().getDisplayMetrics()),
                    0, 0, 0);


            ConversationMessageItem root = null;
            // The parent row is fetched from the adapter; if it is not a ConversationMessageItem,
            // the connectors keep the visibility the row last had.
            BaseListItem rootItem = adapter.getItem(parentPosition);
            if (rootItem instanceof ConversationMessageItem) {
                root = (ConversationMessageItem) rootItem;
            }
            if (root != null) {
                holder.lineChildConnectorTop.setVisibility(View.VISIBLE);
                holder.lineChildConnectorBottom.setVisibility(View.VISIBLE);

                // Example: a parent at 4 with childCount 3 has children at 5, 6 and 7; row 5 hides
                // its top segment (INVISIBLE keeps its space), row 7 drops its bottom segment, and
                // row 6 shows both.
                if ((holder.position - parentPosition) == 1)
                    holder.lineChildConnectorTop.setVisibility(View.INVISIBLE);
                if ((parentPosition + root.getChildCount()) == holder.position)
                    holder.lineChildConnectorBottom.setVisibility(View.GONE);
                // A group with a single child applies both rules at once, whatever the position
                // checks above decided.
                if (root.getChildCount() == 1) {
                    holder.lineChildConnectorTop.setVisibility(View.INVISIBLE);
                    holder.lineChildConnectorBottom.setVisibility(View.GONE);

                }
            }

        } else {

            // Root rows get no indent and no connector segments, and their divider is shown.
            lp.setMargins(0, 0, 0, 0);
            holder.lineChildConnectorTop.setVisibility(View.INVISIBLE);
            holder.lineChildConnectorBottom.setVisibility(View.GONE);
            if (holder.itemDivider !=null)
                holder.itemDivider.setVisibility(View.VISIBLE);

        }
        holder.foregroundInner.setLayoutParams(lp);

    }

    /**
     * Hook run last in bindItemView, after every other bind step, with the row view and its
     * holder; it does nothing here.
     */
    public void finishItemBinding(View view, ItemViewHolder holder) {
    }

    public final void bindIcons(ItemViewHolder holder) {


        bindLaterIcon(holder);


        if (isSendError()) {
            holder.errorIndicator.setImageResource(iconResources.get("errorIcon"));
            holder.errorIndicator.setVisibility(View.VISIBLE);
        } else {

            holder.errorIndicator.setVisibility(View.GONE);
        }
        if (starred) {
            holder.starIcon.setImageResource(iconResources.get("starIcon"));
            holder.starIcon.setVisibility(View.VISIBLE);
        } else {
            holder.starIcon.setVisibility(View.GONE);
        }
        // The imail icon and the seen indicator are bound only while the feature is enabled;
        // otherwise those views keep their previous state.
        if (Blue.isImailEnabled()){
            if (imail) {
                holder.imailIcon.setImageResource(iconResources.get("imailIcon"));
                if (darkTheme) {
                    holder.imailIcon.setColorFilter(colorResources.get("dark_theme_color"));
                }
                holder.imailIcon.setVisibility(View.VISIBLE);
            } else {
                holder.imailIcon.setVisibility(View.GONE);
            }

            bindSeenIndicator(holder);

        }

        if (this.priority == 1) {
            holder.priorityIndicator.setImageResource(iconResources.get("priorityIcon"));
            holder.priorityIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.priorityIndicator.setVisibility(View.GONE);
        }

        if (isReplied()){
            holder.replyIcon.setImageResource(iconResources.get("replyIcon"));
            holder.replyIcon.setVisibility(View.VISIBLE);
        } else {
            holder.replyIcon.setVisibility(View.GONE);
        }
        if (this.done) {
            holder.doneIndicator.setImageResource(iconResources.get("doneIcon"));
            holder.doneIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.doneIndicator.setVisibility(View.GONE);
        }

        // Cached on first use, so getDefaultBackground runs only until this field is set.
        if (backgroundDrawable == null) {
            backgroundDrawable = getDefaultBackground();
        }
        if (holder.chipView != null) {
            // View.setBackground exists from API 16 (JELLY_BEAN); older releases use the
            // deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.chipView.setBackground(backgroundDrawable);
            } else {
                holder.chipView.setBackgroundDrawable(backgroundDrawable);
            }
        }
        if (holder.clusterSingleUnread != null) {
            holder.clusterSingleUnread.setVisibility(isRead() ? View.GONE : View.VISIBLE);
        }

        // Needs both a positive count and a non-zero resource id; a count of 2 with icon 0 hides
        // the icon.
        if (getAttachmentCount() > 0 && getAttachmentIcon() != 0) {
            holder.attachmentIconView.setVisibility(View.VISIBLE);
            holder.attachmentIconView.setImageResource(getAttachmentIcon());
        } else
            holder.attachmentIconView.setVisibility(View.GONE);



        holder.sendProgress.setVisibility(isSending()? View.VISIBLE: View.GONE);
        holder.errorIndicator.setVisibility(isSendError()? View.VISIBLE: View.GONE);

    }

    /**
     * Drives the visibility of the send progress bar in bindIcons.
     */
    public abstract boolean isSending();

    public boolean isExpanded() {
        return this.expanded;
    }

    public boolean isReplied() {
        return replied;
    }

    public boolean isDone() {
        return done;
    }

    public final void bindLaterIcon(ItemViewHolder holder) {
        // A laterTime of 0 or less hides the indicator.
        if (laterTime > 0) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Example: with the current time at 10,000 ms, a laterTime of 9,000 is due and shows
            // the close icon, while 20,000 shows the far icon; Long.MAX_VALUE is excluded
            // explicitly.
            if (currentTime >= laterTime && laterTime != Long.MAX_VALUE) {

                holder.laterIndicator.setImageResource(iconResources.get("laterCloseIcon"));


            } else {


                holder.laterIndicator.setImageResource(iconResources.get("laterFarIcon"));

            }
            holder.laterIndicator.setVisibility(View.VISIBLE);


        } else {
            holder.laterIndicator.setVisibility(View.GONE);

        }

    }

    public void tintIcon(Context c, ImageView v, int resource, int color) {
        try {
            Drawable originalDrawable = c.getResources().getDrawable(resource);
            // mutate gives this drawable its own state, so the SRC_ATOP tint does not reach other
            // uses of the same resource.
            originalDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            v.setImageDrawable(originalDrawable);
        } catch (Exception ignored) {

        }

    }


    public boolean isLinkItem() {
        return this.linkItem;
    }

    public View createLinkView(View view, ViewGroup parent) {
        // A recycled view is reused only if its tag is a LinkViewHolder; because the list mixes
        // link rows and item rows, a view of the other kind is replaced by a fresh inflate.
        if (view == null || !(view.getTag() instanceof LinkViewHolder)) {
            // Inflated with attachToRoot false, so the parent's layout params apply while the
            // ListView adds the row itself.
            view = LayoutInflater.from(context).inflate(R.layout.conversation_message_list_link, parent, false);
            LinkViewHolder holder = new LinkViewHolder();
            view.setTag(holder);
            holder.linkIcon = (ImageView) view.findViewById(R.id.link_icon);
            ImageView groupIcon = (ImageView) view.findViewById(R.id.link_group_icon);
            view.findViewById(R.id.item_divider);
            holder.linkText = (TextView) view.findViewById(R.id.link_txt);
            holder.expandText = (TextView) view.findViewById(R.id.expand_txt);
            holder.senderText = (TextView) view.findViewById(R.id.link_sender_txt);
            holder.participantCount = (TextView) view.findViewById(R.id.participentCount);
            holder.expandIcon = (ImageView) view.findViewById(R.id.expand_iv);
            holder.linkMessage = view.findViewById(R.id.message_list_link);
            holder.expandLayout = view.findViewById(R.id.link_expand_lyt);
            holder.linkDivider = view.findViewById(R.id.item_divider);
        }
        return view;
    }


    public View createItemView(View view, ViewGroup parent) {
        if (view == null || !(view.getTag() instanceof ItemViewHolder)) {
            view = LayoutInflater.from(context).inflate(R.layout.conversation_message_list_item, parent, false);
            ItemViewHolder holder = new ItemViewHolder();
            view.setTag(holder);
            holder.dateText = (TextView) view.findViewById(R.id.date);
            holder.senderText = (TextView) view.findViewById(R.id.sender);
            holder.subjectText = (TextView) view.findViewById(R.id.subject);
            holder.commentsContainer = (LinearLayout) view.findViewById(R.id.comments_container);
            View chip = view.findViewById(R.id.chip);
            View elegantChip = view.findViewById(R.id.chip_elegant);
            View oldElegantChip = view.findViewById(R.id.chip_elegant_old);
            // Three chip variants share the layout and isElegantChip and isOldElegantChip choose
            // among them. The old elegant variant sets no clusterSingleUnread, so bindIcons has no
            // unread bar to toggle for it.
            if (chip != null) {
                if (isElegantChip()) {
                    chip.setVisibility(View.GONE);
                    if (isOldElegantChip()) {
                        holder.chipView = oldElegantChip;
                        oldElegantChip.setVisibility(View.VISIBLE);
                        elegantChip.setVisibility(View.GONE);
                    } else {
                        holder.clusterSingleUnread = view.findViewById(R.id.cluster_single_unread_elegant);
                        holder.chipView = elegantChip;
                        oldElegantChip.setVisibility(View.GONE);
                        elegantChip.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.chipView = chip;
                    holder.clusterSingleUnread = view.findViewById(R.id.cluster_single_unread);
                    elegantChip.setVisibility(View.GONE);
                    chip.setVisibility(View.VISIBLE);
                }
                // All styling in this block runs only when a row is inflated; rebinding a reused
                // row does not repeat it.
                if (clusterColor == 0) {
                    clusterColor = getClusterColor();
                }
                if (holder.clusterSingleUnread != null) {
                    holder.clusterSingleUnread.setBackgroundColor(clusterColor);
                }
            }
            holder.contactBadge = (ImageView) view.findViewById(R.id.contact_badge);
            holder.presenceText = (TextView) view.findViewById(R.id.presence);
            holder.starIcon = (ImageView) view.findViewById(R.id.ic_star);
            holder.imailIcon = (ImageView) view.findViewById(R.id.ic_imail);
            holder.seenIndicatorView = (ImageView) view.findViewById(R.id.seen_indicator);
            holder.priorityIndicator = (ImageView) view.findViewById(R.id.priority_indicator);
            holder.doneIndicator = (ImageView) view.findViewById(R.id.done_indicator);
            holder.errorIndicator = (ImageView) view.findViewById(R.id.error_indicator);
            holder.replyIcon = (ImageView) view.findViewById(R.id.ic_reply);
            holder.laterIndicator = (ImageView) view.findViewById(R.id.later_indicator);
            holder.attachmentIconView = (ImageView) view.findViewById(R.id.ic_attachment);
            holder.foregroundView = view.findViewById(R.id.list_item_forground);
            holder.itemDivider = view.findViewById(R.id.item_divider);
            holder.sendProgress = (ProgressBar) view.findViewById(R.id.send_progress_no_contact);
            holder.flagsContainer = view.findViewById(R.id.flags_container);
            holder.attachmentContainer = (FrameLayout) view.findViewById(R.id.attachmentContainer);
            holder.attachmentCountText = (TextView) view.findViewById(R.id.attachmentCount);
            holder.lineChildConnectorTop = (LinearLayout) view.findViewById(R.id.lineChildConnectorTop);
            holder.lineChildConnectorBottom = (LinearLayout) view.findViewById(R.id.lineChildConnectorBottom);
            holder.foregroundInner = view.findViewById(R.id.list_item_forground_inner);
            if (holder.itemDivider != null) {
                holder.itemDivider.setBackgroundColor(colorResources.get("listViewBgColor"));
            }
            holder.subjectText.setTextColor(colorResources.get("readSecondaryColor"));
            holder.dateText.setTextColor(colorResources.get("primaryColor"));
            // Without foregroundColorDrawable, the foreground view keeps the background from its
            // layout.
            if (iconResources.containsKey("foregroundColorDrawable")) {
                holder.foregroundView.setBackgroundResource(iconResources.get("foregroundColorDrawable"));
            }
            int connectorColor = colorResources.get("lineConnectorColor");
            holder.lineChildConnectorBottom.setBackgroundColor(connectorColor);
            holder.lineChildConnectorTop.setBackgroundColor(connectorColor);
        }
        return view;
    }

    /**
     * One-shot flags: the link click handler sets them on child items, and the next expandRow or
     * collapseRow consumes and resets them.
     */
    public boolean animateExpand = false;
    public boolean animateCollapse = false;

    /**
     * Returns the value it stored, so it can be used inside an expression.
     */
    public static boolean setAnimateExpand(ConversationMessageItem item, boolean val) {
        item.animateExpand = val;
        return val;
    }

    public static boolean setAnimateCollapse(ConversationMessageItem item, boolean val) {
        item.animateCollapse = val;
        return val;
    }

    public static ListView getListView(ConversationMessageItem item) {

        return item.listView;
    }

    public void expandRow(final View v, final ListView list) {
        if (animateExpand) {
            // Grows the row from 1 to 200 px over 100 ms, then switches to WRAP_CONTENT so the
            // final height follows the content rather than the fixed 200.
            final ValueAnimator slideAnimator = ValueAnimator.ofInt(1, 200);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    Integer value = (Integer) slideAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams lp = v.getLayoutParams();
                    lp.height = value;
                    v.setLayoutParams(lp);
                    v.setVisibility(View.VISIBLE);

                }
            });
            slideAnimator.setDuration(100);
            slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    v.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams lp = v.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    v.setLayoutParams(lp);
                    // Scrolls so the row at parentPosition + childCount, the last child of the
                    // group, sits 100 px from the top; a parent at 4 with 3 children scrolls to 7.
                    list.smoothScrollToPositionFromTop((getParentPosition()) + getChildCount(), 100);

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            slideAnimator.start();

            // Cleared right after starting, so a later rebind of this item shows it without
            // animating.
            animateExpand = false;
        } else {
            v.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;


        }
    }

    public void collapseRow(final View v) {
        if (animateCollapse) {
            int height = v.getLayoutParams().height / 2;
            // Shrinks from 200 to 1 px over 100 ms, whatever the row's current height, then hides
            // it at the end; 1 px is also the height expandRow starts from.
            final ValueAnimator slideAnimator = ValueAnimator.ofInt(200, 1);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    Integer value = (Integer) slideAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams lp = v.getLayoutParams();
                    lp.height = value;
                    v.setLayoutParams(lp);
                }
            });
            slideAnimator.setDuration(100);
            slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    ViewGroup.LayoutParams lp = v.getLayoutParams();
                    lp.height = 1;
                    v.setLayoutParams(lp);
                    v.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            slideAnimator.start();

            animateCollapse = false;
        } else {

            // Without animation the row gets height 1 and is hidden at once.
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.height = 1;

            v.setVisibility(View.GONE);
        }
    }

    /**
     * Last rotation loaded by animateLinkIcon; each call replaces it.
     */
    public Animation linkAnimation;

    /**
     * true loads the left rotation and false the right; setFillAfter keeps the icon at its end
     * angle after the animation finishes.
     */
    public void animateLinkIcon(ImageView v, boolean direction) {
        if (direction) {
            linkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.conv_link_rotate_left);

        } else {
            linkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.conv_link_rotate_right);
        }
        linkAnimation.setFillAfter(true);
        v.startAnimation(linkAnimation);


    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent, ListView list, ConversationAdapter adapter, HashSet<Integer> selected) {

        // Kept on the item for the link click handler and getListView, which run later, outside
        // this call.
        this.selectedPositions = selected;
        this.listView = list;


        if (isLinkItem()) {
            View view = createLinkView(convertView, parent);
            bindLinkView(position, view, adapter);

            // Child rows show only while their parent's position is in the selected set, and rows
            // with no parent always expand. This runs on every bind, and it animates only when the
            // click handler armed the flag.
            if (getParentPosition() != -1) {
                if (selected.contains(getParentPosition())) {
                    expandRow(view, list);
                } else {
                    collapseRow(view);

                }
            } else {
                expandRow(view, list);
            }

            return view;

        } else {
            View view = createItemView(convertView, parent);

            bindItemView(position, view, adapter, parent);
            if (getParentPosition() != -1) {
                if (selected.contains(getParentPosition())) {

                    expandRow(view, list);

                } else {
                    collapseRow(view);
                }
            } else {
                expandRow(view, list);
            }
            return view;


        }
    }


    public void bindLinkView(int position, View view, final ConversationAdapter adapter) {
        final int pos = position;
        final LinkViewHolder holder = (LinkViewHolder) view.getTag();

        holder.position = position;
        List<MessageSender> uniqueRecipients = null;
        // Runs only with at least one to recipient; otherwise the link text is left unchanged and
        // the participant count ends up hidden because formatted stays null.
        if (toRecipients != null && toRecipients.length > 0) {
            // merge all recipients, leaving out the first "to" address

            int ccSize = (ccRecipients != null) ? ccRecipients.length : 0;
            // Example: 2 cc, 0 bcc and 1 extra recipient give a 3-slot array filled in that order,
            // which mergeRecipients then combines with the to list.
            int bccSize = (bccRecipients != null) ? bccRecipients.length : 0;
            int extraSize = (extraRecipients != null) ? extraRecipients.length : 0;
            MessageSender[] allRecipients = new MessageSender[ccSize + bccSize + extraSize];
            int allRecipientsPos = 0;
            if (ccRecipients != null) for (MessageSender addr : ccRecipients) {
                allRecipients[allRecipientsPos++] = addr;
            }
            if (bccRecipients != null) for (MessageSender addr : bccRecipients) {
                allRecipients[allRecipientsPos++] = addr;
            }

            if (extraRecipients != null) for (MessageSender addr : extraRecipients) {
                allRecipients[allRecipientsPos++] = addr;
            }


            allRecipients = mergeRecipients(toRecipients, allRecipients);

            uniqueRecipients = new ArrayList<>();
            for (MessageSender recipient : allRecipients) {
                // Every merged entry whose address matches the first to address, ignoring case, is
                // dropped, including any duplicates of it.
                if (!recipient.getAddress().equalsIgnoreCase(toRecipients[0].getAddress())) {
                    uniqueRecipients.add(recipient);
                }

            }

            CharSequence linkRecipients = formatRecipients(2, uniqueRecipients.toArray(new MessageSender[]{}), context);
            holder.linkText.setText(linkRecipients);
        }

        LinkViewHolder h = holder;
        int textColor = colorResources.get("readSecondaryColor");
        int dateColor = colorResources.get("primaryColor");
        // Theme color from themeColorValues, used for the expand text and for tinting both link
        // row icons.
        int themeColor = getThemeColorValues().get("themColorValue");
        int linkforeground = colorResources.get("linkForeground");
        h.expandText.setText(getStringResources().get("edit_more"));
        h.senderText.setText(getPreviewText());
        h.linkDivider.setBackgroundColor(colorResources.get("listViewBgColor"));
        h.expandText.setTextColor(themeColor);
        h.linkText.setTextColor(dateColor);
        h.senderText.setTextColor(dateColor);
        tintIcon(context, h.expandIcon, getIconResources().get("expandIcon"), themeColor);
        tintIcon(context, h.linkIcon, getIconResources().get("linkIcon"), themeColor);
        h.linkMessage.setBackgroundColor(linkforeground);
        String formatted = null;
        if (uniqueRecipients != null) {
            formatted = formatNames(2, uniqueRecipients.toArray(new MessageSender[]{}), context);
        }

        // A null or empty result hides the participant count instead of showing a blank line.
        if (formatted != null && !formatted.equals("")) {
            h.participantCount.setVisibility(View.VISIBLE);
            h.participantCount.setTextColor(textColor);
            h.participantCount.setText(formatted);
        } else {
            h.participantCount.setVisibility(View.GONE);

        }

        // Toggles the link row's position in the selected set, then marks each following child
        // row, pos+1 to pos+childCount, for an animated collapse or expand. notifyDataSetChanged
        // makes getView rebind those rows, where expandRow or collapseRow consume the flags. Rows
        // in that range must be ConversationMessageItems, or the cast throws.
        final View.OnClickListener onClickList = new View.OnClickListener() {
            @TargetApi(21)
            @Override
            public void onClick(View v) {
                if (selectedPositions.contains(pos)) {
                    selectedPositions.remove(pos);
                    for (int x = 1; x <= childCount; x++) {
                        setAnimateCollapse((ConversationMessageItem)adapter.getItem(pos + x), true);
                        animateLinkIcon(holder.expandIcon, false);
                    }

                } else {
                    selectedPositions.add(pos);
                    for (int x = 1; x <= childCount; x++) {
                        setAnimateExpand((ConversationMessageItem)adapter.getItem(pos + x), true);
                        animateLinkIcon(holder.expandIcon, true);
                    try {
                        // Scrolls toward the first child; any failure here is ignored so the
                        // expand still takes effect.
                        getListView(ConversationMessageItem.this).smoothScrollToPosition(pos + 1);
                    } catch (Exception ignored) {

                    }

                    }


                }

                adapter.notifyDataSetChanged();

            }

        };


        holder.expandLayout.setOnClickListener(onClickList);


    }

    /**
     * Subclass formats recipients for the link row text; bindLinkView passes 2 as the count.
     */
    public abstract CharSequence formatRecipients(int numRecipients, MessageSender[] recipients, Context context);

    public abstract String formatNames(int numRecipients, MessageSender[] recipients, Context context);

    /**
     * Combines the to list with the concatenated cc, bcc and extra recipients; bindLinkView then
     * filters the result.
     */
    public abstract MessageSender[] mergeRecipients(MessageSender[] toRecipients, MessageSender[] allRecipients);

    /**
     * Subclass draws flags beside the date; bindItemView calls it right after bindIcons.
     */
    public abstract void bindFlags(Context c, TextView dateText, View flagsContainer);

    public final void bindFooter(ItemViewHolder holder) {

    }

    /**
     * Hook called from bindItemView only while Blue.isImailEnabled() is true, with the list's
     * parent view.
     */
    public void bindSecondaryRow(ItemViewHolder holder, ViewGroup p) {

    }

    /**
     * Returns the attachment count formatted into a string.
     */
    public final String buildAttachmentText() {
        // A count above 1 uses manyAttachments, exactly 1 uses oneAttachment, and 0 or negative
        // uses the fixed template, so 0 gives "0 Attachments". A missing key leaves a null
        // template, String.format throws, and the catch returns the fixed form.
        try {
            String template = (getAttachmentCount() > 1) ? stringResources.get("manyAttachments") :
                    ((getAttachmentCount() == 1) ? stringResources.get("oneAttachment") : "%d Attachments");
            String text = String.format(template,
                    getAttachmentCount());
            return text;
        } catch (Exception ignored) {
            return String.format("%d Attachments",
                    getAttachmentCount());
        }
    }

    public final void bindAttachmentRow(ItemViewHolder holder) {

        if (isAttachmentShown()) {
            holder.attachmentContainer.setVisibility(View.VISIBLE);
            // The shared attachment view is added only when it has no parent and the container is
            // empty; if it is still attached to another row, nothing is added and the count text
            // is not updated.
            if (holder.attachmentContainer != null && getAttachmentView() != null && getAttachmentView().getParent() == null) {
                if (holder.attachmentContainer.getChildCount() == 0) {
                    holder.attachmentContainer.addView(getAttachmentView());
                    if (attachmentWidth > 0) {
                        // addView gives the child default layout params when it had none, so lp is
                        // not null here.
                        ViewGroup.LayoutParams lp = getAttachmentView().getLayoutParams();
                        lp.width = attachmentWidth;
                        getAttachmentView().setLayoutParams(lp);
                    }
                }
                holder.attachmentCountText.setText(buildAttachmentText());
                holder.attachmentCountText.setTextColor(colorResources.get("readSecondaryColor"));

                holder.attachmentCountText.setVisibility(View.VISIBLE);

            }
        } else {
            holder.attachmentContainer.setVisibility(View.GONE);
            holder.attachmentCountText.setVisibility(View.GONE);
        }


    }

    /**
     * Decides whether the attachment container and count text are shown in bindAttachmentRow.
     */
    public abstract boolean isAttachmentShown();

    public int getAttachmentCount() {
        return this.attachmentCount;
    }


    /**
     * Treats timestamp as seconds, so 90 becomes 90,000 ms; multiplying by 1000L does the
     * arithmetic in long.
     */
    public long getTimestampMillis() {
        return timestamp * 1000L;
    }

    public View getAttachmentView() {
        return attachmentView;
    }

    public int getAttachmentIcon() {
        return attachmentIcon;
    }

    public void setAttachmentView(View attachmentView) {
        this.attachmentView = attachmentView;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    public void setAttachmentIcon(int attachmentIcon) {
        this.attachmentIcon = attachmentIcon;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public MessageSender[] getBccRecipients() {
        return bccRecipients;
    }

    public void setPreviewText(String previewText) {
        this.previewText = previewText;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public final void bindItemView(int position, View view, ConversationAdapter adapter, ViewGroup parent) {
        final ItemViewHolder holder = (ItemViewHolder) view.getTag();
        // position and item are set before any bind step, because the delayed send-error check and
        // the sender animation compare against them to detect reuse.
        holder.position = position;
        holder.item = this;

        holder.dateText.setText(formatTime(getTimestampMillis()));
        bindSender(holder);
        // Order matters: bindSender and bindSnippet write the two text lines first, and
        // bindSendError may overwrite the subject ten seconds later.
        bindSnippet(holder);
        bindSendError(holder);

        if (Blue.isImailEnabled()) {
            bindSecondaryRow(holder, parent);
        }

        // imail items get a group icon together with presence text; for the others clearGroupIcon
        // is called on the badge, which runs on every bind of a reused row.
        if (imail) {
            bindGroupIcon(holder.contactBadge, holder.presenceText);
        } else {
            clearGroupIcon(holder.contactBadge);
        }

        bindIcons(holder);
        bindFlags(context, holder.dateText, holder.flagsContainer);

        bindFooter(holder);

        bindAttachmentRow(holder);

        // Connectors are bound near the end and rely on the holder.position set above.
        bindConnectors(holder, adapter);

        finishItemBinding(view, holder);
    }


    /**
     * Compared with fromAddress to pick out the account's own messages in the subject, snippet and
     * send-error binding.
     */
    public abstract String getAccountAddress();

    /**
     * Matched with fromAddress, together with the message age, to decide whether the just-sent
     * marker applies.
     */
    public abstract String getCurrentAddress();

    public abstract String getDisplayName(String address);

    public abstract String formatTime(long timestampMillis);


    public abstract void bindGroupIcon(ImageView contactBadge, TextView presenceText);

    public abstract void clearGroupIcon(ImageView contactBadge);

    public abstract Drawable getDefaultBackground();

    /**
     * Span applied over the send failure prefix in bindSendError.
     */
    public abstract CharacterStyle getErrorSpan();

    /**
     * Read by bindIcons and by the delayed check in bindSendError.
     */
    public abstract boolean isSendError();

    /**
     * Chooses an elegant chip variant in createItemView; isOldElegantChip then picks which one.
     */
    public abstract boolean isElegantChip();

    /**
     * Called from createItemView only while clusterColor is still 0.
     */
    public abstract int getClusterColor();

    public abstract boolean isOldElegantChip();

    /**
     * The list cursor moved to this item's row, or null when the item has none.
     */
    public abstract Cursor getCursor();

    /**
     * Whether the row was opened from the unread view, which keeps it listed after it is read.
     */
    public boolean inUnreadFolder;

    public boolean isInUnreadFolder() {
        return inUnreadFolder;
    }

    public void setInUnreadFolder(boolean inUnreadFolder) {
        this.inUnreadFolder = inUnreadFolder;
    }

}
