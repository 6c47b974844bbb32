/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;

public abstract class AbstractResultSet<SESSION extends DBCSession, STATEMENT extends DBCStatement> implements DBCResultSet {

    protected final SESSION session;
    protected final STATEMENT statement;

    @SuppressWarnings("unchecked")
    protected AbstractResultSet(DBCSession session, STATEMENT statement) {
        this.session = (SESSION) session;
        this.statement = statement;
    }
}
