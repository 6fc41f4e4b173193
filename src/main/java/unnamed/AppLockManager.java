package unnamed;

import android.app.Application;

/**
 * Holds the app's lock state and the lock controller (the PIN lock unless another is set). init
 * ties the controller to the application's activity lifecycle; setLocked is forwarded to it.
 */
public final class AppLockManager {
    public static AppLockManager instance;

    public Application application;
    public LockController lockController;
    public boolean locked;

    public static synchronized AppLockManager getInstance() {
        if (instance == null) {
            instance = new AppLockManager();
        }
        return instance;
    }

    public synchronized void init(Application application) {
        this.application = application;
        if (lockController == null) {
            lockController = new PinLockController(application);
        }
        if (lockController != null) {
            application.registerActivityLifecycleCallbacks(lockController);
        }
    }

    /** Replaces the controller; a running application follows the new one from now on. */
    public synchronized void setLockController(LockController controller) {
        if (application != null && lockController != null) {
            application.unregisterActivityLifecycleCallbacks(lockController);
        }
        lockController = controller;
        if (application != null && controller != null) {
            application.registerActivityLifecycleCallbacks(controller);
            controller.setLocked(locked);
        }
    }

    public synchronized void setLocked(boolean locked) {
        this.locked = locked;
        if (lockController != null) {
            lockController.setLocked(locked);
        }
    }

    public synchronized boolean isLocked() {
        return lockController != null ? lockController.isLocked() : locked;
    }
}
