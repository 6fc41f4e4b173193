package unnamed;

import android.app.Application;
import android.content.Context;

import com.belroria.blue.Blue;

/**
 * Holds the application context for code that has no Context of its own. It is set by the
 * Application at start; until then it falls back to the running Blue instance.
 */
public class AppContext extends Application {

    public static Context context;
    public static AppContext instance;

    public AppContext() {
    }

    /**
     * A wrapper around the given context; it answers as that context does.
     */
    public static AppContext wrap(Context base) {
        AppContext wrapper = new AppContext();
        wrapper.attachBaseContext(base);
        return wrapper;
    }

    public static synchronized void set(Context c) {
        context = c == null ? null : (c.getApplicationContext() != null ? c.getApplicationContext() : c);
        instance = null;
    }

    public static synchronized Context get() {
        if (context == null && Blue.app != null) {
            context = Blue.app;
        }
        return context;
    }

    public static Context getContext() {
        return get();
    }

    public static Context getAppContext() {
        return get();
    }

    public static Application getApplication() {
        Context c = get();
        return c instanceof Application ? (Application) c : null;
    }

    /**
     * The context as an AppContext (an Application), so callers can reach resources and services
     * through it. Null while no context is known.
     */
    public static synchronized AppContext getInstance() {
        Context c = get();
        if (c == null) {
            return null;
        }
        if (instance == null || instance.getBaseContext() != c) {
            instance = wrap(c);
        }
        return instance;
    }
}
