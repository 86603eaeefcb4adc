package org.bukkit.command;

/**
 * Stand-in for the Bukkit server: the console, which has every permission and prints each message
 * as it is.
 */
public class ConsoleCommandSender implements CommandSender {

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println(message);
    }
}
