package com.renritor.model.auth;

import javax.security.auth.callback.CallbackHandler;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Identity provider of the application: signs the user in when the application starts.
 */
public interface SMApplicationIdentityProvider {

    /**
     * Asks for credentials through the handler; null when the user cancels.
     */
    SMSession acquireApplicationSession(DBRProgressMonitor monitor, String authTitle, SMSession mainSession, DBPWorkspace workspace, CallbackHandler handler) throws DBException;

    /**
     * True when this provider is the one to use in the environment the application runs in.
     */
    default boolean isDefaultForCurrentEnvironment() {
        return false;
    }

}
