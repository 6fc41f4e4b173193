/*
 * Keeps static stopwatch state for account changes, folder changes, people switches and
 * message-body loads. Each start method records the current time in milliseconds and reports the
 * start to analytics; the three change kinds also set an in-progress flag, clear the default logs
 * and write a start line. logChangeDurations later finishes every change still in progress,
 * reports each duration, resets its flag and writes one combined log line.
 */
package unnamed;

import com.belroria.blue.Blue;

public class ChangeTimer {

    public static long folderChangeStartTime = 0;
    public static long accountChangeStartTime = 0;
    public static long bodyStartTime = 0;
    public static long peopleSwitchStartTime = 0;
    public static boolean accountChangeInProgress = false;
    public static boolean folderChangeInProgress = false;
    public static boolean peopleSwitchInProgress = false;
    public static boolean debugTiming = false;

    /**
     * Returns true when debugTiming is forced or less than 24 hours (86,400,000 ms) have passed
     * since the stored debug start; for example, a start set 1 hour ago gives true.
     */
    public static boolean isDebugTimingActive() {
        if (debugTiming) return true;
        long ts = Blue.getDebugStartTime();
        if ((System.currentTimeMillis() - ts) < (24 * 60 * 60 * 1000)) {
            return true;
        }
        return false;
    }

    /**
     * A null account skips clearing the logs and the start line, but the flag, start time and
     * analytics report are still set.
     */
    public static void startAccountChange(BaseAccount m) {
        accountChangeInProgress = true;
        ChangeTimer.accountChangeStartTime = System.currentTimeMillis();
        if (m != null) {
            MailController controller = MailController.getInstance(AppContext.getContext());
            controller.clearDefaultLogs();
            controller.logUi("default", "Account Change started %s", m.getEmail());
        }
        AnalyticsLogger.reportAccountChangeStarted();
    }

    /**
     * Produces one line such as "account change done duration 120; folder change done duration
     * 80", where "; " is added only after an earlier part, and logs nothing when no change was in
     * progress.
     */
    public static void logChangeDurations() {

        MailController controller = MailController.getInstance(AppContext.getContext());
        String toLog = "";
        if (accountChangeInProgress) {

            long dur = ChangeTimer.accountChangeDuration();
            AnalyticsLogger.logAccountChangeFinished(dur);
            toLog = String.format("account change done duration %d", dur);
            accountChangeInProgress = false;
        }

        if (folderChangeInProgress) {
            long d2 = ChangeTimer.folderChangeDuration();
            toLog += (toLog.isEmpty() ? "" : "; ") + String.format("folder change done duration %d", d2);
            AnalyticsLogger.reportFolderChangeFinished(d2);
            folderChangeInProgress = false;
        }

        if (peopleSwitchInProgress) {
            long dur = ChangeTimer.peopleSwitchDuration();
            toLog += (toLog.isEmpty() ? "" : "; ") + String.format("people switch change done duration %d", dur);
            AnalyticsLogger.reportPeopleSwitchFinished(dur);
            peopleSwitchInProgress = false;
        }
        if (!StringUtils.isEmpty(toLog)) {
            controller.logDefault(toLog);
        }

    }

    /**
     * Measures from the last startBodyLoad; because no flag guards it, a call without a prior
     * start measures from whatever bodyStartTime holds.
     */
    public static void logBodyPopulated(MailAccount account, String type) {
        long dur = ChangeTimer.bodyDuration();
        MailController controller = MailController.getInstance(AppContext.getContext());
        controller.logUi("default", "populate UI - body duration: %d", dur);
        AnalyticsLogger.reportMessageLoadFinished(account, type,  dur);
    }

    public static void startFolderChange(FolderInfo folder) {
        folderChangeInProgress = true;

        ChangeTimer.folderChangeStartTime = System.currentTimeMillis();
        MailController controller = MailController.getInstance(AppContext.getContext());
        controller.clearDefaultLogs();
        controller.logUi("default", "Folder Change started %s", folder.name);
        AnalyticsLogger.reportFolderChangeStarted();
    }

    /**
     * Start times are never reset, so each duration is always measured from the latest start of
     * its kind.
     */
    public static long accountChangeDuration() {
        return System.currentTimeMillis() - ChangeTimer.accountChangeStartTime;
    }

    public static long folderChangeDuration() {
        return System.currentTimeMillis() - ChangeTimer.folderChangeStartTime;
    }

    public static long bodyDuration() {
        return System.currentTimeMillis() - ChangeTimer.bodyStartTime;
    }

    public static long peopleSwitchDuration() {
        return System.currentTimeMillis() - ChangeTimer.peopleSwitchStartTime;
    }


    public static void startBodyLoad(MailAccount account, String type, boolean local) {
        ChangeTimer.bodyStartTime = System.currentTimeMillis();

        AnalyticsLogger.reportMessageLoadStart(account, type, local);
    }

    public static void startPeopleSwitch() {

        peopleSwitchInProgress = true;
        ChangeTimer.peopleSwitchStartTime = System.currentTimeMillis();
        MailController controller = MailController.getInstance(AppContext.getContext());
        controller.clearDefaultLogs();
        controller.logUi("default", "People Switch Change started");
        AnalyticsLogger.reportPeopleSwitchStarted();
    }

    /**
     * Passing false leaves the stored time unchanged; true restarts the 24-hour window read by
     * isDebugTimingActive.
     */
    public static void setDebugStart(boolean start){
        if (start) {
            Blue.setDebugStartTime(System.currentTimeMillis());
        }
    }
}
