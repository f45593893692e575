/*
 * Swing panel that shows a NameValueProperties as editable text in a wrapping text area and writes
 * edited text back. NameValuePropertiesURLLiteralConverter does both the formatting in populate
 * and the parsing in setProperties; update refreshes the text, and apply writes it back.
 */
package webtool.data;

import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.util.BranchUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class NameValuePropertiesLiteral extends NameValuePropertiesView {

  /**
   * Zero columns leaves the text area's width to its text and the layout instead of a fixed column
   * count.
   */
  private final static int DEFAULT_COLUMN_COUNT = 0;
  private NameValueProperties props;
  private JTextArea propertiesTextArea;
  private int rowCount;

  public NameValuePropertiesLiteral(NameValueProperties props, int rowCount) {
    super(new GridBagLayout());
    this.props = props;
    this.rowCount = rowCount;
    init();
    populate();
  }

  private void init() {
    GridBagLayout bag = (GridBagLayout) getLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1;
    c.weighty = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;

    propertiesTextArea = new JTextArea(rowCount, DEFAULT_COLUMN_COUNT);
    propertiesTextArea.setLineWrap(true);
    JScrollPane jsp = new JScrollPane(propertiesTextArea);
    bag.setConstraints(jsp, c);
    add(jsp);
  }

  private void populate() {
    NameValuePropertiesLiteralConverter converter = new NameValuePropertiesURLLiteralConverter();
    String formattedValue = converter.getFormattedStringFromProperties(this.props);
    if (propertiesTextArea != null) {
      propertiesTextArea.setText(formattedValue);
    }
  }

  private void setProperties() {
    String text = propertiesTextArea.getText();
    NameValuePropertiesLiteralConverter converter = new NameValuePropertiesURLLiteralConverter();
    // The branch found from the parent component is passed to the converter together with the
    // properties being edited.
    converter.updatePropertiesUsingProvidedText(BranchUtil.getBranch(getParent()), this.props, text);
  }

  public void setEnabled(boolean enabled) {
    propertiesTextArea.setEnabled(enabled);
  }

  public void apply() {
    setProperties();
  }

  public void update() {
    populate();
  }

  /**
   * Applies the current text first so edits are not lost when populate rewrites the text after the
   * column names change.
   */
  public void updateColumnNames(ToolControlDataSourceUser user) {
    setProperties();
    props.updateColumnNames(user);
    populate();
  }
}
