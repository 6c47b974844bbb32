/*
 * Checks licence handling in a started host that has no public key. The presence check fails and
 * logs the reasons at SEVERE, getting a valid licence throws, and the active product's id, name,
 * version and type are those of the example host. It also evaluates the licence property tester
 * through the Eclipse expression framework.
 */
package com.renritor.ee.runtime.cert;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.ee.runtime.HostFixture;
import com.renritor.ee.runtime.lm.DBeaverEnterpriseLM;
import com.renritor.ee.runtime.lm.LicensePropertyTester;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.CoreException;
import org.jkiss.lm.LMProductType;
import org.jkiss.lm.LMValidateException;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class LicenceCheckTest {

    /**
     * The logger named after the licence manager class; a handler is attached to it to capture
     * messages.
     */
    private static final Logger LOGGER = Logger.getLogger(DBeaverEnterpriseLM.class.getName());

    @Test
    void licenceIsRefusedAndWhyIsLogged() throws Exception {
        HostFixture.start();
        List<String> logged = new ArrayList<>();
        // Records each message as its level followed by its text, for example SEVERE and then the
        // message.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getLevel() + " " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        LOGGER.addHandler(handler);
        try {
            assertFalse(DBeaverEnterpriseLM.checkLicensePresence());
            assertTrue(logged.contains("SEVERE Public key file not found for product renritor-ee"), logged.toString());
            assertTrue(logged.contains("SEVERE No public key for product renritor-ee"), logged.toString());
        } finally {
            // The handler is removed in finally, so it stops collecting once the assertions are
            // done.
            LOGGER.removeHandler(handler);
        }
        assertThrows(LMValidateException.class, DBeaverEnterpriseLM::getValidProductLicense);
        assertFalse(DBeaverEnterpriseLM.hasLicense("any"));

        assertEquals("renritor-ee", DBeaverEnterpriseLM.activeProduct.getId());
        assertEquals("Example host", DBeaverEnterpriseLM.activeProduct.getName());
        assertEquals("1.0", DBeaverEnterpriseLM.activeProduct.getVersion());
        assertEquals(LMProductType.DESKTOP, DBeaverEnterpriseLM.activeProduct.getType());
    }

    /**
     * Builds a test element that names the property under the tester's namespace, converts it to
     * an expression, and evaluates it against a context with a plain object as the default
     * variable.
     */
    private static EvaluationResult evaluate(String property) throws Exception {
        Element test = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("test");
        test.setAttribute("property", LicensePropertyTester.NAMESPACE + "." + property);
        return ExpressionConverter.getDefault().perform(test).evaluate(new EvaluationContext(null, new Object()));
    }

    @Test
    void propertyTesterIsEvaluatedThroughExpressions() throws Exception {
        HostFixture.start();
        assertEquals(EvaluationResult.FALSE, evaluate(LicensePropertyTester.PROP_HAS_LICENSE));
        assertEquals(EvaluationResult.TRUE, evaluate(LicensePropertyTester.PROP_LICENSE_APPLICABLE));
        // An unknown property name makes evaluation throw instead of returning false.
        CoreException e = assertThrows(CoreException.class, () -> evaluate("hasLicence"));
        assertTrue(e.getMessage().startsWith("No property tester contributes a property"), e.getMessage());
    }
}
