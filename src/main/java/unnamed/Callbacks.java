package unnamed;

/**
 * The callbacks the bundled libraries may call into the app with (see LibraryCallbacks). The app
 * answers none of them: NoOpCallbacks is the one it sets.
 */
public interface Callbacks {
}
