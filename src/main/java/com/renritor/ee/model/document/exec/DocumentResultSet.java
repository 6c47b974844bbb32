/*
 * Result set base that presents each row as one document column instead of fixed columns. Metadata
 * is built lazily as a single DynamicDocumentAttribute. Its entity metadata reports the catalog,
 * schema and name of the source entity, which comes from the statement when that statement is a
 * DocumentReadStatement. Subclasses advance itemNumber when fetching and supply getAttributeValue.
 * moveTo and checkRowFetched work on that shared cursor, and getSampleRows walks rows with nextRow
 * and then rewinds to position 0.
 */
package com.renritor.ee.model.document.exec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCEntityMetaData;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSetMetaData;
import org.jkiss.dbeaver.model.exec.DBCResultSetSampleProvider;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.impl.AbstractResultSet;
import org.jkiss.dbeaver.model.impl.local.LocalResultSetMeta;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.rdb.DBSCatalog;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;

public abstract class DocumentResultSet<SESSION extends DBCSession, STATEMENT extends DBCStatement>
        extends AbstractResultSet<SESSION, STATEMENT> implements DBCResultSetSampleProvider {

    /**
     * Cached metadata, created on the first getMeta call and returned unchanged afterwards.
     */
    private DBCResultSetMetaData metaData;
    /**
     * Index of the current row, derived from a one-based position; -1 means no row has been
     * fetched yet, which checkRowFetched rejects.
     */
    protected int itemNumber = -1;

    public DocumentResultSet(STATEMENT statement) {
        super(statement.getSession(), statement);
    }

    @Nullable
    public DBSEntity getSourceEntity() {
        // Only document read statements know their source entity; for any other statement this is
        // null, and the catalog, schema and entity names below are then null too.
        if (statement instanceof DocumentReadStatement) {
            return ((DocumentReadStatement)statement).getSourceEntity();
        }
        return null;
    }

    protected String getSourceSchemaName() {
        DBSEntity sourceEntity = getSourceEntity();
        if (sourceEntity != null) {
            // Walks up the entity's parents to a schema; when the entity has no schema parent, the
            // schema name is null.
            DBSSchema schema = DBUtils.getParentOfType(DBSSchema.class, sourceEntity);
            if (schema != null) {
                return schema.getName();
            }
        }
        return null;
    }

    protected String getSourceCatalogName() {
        DBSEntity sourceEntity = getSourceEntity();
        if (sourceEntity != null) {
            // Same parent walk as for the schema, but looking for a catalog.
            DBSCatalog catalog = DBUtils.getParentOfType(DBSCatalog.class, sourceEntity);
            if (catalog != null) {
                return catalog.getName();
            }
        }
        return null;
    }

    protected String getSourceEntityName() {
        DBSEntity sourceEntity = getSourceEntity();
        return sourceEntity == null ? null : sourceEntity.getName();
    }

    /**
     * Subclasses call this before reading values, so access before the first fetch raises an
     * exception instead of using index -1.
     */
    protected void checkRowFetched() throws DBCException {
        if (itemNumber < 0) {
            throw new DBCException("Row not fetched");
        }
    }

    @Override
    public boolean moveTo(int position) throws DBCException {
        // Positions are one-based, with 0 meaning before the first row: moveTo(0) sets -1 and
        // moveTo(3) sets 2. The position is not checked against the row count, so true is returned
        // for any value.
        itemNumber = position - 1;
        return true;
    }

    @NotNull
    @Override
    public DBCResultSetMetaData getMeta() throws DBCException {
        // Built once and cached, so every caller gets the same attribute instance.
        if (metaData == null) {
            metaData = new LocalResultSetMeta(Collections.singletonList(new DynamicDocumentAttribute()));
        }
        return metaData; // Columns are unknown in meta, therefore use dynamic column model
    }

    @Nullable
    @Override
    public String getResultSetName() throws DBCException {
        return null;
    }

    @Override
    public Object getFeature(String name) {
        return null;
    }

    @Override
    public void close() {

    }

    /**
     * Each call makes a new entity metadata object, with the given attribute as its only column.
     */
    private DBCEntityMetaData makeEntityMetaData(DBCAttributeMetaData attributeMeta) {
        return new DocumentEntityMetaData(attributeMeta);
    }

    @NotNull
    @Override
    public List<Object[]> getSampleRows(DBCSession session, int maxRows) throws DBCException {
        List<Object[]> sample = new ArrayList<>();
        // Order matters: nextRow runs before the count test, and a cancelled progress monitor
        // stops sampling early. With maxRows 2 and five rows, rows 1 and 2 are added, and row 3 is
        // fetched but dropped when 0 > 0 fails.
        while (nextRow() && maxRows-- > 0 && !session.getProgressMonitor().isCanceled()) {
            // Each sample row holds only the document value at attribute index 0.
            sample.add(new Object[] {getAttributeValue(0)});
        }
        // Sets itemNumber back to -1, putting the cursor before the first row again after
        // sampling.
        moveTo(0);
        return sample;
    }

    /**
     * Describes the sole result column, an optional, writable JSON document attribute at ordinal
     * 0. Scale, precision, length, type modifiers and type ID are all zero because no fixed column
     * shape is known.
     */
    public class DynamicDocumentAttribute implements DBCAttributeMetaData {
        @Override
        public String getFullTypeName() {
            return getTypeName();
        }

        @Override
        public boolean isRequired() {
            return false;
        }

        @Override
        public boolean isAutoGenerated() {
            return false;
        }

        @Override
        public Integer getScale() {
            return 0;
        }

        @Override
        public Integer getPrecision() {
            return 0;
        }

        @Override
        public long getMaxLength() {
            return 0;
        }

        @Override
        public long getTypeModifiers() {
            return 0;
        }

        @Override
        public boolean isReadOnly() {
            return false;
        }

        @Override
        public DBCEntityMetaData getEntityMetaData() {
            // Creates fresh entity metadata on every call, reporting the source entity's catalog,
            // schema and name.
            return makeEntityMetaData(this);
        }

        @NotNull
        @Override
        public String getName() {
            return "##document";
        }

        @Override
        public String getTypeName() {
            return "json";
        }

        @Override
        public int getTypeID() {
            return 0;
        }

        @Override
        public DBPDataKind getDataKind() {
            return DBPDataKind.DOCUMENT;
        }

        @Override
        public int getOrdinalPosition() {
            return 0;
        }

        @Override
        public Object getSource() {
            // The enclosing result set's statement is given as the attribute's source.
            return statement;
        }

        @NotNull
        @Override
        public String getLabel() {
            return getName();
        }

        @Override
        public String getEntityName() {
            return getSourceEntityName();
        }

        @Override
        public String toString() {
            return getName();
        }
    }

    /**
     * Entity view over the source entity whose only attribute is the dynamic document column it
     * was built with.
     */
    private class DocumentEntityMetaData implements DBCEntityMetaData {

        private final DBCAttributeMetaData attributeMeta;

        DocumentEntityMetaData(DBCAttributeMetaData attributeMeta) {
            this.attributeMeta = attributeMeta;
        }

        @Override
        public String getCatalogName() {
            return getSourceCatalogName();
        }

        @Override
        public String getSchemaName() {
            return getSourceSchemaName();
        }

        @NotNull
        @Override
        public String getEntityName() {
            return getSourceEntityName();
        }

        @NotNull
        @Override
        public List<? extends DBCAttributeMetaData> getAttributes() {
            // Only the wrapped attribute is listed, matching the single-column metadata from
            // getMeta.
            return Collections.singletonList(attributeMeta);
        }

        @Override
        public String toString() {
            return getEntityName();
        }
    }

}
