package com.ellelia.app;

import com.ellelia.password.Password;
import com.ellelia.util.IBaseLicenseValidator;

import java.io.File;

/** The interface used to determine if various assumptions about licensing are true
 */
public interface LicenseValidator extends IBaseLicenseValidator {

    /** Return whether the indicated password and machine match a valid
     *  installation
     *
     * @return true purchased copy may run on this machine
     */
    boolean checkPassword(Password p);
  
    /**
     * Return whether the password string can be used in a "licensed password server"
     */
    boolean checkServerPassword(Password p);

    /** 
     * Return whether the string passed in as the password is valid
     *
     * @return true purchased copy may run on this machine
     */
    boolean validate(Password p);

    /** Return the features licensed by the given password
     */
    String[] getCurrentlyLicensedFeatures(Password p);

    /**
     * Reports whether the feature named by s is enabled for password p.
     */
    boolean isFeatureEnabled(Password p, String s);

    /** Test branding of VU installations
     */
    boolean isVUConfigurable(Password p);
    /**
     * Companion to isVUConfigurable, for the same password.
     */
    boolean isVUEnabled(Password p);

    /** 
     * Obtain location of home directory license file (per user) 
     */
    File getHomeLicenseDir();

    /**
     * @return boolean  If license validation is on of not
     */
    boolean isValidateEnabled();
}
