/*
 * Lists the schema elements held by a SchemaElementChoiceState for multiple selection, and on
 * apply adds the chosen elements to the state's CreateFromSchemaOptions. The label above the list
 * depends on what the options say to generate. The state is registered as a change listener, and
 * every selection change alerts listeners, so the state can re-evaluate whether the wizard may go
 * on. The no-argument constructor builds no components and leaves state and list null.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.app.WebtoolConstants;

public class SchemaElementChoicePanel extends WizardPanel
{
  private static final String STR_DEFINED_ELEMENTS =
    WebtoolConstants.get( "defined.elements");
  private static final String STR_SOAP_CLIENTS =
    WebtoolConstants.get( "select.element.to.generate.soap.clients" );
  private static final String STR_MESSAGING_CLIENTS =
    WebtoolConstants.get( "select.element.to.generate.messaging.clients" );
  private static final String STR_CLIENT_TESTERS =
    WebtoolConstants.get( "select.element.to.generate.server.stubs" );

  private SchemaElementChoiceState state;
  private JList list;
  private JPanel centerPanel;

  public SchemaElementChoicePanel()
  {
  }

  public SchemaElementChoicePanel( SchemaElementChoiceState state )
  {
    super( new BorderLayout() );
    this.state = state;

    GridBagLayout bag = new GridBagLayout();
    JPanel panel = new JPanel( bag );
    TitledBorder tb = new TitledBorder( STR_DEFINED_ELEMENTS );
    panel.setBorder( tb );

    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets( 2, 2, 2, 2 );
    c.fill = GridBagConstraints.BOTH;
    c.weighty = 0;
    c.weightx = 1;

    c.gridwidth = 1;
    c.gridy = 0;

    CreateFromSchemaOptions options = state.getOptions();

    String testType;
    // Checks run in order: SOAP clients beat messaging clients, and server stubs are the fallback.
    // With both SOAP and messaging flags set, the SOAP label is shown.
    if ( options.getGenerateSOAPClients() )
      testType = STR_SOAP_CLIENTS;
    else if ( options.getGenerateMessagingClients() )
      testType = STR_MESSAGING_CLIENTS;
    else
      testType = STR_CLIENT_TESTERS;

    JLabel selectLabel = new JLabel( testType );
    bag.setConstraints( selectLabel, c );
    panel.add( selectLabel );
    c.gridy++;

    // Must run before list is used below. Its deferred task reads centerPanel, which is assigned
    // only further down, so it relies on running after the constructor finishes.
    this.populateList( state.getElements() );
    this.list.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION  );
    this.list.addListSelectionListener( new ListSelectionListener()
      {
        public void valueChanged( ListSelectionEvent e )
        {
          SchemaElementChoicePanel.this.alertListeners();
        }
      });

    // the list is wrapped in a panel inside the scroll pane
    this.centerPanel = new JPanel( new BorderLayout() );
    this.centerPanel.add( this.list );
    JScrollPane scroll = new JScrollPane( this.centerPanel );
    c.fill = GridBagConstraints.BOTH;
    c.weighty = 1;
    c.weightx = 1;
    bag.setConstraints( scroll, c );
    panel.add( scroll );

    this.add( panel, BorderLayout.CENTER );
    // The state is registered before the first alert, so it receives the initial selection set by
    // populateList.
    this.addChangeListener( state );

    this.alertListeners();
  }

  public void alertListeners()
  {
    // Delegates to the inherited form with true.
    alertListeners( true );
  }

  public void apply()
  {
    CreateFromSchemaOptions options = state.getOptions();

    // With null options the call is skipped and the selection is not stored.
    if ( options != null )
      options.addSelectedElements( this.list.getSelectedValues() );
  }

  private void populateList( Vector v )
  {
    this.list = new JList( v );

    // The first element is preselected when the vector is non-empty. The vector itself must be
    // non-null, because size() is called on it.
    if ( v.size() > 0 )
      this.list.setSelectedIndex( 0 );

    SwingUtilities.invokeLater( new Runnable()
      {
        public void run()
        {
          SchemaElementChoicePanel.this.centerPanel.removeAll();
          SchemaElementChoicePanel.this.centerPanel.add( SchemaElementChoicePanel.this.list );
          SchemaElementChoicePanel.this.centerPanel.revalidate();
          SchemaElementChoicePanel.this.centerPanel.repaint();
        }
      });
  }
}
