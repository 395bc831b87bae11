package talnevo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;

/**
 * Starts the plug-in in the stand-in server on a folder, as its start command does, and plays console lines on it.
 */
class ServerConsole {

    final File folder;
    final Server server;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    ServerConsole(File folder) throws Exception {
        this.folder = folder;
        server = new Server(folder, new PrintStream(printed, true));
        server.start();
    }

    /** Runs the lines and gives what the server printed meanwhile. */
    String run(String... lines) {
        printed.reset();
        for (String line : lines) server.run(line);
        return printed.toString();
    }

    Main main() {
        return (Main) server.getPlugin();
    }

    String configFile() throws IOException {
        return Files.readString(new File(folder, "plugins/TalneVo/config.yml").toPath());
    }
}
