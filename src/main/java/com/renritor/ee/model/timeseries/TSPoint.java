package com.renritor.ee.model.timeseries;

/**
 * One point of a time series.
 */
public interface TSPoint {
}
