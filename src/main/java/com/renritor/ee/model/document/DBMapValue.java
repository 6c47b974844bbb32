/*
 * Wraps a string-keyed map as a DBeaver composite value that also serves as its own STRUCT data
 * type. Each getAttributes call builds fresh MapAttribute descriptors from the current keys and
 * classifies each value through getMapValueTypeFromValue. Reads and writes go by attribute name
 * against the same map, which the first constructor stores without copying. Writes set a modified
 * flag, cloning makes a shallow copy, and toString renders the map as JSON through the shared
 * Gson.
 */
package com.renritor.ee.model.document;

import com.renritor.ee.model.document.data.DBDocumentUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.time.Instant;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDComposite;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.impl.struct.AbstractDataType;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.utils.CommonUtils;

/**
 * Document value backed by a map.
 */
public class DBMapValue<DATASOURCE extends DBPDataSource> extends AbstractDataType<DATASOURCE> implements DBDComposite, DBDValueCloneable {

    /**
     * Each constant carries the data kind that MapAttribute.getDataKind reports; constant order
     * matters because MapAttribute.getTypeID returns the ordinal.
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

    /**
     * Shared by every instance through toString. Dates are written in UTC; serializeNulls writes
     * null entries as explicit JSON nulls instead of dropping the key.
     */
    public static Gson JSON_BUILDER = new GsonBuilder().registerTypeHierarchyAdapter(Date.class, DBDocumentUtils.UTC_DATE_SERIALIZER).serializeNulls().create();

    /**
     * Null marks the whole value as null, either from construction or after release; the map's
     * iteration order decides attribute positions.
     */
    @Nullable
    private Map<String, Object> contents;
    /**
     * Set only by setAttributeValue and never cleared here, so a copy made by the copy constructor
     * starts unmodified.
     */
    private boolean modified;

    public DBMapValue(@NotNull DATASOURCE dataSource, @Nullable Map<String, Object> sourceData) {
        super(dataSource);
        this.contents = sourceData;
    }

    public DBMapValue(@NotNull DBMapValue<DATASOURCE> source) {
        super(source.getDataSource());
        // Entries go into a new LinkedHashMap, so adding or replacing keys in the copy leaves the
        // source map alone, but nested maps or lists stay shared.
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

    @Override
    public void release() {
        // Afterwards isNull returns true, getAttributes returns an empty array and toString yields
        // "null".
        contents = null;
    }

    @NotNull
    @Override
    public String getTypeName() {
        return "DBObject";
    }

    @Override
    public int getTypeID() {
        return 0;
    }

    @Override
    public DBPDataKind getDataKind() {
        return DBPDataKind.STRUCT;
    }

    @Override
    public DBSDataType getDataType() {
        // The value describes its own structure, so it is returned as its data type.
        return this;
    }

    @NotNull
    @Override
    public DBSAttributeBase[] getAttributes() {
        if (contents == null || contents.isEmpty()) {
            return new DBSAttributeBase[0];
        }
        Set<String> keySet = contents.keySet();
        DBSAttributeBase[] attrs = new DBSAttributeBase[keySet.size()];
        int index = 0;
        for (String key : keySet) {
            // The array slot takes index before the increment while the constructor receives it
            // after, so positions are 1-based: keys "a" and "b" land in slots 0 and 1 with
            // positions 1 and 2.
            attrs[index++] = new MapAttribute(index, key, contents.get(key));
        }
        return attrs;
    }

    @Nullable
    @Override
    public Object getAttributeValue(@NotNull DBSAttributeBase attribute) throws DBCException {
        if (contents == null) {
            return null;
        }
        // Lookup is by name only, so any attribute whose name matches works, not just one from
        // getAttributes; a missing key gives null.
        return contents.get(attribute.getName());
    }

    @Override
    public void setAttributeValue(@NotNull DBSAttributeBase attribute, @Nullable Object value) {
        if (contents != null) {
            // Putting an absent name adds a new key rather than failing.
            contents.put(attribute.getName(), value);
        }
        // Set even when the map is null and the value was discarded.
        this.modified = true;
    }

    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) throws DBCException {
        return new DBMapValue<>(this);
    }

    @Override
    public String toString() {
        // Through the shared Gson, dates are written in UTC and null entries are kept as JSON
        // nulls.
        return JSON_BUILDER.toJson(getRawValue());
    }

    /**
     * Describes one key by name, 1-based position and a type fixed from the value at construction,
     * so later writes to that key do not change it.
     */
    public static class MapAttribute implements DBSAttributeBase {
        String name;
        int position;
        MapValueType valueType;

        MapAttribute(int index, String name, Object value) {
            this.position = index;
            this.name = name;
            this.valueType = getMapValueTypeFromValue(value);
        }

        @Property(viewable = true, order = 1)
        @NotNull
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
            // The ordinal serves as the ID, for example STRING gives 1 and MAP gives 6.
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
        public boolean equals(Object obj) {
            if (!(obj instanceof MapAttribute)) {
                return false;
            }
            MapAttribute attr = (MapAttribute) obj;
            // Attributes are equal only when name, value type and position all match, so the same
            // key at another position or holding another kind of value is not equal.
            if (CommonUtils.equalObjects(name, attr.name) &&
                valueType == attr.valueType &&
                position == attr.position)
            {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Sums the same three fields that equals compares, so equal attributes hash alike.
            return name.hashCode() + valueType.ordinal() + position;
        }

        @Override
        public boolean isRequired() {
            return false;
        }

        @Override
        public boolean isAutoGenerated() {
            return false;
        }
    }

    /**
     * The first matching check wins; any class not listed here is classed as OBJECT.
     */
    private static MapValueType getMapValueTypeFromValue(Object value) {
        if (value == null) {
            return MapValueType.NULL;
        }
        if (value instanceof CharSequence) {
            return MapValueType.STRING;
        } else if (value instanceof Boolean) {
            return MapValueType.BOOLEAN;
        } else if (value instanceof Number) {
            return MapValueType.NUMBER;
        } else if (value instanceof Date || value instanceof Instant) {
            return MapValueType.DATETIME;
        } else if (value instanceof Collection) {
            return MapValueType.ARRAY;
        } else if (value instanceof Map) {
            return MapValueType.MAP;
        } else {
            return MapValueType.OBJECT;
        }
    }

}
