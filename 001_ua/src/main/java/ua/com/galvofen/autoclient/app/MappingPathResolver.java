/*
 * Turns a client name into a subdirectory of the configured root. When mapping is enabled, the
 * name is first translated through conf/mapping.txt under the config directory. The result is then
 * matched, ignoring case, against the root's direct subdirectories. If either step fails, a
 * ClientLookupException is raised.
 */
package ua.com.galvofen.autoclient.app;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import ua.com.galvofen.autoclient.app.config.ClientRoot;

public final class MappingPathResolver {
    private final Path rootDir;

    private final boolean useMapping;

    private final Path configDir;

    public MappingPathResolver(ClientRoot root, Path configDir) {
        this.rootDir = Paths.get(root.getPath());
        this.useMapping = root.isMapping();
        this.configDir = configDir;
    }

    public final Path resolve(String directoryName) {
        if (this.useMapping)
            directoryName = lookupMapping(directoryName);
        return findDirectory(directoryName);
    }

    @SneakyThrows
    private Path findDirectory(String name) {
        // Only direct children are checked. If several directory names match when case is ignored,
        // the order returned by Files.list decides which one is used.
        try (Stream<Path> file = Files.list(this.rootDir)) {
            return file
                    .filter(p -> (Files.isDirectory(p) &&
                            p.getFileName().toString().equalsIgnoreCase(name)))
                    .findFirst()
                    .orElseThrow(() -> new ClientLookupException(String.format("Заданий каталог клієнта \"%s\" не знайдений у робочому каталозі %s", name, this.rootDir)));
        }
    }

    @SneakyThrows
    private String lookupMapping(String name) {
        Path propertiesFile = this.configDir.resolve("conf").resolve("mapping.txt");
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new BufferedInputStream(Files.newInputStream(propertiesFile.toFile().toPath()))))) {
            String line;
            while ((line = br.readLine()) != null) {
                int index = line.indexOf("=");
                if (index != -1) {
                    String key = line.substring(0, index);
                    if (key.equals(name))
                        return line.substring(index + 1);
                }
            }
        }
        throw new ClientLookupException(String.format("Задане ім'я \"%s\" не знайдене у файлі меппінгу", name));
    }
}
