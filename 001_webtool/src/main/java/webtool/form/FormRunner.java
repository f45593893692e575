package webtool.form;

import com.ellelia.data.DataSourceException;
import com.ellelia.html.BeginAnchor;
import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import webtool.browser.BrowserContainer;
import webtool.browser.BrowserContext;
import webtool.ecmascript.interpret.ECMAConfiguration;
import webtool.ecmascript.interpret.ECMAInterpreter;
import webtool.site.CreateListener;
import webtool.site.ScriptItem;
import webtool.site.SiteUtil;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.site.WebSiteLoader;

/**
 * Submits a form test: it builds the request (url arguments or post body) from the values the
 * test gives the inputs, finds the page the form submits to, and hands both to process. The
 * process methods do nothing here; a session or walker overrides them to load the result. For a
 * page of the site the request is also returned as the page's script item, which a scan loads.
 */
public class FormRunner
{
    private static final String NL_ENCTYPE = "enctype";
    private static final String NL_MULTIPART = "multipart/form-data";
    private static final String NL_TEXT_PLAIN = "text/plain";

    protected ECMAInterpreter interpreter;
    protected BrowserContext context;
    protected BrowserContainer window;
    protected WebSiteLoader listener;

    public FormRunner()
    {
    }

    /**
     * Sets the scripting engine, the browser context and the window the form is in.
     */
    public void setContext(ECMAInterpreter interpreter, BrowserContext context, BrowserContainer window)
    {
        this.interpreter = interpreter;
        this.context = context;
        this.window = window;
    }

    /**
     * Sets the loader of the site being scanned; pages made by a submission are added to it.
     */
    public void setListener(WebSiteLoader listener)
    {
        this.listener = listener;
    }

    /**
     * Submits the test of the form found in the page.
     * @return the pages the submission leads to, or null
     */
    public WebItem[] submit(WebItem origin, Form form, FormTest test)
        throws IOException, InterruptedException
    {
        return submit(origin, form, test, null);
    }

    /**
     * Submits the test of the form found in the page, with data source values.
     * @return the pages the submission leads to, or null
     */
    public WebItem[] submit(WebItem origin, Form form, FormTester test, FormTestDataProvider provider)
        throws IOException, InterruptedException
    {
        final Vector<WebItem> created = new Vector<WebItem>();
        CreateListener collector = new CreateListener() {
            public void create(StaticItem item)
            {
                created.add(item);
            }
        };
        StaticItem item = form.getActionItem(origin, collector, test);
        TestProvider values = test.getTestProvider(form, provider);
        String args = null;
        byte[] post = null;
        try {
            if (form.getIsPost())
                post = createPostArgs(form, values, null);
            else
                args = "?" + createArgs(form, values, null);
        } catch (DataSourceException e) {
            AppLogger.logException(e);
            return null;
        }
        String target = form.getTarget();
        if (item != null) {
            process(window, target, item, args, post);
            if (!created.contains(item))
                created.add(0, item);
            created.add(0, getScriptItem(item, args, post));
            return created.toArray(new WebItem[created.size()]);
        }
        String action = test.getAction();
        if (action == null)
            action = form.getAction();
        if (action == null)
            return null;
        try {
            URL url = new URL(new URL(origin.getURL()), action);
            if (args != null)
                url = new URL(url.toString().replaceFirst("\\?.*$", "") + args);
            process(window, target, url, post);
        } catch (MalformedURLException e) {
            AppLogger.logException(e);
        }
        return null;
    }

    /**
     * @return the script item of the action's item that holds the request (its url arguments, or
     *         its post body), made when the item has none, for a scan to load
     */
    private static ScriptItem getScriptItem(StaticItem item, String args, byte[] post)
    {
        ScriptItem script = item.lookupScript(args);
        if (script == null) {
            script = new ScriptItem(item, args);
            if (post != null)
                script.setPostData(SiteUtil.getPostString(post));
            item.addScriptItem(script);
        }
        return script;
    }

    /**
     * Loads the page of the site that the form submits to.
     * @param args the url arguments, with their '?', or null for a post
     * @param post the post body, or null
     * @return true if the result was handled
     */
    public boolean process(BrowserContainer window, String target, StaticItem item, String args, byte[] post)
        throws IOException, InterruptedException
    {
        return false;
    }

    /**
     * Loads a page outside the site that the form submits to.
     */
    public void process(BrowserContainer window, String target, URL url, byte[] post)
        throws IOException, InterruptedException
    {
    }

    /**
     * @return the url-encoded arguments of the form for the test, without '?'
     */
    public static String createArgs(Form form, TestProvider provider, ECMAConfiguration config)
        throws DataSourceException
    {
        FormBuffer buffer = new FormBuffer();
        FormTestDataProvider data = provider.getDataProvider();
        for (Input input : form.getElements()) {
            if (!input.isDisabled())
                input.postEncoded(buffer, provider.getValue(input), data);
        }
        String s = buffer.getString();
        return s.endsWith("&") ? s.substring(0, s.length() - 1) : s;
    }

    /**
     * @return the post body of the form for the test, in the form's encoding type
     */
    public static byte[] createPostArgs(Form form, TestProvider provider, ECMAConfiguration config)
        throws DataSourceException
    {
        String enctype = form.tag == null ? null : BeginAnchor.getTokenValue(form.tag, NL_ENCTYPE);
        if (enctype != null && enctype.equalsIgnoreCase(NL_MULTIPART)) {
            FormBuffer buffer = new FormBuffer();
            FormTestDataProvider data = provider.getDataProvider();
            for (Input input : form.getElements()) {
                if (!input.isDisabled())
                    input.postFormData(buffer, provider.getValue(input), data);
            }
            buffer.appendLastBoundary();
            return buffer.getBytes();
        }
        if (enctype != null && enctype.equalsIgnoreCase(NL_TEXT_PLAIN)) {
            FormBuffer buffer = new FormBuffer();
            FormTestDataProvider data = provider.getDataProvider();
            for (Input input : form.getElements()) {
                if (!input.isDisabled())
                    input.postFormMail(buffer, provider.getValue(input), data);
            }
            return buffer.getBytes();
        }
        return createArgs(form, provider, config).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
