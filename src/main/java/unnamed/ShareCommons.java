package unnamed;

/**
 * Values passed around while a message is being shared.
 */
public class ShareCommons {

    /**
     * The answer of a share-link request. checked marks a failed request; otherwise label holds
     * the link, with its title, description and image where the server sent them, and position
     * the time the request took.
     */
    public static class ParsedValue {
        public final boolean checked;
        public final String label;
        public final String title;
        public final String description;
        public final String imageUrl;
        public final int position;

        public ParsedValue(boolean failed) {
            this(failed, null, null, null, null, 0);
        }

        public ParsedValue(String label, String title, String description, String imageUrl, int position) {
            this(false, label, title, description, imageUrl, position);
        }

        private ParsedValue(boolean checked, String label, String title, String description, String imageUrl, int position) {
            this.checked = checked;
            this.label = label;
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
            this.position = position;
        }
    }
}
