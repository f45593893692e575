package webtool.monkey;

import com.ellelia.api.UserMethodException;
import com.ellelia.data.DataSourceException;
import com.ellelia.file.BaseFile;
import com.ellelia.html.HTMLData;
import com.ellelia.scripting.Invocable;
import com.ellelia.scripting.ScriptingLanguageManager;
import com.ellelia.scripting.UserInterpreter;
import com.ellelia.scripting.UserLanguage;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;

import java.io.File;
import java.io.IOException;

import webtool.app.WebtoolConstants;
import webtool.browser.BrowserContainer;
import webtool.link.UserLink;

/**
 * An extension of monkeySession to support scripted monkey runs. 
 */
public class ScriptedMonkeySession extends MonkeySession {
    private final static String STR_CANNOT_DETECT_LANGUAGE =
        WebtoolConstants.get("cannot.detect.language");

    private final static String STR_UNEXPECTED_SCRIPT_BEHAVIOR = 
        WebtoolConstants.get("unexpected.script.behavior");
    private final static String CLICK_METHOD = "click";
    private final static String IS_CACHED_METHOD = "isCached";
    private final static String DOH_FIREWALL_MESSAGE = "Doh-1!";
    private final static String MISSING_REFERRER_MESSAGE = "Missing referrer";
    private final static String HTML_DATA_KEY = "htmldata";
    UserInterpreter userInterpreter;
    UserLanguage lang;
    Invocable function;
    Invocable isCached = null;
    /** The choice that came out of script evaluation */
    Choice scriptChoice = null;
    /** The delay specified by the script; negative if not set */
    int delay = -1;

    /**
     * Constructs a ScriptedMonkeySession.
     */
    public ScriptedMonkeySession(MonkeyManager manager, MonkeyProfile profile, int id, File file) 
        throws UserMethodException, DataSourceException 
    {
        super(manager, profile, id);
        
        ScriptingLanguageManager sm = (ScriptingLanguageManager)
            AppFeatureProvider.getAppFeature(ScriptingLanguageManager.class);
        
        // The scripting language is detected from the file itself. If none is detected,
        // construction fails with an exception.
        lang = sm.detectLanguage(new BaseFile(file));
        if (lang == null) {
            throw new UserMethodException(STR_CANNOT_DETECT_LANGUAGE);
        } 
        userInterpreter = lang.createInterpreter();
        // The script is evaluated once so its functions can be looked up; a read failure is
        // rethrown as UserMethodException.
        try {
            // Execute the script to gain access to functional definitions
            userInterpreter.eval(new BaseFile(file));
        } catch (IOException io) {
            throw new UserMethodException(io);
        }
        
        function = userInterpreter.getInvocable(CLICK_METHOD);
        if (function == null) {
            throw new UserMethodException(WebtoolConstants.get("cannot.find.method.click"));
        }
        // isCached is optional and may stay null, while click is required.
        isCached = userInterpreter.getInvocable(IS_CACHED_METHOD);
        // Bootstrap the session to a valid first webpage if necessary
        finder = manager.getFinder();
        // scriptChoice has to be set by a choose call made during finder.reset. The finally block
        // clears and drops the finder whether or not that happened.
        try {
            finder.reset(this);
            if (scriptChoice == null) {
                // The script didn't call choose, bail!
                throw new UserMethodException(STR_UNEXPECTED_SCRIPT_BEHAVIOR);
            } else {
                setNextChoice(scriptChoice);
            }
        } finally {
            finder.clear();
            finder = null;
        }
    }

    /**
     * Clears the choice that was set up by the user script.
     * @return null
     */
    public Choice pickNextChoice(Monkey monkey) {
        // Any choice left from the previous script step is cleared, and the method always returns
        // null.
        scriptChoice = null;
        return scriptChoice;
    }
    
    /**
     * Sets the delay for the next click; a negative value restores
     * the default delay.
     */
    public void setDelay(int time) {
        this.delay = time;
    }

    /** 
     * Overrides delay information, if it's set.
     * @return The delay that should be applied for the next click.
     */
    public int getDelay() {
        // Zero is a valid delay; only negative values fall back to the default.
        if (delay < 0) {
            return super.getDelay();
        } else {
            return delay;
        }
    }
    
    /**
     * Operates in the context of the top window.
     * @param url The url to choose for a click.
     */
    public void choose(String url) throws InterruptedException, UserMethodException {
        scriptChoice = new Choice(null, context.getTop(), create(url));
    }

    /**
     * Operates in the context of the specified window.
     */
    public void choose(BrowserContainer win, String url) throws InterruptedException, UserMethodException {
        scriptChoice = new Choice(null, win, create(url));
    }

    /**
     * Sets the choice from the given source, window and link choice.
     */
    public void choose(MonkeyItem source,  BrowserContainer win, MonkeyLinkChoice choice) 
        throws InterruptedException, UserMethodException
    {
        scriptChoice = new Choice(source, win, choice);
    }
    
    /**
     * Creates a link choice for the given url.
     */
    MonkeyLinkChoice create(String url) 
        throws InterruptedException, UserMethodException
    {
        // The evil fields are reset before each lookup so values from an earlier url are not
        // picked up. evilHook is true only while processLink runs and is cleared even if it
        // throws.
        try {
            evilHook = true;
            evilBase = null;
            evilArgs = null;
            evilReferrer = null;
            evilHit = 0;
            // With exactly one project, the url is resolved against that project's root.
            if (project.size() == 1)
                finder.processLink(project.elementAt(0).getRoot(), url.toString(), UserLink.type);
            else
                finder.processLink(url.toString(), UserLink.type);
        } finally {
            evilHook = false;
        }

        // No hit, or no base, means the url could not be resolved.
        if (evilHit == 0 || evilBase == null) {
            throw new UserMethodException(WebtoolConstants.get("script.evaluation.failed.compound", url));
        }

        // Put up some stuff if firewall tripped
        if (evilHit > 1) {
            // More than one hit is logged, but the choice is still built.
            AppLogger.firewall(DOH_FIREWALL_MESSAGE);
        }
        // A missing referrer is logged too, and the choice is built with a null referrer.
        if (evilReferrer == null) {
            AppLogger.firewall(MISSING_REFERRER_MESSAGE);
        }
        return new MonkeyLinkChoice(this, evilBase, evilArgs, evilReferrer);
    }

    public void acceptHTML(HTMLData data) {
        // The data is kept on the current window under the htmldata key.
        currentWindow.putData(HTML_DATA_KEY, data);
    }

    boolean isCached(MonkeyLinkChoice choice) {
        // Scripted choices are never treated as cached.
        return false;
    }

}
