/*
 * Runs the enabled wizard rules over CSS stylesheets and can write the stylesheet back out as
 * text. apply turns the input into CSSData by parsing a site page, a file, a URL or a data
 * provider's reader, and hands the result to check. check bootstraps, runs the enforcer paired
 * with each enabled rule over the parsed data, then rebuilds the CSS text for the file outputs
 * when those are in use. Read and parse errors become MiscError reports against the current page.
 */
package webtool.wizard.css;

import com.ellelia.app.App;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.util.InputStreamConnection;
import com.ellelia.util.LineProvider;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.css.CSSData;
import webtool.css.CSSDataReader;
import webtool.css.CSSReconstructor;
import webtool.errview.MiscError;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.packet.SourceProvidingTextUsable;
import webtool.packet.TextUsable;
import webtool.site.SiteUtil;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.tool.DataProvider;
import webtool.tool.WebTool;
import webtool.wizard.Enforcer;
import webtool.wizard.Engine;
import webtool.wizard.GenericEnforcer;
import webtool.wizard.RuleEnforcer;
import webtool.wizard.SingleEnforcer;
import webtool.wizard.WizardOutputFactory;

public class CSSEnforcer extends GenericEnforcer {

    private static final String NL_TEXT_CSS = "text/css"; //$NON-NLS-1$
    private static final String NL_CSS = "CSS"; //$NON-NLS-1$
    
    private static final int VERSION = 1;

    public CSSEnforcer(Engine engine,  RuleEnforcer enforcer) {
        super(engine, enforcer);
        // Sets the inherited creator to a CSSCreator bound to this enforcer.
        creator = new CSSCreator(this);
    }
    
    // Determines whether this enforcer handles items of the given type.
    
    public boolean accepts(ToolUsable usable, MIMEType type) {
        // Accepts only the exact, case-sensitive type string "text/css". A null type or any other
        // string is refused.
        if (type != null && type.toString().equals(NL_TEXT_CSS)) {
            return true;
        } else {
            return false;
        }
    }

    //--------------------------------------------------------------------------
    // Lifecycle
    
    @Override
    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        // The version byte is read before the superclass state, mirroring writeExternal, so the
        // two methods must keep the same order. Any version other than 1 is refused before
        // anything else is read.
        int version = in.readByteVersion();
        if (version < 1 || version > 1) {
            throw new UnsupportedVersion(version);
        }
        
        super.readExternal(in);
        
        switch (version) {
        default:
        case 1:
            break;
        }
    }

    protected void writeExternal(SerializationOutput out) throws IOException {
        // Written ahead of the superclass state, matching the read order in readExternal.
        out.writeByteVersion(VERSION);
        
        super.writeExternal(out);
    }

    //--------------------------------------------------------------------------
    // The actual check
    
    public boolean apply(ToolUsable input, BatchContext bc) throws InterruptedException{
        // Resets the inherited offset before each input is parsed.
        offset = 0;
        Object item = input.getSpecific();
        InputStreamConnection in = null;
        try {
            CSSDataReader reader = new CSSDataReader(App.getApp());
            CSSData css = null;
            // The first three branches test the specific item, while the last tests the input
            // itself. A DataProvider is therefore used only when its item is none of the other
            // types.
            if (item instanceof WebItem) {
                WebItem page = (WebItem)item;
                css = reader.parse(page.getReader(bc), item.toString());
            } else if (item instanceof File) {
                css = reader.parse((File)item);
            } else if (item instanceof URL) {
                URL url = (URL)item;
                URLConnectionHandle handle = SiteUtil.openConnection(url);
                // Connection problems are reported before the handle is parsed.
                WebTool.reportConnectionProblem(handle);
                css = reader.parse(URLUtil.createReader(handle), url.toString());
            } else if (input instanceof DataProvider) {
                DataProvider provider = (DataProvider)input;
                css = reader.parse(provider.getReader(bc), provider.getIdentifier());
            }
            // An input that no branch could parse counts as passing.
            if (css == null) {
                return true;
            }
            return check(css);
        } catch (IOException e) {
            report(e);
            return false;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
    
    public boolean check(CSSData data) throws InterruptedException {
        // Setup
        boolean ret = true;
        bootstrap();
        // enforcers is indexed in step with rules, so enforcers[i] runs rules[i].
        SingleEnforcer[] enforcers = getEnforcers();

        // Check for each rule
        for (int i = 0; i < rules.length; ++ i) {
            if (rules[i] != null && rules[i].isEnabled()) {
                try {
                    // The current rule is set first so that the error message below can name its
                    // file. Each enforcer is reset, run over the data, and then its collectors are
                    // run.
                    setCurrentRule(rules[i]);
                    Enforcer checker = enforcers[i];
                    checker.reset();
                    checker.search(data);
                    checker.doCollectors();
                } catch (InterruptedException ex) {
                    throw ex;
                } catch (Exception ex) {
                    AppLogger.showMessage(WebtoolConstants.get("exception.evaluating.rule.compound", //$NON-NLS-1$
                            getCurrentRule().getFile().getName(), ex));
                    AppLogger.logException(ex);
                }
            }
        }
        
        // Do file output
        if (enforcer.useFileOutputs()) {
            try {
                // The data is printed back to CSS text in memory and wrapped as a text/css usable
                // tied to the current page.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                CSSReconstructor reconstructor = new CSSReconstructor(new PrintStream(out), 4);
                reconstructor.reconstruct(data);
                out.close();
                String text = out.toString();
                WebItemReference ref = enforcer.currPage();
                TextUsable textUsable = new SourceProvidingTextUsable(ref, text, MIMEType.TEXT_CSS); 
                // Without a current page, the text keeps no transformed identifier.
                if (ref != null) {
                    textUsable.setIdentifier(WebtoolConstants.get("transformed.compound", getName(), ref.getName())); //$NON-NLS-1$
                }
                // The file outputs receive the result so far and decide the value returned.
                ret = enforcer.doFileOutputs(textUsable, ret);
            } catch (IOException io) {
                report(io);
                ret = false;
            }
        }
        
        return ret;
    }
    
    public String getName() {
        return NL_CSS;
    }
    
    void report(IOException e) {
        // The line stays 0 unless the exception provides one.
        int line = 0;
        if (e instanceof LineProvider) {
            line = ((LineProvider)e).getLine();
        }
        // The report carries the root cause's message and is attributed to the current page.
        String msg = ExceptionUtil.getRootMessage(e);
        report(new MiscError(enforcer.currPage(), line, msg, null, null));
    }
    
    public static WizardOutputFactory getWizardOutputFactory() {
        return new CSSOutputFactory();
    }

    public MIMEType getDefaultType() {
        // Looks up the text/css type in the application's MIME manager.
        MIMEManager mimeman = WebtoolApp.getWebtoolApp().getMIME();
        return mimeman.getType(NL_TEXT_CSS);
    }
    
}
