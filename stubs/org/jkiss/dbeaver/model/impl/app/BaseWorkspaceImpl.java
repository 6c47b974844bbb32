/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.impl.app;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPWorkspace;

/**
 * A workspace folder with its metadata folder inside.
 */
public class BaseWorkspaceImpl implements DBPWorkspace {

    private static final Log log = Log.getLog(BaseWorkspaceImpl.class);

    public static final String METADATA_FOLDER = ".metadata";
    public static final String WORKSPACE_INFO_FILE = "workspace-info.properties";

    private final Path workspaceFolder;

    public BaseWorkspaceImpl(Path workspaceFolder) {
        this.workspaceFolder = workspaceFolder;
    }

    @Override
    public Path getMetadataFolder() {
        return workspaceFolder.resolve(METADATA_FOLDER);
    }

    /**
     * The workspace info file of the metadata folder; empty when it is missing or unreadable.
     */
    public static Properties readWorkspaceInfo(Path metadataFolder) {
        Properties props = new Properties();
        Path infoFile = metadataFolder.resolve(WORKSPACE_INFO_FILE);
        if (Files.exists(infoFile)) {
            try (InputStream is = Files.newInputStream(infoFile)) {
                props.load(is);
            } catch (IOException e) {
                log.error("Error reading workspace info", e);
            }
        }
        return props;
    }
}
