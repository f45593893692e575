package webtool.test.report;

import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import webtool.errview.ErrorSummary;

/**
 * A ReportGroup is something like Security: XSS, or Functionality: Accurate data--basically a set of tests
 * that tend to be grouped together, but still have results (pass/fail) in other categories
 **/
public class ReportGroup implements ReportingGroup {
    private static final String NL_PERCENTAGE_PASSED = "\" percentagePassed=\"";
	private static final String NL_TESTS_SUCCEEDED = "\" testsSucceeded=\"";
	private static final String NL_TESTS_RUN = "\" testsRun=\"";
	private static final String NL_TESTS_FAILED = "\" testsFailed=\"";
	private static final String NL_HEADER_NAME = "\" headerName=\"";
	private static final String NL_GROUP_NAME = "<Group name=\"";
    String type; // such as XSS
    HashMap<String, Vector<String>> assets; // assets we tested with... they have groups in them too. if user tests 20 pages, this will show 20 pages
    HashMap<String, Vector<String>> pagesWithErrorsPerDomain; // assets we tested with failures, mapped to their pages that failed
    HashMap tests; // set of tests run in this group, and pages run against
    
    /**
     * Constructor
     * @param type
     */
    public ReportGroup(String type) {
        this.type = type;
        assets = new HashMap<>();
        pagesWithErrorsPerDomain = new HashMap<>();
        tests = new HashMap();
    }
    /**
     * The group is known by its type.
     */
	public String getName() {
		return getType();
	}
	
	public String getType() {
	    return type;
	}
	
	/** <pre>
	 * Add a test (such as XSS) to the group based on the asset passed in.
	 * Here, asset is the short-name for the path.
	 * </pre>
	 * @param asset - the asset we are adding the test to
	 * @param test - the test to add
	 * **/
	public void addTest(String asset, ErrorSummary test) {
		// Tests are kept per asset, and each ErrorSummary appears at most once in an asset's list.
		Vector v = (Vector)tests.get(asset);
		
		if (v==null) {
			v = new Vector();
		}
		
		if (!v.contains(test)) {
			v.add(test);
		}
		
		tests.put(asset, v);
	}
	
	public HashMap getTests() {
		return tests;
	}
	
	/** <pre>
	 * Adds an asset to our hashmap -- here we just want to know what domains the user has entered.
	 * If we have crawl data, the test increases the number of pages tested, but we won't know that until
     * we populate those pages later (including failed pages, only not here!) 
     * Here, we just want to find what domain has been tested so far
	 * </pre>
	 * @param base
	 */
	public void addAsset(String base) {
        // add a key to the hashmap, so we know base is a tested asset
        boolean newAsset = true;
        // The key is added with a null page list, and an existing key keeps its list. Every reader
        // in this class treats null as no pages.
        Iterator it = assets.keySet().iterator();
        while (it.hasNext()) {
            String key = (String)it.next();
            if (base.equals(key)) {
                // we're already tracking this one
                newAsset = false;
            }
        }
        if (newAsset) {
            assets.put(base, null);
        }
	}
	/** <pre>
	 * See if the pages with an asset is already there, if not add them
	 * </pre>
	 * @param asset - the asset that the pages appear under
	 * @param pages - list of pages
	 * **/
	public void addPagesIfNecessary(String asset, Iterator pages) {
	    // A null list, from addAsset or from an asset not seen before, starts empty.
	    Vector v = assets.get(asset);
	    if (v == null) {
			v = new Vector();
		}
	    
	    while (pages.hasNext()) {
	        String page = (String)pages.next();
	        
	        // turn "." into the current domain 
	        if (page.equals(".")) {
	            // "." means the asset itself and "./x" is appended to it. For example, asset
	            // "site/" with "./a.html" gives "site/a.html".
	            page = asset;
	        } else if (page.startsWith("./")) {
	            page = asset.concat(page.substring(2));
	        }
	        // Duplicates are checked after stripping, so only the stripped form of a page is
	        // stored.
	        page = FileUtil.stripFilePrefix(page);
	        
		    if (!v.contains(page)) {
				v.add(page);
			}
	    }
	    assets.put(asset, v);
	}
	
	/**
	 * Gets the pages with errors, then adds all errors it currently has and the new errors to that list,
	 * then sets it back into pagesWithErrorsPerDomain
	 * @param errorSummaryFailedPages
	 */
    public void addPagesWithErrorsIfNecessary(HashMap errorSummaryFailedPages) {
        // first get all the failed pages into our own "pagesWithErrors" hashmap
        Iterator it = errorSummaryFailedPages.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry =(Map.Entry)it.next();
            String asset = (String)entry.getKey();
            Vector pagesFailedForAsset = (Vector)entry.getValue();
            
            // Failed pages are merged into the asset's existing list, and a page already there is
            // not added again.
            asset = FileUtil.stripFilePrefix(asset);
            Vector errorPages = pagesWithErrorsPerDomain.get(asset);
            if (errorPages==null) {
                errorPages = new Vector();
            }
            
            Iterator pageIt = pagesFailedForAsset.iterator();
            while (pageIt.hasNext()) {
                String page = (String)pageIt.next();
                page = FileUtil.stripFilePrefix(page);
                if (!errorPages.contains(page)) {
                    errorPages.add(page);
                }
            }
            
            pagesWithErrorsPerDomain.put(asset, errorPages);
        }
    }
	    
	
	/** <pre>
	 * returns a list of all pages that have failed tests in this category (includes crawled and OLP data, if there is any)
	 * </pre>
	 * @return list of all pages
	 */
	public HashMap<String, Vector<String>> getPagesWithErrors() {
	    return pagesWithErrorsPerDomain;
	}
	
	/**<pre>
	 * returns a list of all pages that we ran tests on in this category
	 * </pre>
	 * @return map of assets to their tested pages (including crawled and OLP data, if there is any)
	 */
	public HashMap<String, Vector<String>> getAssets() {
	    return assets;
	}
	
    /** <pre>
     * Named the same if they have the same groupings
     * </pre>
     * **/
    public boolean equals(Object obj) {
		if (!(obj instanceof ReportGroup)) {
			return false;
		}
		
		// Types are compared after trimming, so "XSS " and "XSS" are the same group.
		// ReportCategory.addGroup relies on this to replace its placeholders.
		return (getType().trim().equals(((ReportGroup)obj).getType().trim()));
	}
	
	public String toString() {
	    return type;
	}
	/** <pre>
	 * Prints data about the group.  This is a smaller group underneath a 
	 * category, so it just shows counts, not pages, taken care of by the ReportCategory
	 * </pre>
	 * @param out - The stream we write to
	 * **/
	public void writeXML(Writer out, WriteContext context, String asset) throws IOException {
		int pages, pagesFailed;
		// A null asset means totals over all assets of this group.
		if (asset==null) {
		    pages = getTestsRun();
			pagesFailed = getPageCount(false);
		}else { 
		    Vector temp = assets.get(asset);
		    pages = temp!=null ? temp.size() : 0;
		    
			temp = pagesWithErrorsPerDomain.get(FileUtil.stripFilePrefix(asset));
			pagesFailed = temp!=null ? temp.size() : 0;
		}
		// A failed count above the tested count is logged, and both are set to the failed count,
		// giving 0 succeeded.
		int succeeded = pages-pagesFailed;
		if (succeeded<0) {
			AppLogger.firewall("Incorrect value for pages.");
			pages = pagesFailed;
			succeeded = 0;
		}
		double percentPassed = ReportCategory.createPercentagePassed(succeeded, pages, pagesFailed);
		
		out.write(NL_GROUP_NAME + type + NL_HEADER_NAME + StringUtil.smush(type) +
				NL_TESTS_RUN + pages+
				NL_TESTS_SUCCEEDED + (succeeded)+
				NL_TESTS_FAILED + pagesFailed+
				NL_PERCENTAGE_PASSED + percentPassed +"\"/>\n");
	}
	
	/** <pre>
	 * Return the number of pages tested or failed, depending on the argument
	 * </pre>
	 * @param pagesTested - if true, we return tested pages.  if false, we return failed pages
	 * **/
	private int getPageCount(boolean pagesTested) {
	    // Lists are joined without removing duplicates, so a page listed under two assets counts
	    // twice here. ReportCategory, by contrast, counts unique pages.
	    Vector temp = new Vector();
	    
	    Set entrySet = assets.entrySet();
	    
        Iterator it = entrySet.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            Vector v;
            if (pagesTested) {
                v = (Vector)entry.getValue();
            }else {
                // Failed pages are counted only for assets that have a key in assets. Failures
                // under other asset keys are left out.
                v = pagesWithErrorsPerDomain.get(FileUtil.stripFilePrefix((String)entry.getKey()));
            }
            if (v!=null) {
                temp.addAll(v);
            }
        }
        
		return temp.size();
	}
	
	// Methods below are from the interface ReportingGroup
	public int getTestsRun() {
		return getPageCount(true);
	}


	public int getTestsSucceeded() {
		int pages = getTestsRun();
		int pagesFailed = getPageCount(false);
		return pages-pagesFailed;
	}


	public double getPercentagePassed() {
		int pages = getTestsRun();
		int pagesFailed = getPageCount(false);
		int succeeded = pages-pagesFailed;
		// This is the same clamp as in writeXML, so the percentage matches what is written for the
		// whole group.
		if (succeeded<0) {
			AppLogger.firewall("Incorrect value for pages.");
			pages = pagesFailed;
			succeeded = 0;
		}
		double percentagePassed = ReportCategory.createPercentagePassed(succeeded, pages, pagesFailed);
		return percentagePassed;
	}

}
