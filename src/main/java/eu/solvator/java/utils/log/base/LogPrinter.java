/*
 * Single-method sink through which log lines are output.
 */
package eu.solvator.java.utils.log.base;

public interface LogPrinter {
    void print(LogLine line);
}
