/*
 * Builds a Swing panel that edits the wait-interval setting from the configuration. GridBagLayout
 * places that control on top and a filler panel below it to take up any spare height. The
 * constructor gets the control from the configuration's wait-interval entry, passing this panel as
 * its branch. apply() stores the control's value back into the configuration, and enabling and
 * column-name updates are passed on to that single control.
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
 * Parent control for the MQ Queue manager misc properties.
 */
public class
MiscGMConfigurationControl extends JPanel
implements Applyable, Branch, DataSourceChangedListener {
  public MiscGMConfigurationControl(
      ApplyableMiscGMConfiguration configuration,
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
    waitIntervalCtrl =
        (NameValuePairControl) config.getWaitInterval().createControl( this, true );

    int row = 0;

    c.insets = new Insets( 10, 2, 2, 2 );

    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;

    SwingUtil.addComponent( this, waitIntervalCtrl, g, c, row, 0, 2, 1 );
    // The smaller 2-pixel inset set after the first row applies to the filler added next.
    c.insets = new Insets( 2, 2, 2, 2 );
    row += 1;

    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridx = 0;
    c.gridy = row;
    c.gridwidth = 2;
    c.gridheight = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.BOTH;
    // The filler's weighty of 1.0 and REMAINDER height make it take all leftover vertical space,
    // so the wait-interval control stays at the top.
    JPanel filler = new JPanel();
    g.setConstraints( filler, c );
    this.add( filler );
  }

  public void apply() {
    config.setWaitInterval( waitIntervalCtrl.createValue() );
  }

  /**
   * This switches only the wait-interval control, because the panel's own enabled state is left
   * unchanged without a super call.
   */
  public void setEnabled( boolean enabled ) {
    waitIntervalCtrl.setEnabled( enabled );
  }

  public Branch getParentBranch() {
    return parent;
  }

  public void updateColumnNames( ToolControlDataSourceUser user ) {
    waitIntervalCtrl.updateColumnNames( user );
  }

  private ApplyableMiscGMConfiguration config;
  private Branch                parent;
  private NameValuePairControl  waitIntervalCtrl;
}
