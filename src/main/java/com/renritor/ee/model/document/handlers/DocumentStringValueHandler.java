/*
 * Converts any document value to its string form through toString, keeps null as null, and shares
 * one instance.
 */
package com.renritor.ee.model.document.handlers;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * JSON string value handler
 */
public class DocumentStringValueHandler extends DocumentBaseValueHandler {

    public static final DocumentStringValueHandler INSTANCE = new DocumentStringValueHandler();

    @NotNull
    @Override
    public Class<String> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return String.class;
    }

    @Override
    public String getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        // The copy and validate flags make no difference here; for example, the number 5 becomes
        // "5".
        return object == null ? null : object.toString();
    }

}
