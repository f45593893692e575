package com.ellelia.app;

import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.UtilConstants;

/** An obsolete version of product can be read from some objects (e.g. rules
 *  settings), so give an informative error (in App terms) instead.
 *
 *
 */

public class ObsoleteVersion extends UnsupportedVersion {



    /**
     * Static: once set, every instance reports the no-longer-supported message naming this
     * version.
     */
    private static String oldVersion = null;

    public static void setOldVersion(String s) {
	oldVersion = s;
    }


    public ObsoleteVersion(int version) {
        super(version);
    }



    public String getMessage() {

	// With no old version set, the plain UnsupportedVersion message is kept.
	if (oldVersion == null) {
	    return super.getMessage();
	} else {
	    return UtilConstants.get("no.longer.supported", App.getApp().getName(), oldVersion);
	}
    }

}
