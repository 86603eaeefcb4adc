package org.bukkit.command;

/**
 * Stand-in for the Bukkit server: whoever runs a command and reads the replies.
 */
public interface CommandSender {

    boolean hasPermission(String permission);

    void sendMessage(String message);
}
