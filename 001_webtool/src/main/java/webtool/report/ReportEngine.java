/*
 * Builds an HTML report from the results held by the application's checking tools and writes it as
 * a tree of files under a chosen directory or as entries in a zip archive, or writes a plain-text
 * email summary to a file. actionPerformed drives the whole run: it resolves the output target
 * from script arguments or a file chooser, then collects each tool's ErrorView. It then makes
 * three passes: it counts the site's items, tags each referring page with ReportInfo entries
 * stored under the "reportinfo" data key, and writes per-page files, per-tool summaries and the
 * index pages. Every writer goes through open/close or open2/close2, which write to the file
 * system when zos is null and to the archive otherwise, so only one output may be open at a time.
 * Tools are referred to by their index in the tools vector, assigned through getToolId and
 * resolved through getTool.
 */
package webtool.report;

import com.ellelia.app.App;
import com.ellelia.app.ScriptEvent;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.html.HTMLUtil;
import com.ellelia.net.URLUtil;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.FillwildException;
import com.ellelia.util.GenericExpander;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnreachableCodeException;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.BadURL;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorView;
import webtool.errview.MiscError;
import webtool.errview.MissingAnchor;
import webtool.errview.MissingPage;
import webtool.gui.WebtoolConsole;
import webtool.html.HTMLError;
import webtool.linktool.LinkSummary;
import webtool.linktool.LinkTool;
import webtool.mime.MIMEType;
import webtool.project.WebProject;
import webtool.site.SiteUtil;
import webtool.site.StaticItem;
import webtool.site.TransientAuxVector;
import webtool.site.WebDirectory;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.site.WebOther;
import webtool.site.WebRoot;
import webtool.site.WebSite;
import webtool.spelltool.Misspelling;
import webtool.spelltool.SpellSummary;
import webtool.spelltool.SpellTool;
import webtool.tool.Orphan;
import webtool.tool.OrphanFinder;

/**
 * Create a zipfile report for various other webtool programs.
 */
public final class ReportEngine extends AbstractAction {
   /**
    * Localized report texts, looked up once when the class is loaded and then pasted into the
    * generated pages and email lines.
    */
   private static final String STR_NO_SITE_OPEN = WebtoolConstants.get("no.site.is.open");
   private static final String STR_MISSING_ARG_GENERATEREPORT = WebtoolConstants.get("missing.arg.to.generatereport");
   private static final String STR_BAD_ARGS_GENERATEREPORT = WebtoolConstants.get("bad.args.to.generatereport");
   private static final String STR_SAVE_REPORT_CHOOSE = WebtoolConstants.get("save.report.choose.base");
   private static final String STR_ZIP_FILES = WebtoolConstants.get("zip.files");
   private static final String STR_ERROR_CREATING_REPORT = WebtoolConstants.get("error.creating.report2");
   private static final String STR_UNABLE_COPY_IMAGES = WebtoolConstants.get("unable.to.copy.images");
   private static final String STR_WEB_SITE_SUMMARY = WebtoolConstants.get("web.site.summary");
   private static final String STR_EACH_PAGE_IN = WebtoolConstants.get("each.page.in.the");
   private static final String STR_REPORT_CONTAINS_SUMMARIES = WebtoolConstants.get("this.report.contains.summaries");
   private static final String STR_IF_YOU_CONNECTED = WebtoolConstants.get("if.you.are.connected");
   private static final String STR_YOU_WILL_FIND = WebtoolConstants.get("there.you.will.find");
   private static final String STR_PROJECT_STATISTICS = WebtoolConstants.get("project.statistics");
   private static final String STR_DOMAIN = WebtoolConstants.get("domain");
   private static final String STR_NUMBER_DIRECTORIES = WebtoolConstants.get("number.of.directories");
   private static final String STR_GRAPH = WebtoolConstants.get("graph2");
   private static final String STR_TOTAL_FILES = WebtoolConstants.get("total.files2");
   private static final String STR_NUMBER_HTML_PAGES = WebtoolConstants.get("number.of.html.pages");
   private static final String STR_NUMBER_IMAGES = WebtoolConstants.get("number.of.images");
   private static final String STR_NUMBER_OTHER_FILES = WebtoolConstants.get("number.of.other.files");
   private static final String STR_NUMBER_DIRECTORIES2 = WebtoolConstants.get("number.of.directories2");
   private static final String STR_BAD_PAGES = WebtoolConstants.get("bad.pages");
   private static final String STR_CLICK_LINK_ABOVE = WebtoolConstants.get("click.the.link.above");
   private static final String STR_CHOOSING_PAGE_WILL = WebtoolConstants.get("choosing.a.page.will");
   private static final String STR_NUMBER_PAGES_WITH = WebtoolConstants.get("number.of.pages.with");
   private static final String STR_TOTAL_NUMBER_ERRORS = WebtoolConstants.get("total.number.of.errors");
   private static final String STR_BROKEN_LINKS = WebtoolConstants.get("broken.links");
   private static final String STR_LINK_WILL_GIVE = WebtoolConstants.get("this.link.will.give");
   private static final String STR_BROKEN_LINKS_SORTED = WebtoolConstants.get("the.broken.links.are");
   private static final String STR_NUMBER_PAGES_WITH2 = WebtoolConstants.get("number.of.pages.with2");
   private static final String STR_TOTAL_NUMBER_LINKS = WebtoolConstants.get("total.number.of.links");
   private static final String STR_TOTAL_LINK_RELATED = WebtoolConstants.get("total.link.related.errors");
   private static final String STR_MISSPELLED_WORDS = WebtoolConstants.get("misspelled.words");
   private static final String STR_NUMBER_PAGES_WITH3 = WebtoolConstants.get("number.of.pages.with3");
   private static final String STR_TOTAL_NUMBER_WORDS = WebtoolConstants.get("total.number.of.words");
   private static final String STR_MISSPELLED_WORDS2 = WebtoolConstants.get("misspelled.words2");
   private static final String STR_UNIQUE_MISSPELLINGS = WebtoolConstants.get("unique.misspellings");
   private static final String STR_ORPHANED_PAGES = WebtoolConstants.get("orphaned.pages");
   private static final String STR_ORPHANS_PAGES_WHICH = WebtoolConstants.get("orphans.are.pages.which");
   private static final String STR_PAGES_WHICH_MARKED = WebtoolConstants.get("pages.which.are.marked");
   private static final String STR_NOT_CONSIDERED_ORPHANS = WebtoolConstants.get("are.not.considered.orphans");
   private static final String STR_INSUFFICIENT_ANCHOR_INFORMATION = WebtoolConstants.get("to.insufficient.anchor.information");
   private static final String STR_TOTAL_NUMBER_ORPHANS = WebtoolConstants.get("total.number.of.orphans");
   private static final String STR_TOTAL_NUMBER_ANCHORS = WebtoolConstants.get("total.number.of.anchors");
   private static final String STR_REPORT = WebtoolConstants.get("report.for");
   private static final String STR_ORIGINAL_PAGE = WebtoolConstants.get("original.page");
   private static final String STR_LISTING_ALL_ERRORS = WebtoolConstants.get("this.is.a.listing");
   private static final String STR_TYPE_AND_EFFECT = WebtoolConstants.get("type.and.the.effect");
   private static final String STR_THAT_ERROR_CAN = WebtoolConstants.get("that.the.error.can");
   private static final String STR_USING_WEB_KING_NOT = WebtoolConstants.get("using.melririx.not.only");
   private static final String STR_THEM_FROM_EVER = WebtoolConstants.get("them.from.ever.going");
   private static final String STR_ERRORS_FROM = WebtoolConstants.get("errors.from");
   private static final String STR_SUMMARY = WebtoolConstants.get("summary2");
   private static final String STR_PAGE_CONTAINS_LIST = WebtoolConstants.get("this.page.contains.a");
   private static final String STR_EACH_ITEM_TELLS = WebtoolConstants.get("each.item.tells.you");
   private static final String STR_AS_WHAT_CAUSED = WebtoolConstants.get("as.what.caused.the");
   private static final String STR_FIXED_BY_SIMPLY = WebtoolConstants.get("fixed.by.simply.dragging");
   private static final String STR_THESE_URL_S = WebtoolConstants.get("these.are.url.s");
   private static final String STR_BE_CONSIDERED = WebtoolConstants.get("be.considered");
   private static final String STR_HIGH_PRIORITY = WebtoolConstants.get("high.priority");
   private static final String STR_ON_PAGE = WebtoolConstants.get("on.the.page");
   private static final String STR_AT_LINE = WebtoolConstants.get("at.line");
   private static final String STR_ERROR = WebtoolConstants.get("there.is.an.error");
   private static final String STR_ERROR2 = WebtoolConstants.get("there.is.an.error2");
   private static final String STR_LIST_CONTAINS_WORDS = WebtoolConstants.get("this.list.contains.words");
   private static final String STR_YOU_MAY_WISH = WebtoolConstants.get("you.may.wish.to");
   private static final String STR_FROM_WEB_KING_YOU = WebtoolConstants.get("from.melririx.you.can");
   private static final String STR_MESSAGES_WHICH_YOU = WebtoolConstants.get("messages.which.you.are");
   private static final String STR_OCCURRENCE = WebtoolConstants.get("occurrence");
   private static final String STR_S = WebtoolConstants.get("s");
   private static final String STR_THESE_PAGES_ITEMS = WebtoolConstants.get("these.are.pages.or");
   private static final String STR_LIST_SORTED_FIRST = WebtoolConstants.get("the.list.is.sorted");
   private static final String STR_ORPHANS_WITH_NO = WebtoolConstants.get("orphans.with.no.extension");
   private static final String STR_ORPHANS_WITH_EXTENSION = WebtoolConstants.get("orphans.with.extension");

   /**
    * Command options, file names and HTML fragments that are concatenated into the report output;
    * several of them must stay in step with paths built elsewhere, such as the "links" and
    * "spelling" directories and "index.html".
    */
   private static final String NL_EMAIL = "-email";
   private static final String NL_LIMIT = "-limit=";
   private static final String NL_NOZERO = "-nozero";
   private static final String NL_ZIP = ".zip";
   private static final String NL_ZIP2 = "zip";
   private static final String NL_GMT = "GMT";
   private static final String NL_CODE_WIZARD = "CodeWizard";
   private static final String NL_UNEXPECTED_CLASS_NULL = "Unexpected class: null";
   private static final String NL_UNEXPECTED_CLASS = "Unexpected class: ";
   private static final String NL_PAGE_INDEX_HTML = "page-index.html";
   private static final String NL_P = "<p>";
   private static final String NL_P2 = "</p>";
   private static final String NL_UL = "<ul>";
   private static final String NL_LI_HREF = "<li><a href=\"";
   private static final String NL_A_TAG = "</a>";
   private static final String NL_UL2 = "</ul>";
   private static final String NL_INDEX_HTML = "index.html";
   private static final String NL_BR = "<BR>";
   private static final String NL_HREF_HTTP_WWW = " <A HREF=\"http://www.sitetool.example\">sitetool.example</A>.<BR>";
   private static final String NL_H2 = "<h2>";
   private static final String NL_H22 = "</h2>";
   private static final String NL_TABLE = "<table>";
   private static final String NL_TR_TD = "<TR><TD>";
   private static final String NL_TD_TD_COLSPAN = "</TD><TD COLSPAN=\"2\">";
   private static final String NL_TD_TD_TD = "</TD><TD></TD></TR>";
   private static final String NL_TR_TD2 = "<tr><td>";
   private static final String NL_TD_TD_ALIGN = "</td><td align=\"right\">";
   private static final String NL_TD = "</td>";
   private static final String NL_TD_ROWSPAN_6 = "<TD ROWSPAN=\"6\"><IMG SRC=\"site_ch1.gif\" WIDTH=\"140\" HEIGHT=\"140\"></TD></tr>";
   private static final String NL_TR_TD_BR = "<tr><td><br><b>";
   private static final String NL_B_TD_TD = "</b></td><td></td></tr>";
   private static final String NL_TD_TR = "</td></tr>";
   private static final String NL_TD_TD_ALIGN2 = "</td><td align=\"right\" bgcolor=\"ffcc66\">";
   private static final String NL_TD_TD_ALIGN3 = "</td><td align=\"right\" bgcolor=\"ff0000\">";
   private static final String NL_TD_TD_ALIGN4 = "</td><td align=\"right\" bgcolor=\"cccccc\">";
   private static final String NL_TD_TD = "</TD><TD>";
   private static final String NL_TD_TR2 = "</TD></TR>";
   private static final String NL_TABLE2 = "</table>";
   private static final String NL_H2_HREF_PAGE = "<h2><a href=\"page-index.html\">";
   private static final String NL_H23 = "</a></h2>";
   private static final String NL_TD_TD_ALIGN5 = "</td><td align=right>";
   private static final String NL_TD_TD_TD2 = "</td><td></td></tr>";
   private static final String NL_H2_HREF_LINKS = "<h2><a href=\"links";
   private static final String NL_INDEX_HTML2 = "index.html\">";
   private static final String NL_P3 = "<P>";
   private static final String NL_P4 = "</P>";
   private static final String NL_H2_HREF_SPELLING = "<h2><a href=\"spelling";
   private static final String NL_H2_HREF_ORPHANS = "<h2><a href=\"orphans";
   private static final String NL_H2_HREF = "<h2><a href=\"";
   private static final String NL_SITE = "site";
   private static final String NL_HREF = "<a href=\"";
   private static final String NL_P5 = "</a></p>";
   private static final String NL_BUG = "Bug";
   private static final String NL_NAME = "<a name=\"";
   private static final String NL_H24 = "\"><h2>";
   private static final String NL_H25 = "</h2></a>";
   private static final String NL_LI = "<li>";
   private static final String NL_LINKS = "links";
   private static final String NL_B = " <b>";
   private static final String NL_B_P = "</b>.</p>";
   private static final String NL_A_TAG_2 = "</a>:";
   private static final String NL_A_TAG_3 = "</a> - ";
   private static final String NL_SPELLING = "spelling";
   private static final String NL_SPELLTOOL = "spelltool";
   private static final String NL_DIRECTORY = "Directory";
   private static final String NL_HTM = ".htm";
   private static final String NL_HTML = ".html";
   private static final String NL_NO_EXT_HTML = "-no_ext.html";
   private static final String NL_GET_PATH_TO = "getPathTo";
   private static final String NL_REPORT_ENGINE_PERCENT = "ReportEngine.percent: ";
   private static final String NL_IMAGES = "/images/";
   private static final String NL_IMAGES2 = "images";
   private static final String NL_QUALSCAN_JPG = "qualscan.jpg";
   private static final String NL_REPORT_ENGINE = "ReportEngine";
   private static final String NL_REPORT_STANDARD_HEADER_HTF = "report/standardHeader.htf";
   private static final String NL_TITLE = "{TITLE}";
   private static final String NL_TITLE2 = "<TITLE>";
   private static final String NL_TITLE3 = "</TITLE>";
   private static final String NL_IMAGES3 = "{IMAGES}";
   private static final String NL_TIMESTAMP = "{TIMESTAMP}";
   private static final String NL_SITE2 = "{SITE}";
   private static final String NL_H1 = "<H1>";
   private static final String NL_H12 = "</H1>";
   private static final String NL_REPORT_STANDARD_FOOTER_HTF = "report/standardFooter.htf";

   /**
    * Separator used inside generated hrefs and report paths. The constructor sets it to '/', so
    * links between report pages use URL form whatever the platform; open and open2 convert to the
    * platform separator only when writing to the file system.
    */
   protected char separator;
   /**
    * Output directory in file-system mode, or the target text file in email mode; it is null
    * whenever output goes to the zip stream, and open relies on that.
    */
   File base;
   WebProject project;
   WebtoolApp app;
   /**
    * Total number of error contexts seen by every mark call in this run; it is shown as the total
    * error count on the index page.
    */
   int ct;
   /**
    * nPages counts distinct static HTML items tagged across all views; nPages2 is a per-view
    * scratch count, reset before each mark call and copied out right after it.
    */
   int nPages, nPages2;
   LinkTool linktool;
   SpellTool spelltool;
   ErrorView linkoutput;
   ErrorView spelloutput;
   ErrorView orphanoutput;
   OrphanFinder orphanfinder;
   Reportable codewizard;
   Vector reportables;
   /**
    * Sort orders the views had before the report; they are saved because mark and the dump methods
    * re-sort the views, and actionPerformed restores them at the end.
    */
   int linksort;
   int spellsort;
   int orphansort;
   /**
    * Item counts filled in by pass 1 of actionPerformed and printed in the statistics table of
    * index.html.
    */
   int ctDirs;
   int ctPages;
   int ctGraphics;
   int ctOther;
   int ctFiles;
   /**
    * Number of distinct misspelled words; it is set by dumpSpellToolOutput, which dumpIndex calls
    * before it writes the index row that prints this value.
    */
   int uniqueSpelling;
   int nLinkPages;
   int nSpellPages;
   int nOrphanPages;
   Hashtable otherPages;     // key is file extension, value is an OtherInfo instance
   /**
    * When non-null, every output file becomes an entry of this archive instead of a file under
    * base.
    */
   ZipOutputStream zos=null;
   /**
    * Full date and time of the run formatted in GMT; standardHeader substitutes it for a
    * {TIMESTAMP} template line.
    */
   String timestamp;
   String SITE;
   /**
    * Tools seen during this run; a tool's position in this vector is the id stored in each
    * ReportInfo.
    */
   Vector tools;
   /**
    * Cleared by the -nozero option; when false, a run that finds no errors at all writes nothing.
    */
   boolean reportSuccess=true;

   /**
    * Result-window categories returned by identify; 0 means the window is empty, holds unknown
    * error types, or mixes categories.
    */
   public static final int RPT_CW=1,
   RPT_LINKTOOL=2,
   RPT_SPELL=3,
   RPT_ORPHAN=4;


   /**
    * Construct a ReportEngine.
    */
   public ReportEngine(WebtoolApp anApp) {
      // Forces URL-style separators in links and report paths regardless of the host platform.
      separator='/';
      app = anApp;
   }

   /**
    * Drops every per-run reference so that tools, views and tag tables from one run cannot leak
    * into the next; zos and base are managed separately by closeZip and actionPerformed.
    */
   void clear() {
      project = null;
      linktool = null;
      spelltool = null;
      orphanfinder = null;
      codewizard = null;
      linkoutput = null;
      spelloutput = null;
      orphanoutput = null;
      reportables = null;
      otherPages = null;
      tools = null;
   }

   /**
    * Closing the ZipOutputStream finishes the archive; a failure is only logged. Nulling zos
    * afterwards prevents a second close and switches open back to file-system mode.
    */
   private void closeZip() {
      if (zos!=null) {
         try {
            zos.close();
         } catch (IOException ex) {
            AppLogger.logException(ex);
         }
         zos = null;
      }
   }

   /**
    * Entry point for both scripted runs, where a ScriptEvent carries the argument list, and
    * interactive runs, which use a file chooser. On any argument or target error the run aborts or
    * shows a message before any report file is written.
    */
   public void actionPerformed(ActionEvent event) {
      boolean useEmail=false;
      // Large default so that email output is effectively unlimited unless -limit is given.
      int emailCt=999999;
      // The flag is a field and may still be false from a previous -nozero run, so it is reset at
      // the start of each run.
      reportSuccess=true;
      clear();
      project = app.getProject();
      if (project == null) {
         AppLogger.showMessage(STR_NO_SITE_OPEN.toString());
         return;
      } else if (event instanceof ScriptEvent) {
         ScriptEvent sEvent = (ScriptEvent)event;
         Vector args = sEvent.getArgList();
         if (args==null) {
            sEvent.abort(STR_MISSING_ARG_GENERATEREPORT.toString());
            return;
         }
         // Script arguments are read in order, and each target argument replaces the one before
         // it, so the last target wins.
         zos = null;
         base = null;
         GenericExpander expander = new GenericExpander();
         for(Iterator it = args.iterator();it.hasNext();) {
            String arg = (String)it.next();
            try {
               // Options never end in .zip, so they are tested before the target checks below.
               if (arg.equals(NL_EMAIL.toString())) {
                  useEmail = true;
                  continue;
               }
               if (arg.startsWith(NL_LIMIT.toString())) {
                  try {
                     // The substring index 7 skips the seven characters of "-limit=", so
                     // "-limit=20" sets a budget of 20 lines; a non-numeric value aborts the
                     // script.
                     emailCt = Integer.parseInt(arg.substring(7));
                  } catch (Exception e) {
                     sEvent.abort(WebtoolConstants.get("bad.option.compound", arg));
                     return;
                  }
                  continue;
               }
               if (arg.startsWith(NL_NOZERO.toString())) {
                  reportSuccess=false;
                  continue;
               }
               // Any argument that does not end in .zip is taken as an output directory. Any
               // archive opened by an earlier argument is closed first, since a non-null zos would
               // otherwise take precedence in open.
               if (!arg.endsWith(NL_ZIP.toString())) {
                  closeZip();
                  base = expander.createFile(arg);
                  continue;
               }
               // A .zip target clears base so that open writes archive entries; wildcards in the
               // name are expanded before the file is created.
               base = null;
               arg = expander.doWild(arg);
               try {
                  closeZip();
                  zos = new ZipOutputStream(new FileOutputStream(arg));
                  continue;
               } catch (IOException e) {
                  sEvent.abort(WebtoolConstants.get("unable.to.create.compound4", arg, e));
               }
               // Reached only when creating the archive failed and the script was aborted.
               return;
            }
            catch(FillwildException e) {
               AppLogger.logException(e);
               sEvent.abort(WebtoolConstants.get("unable.to.expand.compound2", arg, e.getMessage()));
               return;
            }
         }
         // At least one output target is required.
         if (zos==null && base==null) {
            sEvent.abort(STR_MISSING_ARG_GENERATEREPORT.toString());
            return;
         }
         // Email mode writes one plain text file through base, so an archive target is rejected
         // together with -email.
         if (useEmail && base==null) {
            closeZip();
            sEvent.abort(STR_BAD_ARGS_GENERATEREPORT.toString());
            return;
         }
      } else {
         // Interactive path: the user picks either an existing directory or a file whose name ends
         // in .zip.
         JFileChooser filechooser=new JFileChooser();
         filechooser.setDialogTitle(STR_SAVE_REPORT_CHOOSE.toString());
         FileFilter foo = new ExtensionFileFilter(NL_ZIP2.toString(), STR_ZIP_FILES.toString());
         filechooser.addChoosableFileFilter(foo);
         filechooser.setFileFilter(foo);
         if (filechooser.showOpenDialog(App.getApp().getConsole()) != JFileChooser.APPROVE_OPTION) {
            return;
         }
         base = filechooser.getSelectedFile();
         // isDirectory is false for a path that does not exist, so a new name typed into the
         // chooser must end in .zip to be accepted.
         if (!base.isDirectory()) {
            if (!base.getName().endsWith(NL_ZIP.toString())) {
               AppLogger.showMessage(WebtoolConstants.get("bad.filename.compound", base.getName()), 0);
               return;
            }
            try {
               zos = new ZipOutputStream(new FileOutputStream(base));
            } catch (IOException e) {
               AppLogger.showMessage(WebtoolConstants.get("unable.to.create.compound5", base));
               return;
            }
            // Archive mode: base is cleared so that open writes entries into zos.
            base = null;
         }
      }
      // Rebuilt each run, so tool ids start again at 0.
      tools = new Vector();
      Date today = new Date();
      DateFormat format = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
      format.setTimeZone(TimeZone.getTimeZone(NL_GMT.toString()));
      timestamp = format.format(today);
      // The project's string form becomes the site name shown in headers and on the index page.
      SITE = project.toString();
// find the important tools and construct a set of information on how
// to put together the report
      int nErrors = 0;
      // Only result windows that are ErrorViews take part. A Reportable with its own report view
      // is queued in reportables; a Reportable named CodeWizard that has no view is kept so that
      // the console scan below can attach its windows.
      for(Iterator it = app.getTools();it.hasNext();) {
         Tool tool = (Tool)it.next();
         if (tool instanceof LinkTool) {
            linktool = (LinkTool)tool;
            ResultWindow win = linktool.getResultWindow();
            if (win instanceof ErrorView) {
               linkoutput = (ErrorView)win;
               nErrors += linkoutput.size();
               linksort = linkoutput.getCurrentSort();
            }
         } else if (tool instanceof SpellTool) {
            spelltool = (SpellTool)tool;
            ResultWindow win = spelltool.getResultWindow();
            if (win instanceof ErrorView) {
               spelloutput = (ErrorView)win;
               nErrors += spelloutput.size();
               spellsort = spelloutput.getCurrentSort();
            }
         } else if (tool instanceof Reportable) {
            ErrorView view = ((Reportable)tool).getReportView();
            if (view!=null) {
               nErrors += view.size();
               if (reportables==null) {
                  reportables = new Vector();
               }
               reportables.addElement(new ReportableInfo((Reportable)tool, view));
            } else if (tool.toString().equals(NL_CODE_WIZARD.toString())) {
               codewizard = (Reportable)tool;  // special case
            }
         }
      }
      // there may be some result windows that didn't get told through reportable
      if (app.getConsole() != null) {
         // The console scan classifies each ErrorView with identify. The link, spell and orphan
         // slots are filled only while they are still empty, so views found through the tools
         // above take priority; CodeWizard-type windows are added only if the CodeWizard tool was
         // seen.
         WebtoolConsole console = app.getWebtoolConsole();
         ResultWindowManager rwm = console.getResultWindowManager();
         for(Iterator it = rwm.iterator();it.hasNext();) {
            Object obj = it.next();
            if (obj instanceof ErrorView) {
               int type = identify((ErrorView)obj);
               switch (type) {
                   case RPT_CW:
                      if (codewizard != null) {
                         nErrors += ((ErrorView)obj).size();
                         if (reportables==null) {
                            reportables = new Vector();
                         }
                         reportables.addElement(new ReportableInfo(codewizard, (ErrorView)obj));
                      }
                      break;
                   case RPT_LINKTOOL:
                      if (linktool!=null && linkoutput==null) {
                         linkoutput = (ErrorView)obj;
                         nErrors += linkoutput.size();
                         linksort = linkoutput.getCurrentSort();
                      }
                      break;
                   case RPT_SPELL:
                      if (spelltool!=null && spelloutput==null) {
                         spelloutput = (ErrorView)obj;
                         nErrors += spelloutput.size();
                         spellsort = spelloutput.getCurrentSort();
                      }
                      break;
                   case RPT_ORPHAN:
                      if (orphanfinder!=null && orphanoutput==null) {
                         orphanoutput = (ErrorView)obj;
                         nErrors += orphanoutput.size();
                      }
                      break;
               }
            }
         }
      }
      //end finding tools which have results
      if (nErrors==0 && !reportSuccess) {
         closeZip();
         return;
      }
//pass 1: scan directory structure and files, creating some summaries
      otherPages = new Hashtable();
      ctDirs=0;
      ctPages=0;
      ctGraphics=0;
      ctOther=0;
      for(Iterator it = project.getSites(); it.hasNext(); ) {
         WebSite site = (WebSite)it.next();
         for(Enumeration items = site.allElements(); items.hasMoreElements(); ) {
            Object item = items.nextElement();
            // Stale tags from an earlier run are removed here so that mark starts with empty
            // lists.
            if (item instanceof StaticItem) ((StaticItem)item).clearData("reportinfo");
            if (item instanceof WebDirectory) {
               ctDirs++;
            } else if (((WebItem)item).isRedirect() || ((WebItem)item).isRestricted()) {
               // redirects and restricted items are not counted
            } else if (item instanceof WebOther) {
               // A missing MIME type is treated as unknown content, so the item is counted as an
               // other file.
               MIMEType type = ((WebItem)item).getMIMEType();
               if (type==null) {
                  type = MIMEType.CONTENT_UNKNOWN;
               }
               if (type.isGraphic()) {
                  ctGraphics++;
               } else if (type.isHTML()) {
                  ctPages++;
               } else {
                  String n = ((WebOther)item).getName();
                  // The extension keeps its dot: "a.pdf" gives ".pdf", while "README" and "notes."
                  // both give the empty key.
                  int i = n.lastIndexOf('.');
                  String ext;
                  if (i<0 || i>=n.length()-1) {
                     ext = "";
                  } else {
                     ext = n.substring(i);
                  }
                  OtherInfo info = (OtherInfo)otherPages.get(ext);
                  // The first file with an extension creates its OtherInfo entry; each later file
                  // with the same extension increments that entry's ct.
                  if (info==null) {
                     otherPages.put(ext, new OtherInfo());
                  } else {
                     info.ct++;
                  }
                  ctOther++;
               }
            } else if (item == null) {
               AppLogger.firewall(NL_UNEXPECTED_CLASS_NULL);
            } else {
               AppLogger.firewall(NL_UNEXPECTED_CLASS+String.valueOf(item.getClass()));
            }
         }
      }
      // Directories, redirects and restricted items are left out of the file total.
      ctFiles = ctPages+ctGraphics+ctOther;
// pass 2: build up list of files that have errors (by "mark")
      ct = 0;
      nPages = 0; // number of pages which appear in some report
      if (linkoutput!=null) {
         nPages2 = 0;
         mark(linktool, linkoutput);
         nLinkPages = nPages2;
      }
      if (spelloutput!=null) {
         nPages2 = 0;
         mark(spelltool, spelloutput);
         nSpellPages = nPages2;
      }
      if (orphanoutput!=null) {
         nPages2 = 0;
         mark(orphanfinder, orphanoutput);
         nOrphanPages = nPages2;
      }
      // Each reportable keeps its own page count in its ReportableInfo so that its summary can
      // show it.
      if (reportables!=null) {
         for(Iterator it = reportables.iterator(); it.hasNext(); ) {
            ReportableInfo info = (ReportableInfo)it.next();
            nPages2 = 0;
            mark(info.reportable, info.view);
            info.nPages = nPages2;
         }
      }
// pass 3: write the composite report, summary in file named "index.html".
      if (useEmail) {
         PrintWriter out = null;
         try {
            out = new PrintWriter(new FileWriter(base));
            // This local ct shadows the error-count field and holds only the remaining email
            // budget.
            int ct = emailCt;
            if (linkoutput != null) {
               ct -= dumpLinkToolOutputEmail(out, ct);
            }
            if (reportables!=null) {
               for(Iterator it = reportables.iterator(); ct>0 && it.hasNext(); ) {
                  ReportableInfo info = (ReportableInfo)it.next();
                  ct -= info.reportable.showEmailSummary(this, info, out, ct);
               }
            }
         }
         catch(IOException ioe) {
            AppLogger.logException(ioe);
            AppLogger.showMessage(STR_ERROR_CREATING_REPORT.toString());
         }
         finally {
            if (out!=null) out.close();
         }
      } else {
         try {
            // The shared image is copied first; if that fails the run ends here and the archive is
            // closed.
            copyImages();
         } catch (IOException ioe) {
            AppLogger.showMessage(STR_UNABLE_COPY_IMAGES.toString(), 0);
            if (zos!=null) {
               try {
                  zos.close();
                  zos = null;
               } catch(IOException closeError) {
                  AppLogger.logException(closeError);
               }
            }
            return;
         }
         try {
            // The page index must be written before the loop below, because it finds pages through
            // the "reportinfo" tags that the loop clears.
            dumpPageIndex();
            for(Iterator it = project.getSites(); it.hasNext();) {
               WebSite site = (WebSite)it.next();
               for(Enumeration items = site.allElements(); items.hasMoreElements();) {
                  // Each item is cast to StaticItem for the tag lookup; an item that mark tagged
                  // gets its own report page.
                  StaticItem item = (StaticItem)items.nextElement();
                  TransientAuxVector info = (TransientAuxVector)item.getData("reportinfo");
                  if (info!=null) {
                     // The tag is cleared as each page is written, so no report data stays
                     // attached to the site items.
                     item.clearData("reportinfo");
                     dumpFile(item, info);
                  }
               }
            }
            // The index is written last; dumpIndex writes the per-tool summaries first and then
            // the page that links to them.
            dumpIndex();
         } catch (IOException ex) {
            AppLogger.logException(ex);
            AppLogger.showMessage(WebtoolConstants.get("error.generating.composite.compound", ex));
         }
      }
      //finished creating the composite report
      if (linkoutput!=null) {
         linkoutput.justSort(linksort);
      }
      if (spelloutput!=null) {
         spelloutput.justSort(spellsort);
      }
      if (orphanoutput!=null) {
         orphanoutput.justSort(orphansort);
      }
      if (reportables!=null) {
         for(Iterator it = reportables.iterator(); it.hasNext(); ) {
            ReportableInfo info = (ReportableInfo)it.next();
            info.view.justSort(info.sort);
         }
      }
      // Per-run references are dropped and the archive is finished on the normal path.
      clear();
      closeZip();
      base = null;
   }

   /**
    * Classifies a view by checking every one of its errors: it returns a category only when all
    * errors belong to the same family. For example, [MissingPage, BadURL] gives RPT_LINKTOOL,
    * [MissingPage, Misspelling] gives 0, and an empty view gives 0.
    */
   int identify(ErrorView view) {
      int type = 0;
      for (int i=0; i<view.size(); i++) {
         ErrorContext c = view.getError(i);
         if (c instanceof BadURL || c instanceof MiscError || c instanceof MissingAnchor || c instanceof MissingPage) {
            // A second family appearing after the first makes the view mixed, so it is not
            // classified.
            if (type>0 && type!=RPT_LINKTOOL) {
               return 0;
            }
            type = RPT_LINKTOOL;
         } else if (c instanceof HTMLError) {
            if (type>0 && type!=RPT_CW) {
               return 0;
            }
            type = RPT_CW;
         } else if (c instanceof Misspelling) {
            if (type>0 && type!=RPT_SPELL) {
               return 0;
            }
            type = RPT_SPELL;
         } else {
            if (c instanceof Orphan) {
               if (type>0 && type!=RPT_ORPHAN) {
                  return 0;
               }
               type = RPT_ORPHAN;
            } else {
               return 0;
            }
         }
      }
      return type;
   }


  /**
   * Create the index of pages that have errors.
   */
   void dumpPageIndex() throws IOException {
      // Lists every item that mark tagged, each linked at depth 0 to its per-page file under
      // "site/"; the list is written to the report root as page-index.html.
      PrintWriter out = open(NL_PAGE_INDEX_HTML.toString());
      standardHeader(out, STR_WEB_SITE_SUMMARY.toString(), 0, false);
      out.println(NL_P.toString()+WebtoolConstants.get("this.is.a.compound", SITE));
      out.println(STR_EACH_PAGE_IN +NL_P2.toString());
      out.println(NL_UL.toString());
      Iterator it = project.getSites();
      while (it.hasNext()) {
         WebSite site = (WebSite)it.next();
         Enumeration items = site.allElements();
         while (items.hasMoreElements()) {
            StaticItem item = (StaticItem)items.nextElement();
            Object info = item.getData("reportinfo");
            if (info != null) {
               // getRelative with depth 0 produces a "site/..." path with no leading "../", since
               // this page sits at the report root.
               out.println(NL_LI_HREF.toString() + getRelative(0, item) + "\">" + HTMLUtil.toHTML(item.getRelativePath()) + NL_A_TAG.toString());
            }
         }
      }
      out.println(NL_UL2.toString());
      standardFooter(0, out);
      close(out);
   }

  /**
   * Create a very simple directory to the rest of the summary.
   */
   void dumpIndex() throws IOException {
      // The summaries are written first; dumpSpellToolOutput computes uniqueSpelling, which the
      // spelling table below prints.
      if (linkoutput != null) {
         dumpLinkToolOutput();
      }
      if (spelloutput != null) {
         dumpSpellToolOutput();
      }
      if (orphanoutput != null) {
         dumpOrphanOutput();
      }
      if (reportables != null) {
         for(Iterator it = reportables.iterator(); it.hasNext(); ) {
            ReportableInfo info = (ReportableInfo) it.next();
            dumpReportableOutput(info);
         }
      }
      PrintWriter out = open(NL_INDEX_HTML.toString());
      standardHeader(out, STR_WEB_SITE_SUMMARY.toString(), 0, false);
      out.println(NL_P.toString() + STR_REPORT_CONTAINS_SUMMARIES +NL_BR.toString());
      out.println(STR_IF_YOU_CONNECTED +NL_HREF_HTTP_WWW.toString());
      out.println(STR_YOU_WILL_FIND +NL_P2.toString());
      out.println(NL_H2.toString() + STR_PROJECT_STATISTICS +NL_H22.toString());
      out.println(NL_TABLE.toString());
      out.println(NL_TR_TD.toString() + STR_DOMAIN +NL_TD_TD.toString() + SITE + NL_TD_TR2.toString());
      // total directories
      out.println(NL_TR_TD2.toString() + STR_NUMBER_DIRECTORIES2 +NL_TD_TD_ALIGN.toString()+StringUtil.l2ac(ctDirs)+NL_TD_TR.toString());
      // total files, not dirs
      out.println(NL_TR_TD2.toString() + STR_TOTAL_FILES +NL_TD_TD_ALIGN.toString()+StringUtil.l2ac(ctFiles)+NL_TD_TR.toString());
      out.println(NL_TR_TD2.toString() + STR_NUMBER_HTML_PAGES +NL_TD_TD_ALIGN.toString()+StringUtil.l2ac(ctPages)+NL_TD_TR.toString());
      out.println(NL_TR_TD2.toString() + STR_NUMBER_IMAGES +NL_TD_TD_ALIGN.toString()+StringUtil.l2ac(ctGraphics)+NL_TD_TR.toString());
      out.println(NL_TR_TD2.toString() + STR_NUMBER_OTHER_FILES +NL_TD_TD_ALIGN.toString()+StringUtil.l2ac(ctOther)+NL_TD_TR.toString());
      out.println(NL_TABLE2.toString());
      out.println(NL_H2_HREF_PAGE.toString() + STR_BAD_PAGES +NL_H23.toString());
      out.println(NL_P.toString() + STR_CLICK_LINK_ABOVE +NL_BR.toString());
      out.println(STR_CHOOSING_PAGE_WILL +NL_P2.toString());
      out.println(NL_TABLE.toString());
      // Percentages here use percent(n), which divides by ctPages, the count of HTML pages from
      // pass 1.
      out.println(NL_TR_TD2.toString() + STR_NUMBER_PAGES_WITH +NL_TD_TD_ALIGN5.toString()+StringUtil.l2ac(nPages)+NL_TD_TD_ALIGN5.toString()+percent(nPages)+NL_TD_TR.toString());
      out.println(NL_TR_TD2.toString() + STR_TOTAL_NUMBER_ERRORS +NL_TD_TD_ALIGN5.toString()+StringUtil.l2ac(ct)+NL_TD_TD_TD2.toString());
      out.println(NL_TABLE2.toString());
      if (linkoutput != null) {
         // The separator joins the directory to index.html, giving "links/index.html", the file
         // that dumpLinkToolOutput writes.
         out.println(NL_H2_HREF_LINKS.toString() + separator + NL_INDEX_HTML2.toString() +
                     STR_BROKEN_LINKS +NL_H23.toString());
         out.println(NL_P3.toString());
         out.println(STR_LINK_WILL_GIVE +NL_BR.toString());
         out.println(STR_BROKEN_LINKS_SORTED);
         out.println(NL_P4.toString());
         out.println(NL_TABLE.toString());
         out.println(NL_TR_TD2.toString() + STR_NUMBER_PAGES_WITH2 +NL_TD_TD_ALIGN5.toString()+StringUtil.l2ac(nLinkPages)+NL_TD_TD_ALIGN5.toString()+percent(nLinkPages)+NL_TD_TR.toString());
         // Without a summary object, the link and error totals are left out and only the pages row
         // is shown.
         LinkSummary summ = (LinkSummary)linkoutput.getSummary();
         if (summ != null) {
            out.println(NL_TR_TD2.toString() + STR_TOTAL_NUMBER_LINKS +NL_TD_TD_ALIGN5.toString()+StringUtil.l2ac(summ.getNumLinks())+NL_TD_TD_TD2.toString());
            out.println(NL_TR_TD2.toString() + STR_TOTAL_LINK_RELATED +NL_TD_TD_ALIGN5.toString()+StringUtil.l2ac(summ.getNumErrors())+NL_TD_TD_ALIGN5.toString()+percent(summ.getNumErrors(), summ.getNumLinks())+NL_TD_TR.toString());
         }
         out.println(NL_TABLE2.toString());
      }
      if (spelloutput!=null) {
         out.println(NL_H2_HREF_SPELLING.toString() + separator + NL_INDEX_HTML2.toString() +
                     STR_MISSPELLED_WORDS +NL_H23.toString());
         out.println(NL_TABLE.toString());
         out.println(NL_TR_TD2.toString() + STR_NUMBER_PAGES_WITH3 +NL_TD_TD_ALIGN5.toString()+StringUtil.l2ac(nSpellPages)+NL_TD_TD_ALIGN5.toString()+percent(nSpellPages)+NL_TD_TR.toString());
         SpellSummary summ = (SpellSummary)spelloutput.getSummary();
         if (summ != null) {
            out.println(NL_TR_TD2.toString() + STR_TOTAL_NUMBER_WORDS +NL_TD_TD_ALIGN5.toString()+StringUtil.l2ac(summ.getTotalWords())+NL_TD_TD_TD2.toString());
            out.println(NL_TR_TD2.toString() + STR_MISSPELLED_WORDS2 +NL_TD_TD_ALIGN5.toString()+StringUtil.l2ac(summ.getNumErrors())+NL_TD_TD_ALIGN5.toString()+percent(summ.getNumErrors(), summ.getTotalWords())+NL_TD_TR.toString());
         }
         out.println(NL_TR_TD2.toString() + STR_UNIQUE_MISSPELLINGS +NL_TD_TD_ALIGN5.toString()+StringUtil.l2ac(uniqueSpelling)+NL_TD_TD_TD2.toString());
         out.println(NL_TABLE2.toString());
      }
      if (orphanoutput != null) {
         out.println(NL_H2_HREF_ORPHANS.toString() + separator + NL_INDEX_HTML2.toString() +
                     STR_ORPHANED_PAGES +NL_H23.toString());
         out.println(NL_P.toString()+STR_ORPHANS_PAGES_WHICH);
         out.println(STR_PAGES_WHICH_MARKED);
         out.println(STR_NOT_CONSIDERED_ORPHANS);
         out.println(STR_INSUFFICIENT_ANCHOR_INFORMATION +NL_P2.toString());
         out.println(NL_TABLE.toString());
         // Orphans are measured against every counted file, not just HTML pages, so percent is
         // given ctFiles as the total.
         out.println(NL_TR_TD2.toString() + STR_TOTAL_NUMBER_ORPHANS +NL_TD_TD_ALIGN5.toString()+StringUtil.l2ac(nOrphanPages)+NL_TD_TD_ALIGN5.toString()+percent(nOrphanPages, ctFiles)+NL_TD_TR.toString());
         out.println(NL_TR_TD2.toString() + STR_TOTAL_NUMBER_ANCHORS +NL_TD_TD_ALIGN5.toString()+StringUtil.l2ac(orphanfinder.getNAnchors())+NL_TD_TD_TD2.toString());
         out.println(NL_TABLE2.toString());
      }
      if (reportables != null) {
         for(Iterator it = reportables.iterator(); it.hasNext(); ) {
            ReportableInfo info = (ReportableInfo) it.next();
            out.println(NL_H2_HREF.toString() + info.reportable.getReportDirectory() + separator + NL_INDEX_HTML2.toString() +
                        info.reportable.getReportName() + NL_H23.toString());
            // Each reportable prints its own index rows; true selects the index form, while
            // dumpReportableOutput passes false for the tool's own page.
            info.reportable.showReportSummary(this, info, out, true);
         }
      }
      standardFooter(0, out);
      close(out);
   }

//
// "mark" counts the percentage of bad pages and builds up a data structure associating
// error contexts with source pages
//
   private void mark(Object tool, ErrorView view) {
      // The run detection below only merges consecutive errors, so it relies on sort key 1 placing
      // each page's errors together. Each run's offset stays valid because no view is re-sorted
      // before dumpFile reads it.
      view.justSort(1);
      Iterator it = view.getErrors();
      // offset is the index of the current error in the sorted view; the value for the first error
      // of each page run is stored so dumpFile can start reading there.
      int offset = -1;
      WebItemReference last = null;
      while (it.hasNext()) {
         offset++;
         // Every error is counted toward the total, including those merged into a run or lacking a
         // resolved item.
         ct++;
         ErrorContext c = (ErrorContext)it.next();
         WebItemReference ref = c.getReferringPage();
         // Identity comparison: only consecutive errors sharing the same reference object are
         // merged. For refs A, A, B, ReportInfos are made at offsets 0 and 2, nPages2 becomes 2
         // and ct grows by 3.
         if (ref==last) {
            continue;
         }
         last = ref;
         WebItem item = ref.getWebItem();
         // References that no longer resolve to an item count toward ct but create no tag.
         if (item != null) {
            nPages2++;
            ReportInfo info = new ReportInfo(getToolId(tool), offset);
            TransientAuxVector list = (TransientAuxVector)item.getData("reportinfo");
            // The first tag on an item creates its list, and nPages counts the item once across
            // all views, but only if it is a static HTML page.
            if (list == null) {
               if (item.isHTML() && item instanceof StaticItem) {
                  nPages++;
               }
               list = new TransientAuxVector();
               item.putData("reportinfo", list);
            }
            list.add(info);
         }
      }
   }



//
// "dumpFile" creates the report for the HTML page represented by item
//
   private void dumpFile(StaticItem item, TransientAuxVector vector)
   throws IOException {
      // A directory's report file is placed inside the directory's own path (see appendPathTo),
      // one level deeper than the directory item itself, so relative links need one more "../".
      int depth;
      if (item instanceof WebDirectory) {
         depth = item.depth()+1;
      } else {
         depth = item.depth();
      }
      // The output path is "site" plus the item's path; open converts separators to suit the
      // output mode.
      StringBuffer file = new StringBuffer();
      file.append(NL_SITE.toString());
      file.append(File.separator);
      appendPathTo(file, item);
      PrintWriter out = open(file.toString());
      String title = STR_REPORT + " " + item.getRelativePath('/');
      standardHeader(out, title, depth, true);
      String url = item.getURL();
      if (url!=null) {
         String htmlUrl = HTMLUtil.toHTML(url);
         out.println(NL_P.toString() + STR_ORIGINAL_PAGE + " " + "<a href=\"" + htmlUrl + "\">" + htmlUrl + NL_A_TAG.toString() + NL_P2.toString());
      }
      out.println(NL_P.toString() + STR_LISTING_ALL_ERRORS);
      out.println(STR_TYPE_AND_EFFECT);
      out.println(STR_THAT_ERROR_CAN);
      out.println(STR_USING_WEB_KING_NOT);
      out.println(STR_THEM_FROM_EVER +NL_P2.toString());
      // Each ReportInfo describes one run of consecutive errors for this page in a single view.
      for(Iterator it = vector.iterator(); it.hasNext(); ) {
         ReportInfo info = (ReportInfo)it.next();
         ErrorView view = null;
         Object obj = getTool(info.tool);
         if (obj instanceof Reportable) {
            Reportable reportable = (Reportable)obj;
            view = reportable.getReportView();
            // A reportable found through the console has no view of its own, so its view is looked
            // up in the ReportableInfo list instead.
            if (view==null) {
               if (reportables!=null) {
                  for(int i=0; i<reportables.size(); i++) {
                     ReportableInfo ri = (ReportableInfo)reportables.elementAt(i);
                     if (ri.reportable == reportable) {
                        view = ri.view;
                        break;
                     }
                  }
               }
            }
            if (view==null) {
               AppLogger.firewall(NL_BUG.toString());
               continue;
            }
            // The anchor name is the report name, matching the "#" fragment that
            // dumpReportableOutput puts in its links to this page.
            out.println(NL_NAME.toString()+reportable.getReportName()+NL_H24.toString() +
                        STR_ERRORS_FROM +" "+reportable.getReportName()+NL_H25.toString());
         } else if (obj instanceof Tool) {
            Tool tool = (Tool)obj;
            // Only the link and spell tools are expected here as plain tools; any other object
            // throws UnreachableCodeException.
            if (tool==linktool) {
               view = linkoutput;
            } else if (tool==spelltool) {
               view = spelloutput;
            } else {
               throw new UnreachableCodeException();
            }
            // Spaces in the tool name become underscores in the anchor, matching the fragments
            // built in dumpLinkToolOutput and dumpSpellToolOutput.
            out.println(NL_NAME.toString() + tool.getName().replace(' ', '_') + NL_H24.toString() +
                        STR_ERRORS_FROM + " "+tool.getName()+NL_H25.toString());
         } else {
            throw new UnreachableCodeException();
         }
         out.println(NL_UL.toString());
         WebItemReference ref = null;
         // Reads forward from the stored offset until getError returns null at the end of the view
         // or the referring page changes; the views are still in sort key 1 order here because
         // dumpIndex runs after this.
         for(int i=info.offset; ;i++) {
            ErrorContext c = view.getError(i);
            if (c==null) break;
            if (i==info.offset) {
               ref = c.getReferringPage();
            } else if (!ref.matches(c.getReferringPage())) {
               break;
            }
            // A positive line number is shown as a "line: " prefix; otherwise only the escaped
            // message appears.
            if (c.getLine() > 0) {
               out.println(NL_LI.toString() + c.getLine() + ": " + HTMLUtil.toHTML(c.getMessage()));
            } else {
               out.println(NL_LI.toString() + HTMLUtil.toHTML(c.getMessage()));
            }
         }
         out.println(NL_UL2.toString());
      }
      standardFooter(depth, out);
      close(out);
   }

//
// this routine is for the default reporting system, which uses the link tool's result
// window directly
//
   private void dumpLinkToolOutput() throws IOException {
      // Written to links/index.html at depth 1, so links to the page reports and images go up one
      // level.
      PrintWriter out = open(NL_LINKS + File.separator + NL_INDEX_HTML.toString());
      standardHeader(out, linktool.getName() + " " + STR_SUMMARY, 1, true);
      out.println(NL_P.toString() + STR_PAGE_CONTAINS_LIST + " " + SITE + ".");
      out.println(STR_EACH_ITEM_TELLS);
      out.println(STR_AS_WHAT_CAUSED);
      out.println(STR_FIXED_BY_SIMPLY +NL_P2.toString());
      // A heading is emitted whenever the error class changes, so sort key 2 is expected to keep
      // each class together.
      linkoutput.justSort(2);
      Class c1 = null;
      for(Iterator it = linkoutput.getErrors(); it.hasNext();) {
         ErrorContext c = (ErrorContext)it.next();
         // A class change closes the previous list, if any, and opens a new heading and list.
         if (c1 != c.getClass()) {
            if (c1 != null) {
               out.println(NL_UL2.toString());
            }
            c1 = c.getClass();
            out.println(NL_H2.toString() + c.getLabel() + NL_H22.toString());
            // Only MissingPage groups get the extra explanatory paragraph marking them as high
            // priority.
            if (!(c instanceof BadURL))
               if (c instanceof MissingPage) {
                  out.println(NL_P.toString() + STR_THESE_URL_S);
                  out.println(STR_BE_CONSIDERED + " <b>" + STR_HIGH_PRIORITY +NL_B_P.toString());
               } else if (!(c instanceof MiscError)) {
                  boolean isAnchor = c instanceof MissingAnchor;
               }
            out.println(NL_UL.toString());
         }
         WebItemReference ref = c.getReferringPage();
         if (c.getLine() > 0) {
            // Each entry links to the page's own report, with the fragment set to the tool name
            // with spaces replaced by underscores, as dumpFile names its anchors.
            out.println(NL_LI_HREF.toString() +
                        getRelative(1, ref) +
                        "#" + linktool.getName().replace(' ', '_') +
                        "\">" + HTMLUtil.toHTML(ref.displayString()) + NL_A_TAG_2.toString() + c.getLine() + " - " + HTMLUtil.toHTML(c.getMessage()));
         } else {
            out.println(NL_LI_HREF.toString()+getRelative(1, ref)+
                        "#"+linktool.getName().replace(' ', '_')+
                        "\">"+HTMLUtil.toHTML(ref.displayString())+NL_A_TAG_3.toString()+HTMLUtil.toHTML(c.getMessage()));
         }
      }
      // Closes the last open list; if there were no errors, no list was opened.
      if (!(c1 == null)) {
         out.println(NL_UL2.toString());
      }
      standardFooter(1, out);
      close(out);
   }

/**
 *  LinkTool version for emails.
 */
   private int dumpLinkToolOutputEmail(PrintWriter out, int ct) throws IOException {
      // Writes at most ct error lines and returns how many it wrote; it returns 0 when the budget
      // is already spent or there are no errors. With ct=3 and 5 errors it writes 3 lines and
      // returns 3.
      int emitted=0;
      linkoutput.justSort(2);
      Iterator it = linkoutput.getErrors();
      if (ct<=0 || !it.hasNext()) {
         return 0;
      }
      out.println(STR_BROKEN_LINKS+"\n");
      while (it.hasNext()) {
         emitted++;
         ErrorContext c = (ErrorContext)it.next();
         WebItemReference ref = c.getReferringPage();
         if (c.getLine() > 0) {
            out.println(STR_ON_PAGE+" "+ref.displayString()+STR_AT_LINE+" "+c.getLine()+STR_ERROR+" "+c.getMessage());
         } else {
            out.println(STR_ON_PAGE+" "+ref.displayString()+" "+STR_ERROR2+" "+c.getMessage());
         }
         // The budget is checked after each line, so the loop never writes more than the ct passed
         // in.
         ct--;
         if (ct<=0) {
            break;
         }
      }
      out.println("");
      return emitted;
   }

//
// this routine is for the default reporting system, which uses the spell tool's result
// window directly
//
   private void dumpSpellToolOutput() throws IOException {
      // Groups misspellings by word, compared without regard to case, then by page, and prints one
      // line per page run with its count. For "teh" twice on A then once on B, it prints the
      // heading teh, then "A - 2 occurrences" and "B - 1 occurrence".
      uniqueSpelling = 0;
      PrintWriter out = open(NL_SPELLING + File.separator + NL_INDEX_HTML.toString());
      standardHeader(out, spelltool.getName() + " " + STR_SUMMARY, 1, true);
      out.println(NL_P.toString()+STR_LIST_CONTAINS_WORDS);
      out.println(STR_YOU_MAY_WISH);
      out.println(STR_FROM_WEB_KING_YOU);
      out.println(STR_MESSAGES_WHICH_YOU +NL_P2.toString());
      spelloutput.justSort(2);
      // A page line is printed only when the word or page changes, and once more after the loop
      // for the last pending run.
      String last = null;
      WebItemReference lastRef = null;
      // This local ct shadows the error-count field; it counts occurrences of the current word on
      // the current page.
      int ct = 0;
      for(Iterator it = spelloutput.getErrors(); it.hasNext();) {
         Object obj = it.next();
         // Entries that are not Misspellings are logged and skipped, so they affect neither the
         // counts nor the headings.
         if (!(obj instanceof Misspelling)) {
            AppLogger.firewall(NL_SPELLTOOL.toString());
            continue;
         }
         Misspelling error = (Misspelling)obj;
         String word = error.getWord();
         if ((last != null) && last.equalsIgnoreCase(word)) {
            if (lastRef.matches(error.getReferringPage())) {
               ct++;   // same page and word, for a page-based report
            } else {
               // The page changed while the word stayed the same: the previous page's line is
               // printed and counting restarts at 1 for the new page.
               out.println(NL_LI_HREF.toString() + getRelative(1, lastRef) + "#" + spelltool.getName().replace(' ', '_') + "\">" + HTMLUtil.toHTML(lastRef.displayString()) + NL_A_TAG_3.toString() + ct + " " + STR_OCCURRENCE + ((ct == 1) ? "" : STR_S));
               lastRef = error.getReferringPage();
               ct = 1;
            }
         } else {
            // A new word: the last page line of the previous word is printed and its list closed,
            // then a new heading is opened.
            last = word;
            if (lastRef != null) {
               out.println(NL_LI_HREF.toString() + getRelative(1, lastRef) + "#" + spelltool.getName().replace(' ', '_') + "\">" + HTMLUtil.toHTML(lastRef.displayString()) + NL_A_TAG_3.toString() + ct + " " + STR_OCCURRENCE + ((ct == 1) ? "" : STR_S));
               out.println(NL_UL2.toString());
            }
            // Counted once per word change, so words differing only in case count as one.
            uniqueSpelling++;
            out.println(NL_H2.toString() + HTMLUtil.toHTML(word) + NL_H22.toString());
            out.println(NL_UL.toString());
            lastRef = error.getReferringPage();
            ct = 1;
         }
      }
      if (lastRef != null) {
         out.println(NL_LI_HREF.toString() + getRelative(1, lastRef) + "#" + spelltool.getName().replace(' ', '_') + "\">" + HTMLUtil.toHTML(lastRef.displayString()) + NL_A_TAG_3.toString() + ct + " " + STR_OCCURRENCE + ((ct == 1) ? "" : STR_S));
         out.println(NL_UL2.toString());
      }
      standardFooter(1, out);
      close(out);
   }

   private void dumpOrphanOutput() throws IOException {
      // The directory comes from the orphan finder, and the page sits at depth 1 like the other
      // tool summaries.
      String file = orphanfinder.getReportDirectory() + File.separator + NL_INDEX_HTML.toString();
      PrintWriter out = open(file);
      standardHeader(out, orphanfinder.getReportName() + " " + STR_SUMMARY, 1, true);
      out.println(NL_P.toString()+STR_THESE_PAGES_ITEMS);
      out.println(STR_LIST_SORTED_FIRST +NL_P2.toString());
      // OrphanSorter orders the view so that the extension grouping below can start a new heading
      // on each change.
      orphanoutput.justSort(new OrphanSorter());
      String lastExtension = null;
      for(Iterator it = orphanoutput.getErrors(); it.hasNext();) {
         ErrorContext error = (ErrorContext) it.next();
         WebItemReference ref = error.getReferringPage();
         String ext = getExtension(ref);
         // A new heading starts whenever the extension differs from the previous entry's; files
         // with no extension get their own heading.
         if (lastExtension == null || !lastExtension.equals(ext)) {
            if (lastExtension != null) {
               out.println(NL_UL2.toString());
            }
            lastExtension = ext;
            if (ext.length() == 0) {
               out.println(NL_H2.toString() + STR_ORPHANS_WITH_NO +NL_H22.toString());
            } else {
               out.println(NL_H2.toString() + STR_ORPHANS_WITH_EXTENSION + HTMLUtil.toHTML(ext) + NL_H22.toString());
            }
            out.println(NL_UL.toString());
         }
         // The fragment is the report name, matching the anchor dumpFile writes for reportables.
         out.println(NL_LI_HREF.toString() +
                     getRelative(1, ref) +
                     "#" + orphanfinder.getReportName() +
                     "\">" + HTMLUtil.toHTML(ref.displayString()) + NL_A_TAG.toString());
      }
      if (lastExtension != null) {
         out.println(NL_UL2.toString());
      }
      standardFooter(1, out);
      close(out);
   }

/**
 * Dump a ReportableInfo.
 */
   private void dumpReportableOutput(ReportableInfo info) throws IOException {
      Reportable tool = info.reportable;
      ErrorView output = info.view;
      String file = tool.getReportDirectory() + File.separator + NL_INDEX_HTML.toString();
      PrintWriter out = open(file);
      standardHeader(out, tool.getReportName() + " " + STR_SUMMARY, 1, true);
      // The tool may render its own page; when showReportSummary returns false, a generic listing
      // grouped by error class is written, in the same form as the link tool's page.
      if (!tool.showReportSummary(this, info, out, false)) {
         output.justSort(2);
         Class c1 = null;
         for(Iterator it = output.getErrors(); it.hasNext();) {
            ErrorContext c = (ErrorContext)it.next();
            if (c1 != c.getClass()) {
               if (c1 != null) {
                  out.println(NL_UL2.toString());
               }
               c1 = c.getClass();
               out.println(NL_H2.toString() + c.getLabel() + NL_H22.toString());
               out.println(NL_UL.toString());
            }
            WebItemReference ref = c.getReferringPage();
            if (c.getLine() > 0) {
               out.println(NL_LI_HREF.toString() + getRelative(1, ref) +
                           "#" + tool.getReportName() + "\">" +
                           HTMLUtil.toHTML(ref.displayString()) +
                           NL_A_TAG_2.toString() + c.getLine() + " - " +
                           HTMLUtil.toHTML(c.getMessage()));
            } else {
               out.println(NL_LI_HREF.toString() + getRelative(1, ref) +
                           "#" + tool.getReportName() +
                           "\">" + HTMLUtil.toHTML(ref.displayString()) +
                           NL_A_TAG_3.toString() +
                           HTMLUtil.toHTML(c.getMessage()));
            }
         }
         if (!(c1 == null)) {
            out.println(NL_UL2.toString());
         }
      }
      standardFooter(1, out);
      close(out);
   }

//
// fix a file name according to OS conventions
//
      public String fixPath(String s) {
         // Converts according to the separator field, not the platform; with '/' set in the
         // constructor, "a\b" becomes "a/b".
         if (separator=='\\')
            return s.replace('/', '\\');
         else
            return s.replace('\\', '/');
      }

      /**
       * Return the filename for a WebItem
       */
      public String getRefName(WebItem item) {
         // Directories get a page name from createPage. An empty name takes the parent's default
         // page name. Names that do not end in .htm or .html get "-no_ext.html" appended, so
         // "logo.gif" becomes "logo.gif-no_ext.html" while "index.HTM" is left unchanged.
         if (item instanceof WebDirectory) {
            return ((WebDirectory)item).createPage(NL_DIRECTORY.toString());
         }
         String name = item.getName();
         if (name.length() == 0) {
            return item.getParent().createDefaultPageName();
         }
         int i = name.lastIndexOf('.');
         String ext = null;
         if (i >= 0) {
            ext = name.substring(i);
         }
         if (ext == null || !(ext.equalsIgnoreCase(NL_HTM.toString()) ||
                              ext.equalsIgnoreCase(NL_HTML.toString()))) {
            name = name + NL_NO_EXT_HTML.toString();
         }
         return name;
      }

      /**
       * Append to the input buffer the path of a directory below the site's root, without a
       * trailing separator.
       */
      private void appendDirectoryPath(StringBuffer b, StaticItem dir) {
         // Removes one trailing separator, so "docs/" becomes "docs" and the caller can add
         // exactly one.
         String path = dir.getRelativePath(separator);
         if (path.length() > 0 && path.charAt(path.length() - 1) == separator) {
            path = path.substring(0, path.length() - 1);
         }
         b.append(path);
      }

      /**
       * Append to the input buffer the platform-specific filename for the input WebItem, including path
       */
      public void appendPathTo(StringBuffer b, WebItemReference ref) {
         // An unresolved reference is logged and falls back to its display string, so the path is
         // still built.
         WebItem item = ref.getWebItem();
         if (item==null) {
            AppLogger.firewall(NL_GET_PATH_TO.toString());
            b.append(ref.displayString());
            return;
         }
         // The root contributes only its page name; items directly under the root get no directory
         // prefix.
         if (item instanceof WebRoot) {
            b.append(getRefName(item));
         } else if (item instanceof WebDirectory) {
            appendDirectoryPath(b, (WebDirectory)item);
            b.append(separator);
            b.append(getRefName(item));
         } else {
            if (!(item.getParent() instanceof WebRoot)) {
               appendDirectoryPath(b, item.getParent());
               b.append(separator) ;
            }
            b.append(getRefName(item));
         }
      }

      /**
       * Emit a relative path to the value encoded in the WebItemReference.
       */
      public String getRelative(int depth, WebItemReference ref) {
         // Adds one "../" per depth level, then "site/" and the item's path. With depth 1 and
         // docs/a.html the result is "../site/docs/a.html".
         StringBuffer base = new StringBuffer();
         for(; depth>0; depth--) {
            base.append("..");
            base.append(separator);
         }
         base.append(NL_SITE.toString());
         base.append(separator) ;
         appendPathTo(base, ref);
         return base.toString();
      }

      /**
       * Returns an empty string when total is 0 instead of dividing by zero. n is clamped to total
       * after logging, and the result is truncated: 1 of 3 gives "33%". The multiply is done in
       * long arithmetic.
       */
      public String percent(long n, long total) {
         if (total == 0) {
            return "";
         }
         if (n > total) {
            AppLogger.firewall(NL_REPORT_ENGINE_PERCENT.toString() + n + ">" + total);
         n = total;
      }
      int percent = (int)((n * 100) / (total));
      return Integer.toString(percent) + "%";
   }

   /**
    * Percentage relative to the HTML page count from pass 1.
    */
   public String percent(long n) {
      return percent(n, ctPages);
   }

    /**
     * Returns the extension of the referenced name (without URL arguments), not including the '.'.
     */
   public static String getExtension(WebItemReference ref) {
      // The name is cut where findURLArguments reports arguments begin, when it returns a
      // non-negative index. The part after the last dot is returned without the dot; a name with
      // no dot, or one ending in a dot, gives "".
      String name = ref.getName();
      int w = SiteUtil.findURLArguments(name);
      if (w>=0) {
         name = name.substring(0, w);
      }
      int i = name.lastIndexOf('.');
      if (i < 0 || i >= name.length()-1) {
         return "";
      }
      return name.substring(i+1);
   }

   /**
    * Loads the image as a classpath resource under the application package's images folder and
    * writes it to dir/name through open2. Both streams are closed in finally blocks even when the
    * copy fails.
    */
   private void copyImage(String dir, String name) throws IOException {
      dir = dir+File.separator+name;
      if (app.getAppPackage()==null) {
         throw new FileNotFoundException(name);
      }
      URL url = getClass().getResource("/"+app.getAppPackage()+NL_IMAGES.toString()+name);
      if (url==null) {
         throw new FileNotFoundException(name);
      }
      InputStream in = URLUtil.openStream(url);
      try {
         OutputStream out = open2(dir);
         try {
            byte[] buffer = new byte[1024];
            int count;
            // Copies in 1 KB chunks until read reports end of stream.
            while ((count=in.read(buffer)) >= 0) {
               out.write(buffer, 0, count);
            }
         } finally {
            close2(out);
         }
      } finally {
         in.close();
      }
   }

   /**
    * Writes the shared image into "images", the folder that imagePath points header links at.
    */
   protected void copyImages() throws IOException {
      copyImage(NL_IMAGES2.toString(), NL_QUALSCAN_JPG.toString());
   }

   /**
    * Counts outputs currently open. open and open2 log a firewall message if another output is
    * still open, because zip entries cannot interleave.
    */
   private int openCount = 0;

   /**
    * In file mode the path is converted to the platform separator, split into directory and name,
    * and the directories are created under base, so "links/index.html" becomes
    * base/links/index.html. In zip mode it starts a deflated entry named with '/' separators.
    */
   PrintWriter open(String rel) throws IOException {
      if (openCount!=0) {
         AppLogger.firewall(NL_REPORT_ENGINE.toString());
      }
      openCount++;
      if (zos==null) {
         if (File.separatorChar=='/') {
            rel = rel.replace('\\','/');
         } else {
            rel = rel.replace('/', '\\');
         }
         File file;
         int i = rel.lastIndexOf(File.separatorChar);
         // A path with no separator is written directly into base.
         if (i<0) {
            file = base;
         } else {
            file = new File(base, rel.substring(0, i));
            rel = rel.substring(i+1);
         }
         file.mkdirs();
         file = new File(file, rel);
         return new PrintWriter(new FileWriter(file));
      } else {
         rel = rel.replace('\\','/');
         ZipEntry ze = new ZipEntry(rel);
         ze.setMethod(ZipEntry.DEFLATED);
         zos.putNextEntry(ze);
         // The writer wraps the shared archive stream, so callers must end it with close rather
         // than closing the writer, which would close the archive.
         return new PrintWriter(zos, true);
      }
   }
   /**
    * Must be paired with open: in zip mode it flushes the writer and ends the entry but leaves the
    * archive stream open for later entries.
    */
   void close(PrintWriter out) throws IOException {
      openCount--;
      if (zos==null) {
         out.close();
      } else {
         out.flush();
         zos.closeEntry();
      }
   }

    /**
     * Like open but returns a byte output stream.
     */
   OutputStream open2(String rel) throws IOException {
      if (openCount!=0) {
         AppLogger.firewall(NL_REPORT_ENGINE.toString());
      }
      openCount++;
      if (zos==null) {
         if (File.separatorChar=='/') {
            rel = rel.replace('\\','/');
         } else {
            rel = rel.replace('/', '\\');
         }
         File file;
         int i = rel.lastIndexOf(File.separatorChar);
         if (i<0) {
            file = base;
         } else {
            file = new File(base, rel.substring(0, i));
            rel = rel.substring(i+1);
         }
         file.mkdirs();
         file = new File(file, rel);
         return new FileOutputStream(file);
      } else {
         rel = rel.replace('\\','/');
         ZipEntry ze = new ZipEntry(rel);
         ze.setMethod(ZipEntry.DEFLATED);
         zos.putNextEntry(ze);
         return zos;
      }
   }
   /**
    * In zip mode only the entry is closed; closing the returned stream would end the whole
    * archive.
    */
   void close2(OutputStream out) throws IOException {
      openCount--;
      if (zos==null) {
         out.close();
      } else {
         zos.closeEntry();
      }
   }

   /**
    * Builds the prefix for image links from a page at the given depth: 0 gives "images/" and 2
    * gives "../../images/".
    */
   private String imagePath(int depth) {
      StringBuffer b = new StringBuffer();
      for(int i=0; i<depth; i++) {
         b.append("..");
         b.append(separator);
      }
      b.append(NL_IMAGES2.toString());
      b.append(separator);
      return b.toString();
   }

//
// The standard header template is copied line by line.  Lines containing keywords
// are replaced:
//   {IMAGES}  -- replace with the path to the images directory
//   {TITLE}  -- replace with the title of the page in an HTML title tag
//   {TIMESTAMP}  -- replace with the timestamp of the report
//   {SITE}  -- replace with the name of the site
//

/**
 * Create a standard header on a page.
 */
public void standardHeader(PrintWriter out, String title, int depth, boolean skip) {
   // The template may come back as a File or a URL; any other value leaves in null, and then
   // nothing is written, not even the H1. An IOException is logged and can leave the header partly
   // written.
   String images = imagePath(depth);
   String t = HTMLUtil.toHTML(title);
   Object source = App.getApp().getFile(NL_REPORT_STANDARD_HEADER_HTF.toString());
   BufferedReader in = null;
   try {
      if (source instanceof File) {
         in = new BufferedReader(new InputStreamReader(new FileInputStream((File)source)));
      } else if (source instanceof URL) {
         in = new BufferedReader(new InputStreamReader(URLUtil.openStream((URL)source)));
      }
      if (in != null) {
         String line;
         while ((line = in.readLine())!=null) {
            // {TITLE}, {TIMESTAMP} and {SITE} are replaced only when they make up the whole line;
            // {IMAGES} is replaced at its first position anywhere in a line.
            if (line.equals(NL_TITLE.toString())) {
               // An empty title drops both the TITLE element and the H1 heading.
               if (title.length()>0) {
                  out.println(NL_TITLE2.toString()+t+NL_TITLE3.toString());
               }
            } else {
               int idx = line.indexOf(NL_IMAGES3.toString());
               if (idx!=-1) {
                  out.print(line.substring(0, idx));
                  out.print(images);
                  // The rest of the line after the placeholder is kept, so text around {IMAGES} is
                  // preserved.
                  out.println(line.substring(idx+"{IMAGES}".length()));
               } else {
                  if (line.equals(NL_TIMESTAMP.toString())) {
                     out.println(timestamp);
                  } else if (line.equals(NL_SITE2.toString())) {
                     out.println(SITE);
                  } else {
                     out.println(line);
                  }
               }
            }
         }
         //here we're writing the first line of the display
         if (title.length()>0) {
            out.println(NL_H1.toString()+t+NL_H12.toString());
         }
      }
   } catch (IOException e) {
      AppLogger.logException(e);
   } finally {
      if (in != null) {
         try {
            in.close();
         } catch (IOException e) {
            AppLogger.logException(e);
         }
      }
   }
}

//
// "standardFooter" emits the final part of the page created by
// standardHeader
//
   private void standardFooter(int depth, PrintWriter out) {
      // Copies the footer template line by line without substitution; an unreadable template is
      // logged and leaves the page without a footer.
      Object source = App.getApp().getFile(NL_REPORT_STANDARD_FOOTER_HTF.toString());
      BufferedReader in = null;
      try {
         if (source instanceof File) {
            in = new BufferedReader(new InputStreamReader(new FileInputStream((File)source)));
         } else if (source instanceof URL) {
            in = new BufferedReader(new InputStreamReader(URLUtil.openStream((URL)source)));
         }
         if (in != null) {
            String line;
            while ((line = in.readLine())!=null) {
               out.println(line);
            }
         }
      } catch (IOException e) {
         AppLogger.logException(e);
      } finally {
         if (in != null) {
            try {
               in.close();
            } catch (IOException e) {
               AppLogger.logException(e);
            }
         }
      }
   }


   /**
    * Get the string representation of the site that was reported.
    */
   public String getSite() {
      return SITE;
   }

//
// these routines map tools to the integer ids stored in ReportInfo
//
    /**
     * Return the unique code associated with tool.
     */
   int getToolId(Object tool) {
      // Linear search by identity; an unseen tool is appended and its index becomes its id, so the
      // first tool in a run gets 0.
      for(int i=0; i<tools.size(); i++) {
         if (tools.elementAt(i)==tool) {
            return i;
         }
      }
      tools.addElement(tool);
      return (tools.size()-1);
   }
   /**
    * Ids are valid only within the current run, since the tools vector is replaced each time
    * actionPerformed starts.
    */
   Object getTool(int id) {
      return tools.elementAt(id);
   }
}
