/*
 * Collects tag and attribute statistics over a batch of pages and prints them as a text report.
 * Callers bracket each page with startPage and endPage and feed tags through one of three logTag
 * overloads (a DOM element tree, a SAX attribute list, or a parsed HTML tag). All three count the
 * tag, fetch or create its NodeLog, then fetch or create an AttrLog per attribute and analyze its
 * value. dump walks the sorted maps and turns the counts into percentages.
 */
package webtool.xml.statistics;

import com.ellelia.api.html.Attribute;
import com.ellelia.gui.TextResultWindow;
import com.ellelia.html.BeginAnchor;
import com.ellelia.util.AppLogger;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.AttributeList;

import webtool.app.WebtoolConstants;

public class Statistics {
	private static final String STR_TOTAL_PAGES =
			WebtoolConstants.get("total.pages");
	private static final String STR_COULD_NOT_BE =
			WebtoolConstants.get("could.not.be.fully");
	private static final String STR_TOTAL_TAGS =
			WebtoolConstants.get("total.tags");

	private static final String NL_100 = "  100%",
			NL_INTEGER = " [integer: ", NL_INTEGERS = " [integers: ",
			NL_REAL = " [real: ", NL_REALS = " [reals: ",
			NL_STRING = " [string]", NL_STRINGS = " [strings]";

	/**
	 * Tag names sort case-insensitively with exact case as the tie breaker, so "a" and "A" stay
	 * separate entries but are listed next to each other.
	 */
	Map<String, NodeLog> nodes = new TreeMap<String, NodeLog>(new Comparator<String>() {
		public int compare(String o1, String o2) {
			int ret = o1.compareToIgnoreCase(o2);
			if (ret != 0) return ret;
			return o1.compareTo(o2);
		}
	});
	int nPages = 0;
	int nFailed = 0;
	int nTags = 0;

	public void startPage() {
		this.nPages++;
		// Re-arming first lets NodeLog.increment count each tag at most once per page in fileCt.
		for (NodeLog log :  nodes.values()) {
			log.first = true;
		}
	}

	public void endPage() {
	}

	public void fail(Exception e) {
		AppLogger.logException(e);
		nFailed++;
	}

	void logTag(Element e) {
		nTags++;
		String name = e.getTagName();
		NodeLog log = (NodeLog) nodes.get(name);

		if (log == null) {
			log = new NodeLog();
			nodes.put(name, log);
		}

		log.increment();
		NamedNodeMap attrs = e.getAttributes();

		for (int i = 0; i < attrs.getLength(); i++) {
			Attr attr = (Attr) attrs.item(i);
			// Attributes filled in from defaults rather than written in the document are skipped.
			if (!attr.getSpecified()) continue;

			String aName = attr.getName();
			AttrLog aLog = (AttrLog) log.attrs.get(aName);

			if (aLog == null) {
				aLog = new AttrLog();
				log.attrs.put(aName, aLog);
			}
			aLog.analyze(attr.getValue());
		}

		NodeList list = e.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			// Recurses into child elements, so one call logs the whole subtree.
			if (n instanceof Element) logTag((Element) n);
		}
	}

	public void logTag(String name, AttributeList attrs) {
		nTags++;
		NodeLog log = (NodeLog) nodes.get(name);

		if (log == null) {
			log = new NodeLog();
			nodes.put(name, log);
		}

		log.increment();

		for (int i = 0; i < attrs.getLength(); i++) {
			String aName = attrs.getName(i);
			AttrLog aLog = (AttrLog) log.attrs.get(aName);

			if (aLog == null) {
				aLog = new AttrLog();
				log.attrs.put(aName, aLog);
			}
			aLog.analyze(attrs.getValue(i));
		}
	}

	@SuppressWarnings("unchecked")
	public void logTag(BeginAnchor tag, boolean ignoreCase) {
		nTags++;
		String name;
		if (ignoreCase)
			name = tag.getTag().toLowerCase();
		else
			name = tag.getTag();

		NodeLog log = (NodeLog) nodes.get(name);

		if (log == null) {
			log = new NodeLog();
			nodes.put(name, log);
		}

		log.increment();
		// Tags with this id, or with a body starting with "<?", are counted but their attributes
		// and end tag are not examined.
		if ((tag.getID() == 49) || tag.getBody().startsWith("<?")) return;

		for (Attribute attr : tag.getAttributes()) {
			String aName = attr.getName();

			if (ignoreCase) aName = aName.toLowerCase();
			AttrLog aLog = (AttrLog) log.attrs.get(aName);

			if (aLog == null) {
				aLog = new AttrLog();
				log.attrs.put(aName, aLog);
			}
			aLog.analyze(attr.getValue());
		}

		// A tag with no matching end tag counts toward noEnd.
		if (tag.getEnd() == null) log.noEnd++;
	}

	@SuppressWarnings("unchecked")
	public void dump(TextResultWindow out) {
		if (out == null)
			return;
		out.append(new StringBuilder(String.valueOf(STR_TOTAL_PAGES)).append(" ").append(nPages).toString());
		if (nFailed > 0)
			out.append(new StringBuilder(" (").append(nFailed).append(" ").append(STR_COULD_NOT_BE).toString());

		out.append("\n");
		out.append(new StringBuilder(String.valueOf(STR_TOTAL_TAGS)).append(" ").append(this.nTags).append("\n").toString());
		out.append("\n");

		for (Map.Entry<String, NodeLog> entry : nodes.entrySet()) {
			String name = entry.getKey();
			NodeLog log = entry.getValue();
			// Each tag line shows total occurrences and the share of pages where the tag appeared,
			// e.g. "<p>  12  50%" for 12 occurrences spread over 2 of 4 pages.
			out.append("<" + name + ">  " + log.ct + "  " + prettyPercent(log.fileCt, this.nPages) + "%\n");

			for (Map.Entry<String, AttrLog> entry2 : log.attrs.entrySet()) {
				String aName = entry2.getKey();
				AttrLog aLog = entry2.getValue();

				// An attribute present on every occurrence prints 100% without a count; otherwise
				// its share of the tag's occurrences is followed by the count.
				if (aLog.ct == log.ct) {
					out.append("    @" + aName + "  100%");
				} else {
					out.append("    @" + aName + "  " + prettyPercent(aLog.ct, log.ct) + "% (" + aLog.ct + ")");
				}

				// Cases follow AttrLog's codes: unknown and empty print nothing, integers print
				// truncated to long, reals print the raw range, and string and mixed print only a
				// label.
				switch (aLog.type) {
					case 0:
					case 5:
						break;
					case 1:
						if (aLog.ct == 1) {
							out.append(" [integer: " + (long) aLog.low + "]");
						} else {
							out.append(" [integers: ");
							if ((long) aLog.low == (long) aLog.high)
								out.append(new StringBuilder(String.valueOf((long) aLog.low)).append("]").toString());
							else
								out.append(new StringBuilder(String.valueOf((long) aLog.low)).append("-").append((long) aLog.high).append("]").toString());
						}
						break;
					case 2:
						if (aLog.ct == 1) {
							out.append(" [real: " + aLog.low + "]");
						} else {
							out.append(" [reals: ");
							out.append(new StringBuilder(String.valueOf(aLog.low)).append("-").append(aLog.high).append("]").toString());
						}
						break;
					case 3:
					case 4:
						if (aLog.ct == 1)
							out.append(" [string]");
						else
							out.append(" [strings]");
						break;
				}
				out.append("\n");
			}
		}
	}

	/**
	 * Formats frac/total as a percentage truncated to one decimal, dropping a zero decimal: 1/3
	 * gives 333 tenths, so "33.3"; 1/4 gives 250 tenths, so "25"; 2/2 gives "100".
	 */
	static String prettyPercent(int frac, int total) {
		double p = (double) frac / total;
		int ct = (int) (p * 1000.0D);

		int pre = ct / 10;
		int post = ct % 10;

		// A fraction below the whole never prints as 100; it is capped at 99.9.
		if (frac < total && pre == 100) {
			pre = 99;
			post = 9;
		}
		if (post == 0)
			return Integer.toString(pre);
		return new StringBuilder(String.valueOf(Integer.toString(pre))).append(".").append(Integer.toString(post)).toString();
	}
}
