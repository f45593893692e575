package webtool.project;

import java.util.Vector;

/**
 * Holds the URL restrictions that decide which pages a scan may load.
 */
public interface UrlRestrictionProvider {

	/**
	 * @return the restrictions (UrlRestriction objects); later ones take precedence
	 */
	Vector getRestrictions();

	void setRestrictions(Vector restrictions);
}
