/*
 * Writes an error as "General error during <stage description>: " followed by the exception
 * message, or by the exception's toString when the message is null, then a blank line and the full
 * stack trace; operation and exception must be non-null.
 */
package unnamed;

import java.io.PrintWriter;

public class ErrorReport extends ReportMessage {

    public Exception exception = null;
    public CompilationStage operation = null;

    public ErrorReport(Exception exception, boolean continuing, CompilationStage operation) {
        this.exception = exception;
        this.operation = operation;
    }

    @Override
    public void writeTo(PrintWriter pw, ResourceTracker tracker) {
        String activityName = operation.getDescription();
        String msg = "General error during " + activityName + ": ";
        String excMsg = exception.getMessage();
        if (excMsg != null) {
            pw.println(msg + excMsg);
        } else {
            pw.println(msg + exception);
        }
        pw.println();
        exception.printStackTrace(pw);
    }

}
