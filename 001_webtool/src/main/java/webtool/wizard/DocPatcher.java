package webtool.wizard;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import com.ellelia.app.App;
import com.ellelia.html.HTMLUtil;

import wizard.rule.Rule;

/**
 * Copies rule documentation pages. A page that rules name as their help file gets the list of
 * those rules before its closing body tag, and is taken out of the table, so what remains are
 * help files that no page provided.
 */
public class DocPatcher {

    private static final String NL_BODY_END = "</body>";

    private final App app;
    private final Hashtable<String, Vector<Rule>> helpFiles;

    public DocPatcher(App app, Hashtable<String, Vector<Rule>> helpFiles) {
        this.app = app;
        this.helpFiles = helpFiles;
    }

    public App getApp() {
        return app;
    }

    public void copy(File src, File dest) throws IOException {
        String text = new String(Files.readAllBytes(src.toPath()), StandardCharsets.ISO_8859_1);
        Vector<Rule> rules = helpFiles.remove(src.getName());
        if (rules != null && !rules.isEmpty()) {
            StringBuilder list = new StringBuilder("<UL>\n");
            for (Rule rule : rules) {
                list.append("<LI>").append(HTMLUtil.toHTML(rule.getName()));
                String header = rule.getHeader();
                if (header != null && header.length() > 0) {
                    list.append(": ").append(HTMLUtil.toHTML(header));
                }
                list.append("</LI>\n");
            }
            list.append("</UL>\n");
            int at = text.toLowerCase().lastIndexOf(NL_BODY_END);
            if (at >= 0) {
                text = text.substring(0, at) + list + text.substring(at);
            } else {
                text = text + list;
            }
        }
        Files.write(dest.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
