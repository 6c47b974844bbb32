/*
 * Handles the array values of documents as java.util.List. A value fetched from a result set goes
 * through the same conversion as a value given directly: null stays null, any List is kept or
 * copied, and anything else is refused with a DBCException. Lists display as JSON, other non-null
 * values display as a placeholder, and new values start as an empty ArrayList. One shared instance
 * is exposed.
 */
package com.renritor.ee.model.document.handlers;

import com.renritor.ee.model.document.data.DBDocumentUtils;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.DBValueFormatting;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandlerComposite;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * JSON array (list) value handler
 */
public class DocumentListValueHandler extends DocumentBaseValueHandler implements DBDValueHandlerComposite {

    public static final DocumentListValueHandler INSTANCE = new DocumentListValueHandler();

    @NotNull
    @Override
    public Class<List> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return List.class;
    }

    @NotNull
    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        // Null values get the platform's default null text, which the document test sees as [NULL]
        // in UI format.
        if (DBUtils.isNullValue(value)) {
            return DBValueFormatting.getDefaultValueDisplayString(null, format);
        }
        if (value instanceof List) {
            return DBDocumentUtils.convertValueToJson(null, value);
        }
        // A non-null value that is not a List shows only this fixed placeholder, never its
        // contents.
        return "#list";
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        if (object == null) {
            return null;
        } else if (object instanceof List) {
            // The copy is shallow: it is a new ArrayList of the same elements, so nested lists and
            // maps stay shared.
            return copy ? new ArrayList<>((List<?>) object) : object;
        } else {
            // The message names the runtime class; for example, a String gives Unsupported array
            // type: java.lang.String.
            throw new DBCException("Unsupported array type: " + object.getClass().getName());
        }
    }

    @Override
    public final Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index) throws DBCException {
        // The raw column value comes from the default handler's fetch.
        Object columnValue = super.fetchValueObject(session, resultSet, type, index);
        // The fetched value then goes through getValueFromObject with no copy and no validation,
        // so fetched values and given values follow the same rules. Because the method is final,
        // subclasses cannot skip this step.
        return getValueFromObject(session, type, columnValue, false, false);
    }

    @Override
    public Object createNewValueObject(@NotNull DBCSession session, @NotNull DBSTypedObject type) {
        return new ArrayList<>();
    }

}
