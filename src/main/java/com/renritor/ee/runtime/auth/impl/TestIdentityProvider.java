/*
 * Identity provider that prompts for credentials through the JAAS callback handler in a loop. It
 * returns a local workspace session for the fixed credential pair it accepts, or null when both
 * fields come back empty.
 */
package com.renritor.ee.runtime.auth.impl;

import com.renritor.ee.runtime.auth.CredentialsCallback;
import com.renritor.model.auth.SMApplicationIdentityProvider;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.TextOutputCallback;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.impl.app.LocalWorkspaceSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class TestIdentityProvider implements SMApplicationIdentityProvider {
    @Override
    public SMSession acquireApplicationSession(DBRProgressMonitor monitor, String authTitle, SMSession mainSession, DBPWorkspace workspace, CallbackHandler handler) throws DBException {
        CredentialsCallback credCallback = new CredentialsCallback();
        try {

            // The same CredentialsCallback object is reused on each round, so the handler fills it
            // again every time. The loop ends only by returning a session, returning null, or an
            // exception.
            while (true) {
                handler.handle(new Callback[]{credCallback});

                if ("root".equals(credCallback.getUsername()) &&
                    "root".equals(credCallback.getPassword())) {
                    return new LocalWorkspaceSession(workspace);
                }
                if (CommonUtils.isEmpty(credCallback.getUsername()) &&
                    CommonUtils.isEmpty(credCallback.getPassword())) {
                    // Canceled
                    return null;
                }
                // For a non-matching pair where at least one field is filled, the error is shown
                // through the same handler and the user is asked again.
                handler.handle(new Callback[]{new TextOutputCallback(TextOutputCallback.ERROR, "Invalid credentials")});
            }
        } catch (Exception e) {
            // Any failure from the handler, including an unsupported callback, ends the loop as a
            // DBException.
            throw new DBException("Error processing one or more callbacks", e);
        }
    }
}
