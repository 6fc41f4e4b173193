package unnamed;

/**
 * One of the display options of the message list.
 */
public class ListOption {
}
