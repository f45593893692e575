/*
 * Builds an HTML index of rule files. collect walks the directory tree depth-first and gathers the
 * head of each file ending in ".rule", and updateDocumentation then writes one table row per head
 * into the index file in the top directory. A file whose head cannot be read is left out, since
 * RuleInfo.readFromFile logs the problem and returns null. Errors while writing the index are
 * logged, not thrown.
 */
package wizard.rule;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import com.ellelia.html.HTMLUtil;
import com.ellelia.util.AppLogger;

/**
 * Writes the documentation of the rules of a directory: one index page listing each rule with
 * its header, severity, categories and description.
 */
public class RuleDocMaker {

    private static final String NL_RULE_EXT = ".rule";
    private static final String NL_INDEX = "ruledocs.htm";

    /**
     * Documents the rules found under ruleDir (or, when it is null, defaultDir), writing the index
     * into that directory.
     */
    public void updateDocumentation(String ruleDir, String defaultDir) {
        // ruleDir wins over defaultDir; when both are null nothing is written.
        String dirName = ruleDir != null ? ruleDir : defaultDir;
        if (dirName == null) {
            return;
        }
        File dir = new File(dirName);
        Vector<RuleInfo> infos = new Vector<RuleInfo>();
        collect(dir, infos);
        File index = new File(dir, NL_INDEX);
        try {
            PrintWriter out = new PrintWriter(new FileWriter(index));
            try {
                HTMLUtil.writeHTMLHeader(out, dir.getName(), false);
                out.println("<TABLE BORDER=1>");
                for (RuleInfo info : infos) {
                    RuleMetaData d = info.getMetaData();
                    // The first column is the file name, because heads read from a file carry
                    // their location; every cell goes through HTMLUtil.toHTML.
                    out.println("<TR><TD>" + HTMLUtil.toHTML(info.getName()) + "</TD><TD>"
                        + HTMLUtil.toHTML(d.getHeader()) + "</TD><TD>" + HTMLUtil.toHTML(d.getSeverity())
                        + "</TD><TD>" + HTMLUtil.toHTML(d.getCategories()) + "</TD><TD>"
                        + HTMLUtil.toHTML(d.getDescription()) + "</TD></TR>");
                }
                out.println("</TABLE>");
                HTMLUtil.writeHTMLFooter(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A missing or unwritable directory ends up here, since FileWriter cannot create the
            // index in it.
            AppLogger.logException(e);
        }
    }

    private static void collect(File dir, Vector<RuleInfo> infos) {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a readable directory, so nothing is added from it.
        if (files == null) {
            return;
        }
        // Sorting by pathname makes rows follow path order within each directory, with a
        // subdirectory's rules inserted at the subdirectory's sorted place.
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, infos);
            } else if (f.getName().endsWith(NL_RULE_EXT)) {
                RuleInfo info = RuleInfo.readFromFile(f);
                if (info != null) {
                    infos.add(info);
                }
            }
        }
    }
}
