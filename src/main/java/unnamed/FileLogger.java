/*
 * Writes per-module log lines to rotating text files in the app's external LOGS directory, and
 * lists those files for a module. getInstance must run before log, because it sets logDir. The
 * first enabled log call for a module creates a FileHandler and a logger and caches them in the
 * two maps; later calls reuse them. getLogFiles rebuilds the file names that the handler's pattern
 * produces.
 */
package unnamed;

import com.belroria.blue.Blue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class FileLogger
{
    // Size of one log file
    private static final int LIMIT = 5 * 1024 * 1024;
    // Number of log files
    private static final int COUNT = 2;

    /**
     * Limit number of handlers created per module to 1
     */
    public static final Map<String, FileHandler> handlers = new HashMap<>();

    /**
     * One logger per module, holding only that module's handler
     */
    private static final Map<String, Logger> loggers = new HashMap<>();

    public static Logger logger;
    public static FileLogger instance;

    public static File logDir;

    /**
     * Prints 24-hour time followed by month/day/year; the same formatter object serves every
     * module's handler.
     */
    public final SimpleDateFormat timestampFormat = new SimpleDateFormat("HH:mm MM/dd/yyyy", Locale.getDefault());

    public static FileLogger getInstance()
    {
        // Created on first call. The logger is the root logger; module records go through
        // per-module child loggers, each holding only its own handler.
        if (instance == null)
        {
            instance = new FileLogger();
            logger = LogManager.getLogManager().getLogger("");
            logDir = AppContext.getContext().getExternalFilesDir("LOGS");
        }
        return instance;
    }

    public synchronized ArrayList<File> getLogFiles(String module)
    {
        ArrayList<File> files = new ArrayList<>();
        // Checks module_0.txt and then module_1.txt, stopping at the first missing one. A missing
        // _0 therefore yields an empty list even if _1 exists.
        for (int i = 0; i < COUNT; i++)
        {
            File f = new File(AppContext.getContext().getExternalFilesDir("LOGS"), String.format(module + "_%d.txt", i));
            if (!f.exists())
            {
                return files;
            }
            files.add(f);
        }
        return files;
    }

    public synchronized void log(final String module, String tag, String msg)
    {
        // log only if logging is enabled or it is migration log
        if (Blue.isLogFilesEnabled() || "infra_logs_mig".equals(module))
        {
            try
            {
                FileHandler fh = handlers.get(module);
                Logger moduleLogger = loggers.get(module);
                if (fh == null)
                {
                    File logFile = new File(logDir, module);
                    // %g becomes generation 0 or 1, and each file rotates at LIMIT bytes. Append
                    // mode keeps earlier lines, so module "sync" writes to sync_0.txt and
                    // sync_1.txt.
                    fh = new FileHandler(logFile.getAbsolutePath() + "_%g.txt", LIMIT, COUNT, true);
                    final String finalTag = tag;
                    fh.setFormatter(new SimpleFormatter()
                    {
                        @Override
                        public synchronized String format(LogRecord record)
                        {
                            // Each line reads time,tag,message, with no other record fields.
                            return timestampFormat.format(new Date()) + "," + finalTag + "," + record.getMessage() + "\n";
                        }
                    });
                    // Adding the module to the class name gives every module a distinct logger
                    // name.
                    moduleLogger = Logger.getLogger(FileLogger.class.getName() + "." + module);
                    moduleLogger.addHandler(fh);
                    loggers.put(module, moduleLogger);
                    handlers.put(module, fh);
                }
                moduleLogger.info(msg);
            } catch (Exception e)
            {
                msg = "Failed to log. reason: " + e.getCause();
            }
        }
    }

}
