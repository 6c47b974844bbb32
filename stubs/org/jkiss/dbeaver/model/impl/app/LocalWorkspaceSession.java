/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.impl.app;

import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.auth.DBASession;
import org.jkiss.dbeaver.model.auth.SMSession;

/**
 * Session of the local user in a workspace.
 */
public class LocalWorkspaceSession implements SMSession, DBASession {

    private final DBPWorkspace workspace;
    private final String userName;

    public LocalWorkspaceSession(DBPWorkspace workspace) {
        this.workspace = workspace;
        this.userName = System.getProperty("user.name");
    }

    @Override
    public String toString() {
        return "Local session of " + userName + " in workspace " + workspace.getMetadataFolder().getParent();
    }
}
