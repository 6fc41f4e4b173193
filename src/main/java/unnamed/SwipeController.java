package unnamed;

/**
 * Controls the swipe actions of a message list (a field type of the message list; no member is called yet).
 */
public class SwipeController {
}
