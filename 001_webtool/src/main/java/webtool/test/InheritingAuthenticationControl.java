/*
 * Swing panel that edits the inherit or custom choice of an InheritingAuthentication inside a
 * titled border. When isRoot is false, two grouped radio buttons are shown and start from
 * isInheritingSettings; when true, only the border is shown. The model changes only when apply is
 * called.
 */
package webtool.test;

import com.ellelia.gui.Applyable;
import com.ellelia.swing.DisableableTitledBorder;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import webtool.app.WebtoolConstants;

public class InheritingAuthenticationControl extends JPanel implements Applyable {

  private InheritingAuthentication auth;
  private DisableableTitledBorder title;
  private JRadioButton inherit;
  private JRadioButton custom;
  /**
   * When true the radio buttons are never created and stay null, which setEnabled and apply both
   * allow for.
   */
  private boolean isRoot;
  private final int RADIO_BUTTON_SPACE = 10;

  public InheritingAuthenticationControl(InheritingAuthentication auth, boolean isRoot) {
    super(new GridLayout(1, 1));
    this.auth = auth;
    this.isRoot = isRoot;

    JPanel main = new JPanel(new BorderLayout());
    title = new DisableableTitledBorder(WebtoolConstants.get("authentication"));
    main.setBorder(title);

    if (!isRoot) {
      JPanel inheritPanel = new JPanel();
      BoxLayout boxLayout = new BoxLayout(inheritPanel, BoxLayout.X_AXIS);
      inheritPanel.setLayout(boxLayout);

      // The group makes the two buttons exclusive; since isInheritingSettings is false in global
      // mode, such a model starts with custom selected.
      ButtonGroup group = new ButtonGroup();
      inherit = new JRadioButton(WebtoolConstants.get("use.config.of.parent.testsuite"), auth.isInheritingSettings());
      custom = new JRadioButton(WebtoolConstants.get("use.custom.config"), !auth.isInheritingSettings());

      group.add(inherit);
      group.add(custom);

      inheritPanel.add(inherit);
      inheritPanel.add(Box.createHorizontalStrut(10));
      inheritPanel.add(custom);

      main.add(inheritPanel, BorderLayout.NORTH);
    }

    add(main);
  }

  public void setEnabled(boolean enabled)
  {
    // The border's enabled look is switched through the border itself, with this panel passed as
    // the component.
    title.setEnabled(this, enabled);
    if (!isRoot) {
      inherit.setEnabled(enabled);
      custom.setEnabled(enabled);
    }
  }

  public void apply() {
    // The null check covers the root case, where no buttons exist.
    auth.setInheritingSettings(inherit != null && inherit.isSelected());
  }
}
