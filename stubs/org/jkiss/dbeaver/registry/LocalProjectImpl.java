/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.registry;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.SecretKey;

import org.eclipse.core.resources.IProject;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.auth.SMSessionContext;

/**
 * A project in a folder of the workspace. Its metadata sit in the folder's ".dbeaver" folder, its
 * properties in project-settings.json there.
 */
public class LocalProjectImpl implements DBPProject {

    private static final Log log = Log.getLog(LocalProjectImpl.class);

    public static final String METADATA_FOLDER = ".dbeaver";
    public static final String SETTINGS_FILE = "project-settings.json";
    private static final Gson GSON = new Gson();

    private final IProject project;
    private Map<String, Object> properties;
    private DBPDataSourceRegistry dataSourceRegistry;

    public LocalProjectImpl(BaseWorkspaceImpl workspace, IProject project, SMSessionContext sessionContext) {
        // The workspace and session context passed here are ignored in this stub, unlike DBeaver,
        // whose project keeps both.
        this.project = project;
    }

    @Override
    public String getName() {
        return project.getName();
    }

    @Override
    public Path getAbsolutePath() {
        return project.getLocation().toFile().toPath();
    }

    @Override
    public Path getMetadataFolder(boolean create) {
        Path folder = getAbsolutePath().resolve(METADATA_FOLDER);
        if (create && !Files.exists(folder)) {
            try {
                Files.createDirectories(folder);
            } catch (IOException e) {
                log.error("Can't create project metadata folder " + folder, e);
            }
        }
        return folder;
    }

    @Override
    public synchronized Object getProjectProperty(String propName) {
        return loadProperties().get(propName);
    }

    @Override
    public synchronized void setProjectProperty(String propName, Object propValue) {
        loadProperties().put(propName, propValue);
        try (Writer writer = Files.newBufferedWriter(getMetadataFolder(true).resolve(SETTINGS_FILE), StandardCharsets.UTF_8)) {
            GSON.toJson(properties, writer);
        } catch (IOException e) {
            log.error("Error saving project settings", e);
        }
    }

    private Map<String, Object> loadProperties() {
        if (properties == null) {
            properties = new LinkedHashMap<>();
            Path settingsFile = getMetadataFolder(false).resolve(SETTINGS_FILE);
            if (Files.exists(settingsFile)) {
                try (Reader reader = Files.newBufferedReader(settingsFile, StandardCharsets.UTF_8)) {
                    Map<String, Object> saved = GSON.fromJson(reader, new TypeToken<Map<String, Object>>() {}.getType());
                    if (saved != null) {
                        properties.putAll(saved);
                    }
                } catch (Exception e) {
                    log.error("Error reading project settings", e);
                }
            }
        }
        return properties;
    }

    public boolean isUseSecretStorage() {
        return false;
    }

    /**
     * The stand-in host keeps no local key of its own.
     */
    public SecretKey getLocalSecretKey() {
        return null;
    }

    public synchronized DBPDataSourceRegistry getDataSourceRegistry() {
        if (dataSourceRegistry == null) {
            dataSourceRegistry = createDataSourceRegistry();
        }
        return dataSourceRegistry;
    }

    protected DBPDataSourceRegistry createDataSourceRegistry() {
        return new DataSourceRegistry(this);
    }

    @Override
    public String toString() {
        return getName();
    }
}
