package unnamed;

import java.io.PrintWriter;

/**
 * One message of a report (an error or a warning of a compile step), written out as text.
 */
public abstract class ReportMessage {
    public abstract void writeTo(PrintWriter pw, ResourceTracker tracker);
}
