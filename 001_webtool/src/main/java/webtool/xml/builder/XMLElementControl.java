/*
 * Swing panel for editing one XML element node: an element pane for name, value, value encoding
 * and an optional data-source exclude column, plus optional tabs for attributes and namespace
 * declarations. Edits stay in the widgets until apply() copies the fields of the last selected tab
 * into the node; the tab listener calls apply() before recording the newly selected tab.
 * ElementPanel's constructor assigns the outer widget fields, so updateControls(), which builds a
 * fresh ElementPanel, switches apply() and setEnabled() over to the new widgets. Pasting and
 * adding children go to the node, followed by its updateGUI().
 */
package webtool.xml.builder;

import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.swing.SwingUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.IllegalNameException;

import webtool.app.WebtoolConstants;

/**
 * Element node control panel.
 */
public class XMLElementControl extends XMLNodeControl {
   /**
    * Used both as the text area's column count and as the characters-per-row estimate in
    * getNumRows.
    */
   private static final int MAX_NUM_COLUMNS = 30;
   /**
    * Upper bound on the rows getNumRows returns.
    */
   private static final int MAX_NUM_ROWS = 8;

   private static final boolean WRAP = true;

   private static final String STR_ELEMENT = WebtoolConstants.get("element2"); //$NON-NLS-1$
   private static final String STR_ATTRIBUTES = WebtoolConstants.get("attributes"); //$NON-NLS-1$
   private static final String STR_NAMESPACE_DECLARATIONS = WebtoolConstants.get("namespace.declarations"); //$NON-NLS-1$
   private static final String STR_ILLEGAL_NAME = WebtoolConstants.get("is.an.illegal.name"); //$NON-NLS-1$
   private static final String STR_ENCODE_VALUE = WebtoolConstants.get("encode.value"); //$NON-NLS-1$
   private static final String STR_USE_DATA_SOURCE = WebtoolConstants.get("use.data.source.exclude"); //$NON-NLS-1$
   private static final String NL_VALUE = "Value"; //$NON-NLS-1$

   //Index of the tabs
   private static final int TAB_ELEMENT_INDEX = 0;
   /**
    * Attributes occupy index 1 only when getShowAttributes() is false; otherwise
    * getNamespacesTabIndex moves namespaces into this slot.
    */
   private static final int TAB_ATTRIBUTES_INDEX = 1;
   private static final int TAB_NAMESPACES_INDEX = 2;

   //Element used by the panel
   private XMLElementNode elementNode;

   //Element value control.
   private JTextArea valueField;
   private XMLComponentControl elementValueControl;

   //Element name control.
   private NameControl nameControl;

   //Attributes control.
   private AttributesControl attributesControl;

   //Namespaces control.
   private NamespacesControl namespacesControl;

   //Tabbed pane.
   private JTabbedPane tabbedPane;

   //Last selected index of the tabbeed pane.
   private int lastSelectedIndex = TAB_ELEMENT_INDEX;

   //Whether this control contains a tabbed pane.
   private boolean hasTabs;

   //Encode value checkbox
   private JCheckBox encodeBox;

   private JCheckBox excludeBox;
   private JComboBox excludeColumnBox;
   private DisableableTitledBorder nodeBorder;

   /**
    * Create panel
    * @param xmlNode xml element node
    * @param toolControl data source control
    * @param createTabs if true the control will create tabs for setting attributes and namespaces
    */
   public XMLElementControl(XMLElementNode xmlNode, ToolControlDataSourceUser toolControl, boolean createTabs) {
      super(toolControl);
      elementNode = xmlNode;
      hasTabs = createTabs;

      setLayout(new BorderLayout());
      ElementPanel elementPanel = new ElementPanel(elementNode);
      // Both sub-controls are built even without tabs, because addNewAttribute and addNewNamespace
      // delegate to them either way.
      namespacesControl = new NamespacesControl(this, elementNode);
      attributesControl = new AttributesControl(elementNode, toolControl);
      if (createTabs) {
         tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
         tabbedPane.setOpaque(false);
         tabbedPane.add(elementPanel,TAB_ELEMENT_INDEX);
         tabbedPane.setTitleAt(TAB_ELEMENT_INDEX, STR_ELEMENT);
         if (!elementNode.getShowAttributes()) {
            tabbedPane.add(attributesControl, TAB_ATTRIBUTES_INDEX);
            tabbedPane.setTitleAt(TAB_ATTRIBUTES_INDEX, STR_ATTRIBUTES);
         }
         if (!elementNode.getShowNamespaces()) {
            // The index comes from getNamespacesTabIndex, so it is 1 if the attributes tab was
            // skipped above and 2 if it was added.
            tabbedPane.add(namespacesControl, getNamespacesTabIndex());
            tabbedPane.setTitleAt(getNamespacesTabIndex(), STR_NAMESPACE_DECLARATIONS);
         }
         tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
               //Apply changes made in the previous pane.
               apply();
               // This runs after apply(), so apply() still sees the old index and saves the pane
               // being left, not the one just opened.
               setLastSelectedIndex(tabbedPane.getSelectedIndex());
            }
         });
         add(tabbedPane, BorderLayout.CENTER);
      } else {
         add(elementPanel, BorderLayout.CENTER);
      }
   }

   /**
    * Apply changes made in the last selected tab
    */
   public void apply() {
      // On a non-editable node nothing is written, including the encode flag at the end.
      if (!elementNode.isEditable())
         return;
      // Without tabs lastSelectedIndex never changes from 0, so only this branch runs.
      if (lastSelectedIndex == TAB_ELEMENT_INDEX) {
         elementNode.setValue(valueField.getText());
         // A parameterized value stores its column name; otherwise any previous column name is
         // cleared to null.
         if (elementValueControl.isParameterized()) {
            elementNode.setValueColumnName(elementValueControl.getColumnName());
         } else {
            elementNode.setValueColumnName(null);
         }
         try {
            nameControl.apply();
         } catch (IllegalNameException e) {
            // The dialog is shown and apply() goes on to write the exclude and encode settings.
            JOptionPane.showMessageDialog(this, "\"" + nameControl.getQName() + "\"" + " " + STR_ILLEGAL_NAME); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         }
         if (excludeBox != null) {
            elementNode.setExcludeUsingDS(excludeBox.isSelected());
            elementNode.setExcludeColumnName((String)excludeColumnBox.getSelectedItem());
         }
      } else if (lastSelectedIndex == getNamespacesTabIndex()) {
         namespacesControl.apply();
         // After namespace changes the element pane and attributes control are rebuilt from the
         // node.
         updateControls();
      } else if (lastSelectedIndex == TAB_ATTRIBUTES_INDEX) {
         attributesControl.apply();
      }
      // encodeBox is enabled only when the node is editable and getEncodeChildren() is 0, so the
      // flag is saved whichever tab was left.
      if (encodeBox.isEnabled()) {
         elementNode.setEncodeValue(encodeBox.isSelected());
      }
   }

   /**
    * Set last selected index.
    * @param index
    */
   private void setLastSelectedIndex(int index) {
      lastSelectedIndex = index;
   }

   public XMLNode getXMLNode() {
      return elementNode;
   }

   /**
    * Show or hide the value field.
    * @param b
    */
   public void setValueVisible(boolean b) {
      elementValueControl.setVisible(b);
   }

   public void updateControls() {
      // Without tabs the panel is never rebuilt.
      if (tabbedPane == null)
         return;

      //Element Panel.
      tabbedPane.setComponentAt(TAB_ELEMENT_INDEX,new ElementPanel(elementNode));

      //Attributes
      attributesControl = new AttributesControl(elementNode, toolControl);
      if (!elementNode.getShowAttributes()) {
         // A fresh attributes control is always created, but it is put in the pane only if it has
         // its own tab. The namespaces control is kept as it is.
         tabbedPane.setComponentAt(TAB_ATTRIBUTES_INDEX,attributesControl);
      }

   }

   ////////////////////////////////////////////////////////////////////////////////
   // Inner Classes
   ////////////////////////////////////////////////////////////////////////////////

   private class ElementPanel extends JPanel {
      /**
       * Assigns the outer fields nodeBorder, encodeBox, excludeBox, excludeColumnBox, valueField,
       * elementValueControl and nameControl, so those always refer to the most recently built
       * panel.
       */
      public ElementPanel(XMLElementNode elementNode) {
         setOpaque(false);
         GridBagLayout bag = new GridBagLayout();
         setLayout(bag);
         nodeBorder = new DisableableTitledBorder(elementNode.getName());
         setBorder(nodeBorder);


         encodeBox = new JCheckBox(STR_ENCODE_VALUE);
         encodeBox.setOpaque(false);
         // The exclude widgets exist only while a data source is available; when they are absent,
         // apply, setEnabled and updateColumnNames skip them through their null checks.
         if (toolControl != null && toolControl.isDataSourceAvailable()) {
            excludeBox = new JCheckBox(STR_USE_DATA_SOURCE);
            excludeBox.setOpaque(false);
            excludeBox.addItemListener(new ItemListener() {
               public void itemStateChanged(ItemEvent e) {
                  excludeChanged();
               }
            });
            // The combo starts with the column names available when the panel is built;
            // updateColumnNames refills it later.
            excludeColumnBox = new JComboBox(new Vector(getColumnNames()));
         }

         encodeBox.setEnabled(elementNode.isEditable());

         valueField = new JTextArea(elementNode.getValue());
         valueField.setEditable(elementNode.isEditable());
         JScrollPane textScrollPane = new JScrollPane(valueField);
         if (WRAP) {
            configureTextArea(valueField);
            valueField.addKeyListener(new KeyListener() {
               public void keyPressed(KeyEvent e) {
               }

               public void keyReleased(KeyEvent e) {
               }

               public void keyTyped(KeyEvent e) {
                  // A typed newline recomputes the row count, so the area grows up to MAX_NUM_ROWS
                  // rows.
                  if (e.getKeyChar() == '\n') {
                     configureTextArea(valueField);
                  }
               }
            });
         }
         // Wraps the scroll pane together with the node's current value column name.
         elementValueControl = new XMLComponentControl(textScrollPane, toolControl, elementNode.getValueColumnName(), NL_VALUE);
         nameControl = new NameControl(elementNode, toolControl);
         nameControl.setEditable(elementNode.isEditable());

         GridBagConstraints c = new GridBagConstraints();
         c.insets = new Insets(2, 2, 2, 2);
         c.anchor = GridBagConstraints.WEST;

         c.weightx = 0;
         c.weighty = 0;
         SwingUtil.addComponent(this, encodeBox, bag, c, 0, 0, 1, 1);
         if (excludeBox != null) {
            SwingUtil.addComponent(this, excludeBox, bag, c, 0, 1, 1, 1);
            // Horizontal weight goes to the last widget of the check-box group; the value and name
            // controls below also get vertical weight and fill BOTH.
            c.weightx = 1;
            SwingUtil.addComponent(this, excludeColumnBox, bag, c, 0, 2, 1, 1);
         } else {
            c.weightx = 1;
         }
         c.weighty = 1;
         c.fill = GridBagConstraints.BOTH;
         SwingUtil.addComponent(this, elementValueControl, bag, c, 1, 0, 3, 1);
         SwingUtil.addComponent(this, nameControl, bag, c, 2, 0, 3, 1);

         boolean noChildren = elementNode.getNodes(XMLElementNode.class).isEmpty();
         // The value editor is hidden once the node has child elements.
         setValueVisible(noChildren);
         encodeBox.setSelected(elementNode.getEncodeValue() || elementNode.getEncodeChildren() != 0);
         encodeBox.setVisible(!elementNode.getElement().hasChildren());
         encodeBox.setEnabled((elementNode.getEncodeChildren() == 0) && elementNode.isEditable());
         if (excludeBox != null) {
            excludeBox.setSelected(elementNode.getExcludeUsingDS(false));
            excludeBox.setEnabled(elementNode.isEditable());
            // The item listener fires only on changes, so this call sets the combo's initial
            // enabled state from the restored selection.
            excludeChanged();
            // With no stored column, the combo keeps its default first item.
            if (elementNode.getExcludeColumnName() != null) {
               excludeColumnBox.setSelectedItem(elementNode.getExcludeColumnName());
            }
         }
      }

      private void configureTextArea(JTextArea textArea) {

         textArea.setColumns(MAX_NUM_COLUMNS);
         int numRows = getNumRows(textArea.getText());
         textArea.setRows(numRows);
         textArea.setLineWrap(WRAP);
      }

      private int getNumRows(String value) {
         // Null text counts as length 0 and gives 1 row.
         int length = (value == null) ? 0 : value.length();
         // For example, 75 characters with two newlines give 75/30 = 2 rows, and the loop adds 2
         // for a total of 4.
         int rows = length / MAX_NUM_COLUMNS;

         if (length < MAX_NUM_COLUMNS) {
            rows = 1;
         }

         // Text of 240 or more characters already has 8 rows, so newlines are not counted. For
         // example, 300 characters give 10 rows, capped to 8.
         if (rows < MAX_NUM_ROWS) {
            for (int i = 0; i < length; i++) {
               if (value.charAt(i) == '\n') {
                  rows++;
                  // Returns early once newlines push the count past the cap.
                  if (rows > MAX_NUM_ROWS) {
                     return MAX_NUM_ROWS;
                  }
               }
            }
         }

         return (rows > MAX_NUM_ROWS) ? MAX_NUM_ROWS : rows;
      }

      private void excludeChanged() {
         // The column choice is editable only while the exclude box is checked.
         excludeColumnBox.setEnabled(excludeBox.isSelected());
      }

   }


   /**
    * Add new element to the XML Tree.
    * @return XMLElementNode
    */
   public XMLElementNode addNewElement() {
       XMLElementNode newNode = elementNode.addNewElement();
       // The GUI is refreshed before the new node is returned to the caller.
       elementNode.updateGUI();
       return newNode;
   }

   protected void paste(XMLNode pastedNode) {
      if(pastedNode instanceof XMLElementNode) {
         XMLElementNode pasted = (XMLElementNode)pastedNode;
         // When this element's getEncodeChildren() is non-zero, the pasted element is set to 2.
         // Otherwise a pasted element with 2 sets this element to 1, but only if it has no child
         // elements yet.
         if(elementNode.getEncodeChildren() != 0) {
            pasted.setEncodeChildren(2);
         }
         else if(pasted.getEncodeChildren() == 2 &&
                      elementNode.getNodes(XMLElementNode.class).isEmpty()) {
            elementNode.setEncodeChildren(1);
         }
      }
      // The node is added in every case, including non-element nodes, which skip the encode
      // adjustment.
      elementNode.addChild(pastedNode);
      elementNode.updateGUI();
   }
   
   /**
    * Add new attribute to the Xml tree.
    * @return XMLAttributeNode
    */
   public XMLAttributeNode addNewAttribute() {
      return attributesControl.addNewAttribute();
   }

   /**
    * Add new Namespace to Xml tree.
    * @return XMLNamespaceNode
    */
   public XMLNamespaceNode addNewNamespace() {
      return namespacesControl.addNewNamespace();
   }

   public void setEnabled(boolean enabled) {
      // Uses the same rule as the panel constructor: the node must be editable and
      // getEncodeChildren() must be 0.
      encodeBox.setEnabled(enabled && elementNode.getEncodeChildren() == 0 && elementNode.isEditable());
      boolean noChildren = elementNode.getNodes(XMLElementNode.class).isEmpty();
      // The value widgets stay disabled while the node has child elements, whatever the enabled
      // argument is.
      elementValueControl.setEnabled(enabled && noChildren);
      valueField.setEnabled(enabled && noChildren);
      nameControl.setEnabled(enabled);
      if (hasTabs) {
         // tabbedPane exists only when hasTabs is true.
         tabbedPane.setEnabled(enabled);
         attributesControl.setEnabled(enabled);
         namespacesControl.setEnabled(enabled);
      }
      if (excludeBox != null) {
         excludeBox.setEnabled(enabled && elementNode.isEditable());
         // Enabled only when the exclude box is checked as well as when its own enable conditions
         // hold.
         excludeColumnBox.setEnabled(excludeBox.isSelected() && enabled && elementNode.isEditable());
      }
      if (nodeBorder != null) {
         nodeBorder.setEnabled(this, enabled);
      }
   }

   private int getNamespacesTabIndex() {
      // Example: when getShowAttributes() is true the attributes tab is omitted, so namespaces sit
      // at index 1.
      if (elementNode.getShowAttributes()) {
         return TAB_ATTRIBUTES_INDEX;
      }
      return TAB_NAMESPACES_INDEX;
   }

   public void updateColumnNames(ToolControlDataSourceUser toolControl) {
      // Passing null keeps the combo's current selection when the list is refilled.
      updateColumnNames(toolControl.getColumnNames(), null);
      elementValueControl.updateColumnNames(toolControl);
      nameControl.updateColumnNames(toolControl);
      attributesControl.updateColumnNames(toolControl);
      namespacesControl.updateColumnNames(toolControl);
   }

   private void updateColumnNames(List<String> allColumnNames, String selected) {
      if (excludeColumnBox != null) {
         if (selected == null) {
            // The current choice is read before removeAllItems clears it.
            selected = (String)excludeColumnBox.getSelectedItem();
         }
         excludeColumnBox.removeAllItems();
         if (allColumnNames != null) {
            for (Object next : allColumnNames) {
               excludeColumnBox.addItem(next);
               if (next.equals(selected)) {
                  // The previous choice is selected again if it is still present. If it is gone,
                  // the default combo model selects the first item added.
                  excludeColumnBox.setSelectedItem(next);
               }
            }
         }
      }
   }
}
