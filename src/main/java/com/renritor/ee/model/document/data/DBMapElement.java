/*
 * A value that belongs to a DBMapValue and returns that map.
 */
package com.renritor.ee.model.document.data;

import org.jkiss.dbeaver.model.DBPDataSource;

public interface DBMapElement<DATASOURCE extends DBPDataSource> {

    DBMapValue<DATASOURCE> getContainer();

}
