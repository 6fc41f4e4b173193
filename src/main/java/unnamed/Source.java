/*
 * Single-method interface whose implementors return a LabeledItem through getSource.
 */
package unnamed;

public interface Source {

    LabeledItem getSource();

}
