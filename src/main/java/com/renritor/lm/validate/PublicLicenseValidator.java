package com.renritor.lm.validate;

import org.jkiss.lm.LMLicenseValidator;

/**
 * Validator of licences signed with the product's public key.
 */
public class PublicLicenseValidator implements LMLicenseValidator {

    public static final PublicLicenseValidator PUBLIC_LICENSE_VALIDATOR = new PublicLicenseValidator();

}
