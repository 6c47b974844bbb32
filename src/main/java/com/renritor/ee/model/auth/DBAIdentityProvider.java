package com.renritor.ee.model.auth;

import javax.security.auth.callback.CallbackHandler;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.auth.DBASession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * System login handler.
 * Identity provider can bring sign-on entities - dialogs either web windows where users can sign-in into some global systems
 * (e.g. Google, LinkedIn e.t.c).
 * After sign-in this identity provider acquires sessions which can be used in other code to communicate with external systems.
 */
public interface DBAIdentityProvider {

    /**
     * Creates, prompts and acquires new session.
     */
    @Nullable
    DBASession acquireSession(@NotNull DBRProgressMonitor monitor, @NotNull DBPWorkspace workspace, @NotNull CallbackHandler callbackHandler) throws DBException;

}
