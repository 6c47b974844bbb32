/*
 * Abstract base for handlers of whole document values, reporting DBDDocument as the value type and
 * text/json as the content type. Fetching reads the raw column value through the parent and passes
 * it to getValueFromObject, which subclasses override to build the document.
 */
package com.renritor.ee.model.document.handlers;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.data.DBDDocument;
import org.jkiss.dbeaver.model.data.DBDValueHandlerComposite;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Document value handler
 */
public abstract class DocumentValueHandler extends DocumentBaseValueHandler implements DBDValueHandlerComposite {

    @NotNull
    @Override
    public Class<DBDDocument> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return DBDDocument.class;
    }

    @NotNull
    @Override
    public String getValueContentType(@NotNull DBSTypedObject column) {
        return "text/json";
    }

    @Nullable
    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, @Nullable Object object, boolean copy, boolean validateValue) throws DBCException {
        // Returns null for every input here, so fetchValueObject yields a document only when a
        // subclass overrides this.
        return null;
    }

    @Override
    public final Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index) throws DBCException {
        // copy and validateValue are passed as false, so fetched values are converted without
        // copying or validation.
        Object columnValue = super.fetchValueObject(session, resultSet, type, index);
        return getValueFromObject(session, type, columnValue, false, false);
    }
}
