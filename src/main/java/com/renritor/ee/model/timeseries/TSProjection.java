package com.renritor.ee.model.timeseries;

/**
 * A projection of time series data, such as one tag value.
 */
public interface TSProjection {
}
