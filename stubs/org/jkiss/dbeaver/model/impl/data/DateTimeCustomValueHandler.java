/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.impl.data;

import java.util.Date;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBValueFormatting;
import org.jkiss.dbeaver.model.data.DBDDataFormatter;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.impl.data.formatters.DefaultDataFormatter;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Date/time values, shown through the settings' formatter profile with the formatter that
 * getFormatterId names.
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
        DBDDataFormatter formatter;
        try {
            formatter = formatSettings.getDataFormatterProfile().createFormatter(getFormatterId(column), column);
        } catch (Exception e) {
            log.error("Can't create formatter for date/time value handler", e);
            formatter = DefaultDataFormatter.INSTANCE;
        }
        return formatter.formatValue(value);
    }

    protected abstract String getFormatterId(DBSTypedObject column);
}
