/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;

public abstract class AbstractStatement<SESSION extends DBCSession> implements DBCStatement {

    protected final SESSION connection;

    protected AbstractStatement(SESSION session) {
        this.connection = session;
    }

    @Override
    public SESSION getSession() {
        return connection;
    }
}
