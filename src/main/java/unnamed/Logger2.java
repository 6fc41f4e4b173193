/*
 * Logging entry points whose bodies are empty, so messages go nowhere.
 */
package unnamed;

public class Logger2 {
    public static void log(String message) {
    }

    public static void log(String format, Object... args) {
    }
}
