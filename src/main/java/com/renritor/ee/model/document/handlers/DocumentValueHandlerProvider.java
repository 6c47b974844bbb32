/*
 * Picks a document value handler for a typed object by its data kind. Boolean, string, binary,
 * struct and array values share singleton handlers. Number and timestamp handlers are created on
 * each call because they hold the given format settings.
 */
package com.renritor.ee.model.document.handlers;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Document value handler provider.
 */
public abstract class DocumentValueHandlerProvider implements DBDValueHandlerProvider {

    @Nullable
    @Override
    public DBDValueHandler getValueHandler(DBPDataSource dataSource, DBDFormatSettings preferences, DBSTypedObject typedObject)
    {
        switch (typedObject.getDataKind()) {
            case BOOLEAN:
                return DocumentBooleanValueHandler.INSTANCE;
            case NUMERIC:
                // A new instance each time, so its cached formatter serves this typed object only.
                return new DocumentNumberValueHandler(typedObject, preferences);
            case STRING:
                return DocumentStringValueHandler.INSTANCE;
            case DATETIME:
                return new DocumentTimestampValueHandler(preferences);
            case BINARY:
                return DocumentContentValueHandler.INSTANCE;
            case STRUCT:
                return DocumentMapValueHandler.INSTANCE;
            case ARRAY:
                return DocumentListValueHandler.INSTANCE;
            default:
                // Any other kind, DOCUMENT included, falls back to the string handler.
                return DocumentStringValueHandler.INSTANCE;
        }
    }

}
