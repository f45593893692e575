package com.ellelia.app;

import com.ellelia.password.Password;
import com.ellelia.test.TestCase;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests that AppLicenseValidator delegates to the installed validator.
 */
public class AppLicenseValidatorTest extends TestCase {

    /**
     * Constructor for AppLicenseValidatorTest
     * @param name
     */
    public AppLicenseValidatorTest(String name) {
        super(name);
    }

    /**
     * Test the methods of the AppLicenseValidator
     */
    public void testMethods() {
    	// The validator is process-wide state. Keep the current one so the finally block can
    	// restore it for later tests.
    	LicenseValidator oldValidator = AppLicenseValidator.getValidator();
    	
    	TestLicenseValidator validator = new TestLicenseValidator();
    	AppLicenseValidator.setValidator(validator);

    	try {
	        AppLicenseValidator.cancelPasswordCheckTask();
	        // Void methods return nothing to compare, so they are checked through the method name
	        // the stub records.
	        assertEquals("cancelPasswordCheckTask", validator.getLastVoidMethodCalled());
	        
	        // The stub returns fixed values, so each comparison shows that the facade passes back
	        // what the installed validator returns. Null passwords are used because the stub never
	        // reads them.
	        assertEquals(validator.checkPassword(null), AppLicenseValidator.checkPassword(null));
	        assertEquals(validator.checkServerPassword(null), AppLicenseValidator.checkServerPassword(null));
	        
	        // Both sides are null here. assertEquals on arrays compares references, so non-null
	        // arrays would match only if the same instance came back.
	        assertEquals(validator.getCurrentlyLicensedFeatures(null), AppLicenseValidator.getCurrentlyLicensedFeatures(null));
	        
	        assertEquals(validator.getMaxVirtualUsers(), AppLicenseValidator.getMaxVirtualUsers());
	
	        // Set through the facade and read back, so the setter and the getter must both reach
	        // the same installed instance.
	        AppLicenseValidator.setMaxVirtualUsers(100);
	        assertEquals(100, AppLicenseValidator.getMaxVirtualUsers());
	
	        assertEquals(validator.getProductFeatureList(), AppLicenseValidator.getProductFeatureList());	
	
	        assertEquals(validator.getVirtualUserLevels(), AppLicenseValidator.getVirtualUserLevels());
	        assertEquals(validator.isFeatureEnabled(null, null), AppLicenseValidator.isFeatureEnabled(null, null));
	        assertEquals(validator.isGRSEnabled(), AppLicenseValidator.isGRSEnabled());
	        assertEquals(validator.isRuleCreationEnabled(), AppLicenseValidator.isRuleCreationEnabled());
	        assertEquals(validator.isServerEnabled(), AppLicenseValidator.isServerEnabled());
	        assertEquals(validator.isVUConfigurable(null), AppLicenseValidator.isVUConfigurable(null));
	        assertEquals(validator.isVUEnabled(null), AppLicenseValidator.isVUEnabled(null));
	
	        AppLicenseValidator.releaseLicenseServerLicense();
	        assertEquals("releaseLicenseServerLicense", validator.getLastVoidMethodCalled());
	
	        assertEquals(validator.retrieveAndCheckPassword(), AppLicenseValidator.retrieveAndCheckPassword());
	
	        AppLicenseValidator.startPasswordCheckTask();
	        assertEquals("startPasswordCheckTask", validator.getLastVoidMethodCalled());
	
	        assertEquals(validator.validate(null), AppLicenseValidator.validate(null));
    	} finally {
    		// Restores the original validator even when an assertion fails, so the test validator
    		// never leaks into other tests.
    		AppLicenseValidator.setValidator(oldValidator);
    	}
    }

    /**
     * Return the tests contained in this class.
     * @return {@link TestSuite}
     */
    public static Test suite() {
        return new TestSuite(AppLicenseValidatorTest.class);
    }

    /**
     * Run the tests in a console.
     */
    public static void main(String[] args) {
        start(AppLicenseValidatorTest.class, args);
    }
    
    /**
     * Records the last void method called and holds maxVirtualUsers and useCommandLineLicense;
     * every other query returns false or null.
     */
    private class TestLicenseValidator implements LicenseValidator {
    	/**
    	 * Starts at 0, so the first getMaxVirtualUsers comparison sees this value before 100 is
    	 * set.
    	 */
    	private int maxVirtualUsers = 0;
    	private String lastVoidMethodCalled = null;
		private boolean useCommandLineLicense = false;
    	
		public void cancelPasswordCheckTask() {
			lastVoidMethodCalled = "cancelPasswordCheckTask";
		}
		public boolean checkPassword(Password pw) {
			return false;
		}
		public boolean checkServerPassword(Password pw) {
			return false;
		}
		public String[] getCurrentlyLicensedFeatures(Password pw) {
			return null;
		}
		public int getMaxVirtualUsers() {
			return maxVirtualUsers;
		}
		public String[] getProductFeatureList() {
			return null;
		}
		public String[] getVirtualUserLevels() {
			return null;
		}
		public boolean isFeatureEnabled(Password pw, String feature) {
			return false;
		}
		public boolean isGRSEnabled() {
			return false;
		}
		public boolean isRuleCreationEnabled() {
			return false;
		}
		public boolean isServerEnabled() {
			return false;
		}
		public boolean isVUConfigurable(Password pw) {
			return false;
		}
		public boolean isVUEnabled(Password pw) {
			return false;
		}
		public void releaseLicenseServerLicense() {
			lastVoidMethodCalled = "releaseLicenseServerLicense";
		}
		public boolean retrieveAndCheckPassword() {
			return false;
		}
		public void setMaxVirtualUsers(int max) {
			this.maxVirtualUsers = max;
		}
		public void startPasswordCheckTask() {
			lastVoidMethodCalled = "startPasswordCheckTask";
		}
		public boolean validate(Password pw) {
			return false;
		}
		
		/**
		 * Private, yet callable from testMethods because an enclosing class may access the private
		 * members of its nested class.
		 */
		private String getLastVoidMethodCalled() {
			return lastVoidMethodCalled;
		}
		public boolean isUsingCommandLineLicense() {
			return useCommandLineLicense;
		}
		public void setUseCommandLineLicense(boolean useCommandLineLicense) {
			this.useCommandLineLicense = useCommandLineLicense;
		}
		public boolean isWebServiceEnabled() {
			return false;
		}
		public boolean isSOAtestJtestConnectEnabled() {
			return false;
		}
		public boolean isStubServerEnabled() {
			return false;
		}

        @Override
        public boolean isStubDesktopEnabled() {
            return false;
        }

        @Override
        public boolean isStub1KEnabled() {
            return false;
        }

        @Override
        public boolean isStub10KEnabled() {
            return false;
        }

        @Override
        public boolean isStub25KEnabled() {
            return false;
        }

        @Override
        public boolean isStub50KEnabled() {
            return false;
        }

        @Override
        public boolean isStub100KEnabled() {
            return false;
        }

        @Override
        public boolean isStub500KEnabled() {
            return false;
        }

        @Override
        public boolean isStub1MillionEnabled() {
            return false;
        }

        @Override
        public boolean isStubUnlimitedEnabled() {
            return false;
        }

        @Override
        public boolean isVirtualizeEnabled() {
            return false;
        }

        @Override
        public boolean isMessagePacksEnabled() {
            return false;
        }

        @Override
        public File getHomeLicenseDir() {
            return null;
        }

        @Override
        public boolean isValidateEnabled() {
            return false;
        }
    }    
}
