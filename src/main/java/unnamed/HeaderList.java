/*
 * Holds an ordered list of mail header name/value pairs in which a name may repeat. Lookups and
 * removal match names case-insensitively by default. Every access locks the synchronized list.
 * writeTo serializes the headers as "Name: value" lines and encodes values with non-printable or
 * non-ASCII characters as RFC 2047 words in the configured charset.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HeaderList {
    /**
     * Typed template for toArray, so lookups return String[].
     */
    public static final String[] EMPTY_VALUES = {};
    /**
     * Headers kept in memory but skipped by writeTo.
     */
    public static final String[] IGNORED_HEADERS = {"X-Android-Attachment-StoreData"};

    /**
     * Charset name for encoded words; when it is null, a null Charset is passed to the encoder.
     */
    public String charset = null;

    public final List<Header> headers = Collections.synchronizedList(new ArrayList<>());

    /**
     * Appends without removing earlier headers of the same name; set replaces them instead.
     */
    public void add(final String name, final String value) {
        synchronized (headers) {
            MimeUtility.checkValue(value);
            headers.add(new Header(name, value));
        }
    }

    public void clear() {
        synchronized (headers) {
            headers.clear();
        }
    }

    @Override
    public HeaderList clone() {
        final HeaderList headerList = new HeaderList();
        copyTo(headerList);
        return headerList;
    }

    /**
     * Snapshots this list under its own lock, then replaces the target's contents under the
     * target's lock, so the two locks are never held together. The Header objects are shared, and
     * their fields are final.
     */
    public void copyTo(final HeaderList headerList) {
        headerList.charset = charset;
        final List<Header> dup;
        synchronized (headers) {
            dup = new ArrayList<>(headers);
        }
        synchronized (headerList.headers) {
            headerList.headers.clear();
            headerList.headers.addAll(dup);
        }
    }

    public String getFirst(final String name) {
        final String[] values = getValues(name);
        // findValues returns null rather than an empty array, so values[0] is read only when at
        // least one header matches.
        return values == null ? null : values[0];
    }

    public String[] getValues(final String name) {
        return findValues(name, true);
    }

    public String[] findValues(final String name, boolean caseInsensitive) {
        synchronized (headers) {
            final ArrayList<String> list = new ArrayList<>();
            for (final Header header : headers) {
                // Exact matching is available only by calling findValues directly; getValues
                // always ignores case.
                if (caseInsensitive
                        ? header.name.equalsIgnoreCase(name)
                        : header.name.equals(name))
                {
                    list.add(header.value);
                }
            }
            return list.isEmpty() ? null : list.toArray(EMPTY_VALUES);
        }
    }

    public boolean needsEncoding(final String text) {
        for (int i = 0; i < text.length(); ++i) {
            final char ch = text.charAt(i);
            // Any character outside the range from space to tilde needs encoding, except CR, LF
            // and tab. For example, "Café" needs encoding and "A\tB" does not.
            if ((ch < ' ' || '~' < ch) && ch != '\n' && ch != '\r' && ch != '\t') {
                return  true;
            }
        }
        return false;
    }

    public void removeAll(final String name) {
        synchronized (headers) {
            final List<Header> removals = new ArrayList<>();
            for (final Header header: headers) {
                if (header.name.equalsIgnoreCase(name)) {
                    removals.add(header);
                }
            }
            headers.removeAll(removals);
        }
    }

    public void set(final String name, final String value) {
        // A null name or value leaves the list unchanged.
        if (name != null && value != null) {
            removeAll(name);
            add(name, value);
        }
    }

    public void writeTo(final OutputStream os) throws IOException {
        synchronized (headers) {
            // The writer uses the platform default charset. It is flushed at the end but not
            // closed, so the caller's stream stays open.
            final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os), 1024);
            for (final Header header : headers) {
                if (StringUtils2.contains(IGNORED_HEADERS, header.name)) {
                    continue;
                }
                String value = header.value;
                if (needsEncoding(value)) {
                    Charset charset = null;
                    if(this.charset != null){
                        charset = Charset.forName(this.charset);
                    }
                    value = Rfc2047Encoder.encodeWord(header.value, charset);
                    if(value != null){
                        // Spaces in the encoded value become CRLF plus tab, which folds the header
                        // onto continuation lines.
                        value = value.replace(" ", "\r\n\t");
                    }
                }
                writer.write(header.name);
                writer.write(": ");
                writer.write(value);
                writer.write("\r\n");
            }

            writer.flush();
        }
    }

    public static class Header {
        public final String name;
        public final String value;

        public Header(final String name, final String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return '(' + name + '=' + value + ')';
        }
    }
}
