package eu.solvator.java.utils.log;

import eu.solvator.java.utils.log.base.LogConsolePrinter;
import eu.solvator.java.utils.log.base.LogLine;
import eu.solvator.java.utils.log.base.LogPrinter;
import eu.solvator.java.utils.log.base.Priority;

/**
 * Static logging entry point: builds a LogLine and hands it to the printer.
 */
public final class Logger {

    private static final LogPrinter printer = new LogConsolePrinter();

    private Logger() {
    }

    public static void log(String tag, String msg) {
        printer.print(new LogLine(Priority.DEBUG, tag, msg));
    }

    public static void warn(String tag, String msg, Throwable tr) {
        printer.print(new LogLine(Priority.WARN, tag, msg, tr));
    }

    public static void e(String tag, String msg, Throwable tr) {
        printer.print(new LogLine(Priority.ERROR, tag, msg, tr));
    }
}
