/*
 * Pairs a severity with a short title and a longer description, all set once by the constructor
 * and read through getters; none of them is checked for null.
 */
package sb.serverbenchmark.models;

/**
 * Immutable record of one problem found in a snapshot.
 */
public class PerformanceIssue {
    private final IssueSeverity severity;
    private final String title;
    private final String description;

    public PerformanceIssue(IssueSeverity severity, String title, String description) {
        this.severity = severity;
        this.title = title;
        this.description = description;
    }

    public IssueSeverity getSeverity() {
        return severity;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
