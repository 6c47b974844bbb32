/*
 * Eclipse expression property tester. hasLicense asks LMAppUtils whether a license is present,
 * licenseApplicable is always true, and any other property name tests false.
 */
package com.renritor.ee.runtime.lm;

import com.renritor.model.license.app.LMAppUtils;

import org.eclipse.core.expressions.PropertyTester;

/**
 * License property tester
 */
public class LicensePropertyTester extends PropertyTester {

    public static final String NAMESPACE = "com.renritor.ee.runtime.core";
    public static final String PROP_HAS_LICENSE = "hasLicense";
    public static final String PROP_LICENSE_APPLICABLE = "licenseApplicable";

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        switch (property) {
            case PROP_HAS_LICENSE:
                return LMAppUtils.hasLicense();
            case PROP_LICENSE_APPLICABLE:
                return true;
        }
        return false;
    }
}
