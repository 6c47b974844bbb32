/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.registry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceConfigurationStorage;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceFolder;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;

/**
 * Data sources of a project, loaded on creation from all its configuration files into one
 * ParseResults, then registered. A file holds
 * {"connections": [{"id": "...", "name": "...", "folder": "a/b"}, ...]}; the folder is optional.
 */
public class DataSourceRegistry implements DBPDataSourceRegistry {

    private static final Log log = Log.getLog(DataSourceRegistry.class);

    /**
     * What the configuration files added.
     */
    public static class ParseResults {
        public final Set<DBPDataSourceContainer> addedDataSources = new LinkedHashSet<>();
        public final Set<DBPDataSourceFolder> updatedFolders = new LinkedHashSet<>();
    }

    protected final DBPProject project;
    private final List<DBPDataSourceContainer> dataSources = new ArrayList<>();
    private final Map<String, DataSourceFolder> folders = new LinkedHashMap<>();

    public DataSourceRegistry(DBPProject project) {
        this.project = project;
        DataSourceConfigurationManagerNIO manager = new DataSourceConfigurationManagerNIO(project);
        ParseResults parseResults = new ParseResults();
        for (DBPDataSourceConfigurationStorage storage : manager.getConfigurationStorages()) {
            loadDataSources(storage, manager, null, parseResults);
        }
        addFolders(folders, parseResults.updatedFolders);
        dataSources.addAll(parseResults.addedDataSources);
    }

    private static void addFolders(Map<String, DataSourceFolder> byPath, Collection<DBPDataSourceFolder> added) {
        for (DBPDataSourceFolder folder : added) {
            byPath.putIfAbsent(((DataSourceFolder) folder).getFolderPath(), (DataSourceFolder) folder);
        }
    }

    @Override
    public List<DBPDataSourceContainer> getDataSources() {
        return new ArrayList<>(dataSources);
    }

    public List<DBPDataSourceFolder> getAllFolders() {
        return new ArrayList<>(folders.values());
    }

    @Override
    public void addDataSource(DBPDataSourceContainer dataSource) throws DBException {
        dataSources.add(dataSource);
    }

    /**
     * Parses one file into parseResults, joining the folders already there (only the ids in
     * forDataSources when it is not null);
     * false when the file can't be read.
     */
    protected boolean loadDataSources(DBPDataSourceConfigurationStorage storage, DataSourceConfigurationManager manager, Collection<String> forDataSources, ParseResults parseResults) {
        JsonObject config;
        try (InputStream is = manager.readConfiguration(storage)) {
            config = JsonParser.parseReader(new InputStreamReader(is, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            log.error("Error reading data sources from " + storage.getStorageName(), e);
            return false;
        }
        Map<String, DataSourceFolder> parsedFolders = new LinkedHashMap<>(folders);
        addFolders(parsedFolders, parseResults.updatedFolders);
        if (config.has("connections")) {
            // This stub reads "connections" as an array of objects that each carry an "id", unlike
            // DBeaver, whose data-sources.json keeps connections as an object keyed by id.
            for (JsonElement element : config.getAsJsonArray("connections")) {
                JsonObject conn = element.getAsJsonObject();
                String id = conn.get("id").getAsString();
                if (forDataSources != null && !forDataSources.contains(id)) {
                    continue;
                }
                DataSourceFolder folder = null;
                if (conn.has("folder")) {
                    String path = null;
                    for (String name : conn.get("folder").getAsString().split("/")) {
                        path = path == null ? name : path + "/" + name;
                        DataSourceFolder parent = folder;
                        folder = parsedFolders.computeIfAbsent(path, p -> new DataSourceFolder(name, parent));
                        parseResults.updatedFolders.add(folder);
                    }
                }
                String name = conn.has("name") ? conn.get("name").getAsString() : id;
                parseResults.addedDataSources.add(new DataSourceDescriptor(id, name, folder));
            }
        }
        return true;
    }
}
