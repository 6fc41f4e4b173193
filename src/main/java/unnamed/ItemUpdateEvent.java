package unnamed;

/**
 * Posted on the event bus when a message row's item changed and its holder should stop waiting.
 */
public class ItemUpdateEvent {
}
