/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.impl.data;

import java.text.ParseException;
import java.util.Date;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBValueFormatting;
import org.jkiss.dbeaver.model.data.DBDDataFormatter;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.data.formatters.DefaultDataFormatter;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Date/time values, shown and parsed through the settings' formatter profile with the formatter
 * that getFormatterId names.
 */
public abstract class DateTimeCustomValueHandler extends DefaultValueHandler {

    private static final Log log = Log.getLog(DateTimeCustomValueHandler.class);

    private final DBDFormatSettings formatSettings;

    protected DateTimeCustomValueHandler(DBDFormatSettings formatSettings) {
        this.formatSettings = formatSettings;
    }

    @Override
    public Class<?> getValueObjectType(DBSTypedObject attribute) {
        return Date.class;
    }

    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        if (value == null) {
            return DBValueFormatting.getDefaultValueDisplayString(null, format);
        }
        return getFormatter(column).formatValue(value);
    }

    /**
     * Null stays null, a Date is kept (copied when asked), a Number is epoch milliseconds and text
     * is parsed by the formatter; text that does not parse is an error only when validated.
     */
    @Override
    public Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        if (object == null) {
            return null;
        } else if (object instanceof Date date) {
            return copy ? date.clone() : date;
        } else if (object instanceof Number number) {
            return new Date(number.longValue());
        } else if (object instanceof String text) {
            try {
                return getFormatter(type).parseValue(text, Date.class);
            } catch (ParseException e) {
                if (validateValue) {
                    throw new DBCException("Can't parse date/time value '" + text + "'", e);
                }
                return null;
            }
        }
        throw new DBCException("Unsupported date/time type: " + object.getClass().getName());
    }

    private DBDDataFormatter getFormatter(DBSTypedObject column) {
        try {
            return formatSettings.getDataFormatterProfile().createFormatter(getFormatterId(column), column);
        } catch (Exception e) {
            log.error("Can't create formatter for date/time value handler", e);
            return DefaultDataFormatter.INSTANCE;
        }
    }

    protected abstract String getFormatterId(DBSTypedObject column);
}
