/*
 * Value handler for JSON numbers, built per typed object from the given format settings. Display
 * in NATIVE or EDIT format converts numbers directly and honours the scientific-notation setting.
 * Other formats go through a number formatter that is created lazily from the formatter profile
 * and cached until refreshValueHandlerConfiguration clears it. Parsing returns Number inputs
 * unchanged and converts anything else from its string form into the type given by getNumberType.
 */
package com.renritor.ee.model.document.handlers;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.DBValueFormatting;
import org.jkiss.dbeaver.model.data.DBDDataFormatter;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.DBDValueHandlerConfigurable;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.data.formatters.DefaultDataFormatter;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * JSON number value handler
 */
public class DocumentNumberValueHandler extends DocumentBaseValueHandler implements DBDValueHandlerConfigurable {

    private static final Log log = Log.getLog(DocumentNumberValueHandler.class);

    private final DBDFormatSettings formatSettings;
    private final boolean useScientificNotation;
    /**
     * Created on first use by getFormatter and cleared by refreshValueHandlerConfiguration, so the
     * next use builds it again from the current profile.
     */
    private DBDDataFormatter formatter;

    public DocumentNumberValueHandler(DBSTypedObject type, DBDFormatSettings formatSettings) {
        this.formatSettings = formatSettings;
        // The scientific-notation flag is read once here; later changes to the settings do not
        // reach this instance, while the formatter can be rebuilt after a refresh.
        this.useScientificNotation = formatSettings.isUseScientificNumericFormat();
    }

    @Override
    public void refreshValueHandlerConfiguration(DBSTypedObject typedObject) {
        formatter = null;
    }

    @NotNull
    @Override
    public synchronized String getValueDisplayString(@NotNull DBSTypedObject column, @Nullable Object value, @NotNull DBDDisplayFormat format) {
        // Null values get the default null display for the requested format.
        if (DBUtils.isNullValue(value)) {
            return DBValueFormatting.getDefaultValueDisplayString(null, format);
        }
        // Display formats other than NATIVE and EDIT use the profile formatter; those two write
        // the number itself.
        if (format != DBDDisplayFormat.NATIVE && format != DBDDisplayFormat.EDIT) {
            return getFormatter(column).formatValue(value);
        }
        if (value instanceof Number) {
            return DBValueFormatting.convertNumberToNativeString((Number) value, useScientificNotation);
        } else {
            return value.toString();
        }
    }

    public DBDDataFormatter getFormatter(@NotNull DBSTypedObject column) {
        if (formatter == null) {
            try {
                // The formatter is created for the first column passed in and then reused for any
                // later column until a refresh.
                formatter = formatSettings.getDataFormatterProfile().createFormatter(DBDDataFormatter.TYPE_NAME_NUMBER, column);
            } catch (Exception e) {
                log.error("Can't create formatter for number value handler", e);
                // A failure to build the formatter is logged and the default formatter is cached,
                // so creation is not retried until a refresh.
                formatter = DefaultDataFormatter.INSTANCE;
            }
        }
        return formatter;
    }

    @NotNull
    @Override
    public Class<? extends Number> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return getNumberType(attribute);
    }

    @Nullable
    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        if (object == null) {
            return null;
        } else if (object instanceof Number) {
            return object;
        } else {
            Class<? extends Number> numberType = getNumberType(type);
            // Other objects are parsed from their toString form; "12.5" becomes the Double 12.5,
            // and validateValue is passed on to the conversion.
            return DBValueFormatting.convertStringToNumber(object.toString(), numberType, getFormatter(type), validateValue);
        }
    }

    public Class<? extends Number> getNumberType(DBSTypedObject type) {
        // Every attribute maps to Double whatever its declared type; this is the type used both
        // for the value class and for parsing.
        return Double.class;
    }

}
