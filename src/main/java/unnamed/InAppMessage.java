/*
 * Holds one in-app message: its title, its text, up to three buttons that each have a label, a
 * background color and an action, and a cancel action. It converts the message to and from JSON.
 * toJson writes the fields under fixed keys and fromJson reads them back, but only actions that
 * are NotificationActions.NotificationAction instances are written, so any other Runnable comes
 * back as null. Messages sort by type alone and are equal when their identifiers match ignoring
 * case, and hashCode folds case the same way.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppMessage implements Comparable<InAppMessage>
{
    private final Runnable actionRunnable;
    private final Runnable cancelRunnable;
    private final String actionText;
    private final Runnable secondActionRunnable;
    private final String secondActionText;
    private final Runnable thirdActionRunnable;
    private final String thirdActionText;
    private final int actionBgColor;
    private final int secondActionBgColor;
    private final int thirdActionBgColor;
    /**
     * The only key used by compareTo; lower values sort first.
     */
    private final int type;

    private final String title;

    private final String message;
    private final boolean cancelable;

    private final long ttl;

    private final String identifier;

    private final long creationTime;

    /**
     * Assigns the fields directly, with no validation.
     */
    public InAppMessage(final String identifier,
                        final String message,
                        final String title,
                        final String actionText,
                        final String secondActionText,
                        final String thirdActionText,
                        final int type,
                        final boolean cancelable,
                        final Runnable cancelRunnable,
                        final Runnable actionRunnable,
                        final Runnable secondActionRunnable,
                        final Runnable thirdActionRunnable,
                        final int actionBgColor,
                        final int secondActionBgColor,
                        final int thirdActionBgColor,
                        final Drawable icon,
                        final long ttl,
                        final long creationTime) {
        this.identifier = identifier;
        this.message = message;
        this.title = title;
        this.actionText = actionText;
        this.secondActionText = secondActionText;
        this.thirdActionText = thirdActionText;
        this.type = type;
        this.cancelable = cancelable;

        // Action 1.
        this.actionRunnable = actionRunnable;
        // Action 2.
        this.secondActionRunnable = secondActionRunnable;
        // Action 3.
        this.thirdActionRunnable = thirdActionRunnable;
        // Cancel action
        this.cancelRunnable = cancelRunnable;

        this.actionBgColor = actionBgColor;
        this.secondActionBgColor = secondActionBgColor;
        this.thirdActionBgColor = thirdActionBgColor;

        this.ttl = ttl;

        // creationTime is kept as passed; nothing in this class reads the clock or compares it
        // with ttl.
        this.creationTime = creationTime;
    }

    public int getType()
    {
        return this.type;
    }

    public static InAppMessage fromJson(final JSONObject jsonObject)
        throws JSONException
    {
        // These ten keys are required: org.json's getString, getInt and getLong throw
        // JSONException when a key is missing or can't be converted, so the whole parse fails.
        final String message = jsonObject.getString("message");
        final String title = jsonObject.getString("title");
        final String actionText = jsonObject.getString("actionTxt");
        final String secondActionText = jsonObject.getString("secondActionTxt");
        final int actionBgColor = jsonObject.getInt("actionBgColor");
        final int secondActionBgColor = jsonObject.getInt("secondActionBgColor");
        final int type = jsonObject.getInt("type");
        final String identifier = jsonObject.getString("identifier");
        final long ttl = jsonObject.getLong("ttl");
        final long creationTime = jsonObject.getLong("creation_time");

        // The action objects are optional: an absent key leaves the action null, and a present one
        // is rebuilt by NotificationAction.fromJson.
        Runnable cancelRunnable = null;
        if (jsonObject.has("cancelRunnable"))
        {
            cancelRunnable = NotificationActions.NotificationAction.fromJson(jsonObject.getJSONObject("cancelRunnable"));
        }

        Runnable actionRunnable = null;
        if (jsonObject.has("actionRunnable"))
        {
            actionRunnable = NotificationActions.NotificationAction.fromJson(jsonObject.getJSONObject("actionRunnable"));
        }

        Runnable secondActionRunnable = null;
        if (jsonObject.has("secondActionRunnable"))
        {
            secondActionRunnable = NotificationActions.NotificationAction.fromJson(jsonObject.getJSONObject("secondActionRunnable"));
        }


        // The third button is optional as a whole: its text defaults to null and its color to 0
        // when those keys are absent.
        String thirdActionText = null;
        if (jsonObject.has("thirdActionTxt"))
        {
            thirdActionText = jsonObject.getString("thirdActionTxt");
        }

        int thirdActionBgColor = 0;
        if (jsonObject.has("thirdActionBgColor"))
        {
            thirdActionBgColor = jsonObject.getInt("thirdActionBgColor");
        }

        Runnable thirdActionRunnable = null;
        if (jsonObject.has("thirdActionRunnable"))
        {
            thirdActionRunnable = NotificationActions.NotificationAction.fromJson(jsonObject.getJSONObject("thirdActionRunnable"));
        }

        Drawable icon = null;

        // toJson never writes the cancelable flag, so every message read from JSON is cancelable.
        return new InAppMessage(identifier, message, title, actionText, secondActionText,
                                thirdActionText, type, true, cancelRunnable, actionRunnable, secondActionRunnable,
                                thirdActionRunnable,
                                actionBgColor, secondActionBgColor, thirdActionBgColor, icon,
                                ttl, creationTime);
    }

    /**
     * Orders by type only. Type 2 against type 5 gives -1, and two messages of the same type give
     * 0 even when their identifiers differ, so this order doesn't agree with equals.
     */
    @Override
    public int compareTo(final InAppMessage message)
    {
        if (this == message)
        {
            return 0;
        }

        if (this.type < message.type)
        {
            return -1;
        }
        else if (this.type > message.type)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    /**
     * May be null, either because the message was constructed that way or because it was restored
     * from JSON without an actionRunnable key.
     */
    public Runnable getActionRunnable()
    {
        return this.actionRunnable;
    }

    public int getActionBgColor()
    {
        return this.actionBgColor;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        // A null argument gives false rather than an exception.
        if (o == null)
        {
            return false;
        }
        // Requires an exact class match, so an instance of a subclass is never equal to an
        // InAppMessage.
        if (InAppMessage.class != o.getClass())
        {
            return false;
        }
        final InAppMessage other = (InAppMessage) o;
        // Only the identifier counts: "MSG-1" equals "msg-1" even when every other field differs.
        if (!this.identifier.equalsIgnoreCase(other.identifier))
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Case-folded per character, matching equalsIgnoreCase in equals.
        int hash = 0;
        // Example: "AbC" and "abc" both fold to a, b, c and give 97, then 31*97+98 = 3105, then
        // 31*3105+99 = 96354.
        for (int i = 0; i < this.identifier.length(); i++)
        {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(this.identifier.charAt(i)));
        }
        return hash;
    }

    public String getActionText()
    {
        return this.actionText;
    }

    public Runnable getCancelRunnable()
    {
        return this.cancelRunnable;
    }

    public long getCreationTime()
    {
        return this.creationTime;
    }

    public String getIdentifier()
    {
        return this.identifier;
    }

    public String getMessage()
    {
        return this.message;
    }

    public int getSecondActionBgColor()
    {
        return this.secondActionBgColor;
    }

    public String getSecondActionText()
    {
        return this.secondActionText;
    }

    public Runnable getSecondActionRunnable()
    {
        return this.secondActionRunnable;
    }

    /**
     * Returns the same field as getMessage.
     */
    public String getMessageText()
    {
        return this.message;
    }

    public Runnable getThirdActionRunnable()
    {
        return this.thirdActionRunnable;
    }

    public int getThirdActionBgColor()
    {
        return this.thirdActionBgColor;
    }

    public String getThirdActionText()
    {
        return this.thirdActionText;
    }

    public String getTitle()
    {
        return this.title;
    }

    public long getTtl()
    {
        return this.ttl;
    }

    public boolean isCancelable()
    {
        return this.cancelable;
    }

    /**
     * Writes the message in the shape fromJson expects, using the same keys, including
     * creation_time.
     */
    public JSONObject toJson()
        throws JSONException
    {
        final JSONObject object = new JSONObject();

        // org.json's put removes the key when the value is null. A null third-button text is
        // therefore simply absent, which fromJson accepts, but a null title, message, first or
        // second text, or identifier would make fromJson fail.
        object.put("message", this.message);
        object.put("type", this.type);
        object.put("title", this.title);
        object.put("actionTxt", this.actionText);
        object.put("secondActionTxt", this.secondActionText);
        object.put("thirdActionTxt", this.thirdActionText);
        object.put("actionBgColor", this.actionBgColor);
        object.put("secondActionBgColor", this.secondActionBgColor);
        object.put("thirdActionBgColor", this.thirdActionBgColor);
        object.put("identifier", this.identifier);
        object.put("ttl", this.ttl);
        object.put("creation_time", this.creationTime);

        // Only NotificationAction instances can serialize themselves; a null or any other Runnable
        // is left out and reads back as null.
        if (this.cancelRunnable instanceof NotificationActions.NotificationAction)
        {
            object.put("cancelRunnable", ((NotificationActions.NotificationAction) this.cancelRunnable).toJson());
        }

        if (this.actionRunnable instanceof NotificationActions.NotificationAction)
        {
            object.put("actionRunnable", ((NotificationActions.NotificationAction) this.actionRunnable).toJson());
        }

        if (this.secondActionRunnable instanceof NotificationActions.NotificationAction)
        {
            object.put("secondActionRunnable", ((NotificationActions.NotificationAction) this.secondActionRunnable).toJson());
        }

        if (this.thirdActionRunnable instanceof NotificationActions.NotificationAction)
        {
            object.put("thirdActionRunnable", ((NotificationActions.NotificationAction) this.thirdActionRunnable).toJson());
        }

        return object;
    }

}
