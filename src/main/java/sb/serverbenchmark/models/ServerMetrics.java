/*
 * Carries tps, mspt, the player, chunk and entity counts, the version and OS strings and the
 * uptime for one snapshot. A Builder from builder() collects them through chained setters that
 * return the same Builder, and build() copies them into a new ServerMetrics. Unset numbers stay 0
 * and unset strings stay null.
 */
package sb.serverbenchmark.models;

/**
 * Immutable record of the game server's own figures. Uptime is the machine's, in seconds.
 */
public class ServerMetrics {
    private final double tps;
    private final double mspt;
    private final int onlinePlayers;
    /**
     * Stored independently of onlinePlayers; nothing checks that the online count stays at or
     * below it.
     */
    private final int maxPlayers;
    private final int loadedChunks;
    private final int totalEntities;
    private final String serverVersion;
    private final String bukkitVersion;
    private final String osName;
    private final long uptime;

    /**
     * Private, so Builder.build() is the only way to create one; all ten values are copied here.
     */
    private ServerMetrics(Builder builder) {
        this.tps = builder.tps;
        this.mspt = builder.mspt;
        this.onlinePlayers = builder.onlinePlayers;
        this.maxPlayers = builder.maxPlayers;
        this.loadedChunks = builder.loadedChunks;
        this.totalEntities = builder.totalEntities;
        this.serverVersion = builder.serverVersion;
        this.bukkitVersion = builder.bukkitVersion;
        this.osName = builder.osName;
        this.uptime = builder.uptime;
    }

    /**
     * Returned as set; nothing here relates it to mspt, so each must be set on its own.
     */
    public double getTps() {
        return tps;
    }

    public double getMspt() {
        return mspt;
    }

    public int getOnlinePlayers() {
        return onlinePlayers;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public int getLoadedChunks() {
        return loadedChunks;
    }

    public int getTotalEntities() {
        return totalEntities;
    }

    public String getBukkitVersion() {
        return bukkitVersion;
    }

    public String getOsName() {
        return osName;
    }

    public long getUptime() {
        return uptime;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Every field starts at its default, 0 for the numbers and null for the three strings, and
     * build() stores that default for any setter not called.
     */
    public static class Builder {
        private double tps;
        private double mspt;
        private int onlinePlayers;
        private int maxPlayers;
        private int loadedChunks;
        private int totalEntities;
        private String serverVersion;
        private String bukkitVersion;
        private String osName;
        private long uptime;

        public Builder tps(double tps) {
            this.tps = tps;
            return this;
        }

        public Builder mspt(double mspt) {
            this.mspt = mspt;
            return this;
        }

        public Builder onlinePlayers(int onlinePlayers) {
            this.onlinePlayers = onlinePlayers;
            return this;
        }

        public Builder maxPlayers(int maxPlayers) {
            this.maxPlayers = maxPlayers;
            return this;
        }

        public Builder loadedChunks(int loadedChunks) {
            this.loadedChunks = loadedChunks;
            return this;
        }

        public Builder totalEntities(int totalEntities) {
            this.totalEntities = totalEntities;
            return this;
        }

        public Builder serverVersion(String serverVersion) {
            this.serverVersion = serverVersion;
            return this;
        }

        public Builder bukkitVersion(String bukkitVersion) {
            this.bukkitVersion = bukkitVersion;
            return this;
        }

        public Builder osName(String osName) {
            this.osName = osName;
            return this;
        }

        public Builder uptime(long uptime) {
            this.uptime = uptime;
            return this;
        }

        /**
         * Copies the current values into a new record on each call. The Builder stays usable, so
         * later setter calls affect only records built after them.
         */
        public ServerMetrics build() {
            return new ServerMetrics(this);
        }
    }
}
