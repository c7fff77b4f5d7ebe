package com.branovex.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Logger to be used instead of Android's Log class.
 * The difference is that this one supports adding logger to forward logs to other sources and enabling/disabling of all
 * log output.
 *
 */
public class Log {

    public static final int DEFAULT_LOG_LEVEL = android.util.Log.VERBOSE;
    /**
     * Shared static state; a copy-on-write list lets loggers be added or removed while another thread
     * logs.
     */
    private final static  List<Logger> loggers  =  new CopyOnWriteArrayList<Logger>();
    private static int logLevel   = DEFAULT_LOG_LEVEL;


    private Log() {
        // don't instantiate me bro
    }
    public static synchronized void addLogger(Logger logger) {
        // A logger already registered, by equals, is not added a second time, so it never receives
        // a message twice.
        if (logger != null && !Log.loggers.contains(logger)) {
            Log.loggers.add(logger);
        }
    }

    public static int d(String tag, String msg) {
        return log(android.util.Log.DEBUG, tag, msg, null);
    }
    public static int d(String tag, String msg, Throwable tr) {
        return log(android.util.Log.DEBUG, tag, msg,tr);
    }

    public static int e(String tag, String msg) {
        return log(android.util.Log.ERROR, tag, msg, null);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return log(android.util.Log.ERROR, tag, msg, tr);
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static int i(String tag, String msg) {
        return log(android.util.Log.INFO, tag, msg, null);
    }


    public static int i(String tag, String msg, Throwable tr) {
        return log(android.util.Log.INFO, tag, msg, tr);
    }
    private static int log(int level, String tag, String msg, Throwable tr) {

        if (loggers != null) {
            for (Logger logger : loggers) {
                // Every registered logger receives every message, even ones below logLevel, as the
                // setLogLevel doc describes.
                logger.onBranovexLog(level, tag, msg, tr);

            }
        }

        // Returns what android.util.Log returns, or 0 when the message is filtered or the level
        // matches none of the five cases.
        if (level >= logLevel) {
            if (tr == null) {
                switch (level) {
                    case android.util.Log.VERBOSE:
                        return android.util.Log.v(tag,msg);
                    case android.util.Log.DEBUG:
                        return android.util.Log.d(tag,msg);
                    case android.util.Log.ERROR:
                        return android.util.Log.e(tag, msg);
                    case android.util.Log.INFO:
                        return android.util.Log.i(tag, msg);
                    case android.util.Log.WARN:
                        return android.util.Log.w(tag, msg);
                }
            } else {
                switch (level) {
                    case android.util.Log.VERBOSE:
                        return android.util.Log.v(tag, msg, tr);
                    case android.util.Log.DEBUG:
                        return android.util.Log.d(tag, msg, tr);
                    case android.util.Log.ERROR:
                        return android.util.Log.e(tag, msg, tr);
                    case android.util.Log.INFO:
                        return android.util.Log.i(tag, msg, tr);
                    case android.util.Log.WARN:
                        return android.util.Log.w(tag, msg, tr);
                }

            }
        }
       return 0;

    }

    public static boolean removeLogger(Logger  logger) {
        if (logger != null) {
            return Log.loggers.remove(logger);
        } else {
            return false;
        }

    }



    /**
     * Sets the internal minimum log level. By default it is set to android.util.Log.VERBOSE which means that all
     * messages regardless of their severity are logged. You can consciously change that to reduce the logging noise.
     * An external Log.Logger will receive all logs regardless of this settings.
     */
    public static void setLogLevel(int level) {
        Log.logLevel = level;
    }

    public static int v(String tag, String msg) {
        return log(android.util.Log.VERBOSE,tag,msg,null);
    }

    public static  int v(String tag, String msg, Throwable tr) {
        return log(android.util.Log.VERBOSE,tag,msg,tr);
    }

    public static int w(String tag, String msg) {
        return log(android.util.Log.WARN,tag,msg,null);
    }


    public static int w(String tag, String msg, Throwable tr) {
        return log(android.util.Log.WARN,tag,msg,tr);
    }

    public interface Logger {
      void onBranovexLog(int level, String tag, String msg, Throwable tr);
    }
}
