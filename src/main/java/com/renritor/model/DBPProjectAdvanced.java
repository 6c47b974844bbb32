package com.renritor.model;

import javax.crypto.SecretKey;

import org.jkiss.dbeaver.model.app.DBPProject;

/**
 * Project whose secrets may be protected by a project password.
 */
public interface DBPProjectAdvanced extends DBPProject {

    boolean isValidSecretKey(SecretKey key);

    void setProjectPassword(String password);

    boolean isEncryptedProject();

}
