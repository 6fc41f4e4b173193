package unnamed;

/**
 * Something that carries a label; the label may be null.
 */
public interface Labelled {
    String getLabel();
}
