package com.ellelia.gui;

import com.ellelia.app.App;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * A dialog with an "OK" button only.
 */
public class OkDialog extends JDialog
{
   protected static final String STR_OK=GuiConstants.get("ok");

   protected JPanel      buttonPanel = new JPanel();
   protected JButton     okButton;
   protected Window      parent;
   protected Component   userPanel;
   protected GradientPanel  contentPanel;
   protected ActionListener enterKeyListener;
   protected ActionListener escapeKeyListener;
   
   public OkDialog(String title)
   {
      // Dialogs are modal unless stated otherwise. Constructors without a parent use the
      // application console as the parent.
      this(title, true);
   }
   
   public OkDialog(String title, boolean isModal)
   {
      this(App.getAppConsole(), title, isModal);
   }
   
   public OkDialog(Frame parent, String title)
   {
      this(parent, title, true);
   }
   
   public OkDialog(Frame parent, String title, boolean isModal)
   {
      this(parent, null, title, isModal);
   }
   
   public OkDialog(Dialog parent, String title)
   {
      this(parent, title, true);
   }
   
   public OkDialog(Dialog parent, String title, boolean isModal)
   {
      this(parent, null, title, isModal);
   }
   
   public OkDialog(Component content, String title)
   {
      this(content, title, true);
   }

   public OkDialog(Component content, String title, boolean isModal)
   {
      this(App.getAppConsole(), content, title, isModal);
   }

   public OkDialog(Frame parent, Component content, String title)
   {
      this(parent, content, title, true);
   }
   
   public OkDialog(Dialog parent, Component content, String title)
   {
      this(parent, content, title, true);
   }
   
   public OkDialog(Frame parent, Component content, String title, boolean isModal)
   {
      // initDialog runs inside the constructor. A subclass override therefore runs before that
      // subclass's own field initializers.
      super(parent, title, isModal);
      this.parent = parent;
      initDialog(content);
   }
   
   public OkDialog(Dialog parent, Component content, String title, boolean isModal)
   {
      super(parent, title, isModal);
      this.parent = parent;
      initDialog(content);
   }
   
   protected void initDialog(Component content)
   {
      // Uses super.getContentPane() because the override returns contentPanel, which is still null
      // here.
      super.getContentPane().setLayout(new BorderLayout());
      contentPanel = new GradientPanel(new BorderLayout());
      super.getContentPane().add(contentPanel, BorderLayout.CENTER);
      if (content != null)
      {
         userPanel = content;
         addContent(userPanel);
      }
      addOK();
   }
   
   protected void addKeyMappings()
   {
      getRootPane().setDefaultButton(okButton);
   }
   
   /**
    * JDialog calls this during construction, before buttonPanel and the other fields of this class
    * exist. Enter and Escape fire wherever focus is within the window.
    */
   protected JRootPane createRootPane() 
   {
      JRootPane rootPane = new JRootPane();
      KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
      createEnterKeyListener();
      rootPane.registerKeyboardAction(enterKeyListener, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
      keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
      createEscapeKeyListener();
      rootPane.registerKeyboardAction(escapeKeyListener, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
      return rootPane;
   }

   protected void createEnterKeyListener() 
   {
      enterKeyListener = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            onOk();
         }
      };
   }

   protected void createEscapeKeyListener() 
   {
      escapeKeyListener = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            close();
         }
      };
   }

   /**
    * Overridden to return the content component that is nested inside the
    * gradient panel.
    */
   public Container getContentPane()
   {
      // Returns null until initDialog has run. Components added through getContentPane() land in
      // the gradient panel.
      return contentPanel;
   }
   
   protected void addContent(Component content)
   {
      getContentPane().add(content, BorderLayout.CENTER);
   }
   
   protected final void addOK()
   {
      okButton = new JButton(STR_OK);
      okButton.setMnemonic(KeyEvent.VK_ENTER);
      okButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            onOk();
         }
      });
      buttonPanel.add(okButton);
   }
   
   /**
    * Called when the OK button is pressed. The default behavior is to simply
    * close the dialog.
    */
   protected void onOk()
   {
      close();
   }
   
   /**
    * Packs this dialog around its content and displays it. 
    * 
    * <p>
    * Subclasses invoke this method when all sub-components have been added to 
    * this panel and no further changes will be made.
    */
   public void display()
   {
      // Buttons are attached only at display time, so they always sit below any content already
      // added.
      addButtonsPanel();
      doit();
   }
   
   /**
    * Packs this dialog around its content and displays it. 
    * 
    * <p>
    * Subclasses invoke this method when all sub-components have been added to 
    * this panel and no further changes will be made.
    * 
    * @param d the minimum size of the dialog.
    */
   public void display(Dimension d)
   {
      display(d.width, d.height);
   }
   
   /**
    * Packs this dialog around its content and displays it. 
    * 
    * <p>
    * Subclasses invoke this method when all sub-components have been added to 
    * this panel and no further changes will be made.
    * 
    * @param minWidth the minimum width of the dialog.
    * @param minHeight the minimum height of the dialog.
    */
   public void display(int minWidth, int minHeight)
   {
      addButtonsPanel();
      doit(minWidth, minHeight);
   }
   
   protected void addButtonsPanel()
   {
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);
   }
   
   protected void doit()
   {
      pack();
      adjustSize();
      App.centerDialog(this);
      setVisible(true);
   }

   protected void doit(Dimension d)
   {
      doit(d.width, d.height);
   }
   
   protected void doit(int minWidth, int minHeight)
   {
      // The size is read after pack, so the packed size is kept when it exceeds the minimum.
      // adjustSize is not called on this path.
      pack();
      Dimension d = new Dimension();
      getSize(d);
      if (d.width < minWidth)
      {
         d.width = minWidth;
      }
      if (d.height < minHeight)
      {
         d.height = minHeight;
      }
      setSize(d.width, d.height);
      App.centerDialog(this);
      setVisible(true);
   }
   
   public void setVisible(boolean flagVisible)
   {
      // A modal dialog already blocks its parent, so the parent's enabled state is only managed
      // for non-modal ones, and only when parent is set.
      if (isModal())
      {
         super.setVisible(flagVisible);
      }
      else
      {
         // A non-modal dialog keeps its parent disabled while it is shown
         if (!flagVisible && (parent != null))
         {
            // The parent is re-enabled before hiding and disabled only after showing.
            parent.setEnabled(true);
         }
         super.setVisible(flagVisible);
         if (flagVisible && (parent != null))
         {
            parent.setEnabled(false);
         }
      }
   }
   
   /**
    * Override to adjust the size of the dialog (using some algorithm) after it's
    * been packed but before it's shown.
    */
   protected void adjustSize()
   {
   }
   
   /**
    * Basic method for closing this window. 
    * 
    * For sub-classes, this method should be called by the appropriate method e.g. <code>onClose()</code>,
    * <code>onComplete()</code>, <code>onOK()</code>, etc.
    */
   public void close()
   {
      // Every close brings the application console forward and gives it focus, whatever the
      // dialog's parent.
      Console console = App.getAppConsole();

      console.toFront();
      console.requestFocus();
      dispose();
   }
   
   public void dispose()
   {
      // Covers callers that dispose directly without first hiding the dialog, so a disabled parent
      // is not left behind.
      if (parent != null)
      {
         parent.setEnabled(true);
      }
      super.dispose();
   }
}
