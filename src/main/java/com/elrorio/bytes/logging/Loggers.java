/*
 * Sets a java.util.logging level on a logger and on each handler attached directly to it; handlers
 * on parent loggers are left unchanged.
 */
package com.elrorio.bytes.logging;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Loggers {

    private Loggers() {
    }

    public static void setLevel(Logger logger, Level level) {
        logger.setLevel(level);
        for (Handler handler : logger.getHandlers()) {
            handler.setLevel(level);
        }
    }
}
