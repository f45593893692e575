package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.GlobalObject;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.ellelia.api.UserMethodException;

import java.util.Vector;

import webtool.browser.BrowserContainer;

/**
 * A browser window of the emulation, and the global object of the scripts that run in it. It
 * holds the document, its frames (child windows), the browser container it stands for, and the
 * window functions: alert, confirm and prompt go to the hooks of Alert, Confirm and Prompt;
 * setTimeout and setInterval schedule TimedEvents with the interpreter.
 * <p>
 * status tells how far the page is: 0 made, 1 set up without a page, 2 loading, 3 loaded (onload
 * fired), 4 finished.
 */
public class ECMAWindow extends GlobalObject implements ECMAConstants
{
    private static final String NL_ECMAWINDOW = "ECMAWindow";
    private static final String NL_WINDOW = "window";
    private static final String NL_SELF = "self";
    private static final String NL_TOP = "top";
    private static final String NL_PARENT = "parent";
    private static final String NL_FRAMES = "frames";
    private static final String NL_NAME = "name";
    private static final String NL_DOCUMENT = "document";
    private static final String NL_CLOSED = "closed";

    /**
     * Whether scripts may make ActiveX objects (new ActiveXObject("Microsoft.XMLDOM")); only the
     * XML DOM object is emulated.
     */
    public static boolean emulateActiveX = false;

    /** How far the page is; see the class comment. */
    public int status = 0;

    /** The window's document. */
    ECMADocument document;

    private ECMAWindow parentWindow;
    private final Vector<ECMAWindow> children = new Vector<ECMAWindow>();
    private ECMAArray frames;
    private BrowserContainer browser;
    private String name;
    private boolean closed = false;

    public ECMAWindow(ESObject objectPrototype, Evaluator evaluator)
    {
        super(objectPrototype, evaluator);
    }

    /**
     * Sets the window up, as a top window or as a frame of the given window.
     */
    public void init(ECMAWindow parent) throws EcmaScriptException
    {
        parentWindow = parent;
        ECMAWindow top = this;
        while (top.parentWindow != null)
            top = top.parentWindow;
        frames = new ECMAArray((ECMAInterpreter) evaluator);
        putHiddenProperty(NL_WINDOW, this);
        putHiddenProperty(NL_SELF, this);
        putHiddenProperty(NL_TOP, top);
        putHiddenProperty(NL_PARENT, (parent != null) ? parent : this);
        putHiddenProperty(NL_FRAMES, frames);
        status = 1;
    }

    /**
     * Makes a new, empty document for the window.
     */
    public ECMADocument createDocument() throws EcmaScriptException
    {
        document = new ECMADocument((ECMAInterpreter) evaluator, this);
        putHiddenProperty(NL_DOCUMENT, document);
        return document;
    }

    public ECMADocument getDocument()
    {
        return document;
    }

    /**
     * Ties the window to the browser container it stands for; the container keeps the window
     * among its data, where the interpreter finds it.
     */
    public void setBrowser(BrowserContainer container)
    {
        browser = container;
        if (container != null)
            container.putData(NL_ECMAWINDOW, this);
    }

    public BrowserContainer getBrowser()
    {
        return browser;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String newName) throws EcmaScriptException
    {
        name = newName;
        putProperty(NL_NAME, new ESString((newName != null) ? newName : ""), NL_NAME.hashCode());
    }

    /**
     * @return a new window, to be a frame of this one (see addFrame)
     */
    public ECMAWindow createWindow() throws EcmaScriptException
    {
        ECMAWindow window = (ECMAWindow) ((ECMAInterpreter) evaluator).makeGlobalObject();
        window.init(this);
        return window;
    }

    /**
     * Adds a frame: it goes into frames, by index and by name.
     */
    public void addFrame(ECMAWindow frame) throws EcmaScriptException
    {
        children.add(frame);
        int index = ECMAUtil.getArrayLength(frames);
        frames.putProperty(index, frame);
        if (frame.getName() != null && frame.getName().length() > 0)
            frames.putProperty(frame.getName(), frame, frame.getName().hashCode());
    }

    /**
     * @return the frames of the window
     */
    public Vector<ECMAWindow> getChildren()
    {
        return children;
    }

    /**
     * Adds the window and its frames, depth first, to a list.
     */
    public void addTo(Vector<ECMAWindow> windows)
    {
        windows.add(this);
        for (ECMAWindow child : children)
            child.addTo(windows);
    }

    /**
     * Runs the handlers that behaviors attached to the window for an event, such as "onload":
     * the listeners that ECMATag.fireEvent calls after the window's own handler.
     */
    public void fireEvent(String event) throws EcmaScriptException
    {
        ((ECMAInterpreter) getEvaluator()).fireEvent(this, this, event);
    }

    /**
     * @return a text that tells windows apart in debug output: the name and the identity
     */
    public String getDebugAddress()
    {
        return ((name != null) ? name : "") + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    public ECMAWindow getParentWindow()
    {
        return parentWindow;
    }

    /**
     * Gets the window ready for a new page. A window that has had no page yet is used as it is;
     * otherwise a new window takes its place (so the old page's variables are gone), with the
     * same name, parent and browser container, and this one is closed.
     *
     * @return the window to load the page in
     */
    public ECMAWindow reset() throws EcmaScriptException
    {
        if (status <= 1)
            return this;
        ECMAWindow window = (ECMAWindow) ((ECMAInterpreter) evaluator).makeGlobalObject();
        window.init(parentWindow);
        window.setName(name);
        window.createDocument();
        ESValue opener = getProperty("opener", "opener".hashCode());
        if (opener instanceof ECMAWindow)
            window.putProperty("opener", opener, "opener".hashCode());
        if (parentWindow != null)
        {
            int i = parentWindow.children.indexOf(this);
            if (i >= 0)
                parentWindow.children.set(i, window);
            int length = ECMAUtil.getArrayLength(parentWindow.frames);
            for (int k = 0; k < length; k++)
                if (parentWindow.frames.getProperty(k) == this)
                    parentWindow.frames.putProperty(k, window);
            if (name != null && name.length() > 0)
                parentWindow.frames.putProperty(name, window, name.hashCode());
        }
        window.setBrowser(browser);
        close();
        return window;
    }

    /**
     * Marks the window closed (window.close()).
     */
    public void close() throws EcmaScriptException
    {
        closed = true;
        putProperty(NL_CLOSED, ESBoolean.makeBoolean(true), NL_CLOSED.hashCode());
    }

    public boolean isClosed()
    {
        return closed;
    }

    public ESValue getProperty(String propertyName, int hash) throws EcmaScriptException
    {
        if (!hasOwnProperty(propertyName, hash))
        {
            ESValue builtin = getBuiltin(propertyName);
            if (builtin != null)
                return builtin;
        }
        return super.getProperty(propertyName, hash);
    }

    /**
     * @return the window function or object of that name, or null
     */
    protected ESValue getBuiltin(String propertyName) throws EcmaScriptException
    {
        final ECMAInterpreter interpreter = (ECMAInterpreter) evaluator;
        if (propertyName.equals("alert"))
        {
            if (interpreter.alert == null)
                interpreter.alert = new BuiltinFunctionObject(interpreter.getFunctionPrototype(), interpreter, "alert", 1)
                {
                    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
                    {
                        String message = (arguments.length > 0) ? arguments[0].toString() : ESUndefined.theUndefined.toString();
                        try
                        {
                            Alert.alert(message, null);
                        }
                        catch (UserMethodException e)
                        {
                            throw new EcmaScriptException(e.getMessage(), e);
                        }
                        return ESUndefined.theUndefined;
                    }
                };
            return interpreter.alert;
        }
        if (propertyName.equals("confirm"))
        {
            if (interpreter.confirm == null)
                interpreter.confirm = new BuiltinFunctionObject(interpreter.getFunctionPrototype(), interpreter, "confirm", 1)
                {
                    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
                    {
                        String message = (arguments.length > 0) ? arguments[0].toString() : "";
                        try
                        {
                            return ESBoolean.makeBoolean(Confirm.confirm(message, true, null));
                        }
                        catch (UserMethodException e)
                        {
                            throw new EcmaScriptException(e.getMessage(), e);
                        }
                    }
                };
            return interpreter.confirm;
        }
        if (propertyName.equals("prompt"))
        {
            if (interpreter.prompt == null)
                interpreter.prompt = new BuiltinFunctionObject(interpreter.getFunctionPrototype(), interpreter, "prompt", 2)
                {
                    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
                    {
                        String message = (arguments.length > 0) ? arguments[0].toString() : "";
                        String text = (arguments.length > 1) ? arguments[1].toString() : "";
                        try
                        {
                            String answer = Prompt.prompt(message, text, null);
                            return (answer != null) ? new ESString(answer) : ESNull.theNull;
                        }
                        catch (UserMethodException e)
                        {
                            throw new EcmaScriptException(e.getMessage(), e);
                        }
                    }
                };
            return interpreter.prompt;
        }
        if (propertyName.equals("setTimeout") || propertyName.equals("setInterval"))
        {
            final boolean interval = propertyName.equals("setInterval");
            BuiltinFunctionObject f = interval ? interpreter.setInterval : interpreter.setTimeout;
            if (f == null)
            {
                f = new BuiltinFunctionObject(interpreter.getFunctionPrototype(), interpreter, propertyName, 2)
                {
                    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
                    {
                        return new ESNumber(interpreter.setTimeout(arguments, interval));
                    }
                };
                if (interval)
                    interpreter.setInterval = f;
                else
                    interpreter.setTimeout = f;
            }
            return f;
        }
        if (propertyName.equals("clearTimeout") || propertyName.equals("clearInterval"))
        {
            boolean interval = propertyName.equals("clearInterval");
            BuiltinFunctionObject f = interval ? interpreter.clearInterval : interpreter.clearTimeout;
            if (f == null)
            {
                f = new BuiltinFunctionObject(interpreter.getFunctionPrototype(), interpreter, propertyName, 1)
                {
                    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
                    {
                        if (arguments.length > 0)
                            interpreter.clearEvents(arguments[0].toInt32());
                        return ESUndefined.theUndefined;
                    }
                };
                if (interval)
                    interpreter.clearInterval = f;
                else
                    interpreter.clearTimeout = f;
            }
            return f;
        }
        if (propertyName.equals("close"))
        {
            if (interpreter.close == null)
                interpreter.close = new BuiltinFunctionObject(interpreter.getFunctionPrototype(), interpreter, "close", 0)
                {
                    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
                    {
                        if (thisObject instanceof ECMAWindow)
                            ((ECMAWindow) thisObject).close();
                        return ESUndefined.theUndefined;
                    }
                };
            return interpreter.close;
        }
        if (propertyName.equals("focus"))
        {
            if (interpreter.focus == null)
                interpreter.focus = new FunctionStub(interpreter, propertyName);
            return interpreter.focus;
        }
        if (propertyName.equals("blur"))
        {
            if (interpreter.blur == null)
                interpreter.blur = new FunctionStub(interpreter, propertyName);
            return interpreter.blur;
        }
        if (propertyName.equals("print"))
        {
            if (interpreter.print == null)
                interpreter.print = new FunctionStub(interpreter, propertyName);
            return interpreter.print;
        }
        if (propertyName.equals("moveBy"))
        {
            if (interpreter.moveby == null)
                interpreter.moveby = new FunctionStub(interpreter, propertyName);
            return interpreter.moveby;
        }
        if (propertyName.equals("moveTo"))
        {
            if (interpreter.moveto == null)
                interpreter.moveto = new FunctionStub(interpreter, propertyName);
            return interpreter.moveto;
        }
        if (propertyName.equals("resizeBy"))
        {
            if (interpreter.resizeby == null)
                interpreter.resizeby = new FunctionStub(interpreter, propertyName);
            return interpreter.resizeby;
        }
        if (propertyName.equals("resizeTo"))
        {
            if (interpreter.resizeto == null)
                interpreter.resizeto = new FunctionStub(interpreter, propertyName);
            return interpreter.resizeto;
        }
        if (propertyName.equals("scroll"))
        {
            if (interpreter.scroll == null)
                interpreter.scroll = new FunctionStub(interpreter, propertyName);
            return interpreter.scroll;
        }
        if (propertyName.equals("scrollBy"))
        {
            if (interpreter.scrollby == null)
                interpreter.scrollby = new FunctionStub(interpreter, propertyName);
            return interpreter.scrollby;
        }
        if (propertyName.equals("scrollTo"))
        {
            if (interpreter.scrollto == null)
                interpreter.scrollto = new FunctionStub(interpreter, propertyName);
            return interpreter.scrollto;
        }
        if (propertyName.equals("ActiveXObject") && emulateActiveX)
            return ActiveXObjectPrototype.getConstructor(interpreter);
        if (propertyName.equals("navigator"))
            return interpreter.navigator;
        if (propertyName.equals("screen"))
            return interpreter.screen;
        if (propertyName.equals(NL_CLOSED))
            return ESBoolean.makeBoolean(closed);
        return null;
    }
}
