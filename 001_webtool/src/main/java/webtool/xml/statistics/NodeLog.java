/*
 * Per-element tally of occurrences, pages containing the element, occurrences without an end tag,
 * and attribute logs ordered case-insensitively with exact case breaking ties.
 */
package webtool.xml.statistics;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

class NodeLog {

	Map<String, AttrLog> attrs = new TreeMap<String, AttrLog>(
			new Comparator<String>() {
				public int compare(String o1, String o2) {
					int ret = o1.compareToIgnoreCase(o2);
					if (ret != 0) return ret;
					return o1.compareTo(o2);
				}

			});

	int ct = 0;
	int fileCt = 0;
	int noEnd = 0;
	boolean first = true;

	void increment() {
		ct++;
		if (first) {
			first = false;
			fileCt++;
		}
	}

}
