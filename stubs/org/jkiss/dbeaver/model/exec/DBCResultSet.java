/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.exec;

public interface DBCResultSet {

    Object getAttributeValue(int index) throws DBCException;

    boolean nextRow() throws DBCException;

    boolean moveTo(int position) throws DBCException;

    DBCResultSetMetaData getMeta() throws DBCException;

    String getResultSetName() throws DBCException;

    Object getFeature(String name);

    void close();
}
