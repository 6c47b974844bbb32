/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.utils;

import java.nio.file.Path;
import java.util.Date;

import org.jkiss.dbeaver.model.impl.app.ApplicationRegistry;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class GeneralUtils {

    /**
     * The metadata folder of the platform's workspace.
     */
    public static Path getMetadataFolder() {
        return DBWorkbench.getPlatform().getWorkspace().getMetadataFolder();
    }

    /**
     * The date of the application's bundle as installed.
     */
    public static Date getProductReleaseDate() {
        return new Date(ApplicationRegistry.getInstance().getApplication().getContributorBundle().getLastModified());
    }
}
