/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.registry;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.UUID;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.utils.GeneralUtils;

/**
 * The workspace that holds local projects.
 */
public class BaseWorkspaceImpl extends org.jkiss.dbeaver.model.impl.app.BaseWorkspaceImpl {

    private static final Log log = Log.getLog(BaseWorkspaceImpl.class);

    public static final String PROP_WORKSPACE_ID = "workspace-id";

    public BaseWorkspaceImpl(Path workspaceFolder) {
        super(workspaceFolder);
    }

    /**
     * The id kept in the platform workspace's info file, made and saved there on first request.
     */
    public static synchronized String readWorkspaceId() {
        Path metadataFolder = GeneralUtils.getMetadataFolder();
        Properties props = readWorkspaceInfo(metadataFolder);
        String id = props.getProperty(PROP_WORKSPACE_ID);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            props.setProperty(PROP_WORKSPACE_ID, id);
            try {
                Files.createDirectories(metadataFolder);
                try (OutputStream os = Files.newOutputStream(metadataFolder.resolve(WORKSPACE_INFO_FILE))) {
                    props.store(os, null);
                }
            } catch (IOException e) {
                log.error("Error saving workspace info", e);
            }
        }
        return id;
    }
}
