/*
 * Declares logging calls for each level from verbose to error, each taking a tag and a message;
 * warning and error also have variants that take a Throwable.
 */
package unnamed;

public interface Logger5
{
    int logVerbose (String debugTag, String s);
    int logDebug (String debugTag, String s);
    int logInfo (String debugTag, String msg);
    int logWarning (String debugTag, String s);
    int logWarningWithThrowable (String debugTag, String s, Throwable throwable);
    int logError (String debugTag, String s);
    int logErrorWithThrowable (String debugTag, String s, Throwable throwable);
}
