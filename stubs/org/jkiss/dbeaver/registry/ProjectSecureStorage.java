/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.registry;

import javax.crypto.SecretKey;

import org.jkiss.dbeaver.model.app.DBPProject;

/**
 * Where a project keeps its secrets. The stand-in host has no secure preferences and no local key
 * of its own.
 */
public class ProjectSecureStorage {

    protected final DBPProject project;

    public ProjectSecureStorage(DBPProject project) {
        this.project = project;
    }

    public boolean useSecurePreferences() {
        return false;
    }

    public SecretKey getLocalSecretKey() {
        return null;
    }
}
