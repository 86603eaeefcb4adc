package sb.serverbenchmark.models;

/**
 * How serious a performance issue is, most serious first.
 */
public enum IssueSeverity {
    CRITICAL,
    HIGH,
    MEDIUM
}
