package webtool.tool.gui;

import com.ellelia.gui.Applyable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import webtool.app.WebtoolConstants;
import webtool.data.StringCollectionValue;
import webtool.data.TestValue;
import webtool.tool.TextSearcher;

/**
 * The control for managing search terms of a text searcher 
 */
public class SearchTermControl extends JPanel implements Applyable {
   /** The set message to all  String. */
   private static final String STR_APPLY_MESSAGE_TO_ALL =
      WebtoolConstants.get("apply.message.to.all");
      
   /** The custom output message String. */
   private static final String STR_CUSTOM_OUTPUT_MESSAGE =
      WebtoolConstants.get("custom.output.message");
      
   /** The remove message String. */
   private static final String STR_REMOVE_MESSAGE =
      WebtoolConstants.get("remove.message");

   /** The search term options String. */
   private static final String STR_SEARCH_TERM_OPTIONS = 
      WebtoolConstants.get("search.term.options");
      
   /** The treat term as word String. */
   private static final String STR_TREAT_AS_WORD = 
      WebtoolConstants.get("treat.term.as.word");
      
   /** Indicates whether editing can be concluded by clicking on a different
    *  component.
    */
   private static final String NL_STOP_EDIT_IF_FOCUS_LOST =
      "terminateEditOnFocusLost";
      
   /** Notifies that the editing of the choosable combo box items is finished. */
   private static final String NL_COMBO_BOX_EDITED_ACTION_COMMAND =
      "comboBoxEdited";
      
   private TextSearcher searcher;
      
   private JTable table;
   
   private JScrollPane pane;
   
   private JComboBox selectMessages;
   
   private JCheckBox treatAsWord;
   
   private JLabel outputLabel;
               
   private JButton removeButton;
      
   private JCheckBox applyMessageToAll;
   
   private String selectedSearchTerm;
   
   /** The shared cell editor that already has the rename listener. */
   private CellEditor listenedEditor;
   
   /**
    * Working copy of the output messages. It also backs the selectMessages combo box, so adding or
    * removing combo items changes this vector.
    */
   private Vector messages;
   
   /**
    * Maps each search term to its output message.
    */
   private HashMap messageAssociations;
   
   /**
    * Maps each search term to a Boolean whole-word flag.
    */
   private HashMap treatedAsWord;
   
   /**
    * Creates a <code>SearchTermControl</code> that manages the specified
    * <code>TextSearcher</code>.
    * 
    * @param searcher the <code>TextSearcher</code> managed by this control
    */
   public SearchTermControl(TextSearcher searcher) {
      // Starts the table from the searcher's fixed search-term value.
      this(searcher, searcher.getSearchTerms().getFixedTestValue());
   }
   
   /**
    * Creates a <code>SearchTermControl</code> that manages the specified
    * <code>TextSearcher</code>.
    * 
    * @param searcher the <code>TextSearcher</code> managed by this control
    * @param terms the latest search terms specified in the corresponding
    *              <code>TextSearcher</code>
    */
   public SearchTermControl(TextSearcher searcher, TestValue terms) {
      this.searcher = searcher;
      
      // Shallow working copies: edits stay local until apply() passes them to the searcher.
      messages = (Vector) searcher.getOutputMessages().clone();
      messageAssociations = (HashMap) searcher.getMessageAssociations().clone();
      treatedAsWord = (HashMap) searcher.getTreatedAsWord().clone();
      
      initComponents(terms);
      layoutComponents();  
   }
   
   /**
    * Initializes the components that will be shown in this panel.
    */
   private void initComponents(TestValue terms) {
      Collection storedTerms;
      // Any other kind of test value starts the table empty.
      if (terms instanceof StringCollectionValue) {
         storedTerms = ((StringCollectionValue) terms).getCollection(); 
      } else {
         storedTerms = null;
      }

      table = new JTable(createTableData(storedTerms), createColumns()); 
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      table.setDragEnabled(false);
      table.setColumnSelectionAllowed(false);
      table.setDefaultRenderer(Object.class, new CellRenderer());
      
      // The single column has an empty name, so the header is dropped.
      table.setTableHeader(null);
      table.setCellSelectionEnabled(true);
      // Standard JTable client property: a pending cell edit is committed when focus moves to
      // another component.
      table.putClientProperty(NL_STOP_EDIT_IF_FOCUS_LOST, Boolean.TRUE);

      pane = new JScrollPane(table);
      
      ListSelectionModel rowSM = table.getSelectionModel();
      rowSM.addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            // Ignore extra messages.
            if (e.getValueIsAdjusting()) { 
               return;
            }
            
            int index = getSelectedIndex();
            if (index != -1) {
               update((String) table.getValueAt(index, 0), index);

               // keep the message association when the selected term is edited
               final CellEditor editor = table.getCellEditor(index, 0); 
               if (editor == listenedEditor) {
                  return;
               }
               listenedEditor = editor;
               editor.addCellEditorListener(new CellEditorListener() {
                  public void editingStopped(ChangeEvent e) {
                     // Moves the association from the old term key to the trimmed edited text, so
                     // the message follows a renamed term.
                     String editedTerm = 
                        ((String) editor.getCellEditorValue()).trim();
                     String message = (String)
                        messageAssociations.get(selectedSearchTerm);
                     messageAssociations.remove(selectedSearchTerm);
                     messageAssociations.put(editedTerm, message);
                     treatedAsWord.put(editedTerm,
                                       treatedAsWord.remove(selectedSearchTerm));
                     selectedSearchTerm = editedTerm;
                  }
                  public void editingCanceled(ChangeEvent e) {
                  }
               });
            }
         }
      });
      
      selectMessages = new JComboBox(messages);
      selectMessages.setPreferredSize(new Dimension(190, 20));
      selectMessages.setEditable(true);
      selectMessages.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // "comboBoxEdited" means the user typed a value into the editable box; it is added to
            // the list before being associated.
            if (e.getActionCommand().equals(NL_COMBO_BOX_EDITED_ACTION_COMMAND)) {
               addMessage((String) selectMessages.getSelectedItem());
            }
            associateTermWithMessage();
         }
      });
      // Preselects the first stored term's message. With no stored terms, it preselects the first
      // message, so the list must not be empty.
      selectMessages.setSelectedItem(
         (storedTerms != null && storedTerms.size() > 0) 
            ? messageAssociations.get(storedTerms.toArray()[0])
            : messages.get(0));  
      
      removeButton = new JButton(STR_REMOVE_MESSAGE);
      removeButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            removeMessage();
         }
      });
      
      outputLabel = new JLabel(STR_CUSTOM_OUTPUT_MESSAGE);
      
      treatAsWord = new JCheckBox(STR_TREAT_AS_WORD);
      treatAsWord.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // record the flag for the currently selected term
            treatedAsWord.put(selectedSearchTerm,
                              new Boolean(treatAsWord.isSelected()));
         }
      });
      
      applyMessageToAll = new JCheckBox(STR_APPLY_MESSAGE_TO_ALL,
                                        searcher.getApplyMessageToAll());
      
      // The term options stay disabled until a row is selected.
      enableComponents(false);
   }
   
   /**
    * Arranges the GUI elements for this panel. 
    */
   private void layoutComponents() {
      setLayout(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();

      // add the search terms
      c.gridx = 0;
      c.gridy = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1.0d;

      pane.setPreferredSize(new Dimension(150, 130));
      add(pane, c);
      c.gridy += 1;

      // create a new panel for the term-specific features
      JPanel termSpecifics = new JPanel(new GridBagLayout());
      GridBagConstraints c2 = new GridBagConstraints();
      c2.gridx = 0;
      c2.gridy = 0;
      c2.fill = GridBagConstraints.HORIZONTAL;
      // The label spans both columns above the message box and remove button.
      c2.gridwidth = 2;
      termSpecifics.add(outputLabel, c2);

      c2.gridy = c2.gridy + 1;
      c2.weightx = 1.0d;
      c2.gridwidth = 1;
      termSpecifics.add(selectMessages, c2);
      
      // The remove button sits in the second column at its natural size; only the combo box
      // stretches.
      c2.gridx = c2.gridx + 1;
      c2.weightx = 0d;
      c2.fill = GridBagConstraints.NONE;
      termSpecifics.add(removeButton, c2);
      
      c2.gridx = 0;
      c2.gridy = c2.gridy + 1;
      c2.anchor = GridBagConstraints.WEST;
      termSpecifics.add(applyMessageToAll, c2);
            
      c2.gridy = c2.gridy + 1;
      termSpecifics.add(treatAsWord, c2);
      
      termSpecifics.setBorder(new TitledBorder(STR_SEARCH_TERM_OPTIONS));
      add(termSpecifics, c);
   }

   /**
    * Applies this panel's properties to the searcher tool.
    */
   public void apply() {
      searcher.setOutputMessages(messages);
      applyCurrentMessageToAllIfNecessary();
      // The overwrite above runs first, so the searcher receives the map with the shared message
      // already applied.
      searcher.setMessageAssociations(messageAssociations);
      searcher.setTreatedAsWord(treatedAsWord);
      
      searcher.setApplyMessageToAll(applyMessageToAll.isSelected());
   }

   /**
    * Gets the number of terms in this control's table.
    * 
    * @return the number of rows in the table
    */
   public int getListSize() {
      return table.getRowCount();
   }

   /**
    * Gets the integer index of the selected list item.
    * 
    * @return the currently selected row index, or -1 if none is selected
    */
   public int getSelectedIndex() {
      return table.getSelectedRow();
   }
   
   /**
    * Returns the term of this control's search panel table at the specified
    * index.
    * 
    * @param index the index of the lookup term in question
    * @return the lookup term at the index specified.
    */
   public String getTermAt(int index) {
      return (String) table.getValueAt(index, 0);
   }
   
   /**
    * Adds a specified list selection listener to this list.
    * 
    * @param lsl a list selection listener
    */
   public void addListSelectionListener(ListSelectionListener lsl) {
      ListSelectionModel rowSM = table.getSelectionModel();
      rowSM.addListSelectionListener(lsl);
   }
   
   /**
    * Adds a new String lookup term to this control and associates it with
    * a message.
    *
    * @param newTerm the lookup term to add to the list
    */
   public void addTerm(String newTerm) {
      Collection terms = getSearchTerms();
      // A duplicate term is ignored, and its row and association stay unchanged.
      if (!terms.contains(newTerm)) {
         // add a row for the new term to the table
         DefaultTableModel model = (DefaultTableModel) table.getModel();
         model.addRow(new Object[]{newTerm});
         
         // reuse the shared message when one message applies to all terms
         if (applyMessageToAll.isSelected() && terms.size() > 0) {
            String term = (String) terms.toArray()[0];
            messageAssociations.put(newTerm, messageAssociations.get(term));
         } else {
            messageAssociations.put(newTerm, messages.get(0));
         }
      }
   }
   
   /**
    * Adds a new message. 
    */
   public void addMessage(String newMessage) {
      // Adding through the combo box also appends to messages, its backing vector, so a duplicate
      // is never added.
      if (!messages.contains(newMessage)) {
         selectMessages.addItem(newMessage);
      }
   }
   
   /**
    * Gets the message <tt>Vector</tt> of strings used by this tool.
    * 
    * @return aVector the message list
    */
   public Vector getMessages() {
      return messages;
   }
   
   /**
    * Removes an item from this control's list
    */
   public void remove() {
      DefaultTableModel model = (DefaultTableModel) table.getModel();
      // A row must be selected when this is called.
      String toRemove = (String) model.getValueAt(table.getSelectedRow(), 0);
      model.removeRow(table.getSelectedRow());
      messageAssociations.remove(toRemove);
      // The removed term can no longer be selected, so the term options are disabled until another
      // row is chosen.
      selectedSearchTerm = null;
      
      enableComponents(false);
   }
   
   /**
    * Clears the selected items from this control's list.
    */
   public void clear() {
      DefaultTableModel tm = 
         new DefaultTableModel(createTableData(null),
                               createColumns());
      table.setModel(tm);
      selectedSearchTerm = null;
      messageAssociations.clear();
      treatedAsWord.clear();
      
      clearSelectMessages();
      
      // After clearing, exactly one default message remains: the output text when matches are
      // displayed, otherwise the failure text.
      selectMessages.addItem(searcher.getDisplayWhenFound() 
                              ? TextSearcher.STR_DEFAULT_OUTPUT_MESSAGE
                              : TextSearcher.STR_DEFAULT_FAILURE_MESSAGE);
      
      selectedSearchTerm = null;
      enableComponents(false);
   }
   
   /**
    * Associates the selected search term, if any, with the selected message.
    */
   private void associateTermWithMessage() {
      if (selectedSearchTerm != null) {
         associateTermWithMessage(
            selectedSearchTerm, (String) selectMessages.getSelectedItem());
      }
   }
   
   /**
    * Associates a search term with a message to display if the term is found. 
    * 
    * @param term the search term
    * @param message the message for the term
    */
   public void associateTermWithMessage(String term, String message) {
      messageAssociations.put(term, message);
   }
   
   /**
    * Finds the string associated with a given search term, or null if none.
    * 
    * @param term analyzed by this application
    * @return the string associated with the given search term, or null if none
    */
   public String getMessageAssociation(String term) {
      return (String) messageAssociations.get(term);
   }
   
   /**
    * Removes the currently-selected message from the popup menu. 
    */
   private void removeMessage() {
      // At least one message always remains, because new terms and the initial selection read
      // messages.get(0).
      if (messages.size() > 1) {
         String toRemove = (String) selectMessages.getSelectedItem();
         selectMessages.removeItem(toRemove);
         selectMessages.setSelectedIndex(0);
         for (Iterator it = messageAssociations.keySet().iterator();
             it.hasNext(); ) {
            Object term = it.next();
            if (toRemove.equals(messageAssociations.get(term))) {
               messageAssociations.put(term, messages.get(0));
            }
         }
      }
   }
   
   /**
    * Updates this panel based on the changed search term.
    */
   private void update(String term, int index) {
      if (index < 0) {
         enableComponents(false);
         return;
      }
      
      selectedSearchTerm = term;
      selectMessages.setSelectedItem(messageAssociations.get(term));
      Boolean flag = ((Boolean) treatedAsWord.get(term));
      // A term with no recorded flag is shown as not treated as a word.
      treatAsWord.setSelected(flag != null ? flag.booleanValue() : false);
      enableComponents(true);
   }

   /**
    * Selects the specified message and adds it if it doesn't exist
    * 
    * @param message the message
    */
   public void setSelectedMessage(String message) {
      addMessage(message);
      selectMessages.setSelectedItem(message);
      // Re-associates only when a table row is selected; the selected message is still added and
      // shown either way.
      if (getSelectedIndex() > -1) {
         associateTermWithMessage();
      }
   }
   
   /**
    * Updates the selected message, if it is the currently-showing message.
    * 
    * @param showing the message currently showing
    * @param toShow the message to show
    * @return <code>true</code>, if the current message was updated; otherwise,
    *         <code>false</code>
    */
   public boolean updateSelectedMessageIfShowing(String showing,
                                                 String toShow) {
      if (selectMessages.getSelectedItem().equals(showing)) {
         setSelectedMessage(toShow);

         return true;
      }

      return false;
   }
   
   /**
    * Enables/disables the components depending on whether we are editing an
    * entry.
    * 
    * @param value the edit state to set the components to
    */
   private void enableComponents(boolean value) {
      removeButton.setEnabled(value);
      selectMessages.setEnabled(value);
      treatAsWord.setEnabled(value);
      applyMessageToAll.setEnabled(value);
   }
   
   /**
    * Clear all the elements of the <tt>selectMessages</tt> combo box that
    * match the message list.
    */
   private void clearSelectMessages() {
      // Iterates a copy, because removeItem takes each entry out of messages, which is the combo
      // box's backing vector.
      Vector tempMessages = (Vector) messages.clone();
      
      for (Iterator it = tempMessages.iterator(); it.hasNext(); ) {
         selectMessages.removeItem(it.next());
      }
   }
   
   /**
    * Ensures that the associated messages map is updated if necessary, based on
    * the <code>applyMessageToAll</code> check box.
    */
   private void applyCurrentMessageToAllIfNecessary() {
      if (!applyMessageToAll.isSelected()) {
         return;
      }
      
      // Only existing keys get new values, so the key set is never structurally changed while it
      // is iterated.
      for (Iterator it = messageAssociations.keySet().iterator();
          it.hasNext(); ) {
         String temp = (String) it.next();
         // Every term gets the message currently shown in the combo box.
         messageAssociations.put(temp, selectMessages.getSelectedItem());
      }     
   }
   
   /**
    * Creates the data for the table.
    * 
    * @param terms the terms the use for this component
    * @return the data used to allocate the table's <code>DefaultTableModel</code>.
    */
   private Vector createTableData(Collection terms) {
      // Each row is a one-element vector: terms [a, b] become [[a], [b]].
      Vector data = new Vector();
      if (terms != null) {
         for (Iterator it = terms.iterator(); it.hasNext(); ) {
            Vector tmpVector = new Vector(1);
            tmpVector.add(it.next());
            data.add(tmpVector);
         }
         
         return data;
      }
      
      return data;      
   }
   
   /**
    * Creates the columns for the table.
    * 
    * @return the columns used to allocate the table's <code>DefaultTableModel</code>.
    */
   private Vector createColumns() {
      Vector columns = new Vector();
      
      columns.add("");
      
      return columns;
   }

   /**
    * Gets the search terms used by this tool.
    * 
    * @return a collection of the search terms
    */
   private Collection getSearchTerms() {
      // retrieve the data vector
      Vector data = ((DefaultTableModel) table.getModel()).getDataVector();
      Vector ret = new Vector();
      for (Iterator it = data.iterator(); it.hasNext(); ) {
         // search terms are model indices 0 for each
         Vector row = (Vector) it.next();
         // Empty rows are skipped, so the result holds only first-column values.
         if (row.size() > 0) {
            ret.add(row.elementAt(0));
         }
      }
      
      return ret;
   }
   
   /**
    * Renders term cells in black on white, bordering the selected cell and graying text when the
    * table is disabled.
    */
   private class CellRenderer extends DefaultTableCellRenderer {
      /**
       * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
       *      java.lang.Object, boolean, boolean, int, int)
       */
      public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
         Component c = super.getTableCellRendererComponent(table, value, isSelected,
               hasFocus, row, column);
         // A selected cell gets a 1-pixel black border on the table background; a disabled table
         // shows gray text.
         if (isSelected && table.isEnabled()) {
            ((DefaultTableCellRenderer) c).setBorder(new LineBorder(Color.black, 1));
            setBackground(table.getBackground());
            setForeground(Color.black);
         } else if (table.isEnabled()) {
            setBackground(Color.white);
            setForeground(Color.black);
         } else {
            setBackground(Color.white);
            setForeground(Color.gray);
         }
         return c;
      }
   }
}
