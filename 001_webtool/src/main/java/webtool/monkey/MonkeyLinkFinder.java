/*
 * Scans pages during a monkey session and passes every usable link and form it finds to that
 * session. The constructor installs reader callbacks: user links are held until their link element
 * ends, form tags go to checkForm, and frame and base-target tags go to the session. scan clears
 * the per-page form data, runs the inherited scan, then hands each collected or stored Form to
 * session.useForm. Nothing is reported until reset binds a session, and clear unbinds it. When the
 * session has an interpreter, _scan puts the reader into a JavaScript-running mode and restores
 * its settings afterwards.
 */
package webtool.monkey;

import com.ellelia.html.HTMLData;
import com.ellelia.html.TagHandler;
import com.ellelia.util.MessageStrategy;
import com.ellelia.util.UnreachableCodeException;

import java.net.MalformedURLException;
import java.util.Enumeration;

import webtool.app.WebtoolApp;
import webtool.browser.BrowserContainer;
import webtool.browser.BrowserContext;
import webtool.ecmascript.interpret.ECMAInterpreter;
import webtool.form.Form;
import webtool.form.FormData;
import webtool.html.HTMLLinkReader;
import webtool.html.LinkAction;
import webtool.html.LinkIdentifier;
import webtool.html.TagAction;
import webtool.link.DefaultLinkEngine;
import webtool.link.LinkType;
import webtool.path.ContextLoaderLinkReader;
import webtool.path.PathWalker;
import webtool.site.SiteLookupResult;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.site.gui.NewSiteUtil;

/** This class indexes all of the hyperlinks that work.
 * We index by {StaticItem & args}. We get this information for 
 * anchors and forms and store in newly constructed data structures.
 */
public class MonkeyLinkFinder extends DefaultLinkEngine {
    /**
     * Data key that marks an item created during link processing, stored with a transient true
     * value.
     */
    private static final String NL_UNTESTED = "untested";
    /**
     * Set by reset and cleared by clear; while it is null, processLink, scan and _scan return at
     * once and checkForm records nothing.
     */
    MonkeySession session = null;
    SiteLookupResult slr;
    /**
     * Forms of the page being scanned. checkForm creates it at the first form tag, and scan sets
     * it to null before and after each page.
     */
    FormData formdata = null;
    /** True while the reader is inside a link element. */
    boolean processingLink = false;

    public MonkeyLinkFinder() {
        WebtoolApp wapp = WebtoolApp.getWebtoolApp();
        slr = new SiteLookupResult(wapp.getProject());
        // User links are not processed at once. Their text, reader index and type are held until
        // endLink, so processLink also receives the element's identifier. Other link types take
        // the inherited path straight away.
        htmlReader.setLinkAction(new LinkAction(this) {
            String href;
            int actionIndex;
            LinkType type;

            @Override
            protected void action(String s, LinkType type)
                throws InterruptedException
            {
                if (PathWalker.isUserLink(type)) {
                    href = s;
                    actionIndex = index;
                    this.type = type;
                }
                else {
                    super.action(s, type);
                }
            }
            
            @Override
            protected void beginLink() {
                processingLink = true;
                super.beginLink();
            }
            
            @Override
            protected void endLink() throws InterruptedException {
                processingLink = false;
                // Only one link is held per element, so a second user link in the same element
                // replaces the first. Clearing href afterwards keeps a later element without a
                // user link from re-sending it.
                if (href != null) {
                    // Restores the offset recorded when the link was seen, because the reader
                    // index may have moved on by the time the element closes.
                    MonkeyLinkFinder.this.offset = actionIndex;
                    MonkeyLinkFinder.this.processLink(href, type, getIdentifier());
                    href = null;
                    type = null;
                }
                super.endLink();
            }
        });
        
        // The check overrides store the raw tag text before calling super.check, which is what
        // calls action, so action can pass both the whole tag and the matched value to checkForm.
        TagAction pageFormAction = new TagAction() {
            @Override
            protected void check(StringBuffer sb, int offset, String match,
									LinkType type) 
				throws InterruptedException 
			{
				tag = sb.toString();
				super.check(sb,offset,match,type);
			}

			@Override
			protected void check(String str, int offset, String match,
									LinkType type) 
				throws InterruptedException 
			{
				tag = str;
				super.check(str,offset,match,type);
			}
			
            @Override
            protected void action(String s, LinkType type) {
				MonkeyLinkFinder.this.setOffset(index);
                MonkeyLinkFinder.this.checkForm(tag, s);
            }

			String tag;
        };
        
        // Frame and base-target tags are forwarded only while a session is bound.
        htmlReader.setFramesAction(new TagHandler() {
            @Override
            public void handleTag(String tag) {
				if (MonkeyLinkFinder.this.session != null)
					MonkeyLinkFinder.this.session.useFrame(tag);
            }
        });
        
        htmlReader.setBaseTargetsAction(new TagAction() {
            @Override
            protected void action(String s, LinkType type)
                throws InterruptedException
            {
				if (MonkeyLinkFinder.this.session != null)
					MonkeyLinkFinder.this.session.setDefaultTarget(s);
            }
        });

        htmlReader.logTargets(true);
        htmlReader.setFormAction(pageFormAction);
    }

    @Override
    protected HTMLLinkReader createReader(int selection, MessageStrategy ms) {
        // _scan casts htmlReader to ContextLoaderLinkReader, so this override must keep returning
        // that type.
        return new ContextLoaderLinkReader(selection, ms);
    }
    
    /* This is never called! */
    @Override
    public void processForm(String s) throws InterruptedException {
        throw new UnreachableCodeException();
    }
    
    /** records a form tag found on the current page in the
      * page's form data.
      */
    public void checkForm(String tag, String s) {
		// The form data is begun with the current page at the first form tag, and scan ends it
		// once the page is done.
		if (formdata == null) {
			formdata = new FormData(page);
			formdata.begin(page);
		}

		if (session == null) 
			return;
			
		String source;
		
		// In a simple browser context tags carry no source. Otherwise each tag is labelled with
		// the current window's signature.
		if (session.getContext().isSimple()) {
			source = null;
		}
        else {
            source = session.getCurrentWindow().signature();
        }
        
        formdata.addTag(tag, fixedURL(s), source);
    }
    
    /**
     * Temporarily makes item the current page and base, and nulls the cached base string and URL
     * so they are worked out again for this item. All four are cleared afterwards.
     */
    public void processLink(WebItem item, String s, LinkType type) 
        throws InterruptedException 
    {
        page = item;
        base = item.getItem();
        baseString = null;
        baseURL = null;
        processLink(s, type);
        page = null;
        base = null;
        baseString = null;
        baseURL = null;
    }

    @Override
    public void processLink(String s, LinkType type) 
        throws InterruptedException 
    {
        processLink(s, type, null);
    }
    
    public void processLink(String s, LinkType type, LinkIdentifier identifier)
        throws InterruptedException 
    {
        if (session == null)
            return;
        s = s.trim();          // Trim off whitespace
        // A link that is blank after trimming is reported as empty and goes no further.
        if (s.length() == 0) {
            session.useEmptyLink(type);
            return; // Null links are allowed occasionally.
        }

        boolean cleanURL = false;
        //
        // Clean up any control characters in the link.
        //
        for (int ii = 0; ii < s.length(); ii++) {
            switch (s.charAt(ii)) {
                case '\n':
                case '\r':
                    cleanURL = true;
                    break;
                default:
                    if (Character.isISOControl(s.charAt(ii))) {
                        return;
                    }
                    break;
            }
        }
        
        if (cleanURL) {
            StringBuffer newBuf = new StringBuffer();
            for (int ii = 0; ii < s.length(); ii++) {
                switch (s.charAt(ii)) {
                    case '\n':
                    case '\r':
                        break;
                    default:
                        newBuf.append(s.charAt(ii));
                        break;
                }
            }
            s = newBuf.toString();
        }
        
        // Then recognize the arguments.
        int query = findURLArguments(s);
        String basename;
        String args;
        if (query < 0) {
            basename = s;
            args = null;
        } else {
            basename = s.substring(0, query);
            args = s.substring(query);
        }

        String referrer;
        try {
		    slr.lookup(page, base, basename);
		    StaticItem item = slr.getItem();
		    if (item == null) {
		    	// For a target off the project, the full link with its arguments goes to
		    	// NewSiteUtil first, and its result is ignored.
		    	if (!slr.isOnProject()) {
		    		WebtoolApp app = WebtoolApp.getWebtoolApp();
		    		if (app != null) {
		    			NewSiteUtil.getSiteFromProject(app.getProject(), s);
		    		}
		    	}
		    	// Creation is told whether arguments were present.
		    	item = slr.createIfNecessary(page, base, basename, args != null);
		    	// A newly created item is reported to the manager and marked untested, so a session
		    	// that finds it missing stops following it. Otherwise the lookup's item is used, which
		    	// may still be null.
		    	if (item != null) {
		    		item.putData(NL_UNTESTED, WebItem.TRANSIENT_TRUE);
		    		session.manager.added(item);
		    	} else {
		    		item = slr.getItem();
		    	}
		    }
		    // Unresolved and restricted targets are skipped without notice.
		    if (item == null || item.isRestricted()) return;
			    
		    referrer = null;
		    // A link on a redirect page is credited to that page's referrer, a link on any other
		    // page to the page URL, and there is no referrer when there is no page.
		    if (page != null) {
		    	if (page.isRedirect()) {
		    		referrer = page.getReferrer();
		    	} else {
		    		referrer = page.getURL();
		    	}
		    }
		    session.useLink(item, args, type, referrer, identifier);
        } catch (MalformedURLException e) {
            return;
        }
    }
    
    @Override
    protected void _scan(WebItemReference ref, HTMLData data)
        throws InterruptedException
    {
        if (session == null)
            return;
        ECMAInterpreter interpreter = session.interpreter;
        // Without an interpreter, the inherited static scan is used.
        if (interpreter == null) {
            super._scan(ref, data);
        } else {
			ContextLoaderLinkReader monkeyReader;
			monkeyReader = (ContextLoaderLinkReader) htmlReader;
			// Saves four reader settings so the finally block can restore them. Modify and the
			// context loader are reset to false and null rather than restored.
			boolean oldLoad = monkeyReader.getLoadJavaScript();
            int oldSim = monkeyReader.getSimulateJavaScriptEvents();
			boolean oldForce = monkeyReader.getForceJavaScript();
			boolean oldStatic = monkeyReader.getStaticView();

			try {
			    monkeyReader.setModify(true);
                monkeyReader.setContextLoader(session);
				monkeyReader.setLoadJavaScript(true);
                monkeyReader.setSimulateJavaScriptEvents(1);
                // forceJS comes from reset, that is from the session's build-DOM flag, and
                // non-simple contexts also force JavaScript.
                if (forceJS || !session.getContext().isSimple()) {
                    monkeyReader.setForceJavaScript(true);
                }
				monkeyReader.setStaticView(false);
				// The reader is the session's handler only while this page is processed.
				session.setHandler(monkeyReader);
                BrowserContext context = session.getContext();
                BrowserContainer target = session.getCurrentWindow();
                htmlReader.processHTML(data, ref, interpreter, context, target);
			}
			finally {
				monkeyReader.setModify(false);
				monkeyReader.setContextLoader(null);
				monkeyReader.setLoadJavaScript(oldLoad);
                monkeyReader.setSimulateJavaScriptEvents(oldSim);
				monkeyReader.setForceJavaScript(oldForce);
				monkeyReader.setStaticView(oldStatic);
				session.setHandler(null);
			}
		}
    }

    @Override
    public void scan(WebItem item, HTMLData data) 
		throws InterruptedException 
	{
		if (session == null)
			return;
		try {
			// Cleared first so forms from an earlier page cannot carry over, and cleared again in
			// finally even if the scan throws.
			formdata = null;
			super.scan(item, data);
			if (formdata != null) {
				formdata.end(item.getItem(), data);
				FormData fd = (FormData)item.getData("formdata");
				Enumeration enumr;
				// When the item's stored form data matches the new scan, the stored Form objects
				// are sent to the session. Otherwise the newly collected ones are.
				if (fd != null && fd.matches(formdata)) {
					enumr = fd.elements();
				} else {
					enumr = formdata.elements();
				}
				while (enumr.hasMoreElements()) {
					Form f = (Form)enumr.nextElement();
					session.useForm(item, f); 
				}
			}
		} finally {
			formdata = null;
		}
	}
    
    /**
     * Requires a non-null session, since getBuildDOM is called on it.
     */
    public void reset(MonkeySession session) {
		/* force JavaScript processing when the session builds a DOM. */
        this.session = session;
		forceJS = session.getBuildDOM();
    }
    
    public void clear() {
        // Only unbinds the session; forceJS keeps its last value until the next reset.
        session = null;
    }
    
}
