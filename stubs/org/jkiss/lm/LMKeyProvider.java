/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.lm;

import java.security.Key;

public interface LMKeyProvider {

    Key getEncryptionKey(LMProduct product);

    Key getDecryptionKey(LMProduct product);
}
