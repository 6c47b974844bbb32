/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.registry;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceConfigurationStorage;
import org.jkiss.dbeaver.model.app.DBPProject;

/**
 * One storage per data-sources*.json file of the project's metadata folder or, in older projects,
 * of the project folder itself: data-sources.json first, then the others by name.
 */
public class DataSourceConfigurationManagerNIO implements DataSourceConfigurationManager {

    private static final Log log = Log.getLog(DataSourceConfigurationManagerNIO.class);

    private final DBPProject project;

    public DataSourceConfigurationManagerNIO(DBPProject project) {
        this.project = project;
    }

    @Override
    public List<DBPDataSourceConfigurationStorage> getConfigurationStorages() {
        List<DBPDataSourceConfigurationStorage> storages = findStorages(project.getMetadataFolder(false));
        return storages.isEmpty() ? findStorages(project.getAbsolutePath()) : storages;
    }

    @Override
    public InputStream readConfiguration(DBPDataSourceConfigurationStorage storage) throws IOException {
        return Files.newInputStream(((FileStorage) storage).path);
    }

    private static List<DBPDataSourceConfigurationStorage> findStorages(Path folder) {
        List<DBPDataSourceConfigurationStorage> storages = new ArrayList<>();
        if (Files.isDirectory(folder)) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(folder, "data-sources*.json")) {
                for (Path file : files) {
                    storages.add(new FileStorage(file));
                }
            } catch (IOException e) {
                log.error("Error reading data source configurations of " + folder, e);
            }
        }
        storages.sort(Comparator.comparing((DBPDataSourceConfigurationStorage s) -> !s.getStorageSubId().isEmpty())
            .thenComparing(DBPDataSourceConfigurationStorage::getStorageName));
        return storages;
    }

    private static class FileStorage implements DBPDataSourceConfigurationStorage {
        private final Path path;

        FileStorage(Path path) {
            this.path = path;
        }

        @Override
        public String getStorageName() {
            return path.getFileName().toString();
        }

        /**
         * The part between "data-sources" and ".json": empty for data-sources.json, "-2" for
         * data-sources-2.json.
         */
        @Override
        public String getStorageSubId() {
            String name = getStorageName();
            return name.substring("data-sources".length(), name.length() - ".json".length());
        }
    }
}
