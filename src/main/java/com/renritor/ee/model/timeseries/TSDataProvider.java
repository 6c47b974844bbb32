/*
 * Declares how rows of cells, described by attribute bindings, become a named time series split
 * into measurements and optional projections, each pair yielding a list of points.
 */
package com.renritor.ee.model.timeseries;

import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;

/**
 * Data provider for time series
 *
 */
public interface TSDataProvider {

    void initData(DBDAttributeBinding[] attributes, Object[][] cells) throws DBException;

    String getSeriesName();

    @NotNull
    List<TSMeasurement> getMeasurements();

    /**
     * Null is allowed here, which matches the nullable projection argument of getPoints.
     */
    @Nullable
    List<TSProjection> getProjections(Object[][] cells);
    
    @NotNull
    List<TSPoint> getPoints(@NotNull TSMeasurement measurement, @Nullable TSProjection projection, Object[][] cells) throws DBException;

}
