package com.renritor.ee.model.document;

import java.io.Writer;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.struct.DBSDataType;

/**
 * Document support of a data source: drivers hand it in through the data source's adapter.
 */
public interface DocumentDataManager {

    /**
     * Writes the value as a document in the data source's own notation.
     */
    void serializeDocument(Object document, Writer out);

    @Nullable
    DBSDataType getDocumentDataType(int typeId);

}
