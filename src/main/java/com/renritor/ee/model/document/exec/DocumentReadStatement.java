/*
 * Base for document read statements, letting a result set ask through getSourceEntity which
 * database entity its rows come from.
 */
package com.renritor.ee.model.document.exec;

import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.AbstractStatement;
import org.jkiss.dbeaver.model.struct.DBSEntity;

public abstract class DocumentReadStatement<SESSION extends DBCSession> extends AbstractStatement<SESSION> {

    public DocumentReadStatement(SESSION session)
    {
        super(session);
    }

    public abstract DBSEntity getSourceEntity();
}
