/*
 * Wizard step panel for adding XPath operands. It embeds the XPathSelectionProvider held by the
 * wizard model, and its Add button turns the current selection into an XPathConstant operand on
 * the shared property. Each add then refreshes the summary step and shows a status line with the
 * short form of the added XPath.
 */
package webtool.assertion.expression.gui.wizard;

import com.ellelia.gui.WizardPanel;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.xml.xpath.XPathUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.assertion.AssertionConstants;
import webtool.assertion.expression.XPathConstant;
import webtool.assertion.xml.gui.XPathSelectionProvider;

public class AddExpressionXPathOperandSelectionPanel extends WizardPanel 
{
    private static final String STR_ADD_XPATH_OPERANDS = AssertionConstants.get( "add.xpath.operands" );
    private static final String STR_ADD = AssertionConstants.get( "add" );
    
    private static final String NL_WHITE_SPACES = "    ";
    private static final String NL_EMPTY = "";
    
    private AddExpressionXPathOperandSelectionState state;
    
    private XPathSelectionProvider xpathPanel;
    private JButton add;
    private JLabel addStatusLabel;
    
    public AddExpressionXPathOperandSelectionPanel( AddExpressionXPathOperandSelectionState state )
    {
        super( new GridBagLayout() );
        this.state = state;
        
        init();
    }

    private void init()
    {
        GridBagLayout bag = (GridBagLayout)getLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets( 2, 2, 2, 2 );
        
        JPanel panel = new JPanel( bag );
        panel.setBorder( new DisableableTitledBorder( STR_ADD_XPATH_OPERANDS ) );
        
        // The state's wizard model must already be an AddExpressionWizardModel when the panel is
        // built; the casts also require the provider to be an AWT Component.
        this.xpathPanel = ( (AddExpressionWizardModel)this.state.getWizardModel() ).getXPathSelectionProviderPanel();
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints( (Component)this.xpathPanel, c );
        panel.add( (Component)this.xpathPanel );

        this.add = new JButton( STR_ADD );
        this.add.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed( ActionEvent e )
                    {
                        addAction();
                    }
                    
                } );
        // The Add button, a spacer of four spaces and the status label share one row. The status
        // label takes the remaining width because it has weightx 1 and REMAINDER.
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;
        bag.setConstraints( this.add, c );
        panel.add( this.add );
        
        JLabel spacer = new JLabel( NL_WHITE_SPACES );
        bag.setConstraints( spacer, c );
        panel.add( spacer );
        
        this.addStatusLabel = new JLabel( NL_EMPTY );
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints( this.addStatusLabel, c );
        panel.add( this.addStatusLabel );
        
        // The constraints at this point are horizontal fill with weighty 0, so only the glue below
        // grows vertically and the titled panel stays at the top.
        bag.setConstraints( panel, c );
        this.add( panel );
        
        Component glue = Box.createGlue();
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        bag.setConstraints( glue, c );
        this.add( glue );
    }
    
    /**
     * Each click adds another operand, including a repeat of the same XPath; nothing here checks
     * the selection or looks for duplicates.
     */
    private void addAction()
    {
        String selectedXPath = this.xpathPanel.getSelectedXPath();
        this.state.addOperand( new XPathConstant( selectedXPath ) );
        // Notifies the summary step through the wizard model, which reloads that step's table and
        // expression label.
        this.state.updateSummary();
        this.addStatusLabel.setText( AssertionConstants.get( "successfully.added.xpath.operand.compound", new Object[] { XPathUtil.getShortXPath( selectedXPath ) } ) );
    }
    
    /**
     * Nothing to apply: operands are added to the property as soon as Add is clicked.
     */
    public void apply() 
    {
    }

}
