/*
 * Wizard page where the user picks an element in a tree view of the expected response, and the
 * chosen XPath is stored in the wizard context. The XML builder is shown tree-only inside a
 * builder control. Every change in that control writes the selected XPath to the context at once,
 * and apply writes it again. A warning label appears above the tree when the context reports
 * estimated traffic, and a note appears below it when the context belongs to an assertor tool.
 */
package webtool.xml.assertion.gui.wizard;

import com.ellelia.gui.NoteTextArea;
import com.ellelia.gui.WizardChangeEvent;
import com.ellelia.gui.WizardChangeListener;
import com.ellelia.gui.WizardPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import webtool.assertion.xml.gui.XPathSelectionProvider;
import webtool.assertion.xml.gui.wizard.AssertionWizardContext;
import webtool.assertion.xml.gui.wizard.ElementSelectionState;
import webtool.xml.ExpectedXMLWarningLabel;
import webtool.xml.XMLConstants;
import webtool.xml.builder.XMLBuilder;
import webtool.xml.builder.XMLBuilderControl;

public class ElementSelectionPanel extends WizardPanel implements XPathSelectionProvider
{
  private static final String STR_EDIT_XML_DESCRIPTION = XMLConstants.get("edit.xml.description"); //$NON-NLS-1$

  private AssertionWizardContext context;
  private XMLBuilderControl responseControl;

  /**
   * The state is registered only after the delegated constructor has created responseControl.
   * Earlier, addChangeListener would find the control null and drop the listener.
   */
  public ElementSelectionPanel(ElementSelectionState state)
  {
    this(state.getContext());
    addChangeListener(state);
  }

  public ElementSelectionPanel(AssertionWizardContext context)
  {
    this.context = context;
    setLayout(new BorderLayout());
    
    XMLBuilder xmlBuilder = new XMLBuilder(context.getExpectedResponse(), false, false, true, false, null);
    xmlBuilder.setShowTreeOnly(true);
    
    // The label gets a weightx of 1 and a WEST anchor, so it sits at the left edge of the
    // full-width north area.
    if(context.isTrafficEstimated()) {
    	GridBagLayout bag = new GridBagLayout();
    	
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(0, 5, 5, 5);
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1;
		
		JPanel panel = new JPanel(bag);
		
		ExpectedXMLWarningLabel label = new ExpectedXMLWarningLabel(this);
		bag.setConstraints(label, c);
		
		panel.add(label);
		
		add(panel, BorderLayout.NORTH);
    }
    
    responseControl = new XMLBuilderControl(xmlBuilder, null, 1);
    add(responseControl, BorderLayout.CENTER);
    
    if(context.isAssertorTool()) {
	    add(new NoteTextArea(STR_EDIT_XML_DESCRIPTION), BorderLayout.SOUTH);
    }
    
    // This listener keeps the context's XPath current on every selection change, using the boolean
    // form of getSelectedXPath with true.
    responseControl.addChangeListener(new WizardChangeListener() {

      public void stateChanged(WizardChangeEvent e)
      {
        if (responseControl != null) {
          context.setXPath(responseControl.getSelectedXPath(true));
        }
      } 
    });
  }

  /**
   * Returns null only if the builder control does not exist; otherwise it returns whatever the
   * control gives for getSelectedXPath(true).
   */
  public String getSelectedXPath()
  {
    String ret = null;
    if (responseControl != null) {
      ret = responseControl.getSelectedXPath(true);
    }
    return ret;
  }

  /**
   * Listeners are handed straight to the builder control; a call made while responseControl is
   * null registers nothing.
   */
  public void addChangeListener(WizardChangeListener listener)
  {
    if (responseControl != null) {
      responseControl.addChangeListener(listener);
    }
  }

  public void apply()
  {
    context.setXPath(responseControl.getSelectedXPath());
  }
}
