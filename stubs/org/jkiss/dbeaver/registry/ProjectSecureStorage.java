/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.registry;

import javax.crypto.SecretKey;

import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.runtime.DBWorkbench;

/**
 * Where a project keeps its secrets: secure preferences when the application's secure storage
 * uses them. The stand-in host has no local key of its own.
 */
public class ProjectSecureStorage {

    protected final DBPProject project;

    public ProjectSecureStorage(DBPProject project) {
        this.project = project;
    }

    public boolean useSecurePreferences() {
        return DBWorkbench.getPlatform().getApplication().getSecureStorage().useSecurePreferences();
    }

    public SecretKey getLocalSecretKey() {
        return null;
    }
}
