package unnamed;

public class SessionHolder {

    /**
     * Stays null until assigned; getInstance returns null before then.
     */
    public static Session instance;

    public static boolean isInitialized() {
        return instance != null;
    }

    public static Session getInstance() {
        return instance;
    }
}
