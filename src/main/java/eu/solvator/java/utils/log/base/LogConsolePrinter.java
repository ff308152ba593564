/*
 * Sends each log line to standard error when its priority is ERROR, otherwise to standard output.
 */
package eu.solvator.java.utils.log.base;

public class LogConsolePrinter implements LogPrinter {

    public LogConsolePrinter() {
    }

    @Override
    public void print(LogLine line) {

        if (Priority.ERROR.equals(line.getPriority())) {
            System.err.println(line);
        } else {
            System.out.println(line);
        }
    }
}
