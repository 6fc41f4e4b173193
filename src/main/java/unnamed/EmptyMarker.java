/*
 * Declares an empty class that holds no state and no behaviour beyond its type.
 */
package unnamed;

public class EmptyMarker {
}
