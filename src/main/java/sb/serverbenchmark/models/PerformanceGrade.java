/*
 * Pairs each grade with the text shown for it. getDisplayName returns that text, while name()
 * keeps the upper-case constant.
 */
package sb.serverbenchmark.models;

/**
 * Grades for the overall score, best first.
 */
public enum PerformanceGrade {
    EXCEPTIONAL("Exceptional"),
    EXCELLENT("Excellent"),
    GOOD("Good"),
    FAIR("Fair"),
    POOR("Poor"),
    CRITICAL("Critical");

    private final String displayName;

    PerformanceGrade(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
