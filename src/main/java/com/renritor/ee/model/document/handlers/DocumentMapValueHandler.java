/*
 * Value handler for JSON objects that wraps null and plain Map values in DBMapValue, tied to the
 * session's data source. Fetching reads the raw column value through the parent handler and then
 * converts it with getValueFromObject, so a fetched value is a DBMapValue or the fetch fails.
 * Display writes DBMapValue as JSON and uses a placeholder for other non-null values.
 */
package com.renritor.ee.model.document.handlers;

import com.renritor.ee.model.document.data.DBMapValue;

import java.util.LinkedHashMap;
import java.util.Map;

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
 * JSON struct (map) value handler
 */
public class DocumentMapValueHandler extends DocumentBaseValueHandler implements DBDValueHandlerComposite {

    public static final DocumentMapValueHandler INSTANCE = new DocumentMapValueHandler();

    @NotNull
    @Override
    public Class<Map> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return Map.class;
    }

    @NotNull
    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        if (DBUtils.isNullValue(value)) {
            return DBValueFormatting.getDefaultValueDisplayString(null, format);
        }
        if (value instanceof DBMapValue) {
            return ((DBMapValue) value).toJson();
        }
        // Non-null values that are not DBMapValue, such as a raw Map, are shown as the placeholder
        // #map instead of JSON.
        return "#map";
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        // A null input yields a DBMapValue with null contents, not null itself.
        if (object == null) {
            return new DBMapValue(session.getDataSource(), null, null);
        } else if (object instanceof DBMapValue) {
            // An existing DBMapValue is returned as is, even when copy is requested.
            return object;
        } else if (object instanceof Map) {
            // The given map is passed to the new wrapper directly.
            return new DBMapValue(session.getDataSource(), null, (Map)object);
        } else {
            throw new DBCException("Unsupported struct type: " + object.getClass().getName());
        }
    }

    @Override
    public final Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index) throws DBCException
    {
        // copy and validateValue are passed as false, so an already wrapped DBMapValue from the
        // result set is returned unchanged.
        Object columnValue = super.fetchValueObject(session, resultSet, type, index);
        return getValueFromObject(session, type, columnValue, false, false);
    }

    @Override
    public Object createNewValueObject(@NotNull DBCSession session, @NotNull DBSTypedObject type) {
        // New values start from an empty LinkedHashMap, which keeps keys in insertion order.
        return new DBMapValue(session.getDataSource(), null, new LinkedHashMap());
    }

}
