/*
 * Holds the result of scoring one snapshot, built through a chained Builder whose setters each
 * store one value and return the same Builder. build() copies the builder's current values into a
 * new profile. Unset scores read back as 0, and an unset grade, recommendation or list reads back
 * as null. No score is computed or bounded here: each of the six is stored exactly as passed, so
 * any rule tying the overall score to the five sub-scores or to the grade lies outside this class.
 */
package sb.serverbenchmark.models;

import java.util.List;

/**
 * Immutable outcome of analysing one snapshot: the 0-100 scores, grade, player capacity,
 * issues and suggestions.
 */
public class PerformanceProfile {
    private final double overallScore;
    private final double tpsScore;
    private final double cpuScore;
    private final double memoryScore;
    private final double diskScore;
    private final double jvmScore;
    private final PerformanceGrade grade;
    private final PlayerRecommendation playerRecommendation;
    /**
     * The list passed to the builder is held as that same object, not a copy, so adding to it
     * after build() also changes what getIssues returns.
     */
    private final List<PerformanceIssue> issues;
    /**
     * Held the same way as issues: the very list given to the builder, which the getter also
     * returns as is.
     */
    private final List<String> optimizationSuggestions;

    /**
     * Private, so a profile comes only from Builder.build(); all ten fields are taken from the
     * builder in one step.
     */
    private PerformanceProfile(Builder builder) {
        this.overallScore = builder.overallScore;
        this.tpsScore = builder.tpsScore;
        this.cpuScore = builder.cpuScore;
        this.memoryScore = builder.memoryScore;
        this.diskScore = builder.diskScore;
        this.jvmScore = builder.jvmScore;
        this.grade = builder.grade;
        this.playerRecommendation = builder.playerRecommendation;
        this.issues = builder.issues;
        this.optimizationSuggestions = builder.optimizationSuggestions;
    }

    public double getOverallScore() {
        return overallScore;
    }

    public double getTpsScore() {
        return tpsScore;
    }

    public double getCpuScore() {
        return cpuScore;
    }

    public double getMemoryScore() {
        return memoryScore;
    }

    public double getDiskScore() {
        return diskScore;
    }

    public double getJvmScore() {
        return jvmScore;
    }

    public PerformanceGrade getGrade() {
        return grade;
    }

    public PlayerRecommendation getPlayerRecommendation() {
        return playerRecommendation;
    }

    public List<PerformanceIssue> getIssues() {
        return issues;
    }

    public List<String> getOptimizationSuggestions() {
        return optimizationSuggestions;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private double overallScore;
        private double tpsScore;
        private double cpuScore;
        private double memoryScore;
        private double diskScore;
        private double jvmScore;
        private PerformanceGrade grade;
        private PlayerRecommendation playerRecommendation;
        private List<PerformanceIssue> issues;
        private List<String> optimizationSuggestions;

        public Builder overallScore(double overallScore) {
            this.overallScore = overallScore;
            return this;
        }

        public Builder tpsScore(double tpsScore) {
            this.tpsScore = tpsScore;
            return this;
        }

        public Builder cpuScore(double cpuScore) {
            this.cpuScore = cpuScore;
            return this;
        }

        public Builder memoryScore(double memoryScore) {
            this.memoryScore = memoryScore;
            return this;
        }

        public Builder diskScore(double diskScore) {
            this.diskScore = diskScore;
            return this;
        }

        public Builder jvmScore(double jvmScore) {
            this.jvmScore = jvmScore;
            return this;
        }

        public Builder grade(PerformanceGrade grade) {
            this.grade = grade;
            return this;
        }

        public Builder playerRecommendation(PlayerRecommendation playerRecommendation) {
            this.playerRecommendation = playerRecommendation;
            return this;
        }

        public Builder issues(List<PerformanceIssue> issues) {
            this.issues = issues;
            return this;
        }

        public Builder optimizationSuggestions(List<String> optimizationSuggestions) {
            this.optimizationSuggestions = optimizationSuggestions;
            return this;
        }

        /**
         * Can be called again after further setter calls; each call gives a separate profile,
         * though two profiles share any list that was passed to the builder only once.
         */
        public PerformanceProfile build() {
            return new PerformanceProfile(this);
        }
    }
}
