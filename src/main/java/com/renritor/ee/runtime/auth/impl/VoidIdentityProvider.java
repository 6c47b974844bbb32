/*
 * Provider that asks for nothing: it ignores the monitor, title, main session and handler, and
 * always returns a new local session over the given workspace.
 */
package com.renritor.ee.runtime.auth.impl;

import com.renritor.model.auth.SMApplicationIdentityProvider;

import javax.security.auth.callback.CallbackHandler;

import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.impl.app.LocalWorkspaceSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Void authentication
 */
public class VoidIdentityProvider implements SMApplicationIdentityProvider {
    @Override
    public SMSession acquireApplicationSession(DBRProgressMonitor monitor, String authTitle, SMSession mainSession, DBPWorkspace workspace, CallbackHandler handler) {
        return new LocalWorkspaceSession(workspace);
    }
}
