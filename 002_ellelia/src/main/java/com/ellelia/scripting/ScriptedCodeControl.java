/*
 * Swing panel that edits a ScriptedUserCode through the input control its ScriptingInput creates.
 * The constructor adds that control, forwards its action events to the optional listener as a
 * fresh method list, and connects the control back to this panel. getMethods, createUserCode and
 * evaluateInput each read a new ScriptingInput from the control, so they reflect edits that apply
 * has not yet pushed.
 */
package com.ellelia.scripting;

import com.ellelia.api.UserMethodException;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.VariableResolverUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

/**
 * UserCodeControl for ScriptedUserCode.
 */
public class ScriptedCodeControl
  extends UserCodeControl
{
  protected ScriptedUserCode code;
  protected ScriptingInputControl inputControl;
  UserMethodListener methodListener;

  public ScriptedCodeControl( ScriptedUserCode theCode, UserMethodListener theListener )
  {
    super( theCode );
    methodListener = theListener;

    setLayout( new BorderLayout() );

    code = theCode;
    this.inputControl = (ScriptingInputControl) code.getScriptingInput().createControl();

    // The listener field is read when the event fires and may be null, in which case the event is
    // ignored.
    inputControl.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent event )
      {
          if( methodListener != null )
          {
            methodListener.methodsChanged( getMethods() );
          }
      }
    } );

    add( inputControl );
    // This runs after the control is added, so the input control can call back into this panel.
    this.inputControl.connectControls( this );
  }

  public void apply()
  {
    super.apply();
    this.inputControl.apply();
  }

  public UserCode getUserCode()
  {
    return code;
  }

  public Iterator getMethods()
  {
    ScriptingInput input = this.inputControl.createScriptingInput();
    return code.getMethods( input, VariableResolverUtil.getVariableResolver(code) );
  }

  public UserCode createUserCode()
  {
    ScriptingLanguageManager slm =
      (ScriptingLanguageManager) AppFeatureProvider.getAppFeature(
        ScriptingLanguageManager.class );
    if( slm != null )
    {
      ScriptedUserLanguage ul =
        (ScriptedUserLanguage) slm.getLanguage( code.getLanguageClass() );
      // Builds new code in the same language as the edited code from the control's current input.
      // Returns null when no language manager is registered.
      return ul.createUserCode( this.inputControl.createScriptingInput() );
    }
    else
    {
      return null;
    }
  }

  public boolean evaluateInput()
  {
    boolean isValid = true;
    try
    {
      this.code.eval( this.inputControl.createScriptingInput() );
      if( methodListener != null )
      {
        methodListener.methodsChanged( this.getMethods() );
      }
    }
    catch( UserMethodException e )
    {
      // On a failed evaluation the listener gets an empty method list so stale methods are not
      // offered. The error message is shown and false is returned.
      if( methodListener != null )
      {
        methodListener.methodsChanged( new EmptyIterator() );
      }
      e.showMessage();
      isValid = false;
    }

    return isValid;
  }

  public void setEnabled( boolean enabled )
  {
    super.setEnabled( enabled );
    this.inputControl.setEnabled( enabled );
  }
}
