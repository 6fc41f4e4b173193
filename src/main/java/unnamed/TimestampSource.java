/*
 * Holds one method, getTimeMillis, which throws a NullPointerException whenever it is called.
 */
package unnamed;

public class TimestampSource {

    public long getTimeMillis() {
        throw null;
    }

}
