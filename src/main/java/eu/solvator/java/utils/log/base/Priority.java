package eu.solvator.java.utils.log.base;

/**
 * Priority of a log line, with the one-letter name printed in front of it.
 */
public enum Priority {
    DEBUG("D"),
    WARN("W"),
    ERROR("E");

    private final String shortName;

    Priority(String shortName) {
        this.shortName = shortName;
    }

    public String getShortName() {
        return shortName;
    }
}
