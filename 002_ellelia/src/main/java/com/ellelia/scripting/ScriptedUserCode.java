package com.ellelia.scripting;

import com.ellelia.api.UserMethodException;
import com.ellelia.util.AppLogger;
import com.ellelia.util.DeserializationUtil;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.util.resources.ResourceVisitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract class for {@link UserCode user code} objects based on scripting
 * languages.
 */
public abstract class ScriptedUserCode
  extends UserCode
{
  /**
   * Written first on every save; readExternal rejects anything newer.
   */
  private static final int version = 1;

  protected ScriptingInput input;

  /**
   * Create a new ScriptingUserCode with a ScriptingInput containing a
   * ScriptingTextInput.
   */
  public ScriptedUserCode()
  {
    this( new ScriptingInput( new ScriptingTextInput() ) );
  }

  /**
   * Create a new ScriptedUserCode with the provided ScriptingInput.
   */
  public ScriptedUserCode( ScriptingInput input )
  {
    this.input = input;
    // Makes this code the input's parent branch.
    input.setParentBranch( this );
  }

  protected void readExternal( SerializationInput in )
    throws IOException, ClassNotFoundException
  {
    // Fields must be read in the order writeExternal writes them: version byte, superclass state,
    // then the input.
    int vrs = in.readByteVersion();
    if( vrs > version )
    {
      throw new UnsupportedVersion( vrs );
    }

    super.readExternal( in );
    switch( vrs )
    {
      case 1 :
        this.input = ScriptingInput.readFrom( in, this );
        DeserializationUtil.createdObject( in, this );
        break;
      default :
        throw new UnsupportedVersion( vrs );
    }
  }

  protected void writeExternal( SerializationOutput out )
    throws IOException
  {
    out.writeByteVersion( version );
    super.writeExternal( out );
    this.input.writeOn( out );
  }

  /**
   * Get the ScriptingInput containing the source code associated with this
   * ScriptingUserCode.
   */
  public ScriptingInput getScriptingInput()
  {
    return this.input;
  }

  public final Iterator<? extends UserMethodIdentifier> getMethods( VariableResolver resolver )
  {
    // Empty input short-circuits to an empty iterator without calling the subclass.
    if ( this.input.isEmpty() )
    {
      return new EmptyIterator();
    }
    return getMethods( this.input, resolver );
  }

  /**
   * Return an Iterator over UserMethodIdentifiers representing the user methods
   * available in this code.  Iteration of UserMethodIdentifiers is defined by
   * the implementation of this abstract method.  For example, the
   * implementation may iterate over a collection of UserMethodIdentifiers, or
   * construct UserMethodIdentifiers on the fly.
   *
   * @param input the input to use
   * @return an Iterator over UserMethodIdentifiers representing the user
   *         methods available in this code.
   */
  abstract public Iterator<? extends UserMethodIdentifier> getMethods( ScriptingInput input, VariableResolver resolver );

  /**
   * @deprecated use {@link #eval(ScriptingInput, VariableResolver)} instead.
   */
  @Deprecated
  public void eval( ScriptingInput input )
    throws UserMethodException
  {
    // The deprecated forms use the resolver derived from this code itself.
    eval( input, VariableResolverUtil.getVariableResolver(this) );
  }
  
  /**
   * Execute the script.
   *
   * @exception UserMethodException if there is an error evaluating the input.
   */
  abstract public void eval( ScriptingInput input, VariableResolver resolver )
    throws UserMethodException;

  public UserCodeControl createControl( UserMethodListener listener )
  {
    return new ScriptedCodeControl( this, listener );
  }

  /**
   * Test for equality with the specified Object.
   *
   * @return true if the argument Object is an instance of the same
   *         UserCode-derived class, whose source is "equal" to the source of
   *         this UserCode (same language, same text or external resource).
   */
  public boolean equals( Object o )
  {
    if( o == null )
      return false;
    // Requires an exact class match, so instances of different subclasses are never equal, even
    // with equal input. hashCode uses the same input to stay consistent.
    if( o.getClass() != this.getClass() )
      return false;
    return this.input.equals( ( (ScriptedUserCode) o ).input );
  }

  public int hashCode()
  {
    return input.hashCode();
  }

  /**
   * Returns a UserMethodIdentifier including the name and arguments for the
   * specified method, if available.  Note: If an exception occurs, null will be
   * returned.
   *
   * @param name the name of the method to get the identifier for.
   * @param resolver the resolver used to read the code contents.
   * @return a UserMethodIdentifier reflecting the method's signature.
   *         May return null if the method cannot be found.
   */
  public UserMethodIdentifier getMethodIdentifier( String name, VariableResolver resolver )
  {
    try
    {
      String contents = this.input.getContents( resolver );
      // quickly skip resolving the user method, if the code does not contain
      // a reference to the name.
      if( contents != null && contents.indexOf( name ) >= 0 )
      {
        // Any occurrence of the name passes the check above, so a match can be unrelated text; the
        // full lookup decides.
        return super.getMethodIdentifier( name, resolver );
      }
      return null;
    }
    catch( java.io.IOException e )
    {
      // log the exception and return null
      AppLogger.logException( e );
      return null;
    }
  }

  /**
   * @deprecated use {@link #getCodeBody(VariableResolver)} instead.
   */
  @Deprecated
  public String getCodeBody()
  {
    return getCodeBody( VariableResolverUtil.getVariableResolver( this ) );
  }

  /**
   * Return the User Code's textual body.
   */
  public String getCodeBody( VariableResolver resolver )
  {
    // A read failure gives an empty string rather than an exception, so callers cannot tell it
    // from empty code.
    try
    {
      return input.getContents( resolver );
    }
    catch( java.io.IOException e )
    {
      return "";
    }
  }

  public void setInput( ScriptingInput input )
  {
    this.input = input;
  }

  public void accept( ResourceVisitor visitor )
  {
    if( this.input != null )
    {
      this.input.accept( visitor );
    }
  }

  public List<SearchField> getSearchFields( String fieldName, String displayName )
  {
    List<SearchField> fields = new ArrayList<SearchField>();
    fields.add( new SearchField( fieldName, displayName )
      {
        public String getValue()
        {
          ScriptingInput input = getScriptingInput();
          // Only text-based inputs are searchable. For file inputs or empty input, getValue
          // returns null and setValue is ignored.
          if( input.isEmpty() || !input.getUseText() )
          {
            return null;
          }
          return input.getText();
        }

        public void setValue( String s )
        {
          ScriptingInput input = getScriptingInput();
          if( !input.isEmpty() && input.getUseText() )
          {
            input.setText( s );
          }
        }
      } );

    return fields;

  }
}
