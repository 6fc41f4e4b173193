/*
 * Static logging helpers, one per level plus two that also take an exception; each works only
 * while Blue.BLUE_DEBUG is true and formats its text as the tag in angle brackets, a space, then
 * the message.
 */
package unnamed;

import com.belroria.blue.Blue;

public class Logger3 {

  public static void v (String tag, String message) {
    if (Blue.BLUE_DEBUG) {
      // Example: tag "Sync" and message "start" give "<Sync> start".
      String msg = "<" + tag + "> " + message;
    }
  }

  public static void vWithException (String tag, String message, Exception e) {
    if (Blue.BLUE_DEBUG) {
      String msg = "<" + tag + "> " + message;
    }
  }

  public static void d (String tag, String message) {
    if (Blue.BLUE_DEBUG) {
      String msg = "<" + tag + "> " + message;
    }
  }

  public static void dWithException (String tag, String message, Exception e) {
    if (Blue.BLUE_DEBUG) {
      String msg = "<" + tag + "> " + message;
    }
  }

  public static void i (String tag, String message) {
    if (Blue.BLUE_DEBUG) {
      String msg = "<" + tag + "> " + message;
    }
  }

  public static void w (String tag, String message) {
    if (Blue.BLUE_DEBUG) {
      String msg = "<" + tag + "> " + message;
    }
  }

  public static void e (String tag, String message) {
    if (Blue.BLUE_DEBUG) {
      String msg = "<" + tag + "> " + message;
    }
  }
}
