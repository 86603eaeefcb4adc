package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Bukkit server: its start. Loads the plug-in jar named by the first argument
 * with the data folder plugins/NAME under the current folder, enables it, then runs each line of
 * standard input as a console command on the main thread. A line ending in a tab prints the
 * completions instead; "stop" or the end of input disables the plug-in and exits.
 */
public final class Main {
    private static volatile boolean running = true;

    private Main() { }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        Server server = new Server();
        Bukkit.setServer(server);
        URLClassLoader loader = new URLClassLoader(
                new URL[]{new File(args[0]).toURI().toURL()}, Main.class.getClassLoader());
        JavaPlugin plugin = server.loadPlugin(loader, new File("plugins"));
        server.getPluginManager().enablePlugin(plugin);

        CommandSender console = new ConsoleCommandSender();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
                    String command = line;
                    server.getScheduler().runTask(plugin, () -> run(server, console, command));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            server.getScheduler().runTask(plugin, () -> running = false);
        }, "Console");
        reader.setDaemon(true);
        reader.start();

        while (running) {
            server.getScheduler().runNext(Long.MAX_VALUE);
        }
        server.getPluginManager().disablePlugin(plugin);
    }

    private static void run(Server server, CommandSender console, String line) {
        if (line.endsWith("\t")) {
            System.out.println(String.join(" ", server.tabComplete(console, line.substring(0, line.length() - 1))));
        } else if (!line.isBlank()) {
            server.dispatch(console, line.strip());
        }
    }
}
