/*
 * Routes document work to the data source's DocumentDataManager adapter when one exists, and
 * otherwise to a shared Gson instance. JSON conversion and data type lookup by numeric id both
 * take the data source first and depend on that adapter. The last helper builds a table with one
 * NoSQLDataType per TypeName constant, keyed by its type id.
 */
package com.renritor.ee.model.document.data;

import com.renritor.ee.model.NoSQLDataType;
import com.renritor.ee.model.document.DocumentDataManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.io.StringWriter;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.utils.IntKeyMap;

public class DBDocumentUtils {

    private static final Log log = Log.getLog(DBDocumentUtils.class);

    /**
     * withZone is required because an Instant carries no calendar fields of its own. The pattern
     * keeps whole seconds only: 1500 ms after the epoch prints as "1970-01-01T00:00:01Z".
     */
    private static final DateTimeFormatter UTC_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    /**
     * Writes dates in UTC, the zone that the pattern's 'Z' names, whatever the default time zone.
     */
    public static final JsonSerializer<Date> UTC_DATE_SERIALIZER = (date, type, context) -> new JsonPrimitive(
        UTC_DATE_FORMAT.format(Instant.ofEpochMilli(date.getTime())));

    /**
     * Fallback serializer for data sources without a DocumentDataManager. Dates are written by
     * UTC_DATE_SERIALIZER, and null fields are kept in the output instead of being dropped.
     */
    private static Gson DEFAULT_JSON_BUILDER = new GsonBuilder()
        .registerTypeHierarchyAdapter(Date.class, UTC_DATE_SERIALIZER)
        .serializeNulls()
        .create();

    @Nullable
    public static DocumentDataManager getDocumentDataManager(DBPDataSource dataSource) {
        // Returns null when the data source does not adapt to DocumentDataManager, so every caller
        // checks for null.
        return DBUtils.getAdapter(DocumentDataManager.class, dataSource);
    }

    public static String convertValueToJson(DBPDataSource dataSource, Object value) {
        // A null value gives an empty string rather than the JSON literal null, and neither
        // serializer is consulted.
        if (value == null) {
            return "";
        }
        DocumentDataManager dataManager = getDocumentDataManager(dataSource);
        if (dataManager != null) {
            // The manager writes the document into this buffer, and the buffer's text is the
            // result.
            StringWriter out = new StringWriter();
            dataManager.serializeDocument(value, out);
            return out.toString();
        } else {
            // With the fallback, Date values and their subclasses are written by
            // UTC_DATE_SERIALIZER, since it is registered for the type hierarchy.
            return DEFAULT_JSON_BUILDER.toJson(value);
        }
    }

    public static DBSDataType getDocumentDataType(DBPDataSource dataSource, int typeId) {
        DocumentDataManager dataManager = DBDocumentUtils.getDocumentDataManager(dataSource);
        if (dataManager != null) {
            return dataManager.getDocumentDataType(typeId);
        }
        // Null when there is no manager; DBMapValue.getComponentType passes this null on.
        return null;
    }

    @SuppressWarnings("StaticMethodOnlyUsedInOneClass")
    public static <DATASOURCE extends DBPDataSource> IntKeyMap<NoSQLDataType> makeDocumentDataTypes(DATASOURCE dataSource)
    {
        IntKeyMap<NoSQLDataType> dataTypes = new IntKeyMap<>();
        for (NoSQLDataType.TypeName typeName: NoSQLDataType.TypeName.values())
        {
            // Each constant gets its own NoSQLDataType bound to the given data source and stored
            // under that constant's type id.
            dataTypes.put(typeName.getTypeId(), new NoSQLDataType<>(dataSource, typeName));
        }
        return dataTypes;
    }

}
