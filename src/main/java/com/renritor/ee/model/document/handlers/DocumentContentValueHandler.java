/*
 * Value handler for binary document values that turns null, existing content buffers, NIO byte
 * buffers and byte arrays into DBContentByteBuffer content tied to the session's execution
 * context. Display uses the content's own display string, falling back to the inherited null
 * display when the content gives none.
 */
package com.renritor.ee.model.document.handlers;

import com.renritor.ee.model.content.DBContentByteBuffer;

import java.nio.ByteBuffer;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * JSON binary content value handler
 */
public class DocumentContentValueHandler extends DocumentBaseValueHandler {

    public static final DocumentContentValueHandler INSTANCE = new DocumentContentValueHandler();

    @NotNull
    @Override
    public Class<DBDContent> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return DBDContent.class;
    }

    @Override
    public DBContentByteBuffer getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        // Null becomes an empty content object rather than null, so callers get content even for
        // missing data.
        if (object == null) {
            return new DBContentByteBuffer(session.getExecutionContext());
        } else if (object instanceof DBContentByteBuffer) {
            // With copy set, a new buffer is built from the existing one's data; otherwise the
            // same instance is returned.
            return (DBContentByteBuffer) (copy ? new DBContentByteBuffer(session.getExecutionContext(), ((DBContentByteBuffer) object).getData()) : object);
        } else if (object instanceof ByteBuffer) {
            return new DBContentByteBuffer(session.getExecutionContext(), (ByteBuffer) object);
        } else if (object instanceof byte[]) {
            // A byte array is wrapped without copying its bytes into a new array.
            return new DBContentByteBuffer(session.getExecutionContext(), ByteBuffer.wrap((byte[]) object));
        } else {
            // Any other type, such as a String, fails with an exception naming its class.
            throw new DBCException("Unsupported struct type: " + object.getClass().getName());
        }
    }

    @NotNull
    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        if (value instanceof DBDContent) {
            String result = ((DBDContent) value).getDisplayString(format);
            // Content without a display string is shown the way the parent shows a null value.
            if (result == null) {
                return super.getValueDisplayString(column, null, format);
            } else {
                return result;
            }
        } else {
            return super.getValueDisplayString(column, value, format);
        }
    }
}
