/*
 * String keys shared by the runtime: ids of the current and legacy plugin preference nodes, names
 * of project properties, and a variable id.
 */
package com.renritor.ee.runtime;

/**
 * DBeaver enterprise constants
 */
public class DBeaverEnterpriseConstants {

    public static final String RUNTIME_PLUGIN_ID = "com.renritor.ee.runtime";
    public static final String LEGACY_RUNTIME_PLUGIN_ID = "com.renritor.ee.runtime.core";

    public static final String PROP_USE_PROJECT_PASSWORD = "useProjectPassword";
    public static final String PROP_LOCK_PASSWORD_MANAGEMENT_LINK = "usePasswordManagement";

    public static final String VAR_DATABASE_FOLDER_TABLE_ID = "table";

}
