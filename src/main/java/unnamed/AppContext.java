package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.belroria.blue.Blue;

/**
 * Holds the application context for code that has no Context of its own. It is set by the
 * Application at start; until then it falls back to the running Blue instance.
 */
public class AppContext extends ContextWrapper {

    public static Context context;
    public static AppContext instance;

    public AppContext(Context base) {
        super(base);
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
     * The context as an AppContext, so callers can reach resources and services through it. Null
     * while no context is known.
     */
    public static synchronized AppContext getInstance() {
        Context c = get();
        if (c == null) {
            return null;
        }
        if (instance == null || instance.getBaseContext() != c) {
            instance = new AppContext(c);
        }
        return instance;
    }
}
