/*
 * Wraps a raw document value from a data source as a composite whose fields are read and written
 * through a root DBMapValue. A subclass builds that map in makeRawMap on first access, and the
 * same map is then returned on every call until rawMap is reset. Attribute reads and writes are
 * passed to the map, and the modified flag lives on the map, so isModified reports what the map
 * reports. toString serializes rawValue, not the map, to JSON.
 */
package com.renritor.ee.model.document.data;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDComposite;
import org.jkiss.dbeaver.model.data.DBDDocument;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataType;

/**
 * Abstract document
 */
public abstract class DBAbstractDocument<DATASOURCE extends DBPDataSource, SOURCE_TYPE> implements DBDDocument, DBDComposite {

    private static final Log log = Log.getLog(DBAbstractDocument.class);

    @NotNull
    protected final DATASOURCE dataSource;
    protected SOURCE_TYPE rawValue;
    protected DBMapValue<DATASOURCE> rawMap;

    public DBAbstractDocument(@NotNull DATASOURCE dataSource, SOURCE_TYPE rawValue) {
        this.dataSource = dataSource;
        this.rawValue = rawValue;
    }

    @NotNull
    public DATASOURCE getDataSource() {
        return dataSource;
    }

    @NotNull
    @Override
    public String getDocumentContentType() {
        return "text/json";
    }

    @NotNull
    @Override
    public DBMapValue<DATASOURCE> getRootNode() {
        // The map is built lazily, so a document that is only printed or checked for null never
        // calls makeRawMap.
        if (rawMap == null) {
            rawMap = makeRawMap();
        }
        return rawMap;
    }

    protected abstract DBMapValue<DATASOURCE> makeRawMap();

    @Override
    public SOURCE_TYPE getRawValue() {
        return rawValue;
    }

    @Override
    public boolean isNull() {
        return rawValue == null;
    }

    @Override
    public boolean isModified() {
        return getRootNode().isModified();
    }
    /**
     * This reads rawMap directly rather than through getRootNode, so the root node must already
     * exist; setAttributeValue meets this by calling getRootNode first.
     */
    protected void markModified() {
        rawMap.setModified(true);
    }

    @Override
    public void release() {

    }

    @Override
    public DBSDataType getDataType() {
        return null;
    }

    @NotNull
    @Override
    public DBSAttributeBase[] getAttributes() {
        return getRootNode().getAttributes();
    }

    @Nullable
    @Override
    public Object getAttributeValue(@NotNull DBSAttributeBase attribute) throws DBCException {
        return getRootNode().getAttributeValue(attribute);
    }

    @Nullable
    @Override
    public Object getAttributeValue(@NotNull String attributeName) throws DBCException {
        return getRootNode().getAttributeValue(attributeName);

    }

    @Override
    public void setAttributeValue(@NotNull DBSAttributeBase attribute, Object value) throws DBCException {
        getRootNode().setAttributeValue(attribute, value);
        markModified();
    }

    @Override
    public String toString() {
        // A null rawValue gives an empty string here, because convertValueToJson returns "" for
        // null.
        return DBDocumentUtils.convertValueToJson(this.dataSource, getRawValue());
    }

}
