package unnamed;

/**
 * The handler of the content a compose row edits, kept by the row's view holder.
 */
public class ContentHandlerHolder {
}
