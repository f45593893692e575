package com.ellelia.scripting;

import com.ellelia.gui.Applyable;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * This is a GUI for a UserMethodIdentifier.  The GUI will automatically populate with a Control for each installed language, 
 * and appropriate UserCodeControls for each prepared AND empty user code.
 *
 */
public class UserMethodControl extends JPanel implements Applyable, UserMethodListener {

   private JComboBox languageBox; //control to select a user language
   private JPanel methodPanel; //this panel contains a control for each language
   private JComboBox methodBox; //this panel selects a particular object in a language to be run
   private UserMethod method; //the method this panel is working on
   private CardLayout cards; //this controls the user interface cards
   private JLabel languageLabel;
   private JLabel methodLabel;
   private DisableableTitledBorder implementation;
   /**
    * Stays true until evaluate() first runs.
    */
   boolean isValid = true;

   /**
    * Construct a control for the given UserMethod.  The UserMethod must have all the user codes loaded.
    *
    * @param method the user method to edit
    */
   public UserMethodControl(UserMethod method) {
      this.method = method;

      GridBagLayout bag = new GridBagLayout();         
      setLayout(bag);
      GridBagConstraints c = new GridBagConstraints();

      c.anchor = GridBagConstraints.NORTHWEST;
      c.gridx = GridBagConstraints.RELATIVE;
      c.gridy = GridBagConstraints.RELATIVE;
      c.fill = GridBagConstraints.BOTH;
      c.insets = new Insets(2,2,2,2);
      c.weightx = 0.0;
      c.gridwidth = 1;
      c.weighty = 0;

      setBorder(new EmptyBorder(4,4,4,4));
      setPreferredSize(new Dimension(460, 360));

      languageLabel = new JLabel(ScriptingConstants.get("language"));
      bag.setConstraints(languageLabel, c);
      add(languageLabel);

      ScriptingLanguageManager scriptingManager = AppFeatureProvider.getAppFeature(ScriptingLanguageManager.class);
      UserLanguage[] languages = null;  //possible languages these methods may be in

      if (scriptingManager == null) {
         languageBox = new JComboBox();
      }
      else {
         // The filter is looked up starting from the method, so its parent chain decides which
         // languages are offered.
         LanguageFilterProvider provider = (LanguageFilterProvider)BranchUtil.getBranch(method, LanguageFilterProvider.class); //assuming method should be the container
         LanguageFilter filter = provider != null ? provider.getLanguageFilter() : null;

         if (filter != null) {
            languages = scriptingManager.getLanguages(filter);
         } 
         else {
            languages = scriptingManager.getLanguages();
         }
         languageBox = new JComboBox(languages);
      }

      c.gridwidth = GridBagConstraints.REMAINDER;
      c.weightx = 1.0;
      bag.setConstraints(languageBox, c);
      add(languageBox);

      cards = new CardLayout();
      methodPanel = new JPanel(cards);

      UserCode code = method.getUserCode();
      UserLanguage lang = null; //what language is this method already in?

      if (code != null && scriptingManager != null) {
         lang = scriptingManager.getLanguage(code.getLanguageClass());
      }

      if (languages != null && languages.length > 0) {   
         implementation = new DisableableTitledBorder(ScriptingConstants.get("implementation"));
         for (int i = 0; i < languages.length; i++) {
            // The method's own code fills the card of its language. Every other language gets
            // fresh code, so each card edits its own UserCode.
            UserCode aCode = languages[i].equals(lang) ? code : languages[i].createUserCode();
            UserCodeControl control = aCode.createControl(this);
            control.setBorder(implementation);
            // Cards are named by the language's toString. languageChanged uses the same name to
            // show the card for the selected language.
            methodPanel.add(control, languages[i].toString());
         }
      }

      if (lang != null) {
         // Selected before the item listener is attached, so no event fires; languageChanged() is
         // called explicitly below.
         languageBox.setSelectedItem(lang);
      }

      c.weighty = 1.0;
      bag.setConstraints(methodPanel, c);
      add(methodPanel);

      c.weighty = 0.0;
      methodLabel = new JLabel(ScriptingConstants.get("method"));
      c.weightx = 0;
      c.gridwidth = 1;
      bag.setConstraints(methodLabel, c);
      add(methodLabel);

      //the method box will be filled by the reaction of language changed()
      methodBox = new JComboBox();

      c.gridwidth = GridBagConstraints.REMAINDER;
      c.weightx = 1.0;
      bag.setConstraints(methodBox, c);
      add(methodBox);

      UserMethodIdentifier methodId = method.getUserMethodIdentifier();

      if (methodId != null) {
         // Done before languageChanged(), so methodsChanged can keep this identifier selected if
         // it is among the listed methods.
         SwingUtil.setComboBoxValue(methodId, methodBox);
      }

      languageBox.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent event) {
            // A selection change also fires DESELECTED for the old item; only the SELECTED event
            // is handled, so the card switches once.
            if (event.getStateChange() == ItemEvent.SELECTED) {
               languageChanged();
            }
         }
      });

      languageChanged();

      //when the method box is clicked, the method combo box can be updated:
      MouseAdapter adapter = new MouseAdapter() {
         public  void mousePressed(MouseEvent event) {
            updateMethodBox();
         }
      };
      methodBox.addMouseListener(adapter);

      //clicks on the combo box's first child component must update the box too
      methodBox.getComponent(0).addMouseListener(adapter);      
   }

   /**
    * Update the methodBox with methods from the usercode control.
    */
   protected void updateMethodBox() {
      UserCodeControl ucc = getCurrentUserCodeControl();
      if (ucc != null) {
         methodsChanged(ucc.getMethods());
      }
      
      // An empty list is taken as unparsed code; evaluating records the outcome in isValid.
      if (methodBox.getItemCount() == 0) {
         //try to get this guy to evaluate, at least get a syntax error in there to block the creation
         evaluate();
      }
   }
   
   /**
    * Switch to a card based on the state of the languageBox.  Ask the current UserCodeControl for 
    * methods and update the methodBox.
    */
   protected void languageChanged() {  
      if (languageBox.getSelectedItem() != null) {   
         cards.show(methodPanel, languageBox.getSelectedItem().toString());
      }

      UserCodeControl control = getCurrentUserCodeControl();
      if (control != null) {
         methodsChanged(control.getMethods());
      }
   }

   /**
    * Finds and returns the currently visable UserCodeControl for this method.
    *
    * @return a UserCodeControl, or null if none found
    */
   protected UserCodeControl getCurrentUserCodeControl() {
      for (int i = 0; i < methodPanel.getComponentCount(); i++) {
         Component child = methodPanel.getComponent(i);
         // CardLayout leaves only the shown card visible, so the first visible UserCodeControl is
         // the current one. With no languages there is none, and null is returned after logging.
         if (child.isVisible() && child instanceof UserCodeControl) {
            return((UserCodeControl)child);
         }
      }
      
      AppLogger.firewall(ScriptingConstants.get("no.current.control"));
      return(null);
   }
      
   /**
    * Update the methodBox to display the given methods.  The selected item is maintained in this move.
    *
    * Implements UserMethodListener interface.
    *
    * @param methods an Iterator over UserMethodIdentifiers available from the selected UserCode
    * @see UserCodeControl#getMethods
    */
   public void methodsChanged(Iterator<UserMethodIdentifier> methods) {
      Object selected = methodBox.getSelectedItem();

      methodBox.removeAllItems();
      while (methods.hasNext()) {
         Object next = methods.next(); //preserve current selection if possible
         methodBox.addItem(next);
         
         // Matching uses UserMethodIdentifier.equals, which requires the same class and the same
         // toString.
         if (next.equals(selected)) {
            methodBox.setSelectedItem(next);
         }
      }
   }
   
   /** 
    * Apply changes to the parent UserMethod 
    */
   public void apply() {
      UserCodeControl control = getCurrentUserCodeControl();

      if (control == null) {
         return;
      }
      
      // Order matters: the control writes its edits into the code before the code is fetched and
      // stored in the method.
      control.apply(); //apply parent code
      UserCode tempCode = control.getUserCode(); //get updated usercode
      method.setUserCode(tempCode);
      
      // The result is not checked here. The method is updated even when the input is invalid, and
      // callers read isMethodValid().
      evaluate();
      
      UserMethodIdentifier tempId = (UserMethodIdentifier) methodBox.getSelectedItem();
      
      if (tempId == null && tempCode != null) {
         // If no method is selected create the default identifier
         tempId = tempCode.createDefaultIdentifier();
      }
      
      method.setUserMethodIdentifier(tempId);
   }

   /** Create a user method from this editor.
    *
    * @return the new user method from the editor
    */
   public UserMethod createUserMethod(Branch parentBranch) {
      // Builds a separate UserMethod from new code; the edited method is left unchanged.
      UserCodeControl ucc = getCurrentUserCodeControl();
      UserCode code = null;
         
      if (ucc != null) {
          code = ucc.createUserCode();
      }

      UserMethodIdentifier id = (UserMethodIdentifier)methodBox.getSelectedItem();
      return(new UserMethod(code, id, parentBranch));
   }
   
   /**
    * Evaluate the input of the current UserCodeControl and record whether it is valid.
    */
   protected void evaluate() {
      UserCodeControl ucc = getCurrentUserCodeControl();
      if (ucc != null) {
         isValid = ucc.evaluateInput();
      }
   }
   
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      
      languageBox.setEnabled(enabled);
      methodPanel.setEnabled(enabled);
      methodBox.setEnabled(enabled);
      UserCodeControl ucc = getCurrentUserCodeControl();
      if (ucc != null) {
         ucc.setEnabled(enabled);
      }
      methodLabel.setEnabled(enabled);
      languageLabel.setEnabled(enabled);
      if (implementation != null) {
         implementation.setEnabled(this, enabled);
      }
   }
   
   /**
    * Returns true if the last evaluation of the current code found it valid.
    */
   public boolean isMethodValid() {
      return isValid;
   }
   
}
