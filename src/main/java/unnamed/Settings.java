/*
 * App-wide preferences held in mutable static fields, so every class in the process reads and
 * writes the same values, and nothing here loads or saves them. ActionMode has an integer form:
 * NONE 0, SET_FLAG 1, MOVE_OR_COPY 2, ALL 3.
 */
package unnamed;

public class Settings {
  public enum ActionMode {
    NONE,
    SET_FLAG,
    MOVE_OR_COPY,
    ALL;

    /**
     * Any value other than 1, 2 or 3, including negatives, yields NONE, so fromInt(toInt(m))
     * returns m for every mode but unknown ints collapse to NONE.
     */
    public static ActionMode fromInt (int i) {
      switch (i) {
      case 1: return SET_FLAG;
      case 2: return MOVE_OR_COPY;
      case 3: return ALL;
      default: return NONE;
      }
    }

    /**
     * Inverse of fromInt; the default branch only matches NONE, since every other constant has a
     * case.
     */
    public int toInt () {
      switch (this) {
      case SET_FLAG: return 1;
      case MOVE_OR_COPY: return 2;
      case ALL: return 3;
      default: return 0;
      }
    }

  }

  /**
   * True only if all three switches are on; actionMode is not consulted, so this can differ from
   * actionMode being ALL.
   */
  public static boolean isAllEnabled () {
    return flagEnabled && moveEnabled && copyEnabled;
  }

  public static ActionMode actionMode = ActionMode.NONE;
  public static int defaultFolder = -1;
  public static boolean confirmDelete;
  public static boolean flagEnabled;
  public static boolean moveEnabled;
  public static boolean copyEnabled;
  public static String commentTag = "cmt";
  public static boolean autoAdvance = false;
  public static int density = 0;
  public static int fontSize = -1;
  public static String fromAddress = null;
  public static String toAddress = null;
  public static String replyAddress = null;
  public static boolean notifications;
  public static int refreshInterval;
  public static String ringtone;
  public static boolean vibrate;
  public static boolean quietHours;
  public static boolean signature = false;
  public static boolean sortAscending = true;
  public static boolean sortEnabled;
  public static boolean threadView;
  public static boolean autoRefresh = true;
  public static boolean showAvatars;
  public static boolean showPreview;
  public static boolean dimPhoto = false;
  public static boolean hideToolbar = false;
  public static boolean readOnLock = false;
  public static boolean compactMode;
  public static boolean sync = false;
  public static boolean keepAlive;
  public static int maxLines = -1;
  public static int maxWidth = -1;
  public static int minWidth = -1;
  public static boolean showThumbnails = false;
  public static boolean roundIcons = false;
  public static boolean markRead = true;
  public static boolean confirmSend = false;
  public static boolean hideNavigation = false;
  public static boolean multiWindow = false;
  public static boolean openInTab = false;
  public static boolean fastScroll = false;
  /**
   * Debug overrides: an empty string or -1 means no override, so the account's own value is used.
   */
  public static String countryCodeOverride = null;
  public static String languageOverride = null;
  public static String gemCountriesOverride = null;
  public static int gemDailyCountOverride = -1;
  public static int gemDailyLimitOverride = -1;
  public static boolean isDebug = false;
  public static boolean gemFreezeDisabled = false;
  public static boolean forceRefresh = false;
}
