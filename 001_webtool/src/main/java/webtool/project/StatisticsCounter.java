package webtool.project;

import webtool.site.StaticItem;
import webtool.site.WebItem;

/**
 * Counts the items of a kind for the project statistics: all of them, and apart the static ones
 * (files) and the others (dynamic pages).
 */
class StatisticsCounter {

	private int staticCount = 0;
	private int nonstaticCount = 0;

	void addItem(WebItem item) {
		if (item instanceof StaticItem) {
			staticCount++;
		} else {
			nonstaticCount++;
		}
	}

	int getTotal() {
		return staticCount + nonstaticCount;
	}

	int getStaticCount() {
		return staticCount;
	}

	int getNonstaticCount() {
		return nonstaticCount;
	}

	/**
	 * @return the counts as "total (static/nonstatic)", for example "7 (6/1)"
	 */
	String displayString() {
		return getTotal() + " (" + staticCount + "/" + nonstaticCount + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public String toString() {
		return displayString();
	}
}
