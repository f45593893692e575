/*
 * Exposes a Java applet attached to an anchor tag to scripts. Property reads and writes go first
 * to the applet object's public instance fields through reflection. Method calls are matched
 * against its public methods by parameter distance. Anything not found there falls back to the
 * ECMATag superclass. The applet is fetched once, in the constructor, from the interpreter's
 * handler; when none is connected, every override defers to the superclass, so the tag acts as a
 * plain tag.
 */
package webtool.ecmascript.interpret;

import FESI.Data.CompatibilityDescriptor;
import FESI.Data.ESLoader;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ESWrapper;
import FESI.Data.ObjectObject;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.ProgrammingError;
import FESI.Interpreter.ClassInfo;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

import com.ellelia.html.BeginAnchor;

import java.applet.Applet;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import webtool.app.WebtoolConstants;
import webtool.applet.BrowserApplet;
import webtool.path.ContextLoader;

/**
 * A subclass of ECMATag to reflect against subclasses of {@link java.applet.Applet Applet}.
 */

public class AppletTag extends ECMATag
{
    /** Signifies within this class that there was no property or method found in the Applet. */
    private static ESObject noPropertyMarker = null;
    
    /**
     * Used as the NoSuchMethodException text when no applet is connected. doIndirectCall catches
     * that exception and falls back to the superclass.
     */
    private static final String STR_NO_APPLET_CONNECTED = WebtoolConstants.get( "no.applet.connected" );

    /**
     * Script property name that returns the applet object itself, wrapped as a Java object for
     * scripts.
     */
    private static final String NL_USER_APPLET = "userApplet";

    /**
     * Stays null unless the handler is a ContextLoader; every reflective path checks it before
     * touching the applet.
     */
    BrowserApplet applet;

    public AppletTag( ECMAInterpreter interpreter, ECMANode parent, BeginAnchor tag ) throws EcmaScriptException
    {
        super( interpreter, parent, tag );
        ECMAHandler h = interpreter.handler;
        if ( h instanceof ContextLoader )
        {
            applet = ((ContextLoader) h).getApplet( tag );
        }
        
        // One marker is created lazily by the first AppletTag and shared by all instances.
        // getDerived compares against it by identity, so "no such field" stays distinct from any
        // value read from a field, including null.
        if (noPropertyMarker == null)
            noPropertyMarker = new ObjectObject( null, interpreter );
            
    }

    /**
     * Public fields of the applet take precedence over whatever the superclass derives for the
     * same name; a name with no matching field falls through to super.getDerived.
     */
    protected ESValue getDerived( String name ) throws EcmaScriptException
    {
        if ( applet != null )
        {
            ESValue value = getObjectProperty( name );
            // Identity comparison with the shared marker; any other result, including a null field
            // converted by ESLoader, is returned as the property value.
            if ( value != noPropertyMarker )
                return value;
        }
        return super.getDerived( name );
    }

    protected ESValue getBuiltin( String name ) throws EcmaScriptException
    {
        // These names are read straight from the HTML tag's attributes before the superclass
        // builtins are consulted; setDynamicValue writes back the same list.
        if ( name.equals( "align" ) ||  
             name.equals( "alt" ) || 
             name.equals( "archive" ) || 
             name.equals( "code" ) || 
             name.equals( "codeBase" ) ||
             name.equals( "height") || 
             name.equals( "hspace" ) || 
             name.equals( "name" ) || 
             name.equals( "object" ) ||  
             name.equals( "vspace" ) || 
             name.equals( "width" ) ) 
        {
            return getAttribute( name );
        }
        // With no applet connected, userApplet is not special and falls through to the superclass
        // builtins.
        if (name.equals( NL_USER_APPLET )) {
            if ( applet != null ) {
                    return new ESWrapper( applet.getApplet(), getEvaluator() );
            }
        }
        return super.getBuiltin( name );
    }

    /**
     * Return a java.lang.reflect.Field.get() as an ESValue.
     */
    private ESValue getObjectProperty( String propertyName ) throws EcmaScriptException
    {
        try
        {
            // getField finds only public fields, including inherited ones; a missing field returns
            // the marker instead of throwing, so the caller can fall back.
            Object theObject = applet.getApplet();
            Class cls = theObject.getClass();
             
            Field fld;
            try 
            {
                fld = cls.getField(propertyName);
            }
            catch ( NoSuchFieldException e ) 
            {
                return noPropertyMarker;
            }
            
            int modifiers = fld.getModifiers();
            // theObject is non-null at this point, so this rejects any static field with an
            // EcmaScriptException; only public instance fields are readable this way.
            if ( (theObject == null) != Modifier.isStatic(modifiers) )
            {
                throw new EcmaScriptException( WebtoolConstants.get("field.mode.static.compound", propertyName ) );
            }
            if ( !Modifier.isPublic(modifiers) )
            {
                throw new EcmaScriptException( WebtoolConstants.get("field.not.public.compound", propertyName ) );
            }
            // The raw Java value is converted for scripts by ESLoader.normalizeValue.
            Object obj = fld.get(theObject);
            return ESLoader.normalizeValue( obj, evaluator );
        }
        catch (IllegalAccessException e)
        {
            throw new EcmaScriptException( WebtoolConstants.get("cannot.access.java.compound", propertyName, this, e.toString()));
        }
    }
    
    /**
     * An assignment first tries a matching public instance field of the applet. Only when
     * putObjectProperty returns false, because there is no applet or no such field, is the value
     * stored as an ordinary script property.
     */
    public void putProperty( String propertyName, ESValue propertyValue, int hash ) throws EcmaScriptException 
    {
        if ( putObjectProperty( propertyName, propertyValue ) )
            return; 
        super.putProperty(propertyName, propertyValue, hash);
    }


    /**
     * Assign a java.lang.reflect.Field.set().
     */
    private boolean putObjectProperty( String propertyName, ESValue propertyValue ) throws EcmaScriptException 
    {
        // false tells putProperty to store the value as a normal script property instead.
        if ( applet == null )
            return false;
        
        Object theObject = applet.getApplet();
        Class cls = theObject.getClass();
        Field fld;
        try 
        {
            if (theObject == null)
                fld = cls.getDeclaredField(propertyName);
            else
                fld = cls.getField(propertyName);
        }
        catch (NoSuchFieldException e) 
        {
            return false;
        }
        int modifiers = fld.getModifiers();
        if ( (theObject == null) != Modifier.isStatic(modifiers) )
        {
            throw new EcmaScriptException( WebtoolConstants.get("field.mode.static.compound", propertyName ) );
        }
        if ( !Modifier.isPublic(modifiers) )
        {
            throw new EcmaScriptException( WebtoolConstants.get("field.not.public.compound", propertyName ) );
        }
        try
        {
            // undefined is written as null. For a primitive field type, Field.set rejects null
            // with IllegalArgumentException, which is reported below as an EcmaScriptException.
            if (propertyValue == ESUndefined.theUndefined)
            {
                propertyValue = ESNull.theNull;
            }
            fld.set( theObject, propertyValue.toJavaObject() );
            return true;
        }
        catch (IllegalArgumentException e)
        {
            throw new EcmaScriptException( WebtoolConstants.get("field.of.cannot.compound", propertyName, this, propertyValue, e.toString()) );
        }
        catch (IllegalAccessException e1)
        {
            throw new EcmaScriptException( WebtoolConstants.get("access.error.setting.compound", propertyName, this, e1.toString()) );
        }
    }

    /**
     * Picks an overload among the applet's public methods with the given name and the same
     * argument count. ESLoader.areParametersCompatible scores each candidate: a negative distance
     * means incompatible, and 0 means an exact fit, which is returned at once. Otherwise the
     * smallest distance wins. For example, candidates at distances 2, 1 and 1 leave a tie at 1 and
     * raise the ambiguity error. Candidates at 2, 1 and then 0 return the last, because a smaller
     * distance clears the tie flag. params is converted in place, so the caller must invoke with
     * the same array.
     */
    private Method lookupMethod( Evaluator evaluator, 
                                 String functionName,
                                 Object[] params) throws EcmaScriptException, NoSuchMethodException 
    {
        // This NoSuchMethodException is caught in doIndirectCall, which then falls back to the
        // superclass.
        if ( applet == null )
            throw new NoSuchMethodException( STR_NO_APPLET_CONNECTED );
        
        int nArgs = params.length;

        Object theObject = applet.getApplet();
        Class cls = theObject.getClass();

        Method methods[] = ClassInfo.lookupPublicMethod(functionName, cls);

        // No public method of that name, so NoSuchMethodException lets the superclass try the
        // call.
        if (methods == null || methods.length == 0)
        {
            throw new NoSuchMethodException( WebtoolConstants.get("no.method.named.compound", functionName, this) );
        }

        boolean atLeastOneFoundWithAttributes = methods.length > 0;
        Method nearestMethodFound = null;
        CompatibilityDescriptor descriptorOfNearestMethodFound = null;
        int distanceOfNearestMethodFound = -1;
        boolean multipleAtSameDistance = false;

        for ( int i = 0; i < methods.length; i++)
        {
            Method method = methods[i];
            Class paramTypes[] = method.getParameterTypes();
            // Check parameters compatibility and distance
            if (paramTypes.length == nArgs)
            {
                CompatibilityDescriptor cd = ESLoader.areParametersCompatible(paramTypes, params);
                int distance = cd.getDistance();
                if (distance < 0)
                    continue; // incompatible
                if (distance == 0)
                {
                    // A perfect fit: convert the parameters and use it immediately
                    cd.convert(params);
                    return method;
                }
                if (nearestMethodFound == null)
                {
                    nearestMethodFound = method;
                    descriptorOfNearestMethodFound = cd;
                    distanceOfNearestMethodFound = distance;
                }
                else
                {
                    if (distance < distanceOfNearestMethodFound)
                    {
                        nearestMethodFound = method;
                        descriptorOfNearestMethodFound = cd;
                        distanceOfNearestMethodFound = distance;
                        multipleAtSameDistance = false;
                    }
                    else if (distance == distanceOfNearestMethodFound)
                    {
                        if (distance != 0)
                        {
                            multipleAtSameDistance = true;
                        }
                    }
                }
            }
        }
        if (nearestMethodFound != null)
        {
            if (multipleAtSameDistance)
            {
                throw new EcmaScriptException( WebtoolConstants.get("ambiguous.method.matching.compound", functionName, this) );
            }
            else
            {
                // Conversion must happen before returning, because doIndirectCall passes this same
                // params array to Method.invoke.
                descriptorOfNearestMethodFound.convert(params);
                return nearestMethodFound;
            }
        }
        else
        {
            if (atLeastOneFoundWithAttributes)
            {
                // Methods with this name exist but none fits the argument count and types, so this
                // is reported as a script error rather than triggering the fallback.
                throw new EcmaScriptException( WebtoolConstants.get("no.method.matching.compound", functionName, this) );
            }
            else                
            {
                throw new NoSuchMethodException( WebtoolConstants.get("no.method.named.compound", functionName, this) );
            }              
        }
    }

    /**
     * Converts the script arguments to Java objects, with undefined becoming null, then resolves
     * and invokes the applet method. A void method yields undefined; any other return value is
     * normalized for scripts. Only an unknown method name (NoSuchMethodException) falls back to
     * the superclass; an ambiguous or ill-typed call raises EcmaScriptException.
     */
    public ESValue
    doIndirectCall( Evaluator evaluator, 
                    ESObject target,
                    String functionName, 
                    ESValue[] arguments ) throws EcmaScriptException, NoSuchMethodException {

        int nArgs = arguments.length;

        if (applet == null)
        {
            return super.doIndirectCall(evaluator, target, functionName, arguments);
        }

        Object params[] = new Object[nArgs];
        for (int k = 0; k < nArgs; k++) 
        {
            if (arguments[k] == ESUndefined.theUndefined)
            {
                params[k] = null;
            }
            else
            {
                params[k] = arguments[k].toJavaObject();
            }
        }

        try
        {
            Method method = lookupMethod(evaluator, functionName, params);

            Object obj = null;
            // The declared return type, not the returned object, decides between undefined and a
            // normalized value, because a non-void method may still return null.
            Class retCls = method.getReturnType();
            try
            {
                obj = method.invoke(applet.getApplet(), params);
            }
            catch (InvocationTargetException e)
            {
                // An exception thrown inside the applet method is rethrown with the original
                // exception attached as its cause.
                throw new EcmaScriptException(WebtoolConstants.get( "error.in.java.compound", functionName ), e.getTargetException());
            } 
            catch (IllegalAccessException e)
            {
                throw new EcmaScriptException( WebtoolConstants.get( "access.error.invoking.compound", functionName, e.getMessage() ) );
            }
            catch (IllegalArgumentException e)
            {
                // lookupMethod has already converted params to fit the chosen method, so a type
                // mismatch here is treated as an internal inconsistency rather than a script
                // error.
                throw new ProgrammingError( WebtoolConstants.get( "inconsistent.type.of.compound", functionName, e.getMessage() ) );
            }
            ESValue eobj;
            if (retCls != void.class)
            {
                eobj = ESLoader.normalizeValue(obj, evaluator);
            }
            else
            {
                eobj = ESUndefined.theUndefined;
            }
            return eobj;
        }
        catch ( NoSuchMethodException nsme)
        {
            // No method with that name is found. Call super's doIndirectCall.
            return super.doIndirectCall(evaluator, target, functionName, arguments);
        }
    }


        /**
         * Used for calls resolved through a scope chain. When an applet is connected, the applet
         * method is tried first, then the superclass through doIndirectCall. Only a
         * NoSuchMethodException escaping from that continues the search in the enclosing scope;
         * with no enclosing scope, it becomes a "no global function" error.
         */
        public ESValue
    doIndirectCallInScope( Evaluator evaluator, 
                           ScopeChain previousScope, 
                           ESObject thisObject,
                           String functionName, 
                           int hash, 
                           ESValue[] arguments ) throws EcmaScriptException 
    {
        if ( applet == null )
        {
            return super.doIndirectCallInScope(evaluator, previousScope, thisObject, functionName, hash, arguments);
        }
        try
        {
            return doIndirectCall(evaluator, thisObject, functionName, arguments);              
        }
        catch (NoSuchMethodException e) 
        {
            if (previousScope == null)
                throw new EcmaScriptException( WebtoolConstants.get( "no.global.function.compound", functionName ) );
            else
                return previousScope.doIndirectCall(evaluator, thisObject, functionName, hash, arguments);
        }
    }

    /**
     * Get the Applet connected to this tag if there is one, otherwise return <code>null</code>.
     */
    public java.applet.Applet getApplet()
    {
        // getApplet() on the connected applet object is called on each request rather than cached.
        return applet == null ? null : applet.getApplet();
    }
    
    /**
     * Copies a script-side change of one of the listed attributes back into the HTML tag, only
     * when modifyStaticHTML is set. null removes the attribute, an ESString sets it, and any other
     * value type is ignored.
     */
    void setDynamicValue( String name, ESValue value )
    {
        if (!modifyStaticHTML)
            return;

        if ( name.equals( "align" ) ||  
             name.equals( "alt" ) || 
             name.equals( "archive" ) || 
             name.equals( "code" ) || 
             name.equals( "codeBase" ) ||
             name.equals( "height") || 
             name.equals( "hspace" ) || 
             name.equals( "name" ) || 
             name.equals( "object" ) ||  
             name.equals( "vspace" ) || 
             name.equals( "width" ) ) 
        {
            if ( value == null )
            {
                tag.removeAttribute( name );
            }
            else if ( value instanceof ESString )
            {
                tag.setAttribute( name, value.toString() );
            }
        }
    }
}
