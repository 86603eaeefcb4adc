/*
 * Stores three player counts given once to the constructor. Nothing checks that min, optimal and
 * max are in order, so the values come back exactly as passed.
 */
package sb.serverbenchmark.models;

/**
 * Immutable record of how many players the machine suits.
 */
public class PlayerRecommendation {
    private final int minPlayers;
    private final int optimalPlayers;
    private final int maxPlayers;

    public PlayerRecommendation(int minPlayers, int optimalPlayers, int maxPlayers) {
        this.minPlayers = minPlayers;
        this.optimalPlayers = optimalPlayers;
        this.maxPlayers = maxPlayers;
    }

    public int getMinPlayers() {
        return minPlayers;
    }

    public int getOptimalPlayers() {
        return optimalPlayers;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }
}
