package unnamed;

/**
 * Receives log lines; DefaultLoggerHolder keeps the instance used when none is given.
 */
public interface Logger {
}
