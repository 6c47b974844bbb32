/*
 * Tests the document model without a running host. A small data source, execution context, session
 * and monitor are built from lambdas and anonymous classes, and typed objects are made by
 * overriding the data kind of a NoSQLDataType. Each test covers one area: map values and their
 * JSON, documents serialized through the DocumentDataManager adapter, document data types and the
 * hidden document attribute, the provider's value handlers per data kind and their error paths,
 * and document result sets. The default time zone is switched for the whole class and restored
 * afterwards, so the date assertions show that output does not follow the local zone.
 */
package com.renritor.ee.model.document;

import com.renritor.ee.model.NoSQLDataType;
import com.renritor.ee.model.content.DBContentByteBuffer;
import com.renritor.ee.model.document.data.*;
import com.renritor.ee.model.document.data.DBAbstractDocument;
import com.renritor.ee.model.document.data.DBMapValue;
import com.renritor.ee.model.document.exec.*;
import com.renritor.ee.model.document.handlers.*;

import java.io.*;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.text.*;
import java.util.*;

import org.eclipse.core.runtime.IAdaptable;
import org.jkiss.dbeaver.model.*;
import org.jkiss.dbeaver.model.data.*;
import org.jkiss.dbeaver.model.exec.*;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.*;
import org.jkiss.dbeaver.model.struct.rdb.*;
import org.jkiss.utils.IntKeyMap;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.jkiss.dbeaver.model.DBPDataKind.*;
import static org.jkiss.dbeaver.model.data.DBDDisplayFormat.*;
import static org.junit.jupiter.api.Assertions.*;

class DocumentModelTest {

    /**
     * The adapter returns the manager only when it is an instance of the requested type, so with
     * no manager set every lookup gives null. JUnit makes a new test instance per test by default,
     * so a manager set in one test does not reach another.
     */
    static class Source implements DBPDataSource, IAdaptable {
        DocumentDataManager manager;
        public <T> T getAdapter(Class<T> type) {
            return type.isInstance(manager) ? type.cast(manager) : null;
        }
    }

    /**
     * Saved before notUtc changes the default zone, so restoreZone can put it back.
     */
    static final TimeZone ZONE = TimeZone.getDefault();

    /** The JSON serializers are made under a zone that is not UTC. */
    @BeforeAll
    static void notUtc() {
        // Tokyo is nine hours ahead of UTC. A date one day past the epoch would print as 09:00
        // instead of 00:00 if a serializer used the default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    @AfterAll
    static void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    final Source ds = new Source();
    /**
     * A lambda, so the context's only abstract method returns the test data source.
     */
    final DBCExecutionContext context = () -> ds;
    /**
     * An anonymous type with no overrides, so only the provider's own handler selection is
     * exercised.
     */
    final DocumentValueHandlerProvider provider = new DocumentValueHandlerProvider() { };
    /**
     * Settings without the scientific number format, used by most handler lookups.
     */
    final DBDFormatSettings plain = settings(false);
    final DBCSession session = new DBCSession() {
        public DBCExecutionContext getExecutionContext() { return context; }
        public DBPDataSource getDataSource() { return ds; }
        public DBRProgressMonitor getProgressMonitor() { return () -> false; }
    };

    /**
     * The profile gives a US-locale #,##0.00 format for the number type id and a UTC yyyy-MM-dd
     * HH:mm format for every other id. The scientific flag is returned as
     * isUseScientificNumericFormat. For example, 1234.5 formats as 1,234.50.
     */
    static DBDFormatSettings settings(boolean scientific) {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // UTC keeps UI date text independent of the Tokyo default, so a date one day past the
        // epoch shows as 1970-01-02 00:00.
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        DBDDataFormatterProfile profile = (id, type) -> formatter(id.equals(DBDDataFormatter.TYPE_NAME_NUMBER)
            ? new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)) : time);
        return new DBDFormatSettings() {
            public DBDDataFormatterProfile getDataFormatterProfile() { return profile; }
            public boolean isUseScientificNumericFormat() { return scientific; }
        };
    }

    /**
     * Formatting and parsing both go straight to the given Format, so parse failures surface as
     * ParseException.
     */
    static DBDDataFormatter formatter(Format format) {
        return new DBDDataFormatter() {
            public String formatValue(Object v) { return format.format(v); }
            public Object parseValue(String v, Class<?> hint) throws ParseException { return format.parseObject(v); }
        };
    }

    /**
     * The typed object keeps the ANY type name and ID but reports the given data kind, so each
     * test can choose a handler by kind alone.
     */
    DBSTypedObject type(DBPDataKind kind) {
        return new NoSQLDataType<>(ds, NoSQLDataType.TypeName.ANY) {
            public DBPDataKind getDataKind() { return kind; }
        };
    }

    @Test
    void mapValueAttributesEditsCloneAndGsonJson() throws Exception {
        Date born = new Date(86_400_000L);
        // The pairs are kept in a flat array. A LinkedHashMap is needed both to keep this order,
        // so ordinals 0 to 6 match the types array, and because gone maps to null, which Map.of
        // refuses.
        Object[] pairs = {"name", "Ann", "age", 42, "ok", true, "tags", List.of("a", "b"), "addr", Map.of("city", "Oslo"), "born", born, "gone", null};
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        DBMapValue<DBPDataSource> value = new DBMapValue<>(ds, map);
        DBSAttributeBase[] attrs = value.getAttributes();
        assertEquals(7, attrs.length);
        // One expected type name per pair, in the same order; for example, 42 gives NUMBER and the
        // null gives NULL.
        String[] types = {"STRING", "NUMBER", "BOOLEAN", "ARRAY", "MAP", "DATETIME", "NULL"};
        for (int i = 0; i < 7; i++) {
            assertEquals(i, attrs[i].getOrdinalPosition());
            assertEquals(types[i], attrs[i].getTypeName());
        }

        // born is 86,400,000 ms, exactly one day after the epoch, so it prints as
        // 1970-01-02T00:00:00Z despite the Tokyo default.
        assertEquals("{\"name\":\"Ann\",\"age\":42,\"ok\":true,\"tags\":[\"a\",\"b\"],\"addr\":{\"city\":\"Oslo\"},"
            + "\"born\":\"1970-01-02T00:00:00Z\",\"gone\":null}", value.toJson());
        // The DBMapValue of the document package is written out in full because the import names
        // the data package's class. Its toString must format dates the same way.
        assertEquals("{\"born\":\"1970-01-02T00:00:00Z\"}", new com.renritor.ee.model.document.DBMapValue<>(ds, Map.of("born", born)).toString());

        // The clone is taken before the edit, so it keeps Ann while the original changes to Bo.
        DBMapValue<?> copy = assertInstanceOf(DBMapValue.class, value.cloneValue(null));
        value.setAttributeValue(attrs[0], "Bo");
        assertTrue(value.isModified());
        assertEquals("Ann", copy.getAttributeValue("name"));
        // The nested addr map is the same object in the original and the clone.
        assertSame(value.getAttributeValue("addr"), copy.getAttributeValue("addr"));

        // A fresh map value counts as null until an attribute is set. Setting it through an
        // attribute taken from another map stores the value under that attribute's name.
        DBMapValue<?> created = (DBMapValue<?>) DBMapValueHandler.INSTANCE.createNewValueObject(session, type(STRUCT));
        assertTrue(created.isNull());
        created.setAttributeValue(attrs[0], "Cy");
        assertFalse(created.isNull());
        assertEquals(Map.of("name", "Cy"), created.getRawValue());
    }

    @Test
    void documentThroughDataManagerAdapter() throws Exception {
        // The manager writes doc: followed by String.valueOf of the value, so the output shows
        // that this manager was used and not a JSON serializer.
        ds.manager = new DocumentDataManager() {
            public void serializeDocument(Object document, Writer out) {
                new PrintWriter(out).append("doc:").append(String.valueOf(document)).flush();
            }
            public DBSDataType getDocumentDataType(int typeId) { return null; }
        };
        // A mutable LinkedHashMap is used because Map.of results are immutable and the document is
        // edited below.
        Map<String, Object> raw = new LinkedHashMap<>(Map.of("city", "Oslo"));
        DBAbstractDocument<DBPDataSource, Map<String, Object>> doc = new DBAbstractDocument<>(ds, raw) {
            // makeRawMap is the only override: it wraps the raw map in a map value over the same
            // data source.
            protected DBMapValue<DBPDataSource> makeRawMap() { return new DBMapValue<>(dataSource, rawValue); }
        };
        // The expected text is the map's own toString passed through the manager.
        assertEquals("doc:{city=Oslo}", doc.getRootNode().toJson());
        DBSAttributeBase city = doc.getAttributes()[0];
        assertEquals("Oslo", doc.getAttributeValue(city));
        assertFalse(doc.isModified());
        doc.setAttributeValue(city, "Rome");
        assertTrue(doc.isModified());
        // After setAttributeValue, the document's text, still written by the manager, shows Rome.
        assertEquals("doc:{city=Rome}", doc.toString());
    }

    @Test
    void documentDataTypesAndDocumentAttribute() {
        IntKeyMap<NoSQLDataType> types = DBDocumentUtils.makeDocumentDataTypes(ds);
        assertEquals(NoSQLDataType.TypeName.values().length, types.size());
        for (NoSQLDataType.TypeName name : NoSQLDataType.TypeName.values()) {
            assertEquals(name.getName(), types.get(name.getTypeId()).getTypeName());
        }
        // The table is a proxy that answers only getName and getParentObject.
        DBSEntity table = node(DBSEntity.class, "coll", null);
        DBDocumentAttribute<DBSEntity> attr = new DBDocumentAttribute<>(table);
        assertEquals("##document", attr.getName());
        assertEquals(DOCUMENT, attr.getDataKind());
        assertTrue(attr.isHidden());
        assertSame(table, attr.getParentObject());
    }

    @Test
    void providerHandlersPerDataKind() throws Exception {
        DBSTypedObject b = type(BOOLEAN);
        List<Object> flags = new ArrayList<>();
        for (Object in : new Object[] {"true", 1, "no", null}) {
            flags.add(provider.getValueHandler(ds, plain, b).getValueFromObject(session, b, in, false, false));
        }
        // The string true and the number 1 give true; the string no and null give false.
        assertEquals(List.of(true, true, false, false), flags);

        DBSTypedObject num = type(NUMERIC);
        DBDValueHandler number = provider.getValueHandler(ds, plain, num);
        // UI format uses the profile's #,##0.00 pattern. NATIVE prints 1e10 as plain digits, while
        // EDIT with scientific settings keeps 1.0E10.
        assertEquals("1,234.50", number.getValueDisplayString(num, 1234.5, UI));
        assertEquals("10000000000", number.getValueDisplayString(num, 1e10, NATIVE));
        assertEquals("1.0E10", provider.getValueHandler(ds, settings(true), num).getValueDisplayString(num, 1e10, EDIT));
        // With validation on, the string 12.5 is parsed into a number.
        assertEquals(12.5, ((Number) number.getValueFromObject(session, num, "12.5", false, true)).doubleValue());

        // The STRING handler converts 5 through toString, even though the type passed in is
        // numeric.
        assertEquals("5", provider.getValueHandler(ds, plain, type(STRING)).getValueFromObject(session, num, 5, false, false));

        DBSTypedObject dt = type(DATETIME);
        DBDValueHandler time = provider.getValueHandler(ds, plain, dt);
        Date day = new Date(86_400_000L);
        // NATIVE gives ISO text in UTC, while UI goes through the profile's date formatter.
        assertEquals("1970-01-02T00:00:00Z", time.getValueDisplayString(dt, day, NATIVE));
        assertEquals("1970-01-02 00:00", time.getValueDisplayString(dt, day, UI));
        // 447,489,000,000 ms is 1984-03-07 06:30 UTC, so the long and the UI-format string both
        // parse to this same Date.
        Date instant = new Date(447489000000L);
        assertEquals(instant, time.getValueFromObject(session, dt, 447489000000L, false, true));
        Object parsed = time.getValueFromObject(session, dt, "1984-03-07 06:30", false, true);
        assertEquals(instant, parsed);
        assertEquals("1984-03-07T06:30:00Z", time.getValueDisplayString(dt, parsed, NATIVE));
        // Asking for a copy returns an equal but distinct Date.
        Object copied = time.getValueFromObject(session, dt, instant, true, false);
        assertEquals(instant, copied);
        assertNotSame(instant, copied);
        assertNull(time.getValueFromObject(session, dt, null, false, true));

        DBSTypedObject bin = type(BINARY);
        DBDValueHandler binary = provider.getValueHandler(ds, plain, bin);
        // Null binary input still yields a content object, and that object displays as [NULL].
        Object empty = assertInstanceOf(DBContentByteBuffer.class, binary.getValueFromObject(session, bin, null, false, false));
        assertEquals("[NULL]", binary.getValueDisplayString(bin, empty, UI));
        // A byte array is wrapped and displayed as UTF-8 text.
        assertEquals("hi", binary.getValueDisplayString(bin, binary.getValueFromObject(session, bin, "hi".getBytes(), false, false), UI));
        ByteBuffer buffer = ByteBuffer.wrap(new byte[] {1});
        // A ByteBuffer is wrapped without copying. Copying the content creates a new wrapper
        // around the same buffer.
        Object wrapped = binary.getValueFromObject(session, bin, buffer, false, false);
        assertSame(buffer, ((DBContentByteBuffer) wrapped).getData());
        var copy = (DBContentByteBuffer) binary.getValueFromObject(session, bin, wrapped, true, false);
        assertNotSame(wrapped, copy);
        assertSame(buffer, copy.getData());

        DBSTypedObject struct = type(STRUCT);
        DBDValueHandler map = provider.getValueHandler(ds, plain, struct);
        // A plain map becomes a map value displayed as JSON; a value that is not a map shows only
        // the #map placeholder.
        Object mapValue = map.getValueFromObject(session, struct, Map.of("a", 1), false, false);
        assertEquals("{\"a\":1}", map.getValueDisplayString(struct, mapValue, UI));
        assertEquals("#map", map.getValueDisplayString(struct, "x", UI));
        // A new value holds an empty LinkedHashMap, so insertion order is kept.
        Map<?, ?> fresh = ((DBMapValue<?>) map.createNewValueObject(session, struct)).getRawValue();
        assertTrue(fresh instanceof LinkedHashMap && fresh.isEmpty());

        DBSTypedObject array = type(ARRAY);
        DBDValueHandler list = provider.getValueHandler(ds, plain, array);
        assertSame(DocumentListValueHandler.INSTANCE, list);
        // All of this proxy's methods apart from getName return null, so the fetched column value
        // is null and displays as [NULL].
        DBCResultSet nulls = node(DBCResultSet.class, "nulls", null);
        assertEquals("[NULL]", list.getValueDisplayString(array, list.fetchValueObject(session, nulls, array, 0), UI));
        // The copied list still displays as a JSON array.
        assertEquals("[\"a\",\"b\"]", list.getValueDisplayString(array, list.getValueFromObject(session, array, List.of("a", "b"), true, false), UI));
        assertEquals(List.of(), list.createNewValueObject(session, array));
        // The OBJECT kind gets the shared string handler.
        assertSame(DocumentStringValueHandler.INSTANCE, provider.getValueHandler(ds, plain, type(OBJECT)));
    }

    @Test
    void handlerErrorPaths() throws Exception {
        DBSTypedObject bin = type(BINARY);
        // An Integer is refused by the binary handler, and the message names its class.
        assertEquals("Unsupported struct type: java.lang.Integer", assertThrows(DBCException.class, () ->
            provider.getValueHandler(ds, plain, bin).getValueFromObject(session, bin, 7, false, false)).getMessage());

        DBSTypedObject num = type(NUMERIC);
        DBDValueHandler number = provider.getValueHandler(ds, plain, num);
        assertThrows(DBCException.class, () -> number.getValueFromObject(session, num, "abc", false, true));
        assertNull(number.getValueFromObject(session, num, "abc", false, false));

        DBSTypedObject array = type(ARRAY);
        assertEquals("Unsupported array type: java.lang.String", assertThrows(DBCException.class, () ->
            provider.getValueHandler(ds, plain, array).getValueFromObject(session, array, "[1]", false, false)).getMessage());

        DBSTypedObject dt = type(DATETIME);
        DBDValueHandler time = provider.getValueHandler(ds, plain, dt);
        // Binding a date to a statement parameter is refused as unsupported.
        assertThrows(DBCFeatureNotSupportedException.class, () -> time.bindValueObject(session, null, dt, 1, new Date()));
        assertThrows(DBCException.class, () -> time.getValueFromObject(session, dt, "not a date", false, true));
        assertNull(time.getValueFromObject(session, dt, "not a date", false, false));
        // A Boolean is refused even without validation.
        assertThrows(DBCException.class, () -> time.getValueFromObject(session, dt, true, false, false));
    }

    /**
     * The proxy answers getName with name, getParentObject with parent and every other method with
     * null. A method with a primitive result would fail on that null, so only methods returning
     * objects may be called on it.
     */
    static <T> T node(Class<T> type, String name, Object parent) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
            method.getName().equals("getName") ? name : method.getName().equals("getParentObject") ? parent : null));
    }

    @Test
    void documentResultSetMetaRowsAndSample() throws Exception {
        // The parent chain is entity coll in schema sch in catalog cat, which gives the expected
        // catalog, schema and entity names.
        DBSEntity entity = node(DBSEntity.class, "coll", node(DBSSchema.class, "sch", node(DBSCatalog.class, "cat", null)));
        DocumentReadStatement<DBCSession> statement = new DocumentReadStatement<>(session) {
            public DBSEntity getSourceEntity() { return entity; }
        };
        DocumentResultSet<DBCSession, DocumentReadStatement<DBCSession>> rs = new DocumentResultSet<>(statement) {
            final List<String> rows = List.of("r0", "r1", "r2");
            public Object getAttributeValue(int index) throws DBCException {
                checkRowFetched();
                return rows.get(itemNumber);
            }
            // Advances by incrementing itemNumber, and returns true while the index is within the
            // three rows.
            public boolean nextRow() { return ++itemNumber < rows.size(); }
        };
        DBCAttributeMetaData column = rs.getMeta().getAttributes().get(0);
        assertEquals(1, rs.getMeta().getAttributes().size());
        assertEquals("##document", column.getName());
        assertEquals(DOCUMENT, column.getDataKind());
        assertEquals("json", column.getTypeName());
        DBCEntityMetaData meta = column.getEntityMetaData();
        assertEquals(List.of("cat", "sch", "coll"), List.of(meta.getCatalogName(), meta.getSchemaName(), meta.getEntityName()));

        // Before any nextRow, checkRowFetched makes the read fail with Row not fetched.
        assertEquals("Row not fetched", assertThrows(DBCException.class, () -> rs.getAttributeValue(0)).getMessage());
        List<Object[]> sample = rs.getSampleRows(session, 2);
        assertEquals(2, sample.size());
        // The second sample row holds r1 in its only column.
        assertEquals("r1", sample.get(1)[0]);

        // Only getValueFromObject is supplied, and it prefixes doc:, so the fetch result shows the
        // raw row value after passing through it.
        DocumentValueHandler handler = new DocumentValueHandler() {
            public Object getValueFromObject(DBCSession s, DBSTypedObject t, Object object, boolean copy, boolean validate) {
                return "doc:" + object;
            }
        };
        // Sampling does not move the row position: the first nextRow afterwards still reads r0.
        assertTrue(rs.nextRow());
        assertEquals("doc:r0", handler.fetchValueObject(session, rs, column, 0));
        // Document values are given the content type text/json.
        assertEquals("text/json", handler.getValueContentType(column));
    }
}
