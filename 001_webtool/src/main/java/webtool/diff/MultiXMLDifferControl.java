/*
 * Hosts two or three XML differ editors as bottom tabs and keeps the shared MultiXMLDiffer pointed
 * at whichever one is showing. Each tab starts as a placeholder panel that holds only its
 * XMLDiffer, and the inner tabbed pane builds the real control the first time that tab is
 * selected. On every selection change the outgoing control is applied, then setXMLDifferControl
 * carries content and display flags over to the incoming control and records its differ on
 * multiDiffer. initComponents and dataSourceChanged reach only tabs already built, while apply
 * goes to the current control alone.
 */
package webtool.diff;

import com.ellelia.data.ControlKey;
import com.ellelia.gui.Applyable;
import com.ellelia.util.AppLogger;
import com.ellelia.xml.XMLUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * <p>Controls the editing function of the differ tool.</p>
 *
 */
public class MultiXMLDifferControl extends JPanel implements Applyable {

    private static final String STR_WARNING = WebtoolConstants.get("warning");
    private static final String STR_LITERAL_XML = WebtoolConstants.get("literal.xml");
    private static final String STR_FORM_XML = WebtoolConstants.get("form.xml");
    private static final String STR_SOAP_RESPONSE = WebtoolConstants.get("soap.response");
    private static final String STR_DTD_NOT_SUPPORTED = WebtoolConstants.get("dtd.not.supported");

    /**
     * Passed to each differ's createControl and supplies the DiffTool for the reflective SOAP
     * response lookup.
     */
    protected final DiffToolControl diffToolControl;

    /**
     * Source of the per-tab differs; setXMLDifferControl and apply write the current differ and
     * its settings back into it.
     */
    private MultiXMLDiffer multiDiffer;

    // controls the differ controls
    private XMLDifferControl differControl;

    // holds our differ controls
    private DifferLazyJTabbedPane tabbedPane;

    // the number of XML Differ controls in the tabbedPane.
    // 2 or 3, depending on whether or not the Expected XML
    // control has been made visible.
    private int numberDiffers;

    /**
     * <p>Constructor.</p>
     *
     * @param control
     * @param differ
     */
    public MultiXMLDifferControl(DiffToolControl control, MultiXMLDiffer differ) {
        diffToolControl = control;
        multiDiffer = differ;
        createComponents();
        layoutComponents();
    }

    protected void createComponents() {
        // Read before any tab exists so the pane opens on the differ that multiDiffer already
        // marks as current.
        int differIndex = multiDiffer.getCurrentXMLDifferIndex();
        tabbedPane = new DifferLazyJTabbedPane(JTabbedPane.BOTTOM);

        // this component will create the 'open' XML differ control on the
        // fly if/when the user wants to see it.  The differents get heavy
        // quickly so this prevents that for some normal operations like
        // reading preferences and what-not.
        tabbedPane.addLazyTab(multiDiffer.getXMLDiffer(0)
                .getName(), multiDiffer.getXMLDiffer(0));
        tabbedPane.addLazyTab(multiDiffer.getXMLDiffer(1)
                .getName(), multiDiffer.getXMLDiffer(1));

        // The third tab is added only when setToExpectedAvailable returns true, and numberDiffers
        // records that count so the loops over tab indexes stay in range.
        if (multiDiffer.setToExpectedAvailable()) {
            tabbedPane.addLazyTab(multiDiffer.getXMLDiffer(2)
                    .getName(), multiDiffer.getXMLDiffer(2));
            numberDiffers = 3;
        } else {
            numberDiffers = 2;
        }

        // No change listener is registered yet, so this selection triggers no apply or switch;
        // initTabbedPane then builds only this tab.
        tabbedPane.setSelectedIndex(differIndex);

        // Register a change listener and instantiate the selected component.
        tabbedPane.initTabbedPane();
        // By now the selected tab holds the built control instead of its placeholder, so the cast
        // succeeds and matches what setXMLDifferControl has just stored.
        differControl = (XMLDifferControl) tabbedPane.getSelectedComponent();
    }

    protected void layoutComponents() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = GridBagConstraints.REMAINDER;

        this.setLayout(layout);
        layout.setConstraints(tabbedPane, c);
        add(tabbedPane);
    }

    /**
     * Placeholder LazyPanels fail the instanceof test, so only tabs that have already been built
     * get initialised.
     */
    public void initComponents() {
        for (int i = 0; i < numberDiffers; i++) {
            Component c = tabbedPane.getComponentAt(i);
            if (c instanceof DifferControl) {
                ((DifferControl) c).initComponents();
            }
        }
    }

    /**
     * Returns true only for Yes; No or closing the dialog gives false. The message receives the
     * new mode first and the current mode second.
     */
    private boolean confirmSwitch(String selection, String newSelection) {
        if (JOptionPane.showConfirmDialog(
                WebtoolApp.getWebtoolApp().getWebtoolConsole(),
                WebtoolConstants.get("do.you.want.override.compound", newSelection, selection),
                STR_WARNING,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE)
                == JOptionPane.YES_OPTION) {
            return true;
        }
        return false;
    }

    /**
     * Called on every tab switch with the incoming control while differControl still holds the
     * outgoing one; content is copied only between the literal and form kinds, and only after the
     * user confirms.
     */
    private void setXMLDifferControl(XMLDifferControl newCtrl) {
        // Literal to form requires the text to pass XMLUtil.isGoodXML before the user is even
        // asked.
        if (differControl instanceof LiteralXMLDifferControl && newCtrl instanceof FormXMLDifferControl) {
            //check that the xml text being converted is valid
            String content = differControl.getXMLDiffer().getTextControlContent(
                    ControlKey.CURRENT_CONTROL_KEY);
            // On invalid XML the content is not copied, but multiDiffer and differControl still
            // move to the new control so they match the tab that is showing.
            if (!XMLUtil.isGoodXML(content, false)) {
                JOptionPane.showMessageDialog(this, STR_DTD_NOT_SUPPORTED);
            } else if (confirmSwitch(STR_LITERAL_XML, STR_FORM_XML)) {
                newCtrl.updateControl(content);
            }
        } else if (differControl instanceof FormXMLDifferControl
                && newCtrl instanceof LiteralXMLDifferControl) {
            // Form to literal skips the XML check but still asks before replacing the literal
            // control's content.
            if (confirmSwitch(STR_FORM_XML, STR_LITERAL_XML)) {
                newCtrl.updateControl(differControl.getXMLDiffer().getTextControlContent(
                        ControlKey.CURRENT_CONTROL_KEY));
            }
        }

        // differControl is null only on the first call, which comes from initTabbedPane, so
        // verbose, SOAP and ignore-order flags are carried over only on real switches.
        if (differControl != null) {
            newCtrl.setVerbose(differControl.getXMLDiffer().isVerbose());
            newCtrl.setSoapMode(differControl.getXMLDiffer().isSoapMode());
            newCtrl.setIgnoreOrder(differControl.getXMLDiffer().isIgnoringOrder());

            // The class is looked up by name; if it is absent, the ClassNotFoundException below is
            // swallowed and the SOAP step is skipped without a message.
            String soapClassName = "webtool.soap.diff.SoapDifferControl";
            try {
                // don't do a static link to other soap jar
                Class soapControl = Class.forName(soapClassName);
                if (soapControl.isInstance(differControl)) {
                    if (confirmSwitch(STR_SOAP_RESPONSE, STR_FORM_XML)) {
                        String methodName = "getExpectedResponse";
                        @SuppressWarnings("unchecked")
                        Method method = soapControl.getDeclaredMethod(methodName, new Class[] {DiffTool.class});
                        // The null receiver means getExpectedResponse runs as a static method
                        // taking the DiffTool, and its result replaces the new control's content.
                        Object control = method.invoke(null, new Object[] {diffToolControl.getDiffTool()});
                        newCtrl.updateControl(control);
                    }
                }
            } catch (ClassNotFoundException e) {
                // soap jar doesn't exist
            } catch (IllegalArgumentException e) {
                AppLogger.logException(e);
            } catch (SecurityException e) {
                AppLogger.logException(e);
            } catch (IllegalAccessException e) {
                AppLogger.logException(e);
            } catch (InvocationTargetException e) {
                AppLogger.logException(e);
            } catch (NoSuchMethodException e) {
                AppLogger.logException(e);
            }
        }
        // Runs even when a copy was refused or the XML was bad, so multiDiffer and differControl
        // always follow the visible tab.
        multiDiffer.setXMLDiffer(newCtrl.getXMLDiffer());
        differControl = newCtrl;
    }

    @Override
    public void apply() {
        // The current control is applied first so that the verbose flag and ignored XPaths copied
        // into multiDiffer come from its differ after that apply.
        differControl.apply();
        multiDiffer.setVerbose(differControl.getXMLDiffer().isVerbose());
        multiDiffer.setIgnoredXPaths(differControl.getXMLDiffer().getIgnoredXPaths());
    }

    /**
     * As in initComponents, only tabs already built receive the new column names.
     */
    public void dataSourceChanged(List<String> columnNames) {
        for (int i = 0; i < numberDiffers; i++) {
            Component c = tabbedPane.getComponentAt(i);
            if (c instanceof DifferControl) {
                ((DifferControl) c).dataSourceChanged(columnNames);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        tabbedPane.setEnabled(enabled);
    }

    public void removeListeners() {
        tabbedPane.removeListeners();
    }

    /**
     * Tabbed pane whose tabs hold placeholders until first selected and then a real
     * XMLDifferControl. Its listener drives applying the old control and switching to the new one.
     */
    private class DifferLazyJTabbedPane extends JTabbedPane {

        private class LazyPanel extends JPanel {
            XMLDiffer differ;

            LazyPanel(XMLDiffer differ) {
                this.differ = differ;
            }
        }

        /**
         * Fires on every selection change once initTabbedPane has registered it, including
         * programmatic setSelectedIndex calls.
         */
        ChangeListener myChangeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                checkForInstantiation();
            }
        };

        /**
         * The control of the most recently selected tab. It is applied on the next switch and is
         * the only control that follows setEnabled.
         */
        private XMLDifferControl ctrl;

        DifferLazyJTabbedPane(int tabPlacement) {
            super(tabPlacement);
        }

        public void initTabbedPane() {
            addChangeListener(myChangeListener);
            checkForInstantiation();
        }

        public void removeListeners() {
            removeChangeListener(myChangeListener);
        }

        public void addLazyTab(String name, XMLDiffer differ) {
            add(name, new LazyPanel(differ));
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Only the current control gets the new enabled state; other built tabs keep their
            // own.
            super.setEnabled(enabled);
            if (ctrl != null) {
                ctrl.setEnabled(enabled);
            }
        }

        // Check to see if we have instantiated the control yet.
        // If not, do so.
        private void checkForInstantiation() {
            // The outgoing control is applied before the switch, so setXMLDifferControl reads its
            // differ after that apply.
            if (ctrl != null) {
                ctrl.apply();
            }
            Component c = this.getSelectedComponent();
            // The placeholder is replaced at the same index, so each tab's control is created
            // once; later visits take the else branch and only refresh the ignore panel.
            if (c instanceof LazyPanel) {
                Component c2 = ((LazyPanel) c).differ.createControl(diffToolControl);
                ctrl = (XMLDifferControl) c2;
                setComponentAt(getSelectedIndex(), c2);
            } else {
                ctrl = (XMLDifferControl) c;
                ctrl.updateIgnorePanel();
            }
            if (ctrl != null) {
                setXMLDifferControl(ctrl);
            }
        }
    }
}
