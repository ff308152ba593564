/*
 * Immutable, serializable record of one log entry holding a priority, tag, message and optional
 * throwable. Text output comes from formatLine, which builds "shortName/tag: body", where the body
 * is either the bare message or the message followed by the throwable's stack trace; toString
 * always uses the full form.
 */
package eu.solvator.java.utils.log.base;

import eu.solvator.java.utils.TextUtils;

import java.io.Serializable;

public final class LogLine implements Serializable {

    private final Priority priority;
    private final String tag;

    private final String msg;
    private final Throwable tr;

    public LogLine(Priority priority, String tag, String msg, Throwable tr) {
        this.priority = priority;
        this.tag = tag;
        this.msg = msg;
        this.tr = tr;
    }

    public LogLine(Priority priority, String tag, String msg) {
        this(priority, tag, msg, null);
    }

    public Priority getPriority() {
        return priority;
    }

    public String getTag() {
        return tag;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Null parts are skipped, and the newline is added only when both message and trace are
     * present, so a trace-only entry has no leading blank line.
     */
    public String getFullMessage() {
        StringBuilder builder = new StringBuilder();

        if (msg != null) {
            builder.append(msg);
        }

        if (tr != null) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(TextUtils.getStackTraceString(tr));
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return formatLine(true);
    }

    public String formatLine(boolean withThrowable) {
        return priority.getShortName() + "/" + tag + ": " + (withThrowable ? getFullMessage() : getMsg());
    }
}
