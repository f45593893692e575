/*
 * Supplies the editor for a method assertion by reusing the XPath assertion control and filling
 * its assertion panel with one user-method chooser bound to the assertion's user method. The
 * chooser filters each method list it receives, dropping identifiers that
 * MethodAssertion.isSpecial flags, before the default handling runs. apply() writes the chooser's
 * state back, so the panel must be built before apply is called.
 */
package webtool.assertion.scripting.gui;

import com.ellelia.scripting.UserMethodControl;
import com.ellelia.scripting.UserMethodIdentifier;
import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

import webtool.assertion.scripting.MethodAssertion;
import webtool.assertion.xml.gui.XPathAssertionControl;

public class MethodAssertionControl extends XPathAssertionControl
{
  public MethodAssertionControl( MethodAssertion assertion, Branch parentBranch )
  {
    super( assertion, parentBranch );
  }

  @Override
  protected JPanel createAssertionPanel()
  {
    GridBagLayout bag = (GridBagLayout)getLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
    
    JPanel panel = new JPanel( bag );
    
    // only offer methods that are not special to method assertions
    userMethodControl = new UserMethodControl( ((MethodAssertion)assertion).getUserMethod() ) {
      public void methodsChanged( Iterator methods )
      {
        Vector m = new Vector();
        while( methods.hasNext() ) {
          UserMethodIdentifier id = (UserMethodIdentifier)methods.next();
          if( !MethodAssertion.isSpecial( id ) ) { 
            m.add( id );
          }
        }
        // Only the kept identifiers reach the default handling; if every identifier is special, an
        // empty iterator is passed on.
        super.methodsChanged( m.iterator() );
      }
    };
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints( userMethodControl, c );
    panel.add( userMethodControl );
    
    return panel;
  }
  
  public void apply()
  {
    userMethodControl.apply();
  }


  private UserMethodControl userMethodControl;
}
