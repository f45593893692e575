package com.ellelia.app;

/**
 * Defines license configuration constants.
 */
public interface AppLicenseConstants {

    /**
     * Fields declared in an interface are implicitly static; classes read them by name or by
     * implementing this interface.
     */
    public final String NL_CUSTOM_EDITION               = "Custom Edition";
    public final String NL_PRO_EDITION                  = "Professional Edition";
    public final String NL_VU_SECURITY_EDITION          = "Virtual Users Security";
    public final String NL_ENT_EDITION                  = "Enterprise Edition";
    public final String NL_ENT_SECURITY_EDITION         = "Enterprise Security Edition";
    public final String NL_VU_EDITION                   = "Virtual Users";
    public final String NL_PRO_SECURITY_EDITION         = "Professional Security Edition";
    public final String NL_SLAVE_EDITION                = "Slave Edition";

    /**
     * Anything iterating EDITIONS sees this order, not the declaration order above, and
     * NL_CUSTOM_EDITION is always last.
     */
    public final String[] EDITIONS = { 
          NL_PRO_EDITION,
          NL_PRO_SECURITY_EDITION,
          NL_ENT_EDITION,
          NL_ENT_SECURITY_EDITION,
          NL_VU_EDITION,
          NL_VU_SECURITY_EDITION,
          NL_SLAVE_EDITION,
          NL_CUSTOM_EDITION };

    public final String NL_WEBSERVICE                   = "Web Service";
    public final String NL_SECURITY                     = "Security";
    public final String NL_GRT                          = "GRT";
    public final String NL_GROUPWARE                    = "Groupware";
    public final String NL_SERVER                       = "Server";
    public final String NL_RULE_CREATION                = "RuleWizard Rule Creation";
    /**
     * Same text as NL_VU_EDITION, so a string comparison cannot tell this feature name from that
     * edition name.
     */
    public final String NL_VIRTUAL_USERS                = "Virtual Users";
    public final String NL_UNLIMITED_VIRTUAL_USERS      = "Unlimited Virtual Users";
    public final String NL_UNLIMITED                    = "Unlimited";

    public final String NL_TCM                          = "TCM";
    public final String NL_WEBBOXATTR                   = "WebBox";
    public final String NL_SOAPBOXATTR                  = "SOAPBox";
    public final String NL_SOATEST                      = "SOAtest";
    public final String NL_MELRIRIX                      = "MelriRix";
    public final String NL_PARASOFT_LOAD_TEST           = "Parasoft Load Test";
    public final String NL_LOADTEST                     = "LoadTest";
    /**
     * Each _SPACE variant appends one trailing space, e.g. "SOAtest ", so it is never equal to the
     * plain name.
     */
    public final String NL_SOATEST_SPACE                = NL_SOATEST + " ";
    public final String NL_MELRIRIX_SPACE                = NL_MELRIRIX + " ";
    public final String NL_LOADTEST_SPACE               = NL_LOADTEST + " ";


    public final String[] SOATEST_FEATURES = { 
        NL_SOATEST, 
   		NL_SECURITY,
   		NL_WEBSERVICE, 
   		NL_GRT,
   		NL_SERVER,
        NL_RULE_CREATION,
        NL_SOAPBOXATTR 
   	};

	public final String[] MELRIRIX_FEATURES = { 
	    NL_MELRIRIX, 
    	NL_SECURITY,
    	NL_WEBSERVICE, 
    	NL_GRT,
    	NL_SERVER,
        NL_RULE_CREATION,
	    NL_WEBBOXATTR 
	};

    public final String[] ENTERPRISE_LOAD_TEST_FEATURES = { 
        NL_LOADTEST
    };

    /**
     * Levels are strings in ascending numeric order, ending with the non-numeric NL_UNLIMITED.
     * Parsing every entry as an integer fails on the last one, and sorting them as strings breaks
     * the numeric order.
     */
    public final String[] VIRTUAL_USER_LEVELS_SOATEST = { 
         "100", "200", "300", "400", "500", "600", "700", "800", "900", "1000", 
         "1500", "2000", "2500", "3000", "4000", "5000", "10000", "25000",
         NL_UNLIMITED }; 

    public final String[] VIRTUAL_USER_LEVELS_MELRIRIX = { 
         "100", "500", "1000", "5000", "10000", "25000",
         NL_UNLIMITED }; 

    /**
     * Same layout as the SOAtest list, with 50000 and 100000 added before NL_UNLIMITED.
     */
    public final String[] VIRTUAL_USER_LEVELS_ENTERPRISE_LOAD_TEST = { 
         "100", "200", "300", "400", "500", "600", "700", "800", "900", "1000", 
         "1500", "2000", "2500", "3000", "4000", "5000", "10000", "25000", 
         "50000", "100000", NL_UNLIMITED }; 
}
