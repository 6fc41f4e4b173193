package unnamed;

import android.database.Cursor;

import java.util.Comparator;

/**
 * Orders message rows by subject, alphabetically and ignoring case, without the reply and
 * forward prefixes ("Re: Plan" sorts beside "Plan"). A missing subject sorts first.
 */
public class SubjectComparator implements Comparator<Cursor> {

    @Override
    public int compare(Cursor cursor1, Cursor cursor2) {
        String subject1 = stripPrefixes(cursor1.getString(cursor1.getColumnIndex("subject")));
        String subject2 = stripPrefixes(cursor2.getString(cursor2.getColumnIndex("subject")));
        return subject1.compareToIgnoreCase(subject2);
    }

    public static String stripPrefixes(String subject) {
        if (subject == null) {
            return "";
        }
        String result = subject.trim();
        boolean stripped = true;
        while (stripped) {
            stripped = false;
            String lower = result.toLowerCase(java.util.Locale.US);
            for (String prefix : new String[] {"re:", "fw:", "fwd:"}) {
                if (lower.startsWith(prefix)) {
                    result = result.substring(prefix.length()).trim();
                    stripped = true;
                    break;
                }
            }
        }
        return result;
    }
}
