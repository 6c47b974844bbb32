/*
 * Value handler for JSON timestamps that reuses the parent's custom date-time handling with the
 * timestamp formatter. It returns values from the result set without conversion and rejects any
 * attempt to bind a value to a statement.
 */
package com.renritor.ee.model.document.handlers;

import java.util.Date;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.data.DBDDataFormatter;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.impl.data.DateTimeCustomValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * JSON timestamp value handler
 */
public class DocumentTimestampValueHandler extends DateTimeCustomValueHandler {
    public DocumentTimestampValueHandler(DBDFormatSettings dataFormatterProfile) {
        super(dataFormatterProfile);
    }

    @NotNull
    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        // In NATIVE format a Date is written as an ISO date string through JSONUtils; other
        // formats and non-Date values use the parent's formatting.
        if (format == DBDDisplayFormat.NATIVE && value instanceof Date) {
            return JSONUtils.formatISODate((Date) value);
        } else {
            return super.getValueDisplayString(column, value, format);
        }
    }

    @Override
    public Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index) throws DBCException {
        // The result set's attribute value is returned as fetched, with no conversion to a date
        // type.
        return resultSet.getAttributeValue(index);
    }

    @Override
    public final void bindValueObject(@NotNull DBCSession session, @NotNull DBCStatement statement, @NotNull DBSTypedObject columnMetaData, int index, Object value) throws DBCException {
        // Binding always throws, and the method is final so subclasses cannot replace it.
        throw new DBCFeatureNotSupportedException();
    }

    @Override
    protected String getFormatterId(DBSTypedObject column) {
        // Every column uses the timestamp formatter, whatever its declared type.
        return DBDDataFormatter.TYPE_NAME_TIMESTAMP;
    }
}
