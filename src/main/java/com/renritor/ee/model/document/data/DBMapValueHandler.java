/*
 * Value handler shared through INSTANCE. When asked for a new value, it returns an empty
 * DBMapValue bound to the session's data source, and all other behaviour comes from
 * DefaultValueHandler.
 */
package com.renritor.ee.model.document.data;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.data.DefaultValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class DBMapValueHandler extends DefaultValueHandler {

    public static final DBMapValueHandler INSTANCE = new DBMapValueHandler();

    @Override
    public Object createNewValueObject(@NotNull DBCSession session, @NotNull DBSTypedObject type) throws DBCException {
        // Null contents make the new value report isNull until its first attribute write creates
        // the map.
        return new DBMapValue<>(session.getDataSource(), null);
    }

}
