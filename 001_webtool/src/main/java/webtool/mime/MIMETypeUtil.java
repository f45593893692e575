/*
 * Resolves a content-type string to a MIMEType. It cuts off any parameters, then asks the
 * registered MIMEManager, which creates a default type for names it does not know. Null input
 * gives CONTENT_UNKNOWN, and with no manager a new text-flagged type is built.
 */
package webtool.mime;

import com.ellelia.util.AppFeatureProvider;

public class MIMETypeUtil {

	private MIMETypeUtil() {}
	
	public static MIMEType getMimeType(String mimeType) {
		MIMEType ret = null;
		if (mimeType != null) {
			// For example, "text/html; charset=UTF-8" is reduced to "text/html".
			int indexOfParameters = mimeType.indexOf(';');
			if (indexOfParameters >= 0) {
				// remove parameters
				mimeType = mimeType.substring(0, indexOfParameters);
			}
			MIMEManager mimeManager = (MIMEManager)AppFeatureProvider.getAppFeature(MIMEManager.class);	
			if (mimeManager != null) {
				ret = mimeManager.getType(mimeType);
				if (ret == MIMEType.CONTENT_UNKNOWN) {
					// type not known to the manager: let it create a default one
					ret = mimeManager.createDefaultType(mimeType);
				}
			} else {
				ret = new MIMEType(mimeType, new String[] {}, false, false, true);
			}
		} else {
			// unknown MIMEType
			ret = MIMEType.CONTENT_UNKNOWN;	
		}
		return ret;
	}
	
}
