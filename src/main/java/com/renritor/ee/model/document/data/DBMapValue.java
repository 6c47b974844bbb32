/*
 * Holds one level of a document as a String-keyed map and serves as its own data type, so the
 * platform treats it as a STRUCT composite. getAttributes turns each key into a MapAttribute,
 * whose position is the key's iteration order and whose type comes from the current value's Java
 * class. setAttributeValue creates the map on demand and sets the modified flag; only setModified
 * clears that flag. The copy constructor and cloneValue make a new outer map but share nested
 * values with the source.
 */
package com.renritor.ee.model.document.data;

import java.time.Instant;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDComposite;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.impl.struct.AbstractDataType;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSAttributeDynamic;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.utils.CommonUtils;

/**
 * Document value.
 * Contents: Null, String, Bool, DateTime, Number, Array, Document
 */
public class DBMapValue<DATASOURCE extends DBPDataSource> extends AbstractDataType<DATASOURCE> implements DBDComposite, DBDValueCloneable {

    /**
     * MapAttribute uses each constant's ordinal as its type id, so reordering these constants
     * changes the ids reported.
     */
    public enum MapValueType {
        NULL(DBPDataKind.ANY),
        STRING(DBPDataKind.STRING),
        NUMBER(DBPDataKind.NUMERIC),
        BOOLEAN(DBPDataKind.BOOLEAN),
        DATETIME(DBPDataKind.DATETIME),
        ARRAY(DBPDataKind.ARRAY),
        MAP(DBPDataKind.STRUCT),
        OBJECT(DBPDataKind.OBJECT);

        private final DBPDataKind dataKind;
        MapValueType(DBPDataKind dataKind) {
            this.dataKind = dataKind;
        }

        public DBPDataKind getDataKind() {
            return dataKind;
        }
    }

    private static final Log log = Log.getLog(DBMapValue.class);

    @Nullable
    private final Object parent;
    @Nullable
    private Map<String, Object> contents;
    /**
     * Not copied by the copy constructor, so every copy starts unmodified.
     */
    private boolean modified;

    public DBMapValue(@NotNull DATASOURCE dataSource, @Nullable Object parent, @Nullable Map<String, Object> sourceData) {
        super(dataSource);
        this.parent = parent;
        this.contents = sourceData;
    }

    public DBMapValue(@NotNull DATASOURCE dataSource, @Nullable Map<String, Object> sourceData) {
        this(dataSource, null, sourceData);
    }

    public DBMapValue(@NotNull DBMapValue<DATASOURCE> source, @Nullable Object parent) {
        super(source.getDataSource());
        this.parent = parent;
        // A shallow copy: the new LinkedHashMap keeps the source's key order but holds the same
        // value objects.
        this.contents = source.contents == null ? null : new LinkedHashMap<>(source.contents);
    }

    @Override
    public Map<String, Object> getRawValue() {
        return contents;
    }

    @Override
    public boolean isNull() {
        return contents == null;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    @Override
    public void release() {
        // After release, isNull reports true; the modified flag is left as it was.
        contents = null;
    }

    @NotNull
    @Override
    public String getTypeName() {
        return "##map";
    }

    @Override
    public int getTypeID() {
        return 2;
    }

    @Override
    public DBPDataKind getDataKind() {
        return DBPDataKind.STRUCT;
    }

    @Override
    public DBSDataType getDataType() {
        return this;
    }

    @Nullable
    @Override
    public DBSDataType getComponentType(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Looked up through the data source's DocumentDataManager, so the result is null when the
        // data source has none.
        return DBDocumentUtils.getDocumentDataType(getDataSource(), 11);
    }

    @NotNull
    @Override
    public DBSAttributeBase[] getAttributes() {
        if (contents == null || contents.isEmpty()) {
            return new DBSAttributeBase[0];
        }
        // Return list of MapAttribute
        Set<String> keySet = contents.keySet();
        // Positions follow keySet iteration order; for keys "a" then "b" in a LinkedHashMap, "a"
        // gets position 0 and "b" gets position 1.
        MapAttribute[] attrs = new MapAttribute[keySet.size()];
        int index = 0;
        for (String key : keySet) {
            // The value type is fixed when the attribute is built, so a later write to that key
            // does not update attribute objects already returned.
            attrs[index] = new MapAttribute<>(this, index, key, contents.get(key));
            index++;
        }

        return attrs;
    }

    @Nullable
    @Override
    public Object getAttributeValue(@NotNull String attributeName) {
        // A missing key and a key mapped to null both give null.
        return contents == null ? null : contents.get(attributeName);
    }

    @Nullable
    @Override
    public Object getAttributeValue(@NotNull DBSAttributeBase attribute) {
        return contents == null ? null : contents.get(attribute.getName());
    }

    @Override
    public void setAttributeValue(@NotNull DBSAttributeBase attribute, @Nullable Object value) throws DBCException {
        if (contents == null) {
            // Writing into a null document first creates an empty ordered map, so isNull turns
            // false after the first write.
            contents = new LinkedHashMap<>();
        }
        // Keyed by name only; in a LinkedHashMap, replacing an existing key keeps that key's
        // position.
        contents.put(attribute.getName(), value);
        modified = true;
    }

    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) throws DBCException {
        // The clone has no parent and starts unmodified.
        return new DBMapValue<>(this, null);
    }

    @Nullable
    public Object getParent() {
        return parent;
    }

    public String toString() {
        return CommonUtils.toString(getRawValue());
    }

    public String toJson() {
        // Serializes contents rather than the document wrapper, so a null map gives an empty
        // string.
        return DBDocumentUtils.convertValueToJson(getDataSource(), contents);
    }

    /**
     * Describes one key at the moment getAttributes ran: its name, position, value type inferred
     * from the value, and a link back to its map.
     */
    public static class MapAttribute<DATASOURCE extends DBPDataSource> implements DBSAttributeDynamic, DBMapElement<DATASOURCE> {

        private final DBMapValue<DATASOURCE> mapValue;
        String name;
        int position;
        MapValueType valueType;

        MapAttribute(DBMapValue<DATASOURCE> mapValue, int index, String name, Object value) {
            this.mapValue = mapValue;
            this.position = index;
            this.name = name;
            this.valueType = getMapValueTypeFromValue(value);
        }

        @NotNull
        @Property(viewable = true, order = 1)
        @Override
        public String getName() {
            return name;
        }

        @Property(viewable = true, order = 2)
        @Override
        public int getOrdinalPosition() {
            return position;
        }

        @Property(viewable = true, order = 3)
        @Override
        public String getTypeName() {
            return valueType.name();
        }

        @Override
        public String getFullTypeName() {
            return getTypeName();
        }

        @Override
        public int getTypeID() {
            // For example, a String value gives STRING, whose ordinal is 1.
            return valueType.ordinal();
        }

        @Override
        public DBPDataKind getDataKind() {
            return valueType.getDataKind();
        }

        @Override
        public Integer getScale() {
            return null;
        }

        @Override
        public Integer getPrecision() {
            return null;
        }

        @Override
        public long getMaxLength() {
            return 0;
        }

        @Override
        public long getTypeModifiers() {
            return 0;
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof MapAttribute)) {
                return false;
            }
            MapAttribute attr = (MapAttribute)obj;
            // Only name, type and position are compared, not the container or the value, so
            // same-shaped keys from two different maps compare equal.
            return
                CommonUtils.equalObjects(name, attr.name) &&
                valueType == attr.valueType &&
                position == attr.position;
        }

        public int hashCode() {
            // Built from the same three fields as equals, and it assumes a non-null name.
            return name.hashCode() + valueType.ordinal() + position;
        }

        @Override
        public String toString() {
            return name + "; " + position;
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
        public boolean isDynamicAttribute() {
            return true;
        }

        @Override
        public DBMapValue<DATASOURCE> getContainer() {
            return mapValue;
        }
    }

    /**
     * The checks run in order and the first match wins: 5 gives NUMBER, an ArrayList gives ARRAY,
     * an Instant gives DATETIME, and any class not listed gives OBJECT.
     */
    private static MapValueType getMapValueTypeFromValue(Object value) {
        if (value == null) {
            return MapValueType.NULL;
        } else if (value instanceof CharSequence) {
            return MapValueType.STRING;
        } else if (value instanceof Boolean) {
            return MapValueType.BOOLEAN;
        } else if (value instanceof Number) {
            return MapValueType.NUMBER;
        } else if (value instanceof Date || value instanceof Instant) {
            return MapValueType.DATETIME;
        } else if (value instanceof Collection) {
            return MapValueType.ARRAY;
        } else if (value instanceof Map || value instanceof DBMapValue) {
            return MapValueType.MAP;
        } else {
            return MapValueType.OBJECT;
        }
    }
}
