/*
 * Builds a Swing panel that edits one CCSID name-value setting from the configuration.
 * GridBagLayout places the control on top and a filler panel below it to take up any spare height.
 * The constructor asks the configuration's CCSID entry to create the control, passing this panel
 * as its branch. apply() copies the control's value back into the configuration, and setEnabled
 * and updateColumnNames are passed on to that same control.
 */
package webtool.messaging.mq;

import com.ellelia.data.DataSourceChangedListener;
import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.gui.Applyable;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import webtool.data.NameValuePairControl;

/**
 * Parent control for the MQ Queue manager connection properties.
 */
public class
MQQueueManagerPropertiesControl extends JPanel
implements Applyable, Branch, DataSourceChangedListener {
  public MQQueueManagerPropertiesControl(
      ApplyableMQQueueManagerPropertiesConfiguration configuration,
      Branch parent ) {
    config = configuration;
    this.parent = parent;

    GridBagConstraints c = new GridBagConstraints();
    GridBagLayout g = new GridBagLayout();

    // defaults
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.anchor = GridBagConstraints.FIRST_LINE_START;

    setLayout( g );

    // add controls
    ccsidCtrl =
        (NameValuePairControl) config.getCCSID().createControl( this, true );

    int row = 0;

    c.insets = new Insets( 10, 2, 2, 2 );

    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    // The control spans two columns in row 0 and fills horizontally, and the 10-pixel top inset
    // spaces it from the panel edge.
    SwingUtil.addComponent( this, ccsidCtrl, g, c, row, 0, 2, 1 );
    row += 1;

    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridx = 0;
    c.gridy = row;
    c.gridwidth = 2;
    c.gridheight = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.BOTH;
    // The filler has weighty 1.0 and takes the remaining rows, so extra height goes to it and the
    // CCSID control stays at the top.
    JPanel filler = new JPanel();
    g.setConstraints( filler, c );
    this.add( filler );
  }

  public void apply() {
    // Writes the control's current value into the configuration, and relies on ccsidCtrl having
    // been set by the constructor.
    config.setCCSID( ccsidCtrl.createValue() );
  }

  /**
   * Only the CCSID control is switched, because super.setEnabled is not called and the panel's own
   * enabled flag stays unchanged.
   */
  public void setEnabled( boolean enabled ) {
    ccsidCtrl.setEnabled( enabled );
  }

  public Branch getParentBranch() {
    return parent;
  }

  public void updateColumnNames( ToolControlDataSourceUser user ) {
    ccsidCtrl.updateColumnNames( user );
  }

  private ApplyableMQQueueManagerPropertiesConfiguration             config;
  private Branch                                                     parent;
  private NameValuePairControl                                       ccsidCtrl;
}
