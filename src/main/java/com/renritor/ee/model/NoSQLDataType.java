/*
 * Defines the fixed document data types. The enum pairs each type name with a numeric type ID and
 * a data kind. A NoSQLDataType holds one enum constant for a data source and answers its name, ID
 * and kind directly from that constant, and toString gives the same name.
 */
package com.renritor.ee.model;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.impl.struct.AbstractDataType;

/**
 * Data type of document databases.
 */
public class NoSQLDataType<DATASOURCE extends DBPDataSource> extends AbstractDataType<DATASOURCE> {

    /**
     * The document test expects one data type per constant, keyed by type ID, so the IDs 0, 2 and
     * 11 must stay distinct.
     */
    public enum TypeName {
        JSON("json", 0, DBPDataKind.DOCUMENT),
        MAP("##map", 2, DBPDataKind.STRUCT),
        // Type of the values held by a map
        ANY("##any", 11, DBPDataKind.ANY);

        private final String name;
        private final int typeId;
        private final DBPDataKind dataKind;

        TypeName(String name, int typeId, DBPDataKind dataKind) {
            this.name = name;
            this.typeId = typeId;
            this.dataKind = dataKind;
        }

        public String getName() {
            return name;
        }

        public int getTypeId() {
            return typeId;
        }
    }

    private final TypeName typeName;

    public NoSQLDataType(@NotNull DATASOURCE dataSource, @NotNull TypeName typeName) {
        super(dataSource);
        this.typeName = typeName;
    }

    @Override
    public String getTypeName() {
        return typeName.getName();
    }

    @Override
    public int getTypeID() {
        return typeName.getTypeId();
    }

    @Override
    public DBPDataKind getDataKind() {
        // The enum field is read directly because the enum has no getter for the data kind.
        return typeName.dataKind;
    }

    @Override
    public String toString() {
        return getTypeName();
    }
}
