package com.renritor.model;

import org.jkiss.dbeaver.model.app.DBPApplication;

/**
 * Application that can run in the early access program.
 */
public interface DBPApplicationEAP extends DBPApplication {

    boolean isEarlyAccessProgramActive();

}
