package com.renritor.ee.model.timeseries;

/**
 * A measured quantity of a time series.
 */
public interface TSMeasurement {
}
