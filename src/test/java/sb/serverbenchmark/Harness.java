package sb.serverbenchmark;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;

import sb.serverbenchmark.services.ConfigurationService;

/**
 * Test helper: the plug-in loaded from its plugin.yml and enabled through the stand-in server, as
 * the start does, with its data folder in a temporary server folder.
 */
public final class Harness implements AutoCloseable {
    public final Server server = new Server();
    public final ServerBenchmark plugin;
    public final Path configFile;

    /**
     * Writes config.yml before enabling: the shipped one with sample-ms at 250 and each edit
     * "key: value" in place of that key's line. With null edits the plug-in writes its own.
     */
    public Harness(Path folder, String... edits) throws Exception {
        Bukkit.setServer(server);
        plugin = (ServerBenchmark) server.loadPlugin(getClass().getClassLoader(), folder.toFile());
        configFile = plugin.getDataFolder().toPath().resolve("config.yml");
        if (edits != null) writeConfig(edits);
        server.getPluginManager().enablePlugin(plugin);
    }

    public void writeConfig(String... edits) throws IOException {
        String text = shippedConfig().replace("sample-ms: 1000", "sample-ms: 250");
        for (String edit : edits) {
            text = text.replaceAll("(?m)^(\\s*)" + edit.substring(0, edit.indexOf(':')) + ":.*$", "$1" + edit);
        }
        Files.createDirectories(configFile.getParent());
        Files.writeString(configFile, text);
    }

    public static String shippedConfig() throws IOException {
        try (InputStream in = Harness.class.getClassLoader().getResourceAsStream("config.yml")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A config read through the plug-in's own reload, after the edits are written.
     */
    public ConfigurationService config(String... edits) throws IOException {
        writeConfig(edits);
        ConfigurationService config = new ConfigurationService(plugin);
        config.reload();
        return config;
    }

    /**
     * Runs the line, then the main thread's tasks until a message holds until (null: none are
     * awaited); returns the messages the line brought.
     */
    public List<String> command(Sender sender, String line, String until) throws InterruptedException {
        int from = sender.messages.size();
        server.dispatch(sender, line);
        long deadline = System.currentTimeMillis() + 30_000;
        while (until != null && sender.messages.subList(from, sender.messages.size()).stream()
                .noneMatch(m -> m.contains(until))) {
            assertTrue(System.currentTimeMillis() < deadline, "no \"" + until + "\" after " + line);
            server.getScheduler().runNext(100);
        }
        return new ArrayList<>(sender.messages.subList(from, sender.messages.size()));
    }

    @Override
    public void close() {
        server.getPluginManager().disablePlugin(plugin);
    }

    /**
     * A player with its own id and the given permissions, keeping every message it is sent.
     */
    public static final class Sender implements Player {
        public final List<String> messages = new ArrayList<>();
        private final UUID id = UUID.randomUUID();
        private final Set<String> permissions;

        public Sender(String... permissions) {
            this.permissions = Set.of(permissions);
        }

        public static Sender op() {
            return new Sender("serverbenchmark.use", "serverbenchmark.export", "serverbenchmark.reload");
        }

        @Override
        public UUID getUniqueId() {
            return id;
        }

        @Override
        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }

        @Override
        public void sendMessage(String message) {
            messages.add(message);
        }
    }
}
