/*
 * Requires implementers to supply a summary string and a label string.
 */
package unnamed;

public interface LabeledItem {
    String getSummary();

    String getLabel();
}
