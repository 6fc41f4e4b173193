package unnamed;

/**
 * The options a compose row is built with.
 */
public class ComposeOptions {
}
