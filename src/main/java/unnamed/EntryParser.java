package unnamed;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a recipient text such as "Ann <ann@example.com>, bob@example.com (Bob)" into its entries:
 * the display name, the address and the comment of each. Entries without an address are skipped;
 * empty text gives an empty array.
 */
public class EntryParser {
    public static final ParsedEntry[] EMPTY = new ParsedEntry[0];

    public static ParsedEntry[] parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return EMPTY;
        }
        List<ParsedEntry> entries = new ArrayList<>();
        for (Rfc822Token token : Rfc822Tokenizer.tokenize(text)) {
            if (!TextUtils.isEmpty(token.getAddress())) {
                entries.add(new ParsedEntry(token.getName(), token.getAddress(), token.getComment()));
            }
        }
        return entries.toArray(EMPTY);
    }
}
