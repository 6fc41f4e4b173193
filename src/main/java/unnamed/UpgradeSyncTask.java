package unnamed;

import java.util.TimerTask;

/**
 * Runs a while after an app upgrade (StartupManager schedules it): the server is told about the
 * device again and gets the client settings, since both carry the new build.
 */
public class UpgradeSyncTask extends TimerTask {

    public final StartupManager startupManager;

    public UpgradeSyncTask(StartupManager startupManager) {
        this.startupManager = startupManager;
    }

    @Override
    public void run() {
        InfraBridge.updateDevice();
        InfraBridge.setClientSettings();
    }
}
