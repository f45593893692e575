package webtool.html.extract;

import com.ellelia.data.DataSource;
import com.ellelia.gui.Applyable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import webtool.app.WebtoolConstants;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Edits the settings of one extraction: what is extracted (the extraction settings) and how its
 * value is validated (the validation settings), on two tabs. {@link #update} shows another
 * extraction; changes reach it when applied.
 */
public class ExtractionControl extends JPanel implements Applyable
{
  private final ExtractionSettingsControl extractionSettings;

  private final ValidationSettingsControl validationSettings;

  private final boolean allowEditProperty;

  private static final String STR_PROPERTY = WebtoolConstants.get("property");

  /** The property of the element that is extracted (its text or an attribute). */
  private final JTextField propertyField = new JTextField();

  private final JLabel propertyLabel = new JLabel(STR_PROPERTY);

  private Extraction extraction;

  /**
   * @param user the owner of the extractions
   * @param showParameterized whether the expected value may come from a data source
   * @param allowEditProperty whether the extraction settings may be edited
   */
  public ExtractionControl(ExtractionUser user, boolean showParameterized, boolean allowEditProperty)
  {
    super(new BorderLayout());
    this.allowEditProperty = allowEditProperty;
    extractionSettings = new ExtractionSettingsControl();
    validationSettings = new ValidationSettingsControl(user, showParameterized);
    JTabbedPane tabs = new JTabbedPane();
    tabs.addTab(validationSettings.getName(), validationSettings);
    tabs.addTab(extractionSettings.getName(), extractionSettings);
    add(tabs, BorderLayout.CENTER);
    JPanel property = new JPanel(new BorderLayout(4, 0));
    property.add(propertyLabel, BorderLayout.WEST);
    property.add(propertyField, BorderLayout.CENTER);
    propertyField.setEditable(allowEditProperty);
    add(property, BorderLayout.NORTH);
  }

  /**
   * @return the property name as typed
   */
  public String getPropertyValue()
  {
    return propertyField.getText().trim();
  }

  /**
   * Shows the settings of the given extraction (or none for null).
   */
  public void update(Extraction extraction)
  {
    this.extraction = extraction;
    propertyField.setText(extraction != null && extraction.getPropertyName() != null ? extraction.getPropertyName() : ""); //$NON-NLS-1$
    extractionSettings.update(extraction);
    validationSettings.update(extraction);
    if (!allowEditProperty) {
      extractionSettings.setEnabled(false);
    }
  }

  public void apply()
  {
    validationSettings.apply();
    if (allowEditProperty && extraction != null) {
      extraction.setPropertyName(getPropertyValue());
    }
    if (allowEditProperty) {
      extractionSettings.apply();
    }
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    propertyLabel.setEnabled(enabled);
    propertyField.setEnabled(enabled && allowEditProperty);
    validationSettings.setEnabled(enabled);
    extractionSettings.setEnabled(enabled && allowEditProperty);
  }

  /**
   * Lets the listener follow the edits of the text fields of the settings.
   */
  public void addListener(DocumentListener listener)
  {
    addListener(this, listener);
  }

  private static void addListener(Container container, DocumentListener listener)
  {
    for (int i = 0; i < container.getComponentCount(); i++) {
      Component c = container.getComponent(i);
      if (c instanceof JTextComponent) {
        ((JTextComponent)c).getDocument().addDocumentListener(listener);
      } else if (c instanceof Container) {
        addListener((Container)c, listener);
      }
    }
  }

  /**
   * The columns of the data source have changed.
   */
  public void updateColumnNames(DataSource source)
  {
    validationSettings.updateColumnNames(source);
  }
}
