package unnamed;

/**
 * Index helpers for the array methods.
 */
public final class ArrayMethodSupport {

    private ArrayMethodSupport() {
    }

    /**
     * A negative index counts from the end: -1 is the last element. An index still negative after
     * that is an error; one past the end is left for the array access to reject.
     */
    public static int normalizeIndex(int index, int size) {
        int result = index;
        if (result < 0) {
            result += size;
        }
        if (result < 0) {
            throw new ArrayIndexOutOfBoundsException("Negative array index [" + index + "] too large for array size " + size);
        }
        return result;
    }
}
