package com.belroria.blue.base;

import unnamed.InfraBridge;
import unnamed.LogLevel;

/**
 * Passes the app's configuration on to the infra layer.
 */
public class ConfigPublisher {

    /**
     * The infra logs in debug while the analytics level is VERBOSE; any other level, or none,
     * turns its logging off.
     */
    public static void publishLogLevel(LogLevel level) {
        if (level == LogLevel.VERBOSE) {
            InfraBridge.setInfraLogLevelDebug();
        } else {
            InfraBridge.setInfraLogLevelNone();
        }
    }
}
