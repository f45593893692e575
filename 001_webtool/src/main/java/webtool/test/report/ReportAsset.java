package webtool.test.report;

import com.ellelia.file.WriteContext;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Vector;

import webtool.errview.ErrorSummary;

/**
 * An http asset (ex: http://www.site.example) that contains a list of categories.
 * Each category has a list of tests/pages that have errors for the category.
 */
public class ReportAsset {

    private static final String NL_ASSET_END = "</Asset>\n"; //$NON-NLS-1$
    private static final String NL_ASSET_NAME = "<Asset name=\""; //$NON-NLS-1$
    private static final String NL_PAGES_TESTED = "\" pagesTested=\""; //$NON-NLS-1$
    public static final String NL_TESTS_RUN = "\" testsRun=\""; //$NON-NLS-1$

	private String base;
	/**
	 * Holds no two categories that are equal, as enforced by addCategory.
	 */
	private Vector categories;



    /**
     * this is an asset (ex: http://www.site.example) that contains a list of categories.
     * Each category has a list of tests/pages that have errors for the category.
     * @param base this is the asset url (ex: http://www.site.example/index.html)
     */
    public ReportAsset(String base) {
        this.base = base;
        this.categories = new Vector();
    }

    public void writeSummary(Writer out, WriteContext context) throws IOException {
        // Leaves chart creation switched on in the shared context after returning. Categories get
        // a null base here, but the asset URL in writeXML.
        context.setCreateCharts(true);
        for (Iterator it = categories.iterator(); it.hasNext(); ) {
			ReportCategory cat = (ReportCategory) it.next();
			cat.writeXML(out, context, null);
		}
    }

    public void writeXML(Writer out, WriteContext context) throws IOException {
		// Both counts are attributes of the opening tag, so they must be computed before it is
		// written.
		int testsRun = getTestCount();
		int pagesTested = getUniquePageCount();
		out.write(NL_ASSET_NAME + XMLUtil.toXML(base, true)
                + NL_TESTS_RUN + testsRun
                + NL_PAGES_TESTED + pagesTested + "\">\n"); //$NON-NLS-1$
        for (Iterator it = categories.iterator(); it.hasNext(); ) {
			ReportCategory cat = (ReportCategory) it.next();
			cat.writeXML(out, context, base);
		}
        out.write(NL_ASSET_END);
    }

    /**
     * Add this category as a category for this Asset if the catgory is not already
     * present.
     * @param cat
     */
    public void addCategory(ReportCategory cat) {
        // Duplicates are detected with equals, and the check is a linear scan.
        if (!categories.contains(cat)) {
            categories.add(cat);
        }
    }

    /**
     * The number of tests run for all of the categories.
     * @return the number of distinct tests on this asset
     */
    public int getTestCount() {
		// A test that appears under several categories is counted once, judged by equals.
		Vector testsOnThisAsset = new Vector();
        for (Iterator it = categories.iterator(); it.hasNext(); ) {
			ReportCategory cat = (ReportCategory) it.next();
			Vector v = cat.getTests(base);
			for (Iterator testIt = v.iterator(); testIt.hasNext(); ) {
				ErrorSummary test = (ErrorSummary) testIt.next();
				if (!testsOnThisAsset.contains(test)) {
					testsOnThisAsset.add(test);
				}
			}
        }
        return testsOnThisAsset.size();
    }

    /**
     * The number of pages tested is the number of unique pages in all of the
     * tests found for the category under this asset.
     * @return the number of unique pages
     */
    public int getUniquePageCount() {
        // Pages are compared as strings, so a URL listed by two categories counts once.
        Vector uniquePages = new Vector();
        for (Iterator it = categories.iterator(); it.hasNext(); ) {
			ReportCategory cat = (ReportCategory) it.next();
			Vector v = cat.getPageList(base, true);
			for (Iterator pageIt = v.iterator(); pageIt.hasNext(); ) {
				String page = (String) pageIt.next();
				if (!uniquePages.contains(page)) {
					uniquePages.add(page);
				}
			}
        }
        return uniquePages.size();
    }


}
