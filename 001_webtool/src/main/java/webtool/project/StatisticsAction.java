/*
 * Builds a text report of statistics for the loaded project when the action fires. getStats first
 * picks where the report goes: the console's result window, standard output (output left null)
 * when the app uses the error stream, or a window from the feature provider. doActualStats then
 * resets the counters, feeds every site's items through collect, and prints them with report. The
 * counters and TreeMaps are instance fields shared by these steps, so reset must run before
 * collecting and report after it. Each line goes through show, which buffers into a JTextArea
 * while a window is set and copies the text to the window in one call at the end.
 */
package webtool.project;

import com.ellelia.gui.Console;
import com.ellelia.gui.IconNameProvider;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.gui.ResultWindowUser;
import com.ellelia.gui.TextResultWindow;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JTextArea;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.mime.MIMEType;
import webtool.report.ReportEngine;
import webtool.site.AuxDataVector;
import webtool.site.ScriptItem;
import webtool.site.StaticItem;
import webtool.site.StringIntData;
import webtool.site.TargetLocation;
import webtool.site.WebDirectory;
import webtool.site.WebItem;
import webtool.site.WebSite;

public class StatisticsAction extends AbstractAction
    implements ResultWindowUser, IconNameProvider 
{
    private static final String STR_STATISTICS = WebtoolConstants.get("statistics");
    private static final String STR_NO_SITE_LOADED = WebtoolConstants.get("no.site.loaded");
    private static final String STR_OTHER_CONTENT = WebtoolConstants.get("other.content");
    private static final String STR_NONE = WebtoolConstants.get("none3");
    private static final String STR_UNKNOWN = WebtoolConstants.get("unknown3");
    private static final String STR_HTML_CONTENT_REPORT = WebtoolConstants.get("html.content.report");
    private static final String STR_PROJECT_STATISTICS = WebtoolConstants.get("project.statistics");
    private static final String STR_ENTRIES_IN_FORM = WebtoolConstants.get("entries.in.form");
    private static final String STR_TOTAL_ARGUMENTS_NOARGUMENTS = WebtoolConstants.get("total.arguments.noarguments");
    private static final String STR_FILE_EXTENSIONS_INCLUDES = WebtoolConstants.get("file.extensions.includes");
    
    private static final String NL_MELRIRIX = "melririx";
    private static final String NL_J = "#J";
    private static final String NL_V = "#V";
    private static final String NL_O = "#O";
    private static final String NL_F = "#F";
    private static final String NL_FO = "#Fo";
    private static final String NL_S = "#S";
    
    WebtoolApp app;
    /**
     * Destination window for the current run. When it is null, show falls back to standard output.
     */
    TextResultWindow output;
    /**
     * Public static switch. When true, collect also counts each StaticItem's script-argument
     * entries as items, which changes every total and table.
     */
    public static boolean showScriptItems = true;
    
    public StatisticsAction(WebtoolApp anApp) {
        super(STR_STATISTICS);
        this.app = anApp;
    }
    public void actionPerformed(ActionEvent e) {
        try {
            getStats();
        } catch (InterruptedException ex) {
            // Thread.interrupted clears the current thread's interrupt flag, so an interruption
            // during collection ends the run quietly.
            Thread.interrupted();
        }
    }

    void getStats() throws InterruptedException {
        WebProject project = app.getProject();
        // A missing project and a project of size zero are handled alike: a message is shown and
        // nothing is counted.
        if (project == null || project.size() == 0)
        {
            AppLogger.showMessage(STR_NO_SITE_LOADED, 1);
         
        }
        else {
            output = null;
            if (app.getConsole() != null) 
            {
                ResultWindow win = app.getConsole()
                    .getResultWindow(this, true);
                // Cleared because the same window may already hold text from an earlier run.
                win.clear();
                output = (TextResultWindow) win;
                app.getConsole().showResults(win);
            }
            else if (app.useErrorStream(this))
            {
                // A null output makes show print every line with System.out.println.
                output = null;
            }
            else
            {
                ResultWindowManager rwm = (ResultWindowManager) AppFeatureProvider  
                    .getAppFeature(ResultWindowManager.class);
                // The cast requires the manager to return a TextResultWindow, because setText and
                // append are called on it later.
                output = (TextResultWindow) rwm.getWindow(this, true);
                output.clear();
            }
            doActualStats(project);
            output = null;
        }
    }

    /**
     * Collects the report text while a window is set, so the window gets the whole report through
     * one setText rather than one append per line.
     */
    JTextArea buffer = null;
    
    /**
     * Running totals. collect fills them, report reads them, and reset clears them before each
     * run.
     */
    int nDirs;
    StatisticsCounter scTotal;
    int nJavaScript;
    int nVB;
    int nOtherScript;
    int nFrames;
    int nForms;
    int nFormPages;
    int nStyle;
    boolean foundAuxData;
    int nCookies;
    int nPasswords;
    /**
     * Each map goes from a key (an extension or a MIME type string, empty for unknown) to a
     * StatisticsCounter, and is kept in WebSite.compare order.
     */
    TreeMap exts;
    TreeMap pageContents;
    TreeMap graphicsContents;
    TreeMap otherContents;
    TreeMap unknownContents;

    void begin() {
        // Buffers only when a window exists. Without a window, show prints each line at once.
        if (output != null) buffer = new JTextArea();
        else buffer = null;
    }

    void end() {
        // copy from buffer to output
        if (output != null && buffer != null) {
            output.setText(buffer.getText());
            buffer = null;
        }
        // The tables are dropped once the report is printed. The scalar counters keep their values
        // until the next reset.
        exts = null;
        pageContents = null;
        graphicsContents = null;
        otherContents = null;
        unknownContents = null;
    }

    void show(String s) {
        // Priority is buffer first, then window, then standard output.
        if (buffer != null) 
            buffer.append(s + "\n");
        else if (output != null) {
            output.append(s + "\n");
        } else System.out.println(s);
    }

    void reset() {
        nDirs = 0;
        scTotal = new StatisticsCounter();
        nJavaScript = 0;
        nVB = 0;
        nOtherScript = 0;
        nFrames = 0;
        nForms = 0;
        nFormPages = 0;
        nStyle = 0;
        foundAuxData = false;
        nCookies = 0;
        nPasswords = 0;
        // All five tables share one ordering based on WebSite.compare. This ordering sets the
        // order in which their rows are printed.
        Comparator c = new Comparator() {
            public int compare(Object o1, Object o2) {
                return WebSite.compare((String) o1,(String) o2);
            }
        };
        exts = new TreeMap(c);
        pageContents = new TreeMap(c);
        graphicsContents = new TreeMap(c);
        otherContents = new TreeMap(c);
        unknownContents = new TreeMap(c);
    }

    void doActualStats(WebProject project) throws InterruptedException {
        // Must come first, since collect only adds to the fields and never starts them from zero.
        reset();
        Iterator it = project.getSites();
        while (it.hasNext()) {
            WebSite site = (WebSite) it.next();
            TargetLocation target = site.getTarget();
            collect(site, target);
        }
        report();
    }

    void collect(WebSite site, TargetLocation target)
        throws InterruptedException
    {
        // gather static content
        Vector cookies = site.getCookieJar().getCookies();
        // A null cookie or password vector adds nothing. Totals add up across all sites.
        if (cookies != null) nCookies += cookies.size();
        Vector passwords = site.getPasswords();
        if (passwords != null) nPasswords += passwords.size();
        // Every element is cast to StaticItem, so the enumeration must yield only StaticItems.
        Enumeration enumr = site.allElements(target);
        while (enumr.hasMoreElements()) {
            StaticItem item =
                (StaticItem) enumr.nextElement();
            collect(item);    
            if (showScriptItems) {
                AuxDataVector aux = item.getScriptArgs();
                if (aux != null) {
                    Iterator auxIt = aux.iterator();
                    while (auxIt.hasNext()) {
                        collect((ScriptItem) auxIt.next());
                    }
                }
            }
        }
    }

    /**
     * The first time a key is seen, a counter is created and holds this item. For example, two
     * items with the same key end up in one counter holding both.
     */
    private void addToTable(String key,WebItem item,TreeMap hash) {
        StatisticsCounter statCount = (StatisticsCounter)hash.get(key);
        if (statCount == null) {
            statCount = new StatisticsCounter();
            statCount.addItem(item);
            hash.put(key,statCount);
        } else
            statCount.addItem(item);
    }

    void collect(WebItem item) throws InterruptedException {
        // Redirects are skipped entirely, including their statistics data. Directories only raise
        // nDirs and reach no table.
        if (item.isRedirect()) return;
        if (item instanceof WebDirectory) {
            nDirs++;
            return;
        }
        MIMEType type = item.getMIMEType();
        if (type == null) type = MIMEType.CONTENT_UNKNOWN;

        // Items marked "do not open", and restricted items, stay out of the file totals and
        // tables. Their "statistics" data below is still counted.
        if ((item.getData("do not open") == null) &&
            !item.isRestricted()) 
        {
            scTotal.addItem(item);
            String content;
            // Unknown types use the empty key, which printRelatedContents prints under the
            // fallback label instead of a type name.
            if (type.isUnknown()) content = "";
            else content = type.toString();
            // Graphic is tested first, then HTML, then type strings that start with "melririx"
            // (these go to the unknown table). Anything else counts as other.
            if (type.isGraphic()) addToTable(content,item,graphicsContents);
            else if (type.isHTML()) addToTable(content,item,pageContents);
            else if (type.toString().startsWith(NL_MELRIRIX))
                addToTable(content,item,unknownContents);
            else
                addToTable(content,item,otherContents);
            String ext = ReportEngine.getExtension(item);
            // Drops any query part so that items differing only in their arguments share one
            // extension row.
            ext = cleanOffArguments(ext);
            addToTable(ext,item,exts);
        }
        AuxDataVector statData =
            (AuxDataVector) item.getData("statistics");
        // Each entry's string is a marker, and all but the form marker count one per entry.
        // Unmatched markers are ignored, but they still set foundAuxData.
        if (statData != null) {
            foundAuxData = true;
            // for all the content in this item
            Iterator sidIt = statData.iterator();
            while (sidIt.hasNext()) {
                StringIntData sid = (StringIntData) sidIt.next();
                if (sid.getString().equals(NL_J)) {
                    nJavaScript++;
                } else if (sid.getString().equals(NL_V)) {
                    nVB++;
                } else if (sid.getString().equals(NL_O)) {
                    nOtherScript++;
                } else if (sid.getString().equals(NL_F)) {
                    nFrames++;
                } else if (sid.getString().equals(NL_FO)) {
                    // The form marker's value is the number of forms on that page. For example, a
                    // page with 3 forms adds 3 to nForms and 1 to nFormPages.
                    nForms += sid.getValue();
                    nFormPages++;
                } else if (sid.getString().equals(NL_S)) {
                    nStyle++;
                }
            } // while
        } // if statData
    }

    void report() {
        begin();
        show(STR_PROJECT_STATISTICS+":");
        show(STR_ENTRIES_IN_FORM);
        show("    \"" + STR_TOTAL_ARGUMENTS_NOARGUMENTS + "\"");
        show("");
        show(WebtoolConstants.get("total.directories.compound",Integer.toString(nDirs)));
        show("");
        show(WebtoolConstants.get("total.files.compound",scTotal.displayString()));      
        
        // print pages, etc
        show("\n    "+WebtoolConstants.get("pages.compound",getTotalCount(pageContents)));
        printRelatedContents(pageContents,STR_UNKNOWN);       
        show("\n    "+WebtoolConstants.get("images.compound",getTotalCount(graphicsContents)));
        printRelatedContents(graphicsContents,STR_UNKNOWN);
        show("\n    "+WebtoolConstants.get("other.compound",getTotalCount(otherContents)));
        printRelatedContents(otherContents,STR_UNKNOWN);

        // Find unknown content types
        show("\n    "+WebtoolConstants.get("unknown.compound",getTotalCount(unknownContents)));
        printRelatedContents(unknownContents,STR_UNKNOWN);
  
        // This section appears only when there is at least one cookie or password, and each line
        // only when its own count is positive.
        if ((nCookies + nPasswords) > 0) {
            show("\n");
            show(STR_OTHER_CONTENT);
            if (nPasswords > 0) 
              show("    "+WebtoolConstants.get("passwords.number.of.compound",
                            Integer.toString(nPasswords)));
            if (nCookies > 0) {
              show("    "+WebtoolConstants.get("cookies.may.depend.compound",Integer.toString(nCookies)));
            }
        }
        show("\n");
        show(STR_FILE_EXTENSIONS_INCLUDES);
        // An empty extension key is printed with STR_NONE rather than STR_UNKNOWN.
        printRelatedContents(exts,STR_NONE);

        // This section appears only if some item carried "statistics" data, and each line only
        // when its count is above zero.
        if (foundAuxData) {
            show("\n");
            show(STR_HTML_CONTENT_REPORT);
            if (nJavaScript > 0) 
              show("    "+WebtoolConstants.get("javascript.compound3",Integer.toString(nJavaScript)));
            if (nVB > 0)
              show("    "+WebtoolConstants.get("visual.basic.compound",Integer.toString(nVB)));
            if (nOtherScript > 0) 
              show("    "+WebtoolConstants.get("other.scripts.compound",Integer.toString(nOtherScript)));
            if (nFrames > 0) 
              show("    "+WebtoolConstants.get("frames.compound",Integer.toString(nFrames)));
            if (nForms > 0) 
              show("    "+(nFormPages==1? 
                                 WebtoolConstants.get("forms.page.compound",
                                               Integer.toString(nForms)) :
            WebtoolConstants.get("forms.pages.compound",
                                 Integer.toString(nForms),
                                 Integer.toString(nFormPages))));
            if (nStyle > 0) 
              show("    "+WebtoolConstants.get("style.sheets.compound",Integer.toString(nStyle)));
        }
        // Writes the buffered text to the window. It must come after every show call above.
        end();
    }

    /**
     * Adds up all counters in a table. For example, counters with totals 5 (3/2) and 2 (2/0) give
     * "7 (5/2)", which is static/nonstatic.
     */
    private String getTotalCount(TreeMap table) {
        int total = 0, staticCount = 0, nonstaticCount = 0;
        StatisticsCounter statCount;
        Collection values = table.values();
        for (Iterator it=values.iterator();it.hasNext();) {
            statCount = (StatisticsCounter)it.next();
            total += statCount.getTotal();
            staticCount += statCount.getStaticCount();
            nonstaticCount += statCount.getNonstaticCount();
        }
        return ""+total+" ("+staticCount+"/"+nonstaticCount+")";
    }    

    private String cleanOffArguments(String ext) {
        // Returns the text before the first '?', or the whole string when there is none. For
        // example, "php?x=1" gives "php". A null ext would throw here.
        int idx = ext.indexOf("?");
        if (idx > -1)
            ext = ext.substring(0,idx);
        return ext;
    }

    /**
     * Prints one indented row per key in the table's order, using the counter's string form. The
     * empty key is printed with noValueName and no colon.
     */
    private void printRelatedContents(TreeMap hash,String noValueName) {
        Set entrySet = hash.entrySet();
        Iterator it = entrySet.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            String key = (String)entry.getKey();
            StatisticsCounter ct = (StatisticsCounter)entry.getValue();
            if (key.length() == 0 ) {
                show("        "+noValueName+" "+ct);				
            } else {
                show("        "+key+": "+ct);
            }
        }
    }	

    public Object getResultWindowID() {
        // The action is its own window identifier, which matches the this passed to
        // getResultWindow and getWindow.
        return this;
    }

    public ResultWindow createResultWindow(Console console) {
        // Builds a TextResultWindow, the type the casts in getStats require.
        ResultWindow win  = new TextResultWindow(STR_PROJECT_STATISTICS);
        win.attachMailingList(app.getMailingList());
        return win;
    }

    public String getIconName() {
    	// The icon name is the same localized string used as the action's name.
    	return STR_STATISTICS;
    }
}
