/*
 * Stateless value handler, shared as one instance, that turns any raw JSON value into a Boolean.
 */
package com.renritor.ee.model.document.handlers;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.jkiss.utils.CommonUtils;

/**
 * JSON boolean value handler
 */
public class DocumentBooleanValueHandler extends DocumentBaseValueHandler {

    public static final DocumentBooleanValueHandler INSTANCE = new DocumentBooleanValueHandler();

    @NotNull
    @Override
    public Class<Boolean> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return Boolean.class;
    }

    @Override
    public Boolean getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        // Every input goes to CommonUtils.toBoolean; the copy and validateValue flags are not
        // used.
        return CommonUtils.toBoolean(object);
    }


}
