/*
 * Extends the OK-only dialog with a Cancel button and routes three ways of dismissing it (the
 * Cancel button, the Escape key and the title-bar close box) into one overridable onCancel(). The
 * superclass constructor drives setup: root-pane creation asks for the Escape listener, then
 * initDialog() builds content and the OK button before this class appends Cancel.
 */
package com.ellelia.gui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;

/**
 * A dialog with "OK" and "Cancel" buttons.
 */
public class OkCancelDialog extends OkDialog
{
   /**
    * Label text is looked up once when the class loads.
    */
   protected static final String STR_CANCEL=GuiConstants.get("cancel");
   /**
    * Set from initDialog() while the superclass constructor runs; it has no initializer, so that
    * value is not reset afterwards.
    */
   protected JButton cancelButton;
   
   public OkCancelDialog(String title)
   {
      super(title);
   }

   public OkCancelDialog(String title, boolean isModal)
   {
      super(title, isModal);
   }

   public OkCancelDialog(Frame parent, String title)
   {
      super(parent, title);
   }
   
   public OkCancelDialog(Frame parent, String title, boolean isModal)
   {
      super(parent, title, isModal);
   }
   
   public OkCancelDialog(Dialog parent, String title)
   {
      super(parent, title);
   }
   
   public OkCancelDialog(Dialog parent, String title, boolean isModal)
   {
      super(parent, title, isModal);
   }
   
   public OkCancelDialog(Component content, String title)
   {
      super(content, title);
   }

   public OkCancelDialog(Component content, String title, boolean isModal)
   {
      super(content, title, isModal);
   }

   public OkCancelDialog(Frame parent, Component content, String title)
   {
      super(parent, content, title);
   }
   
   public OkCancelDialog(Dialog parent, Component content, String title)
   {
      super(parent, content, title);
   }
   
   public OkCancelDialog(Frame parent, Component content, String title, boolean isModal)
   {
      super(parent, content, title, isModal);
   }
   
   public OkCancelDialog(Dialog parent, Component content, String title, boolean isModal)
   {
      super(parent, content, title, isModal);
   }
   
   protected void initDialog(Component component)
   {
      super.initDialog(component);
      // Runs after super.initDialog(), so Cancel sits to the right of OK in the button panel.
      addCancel();
      addWindowClosingListener();
   }
     
   protected void createEscapeKeyListener() 
   {
      // Replaces the superclass mapping of Escape to close(), so subclasses overriding onCancel()
      // also see Escape presses.
      escapeKeyListener = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            onCancel();
         }
      };
   }

   protected final void addCancel()
   {
      cancelButton = new JButton(STR_CANCEL);
      cancelButton.setMnemonic(KeyEvent.VK_ESCAPE);
      cancelButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            onCancel();
         }
      });
      buttonPanel.add(cancelButton);
   }
   
   /**
    * Called when the "Cancel" button is pressed or when the close control
    * in the title bar is invoked. Default behavior is call close().
    */
   protected void onCancel()
   {
      // The inherited close() brings the console to the front and disposes the dialog, which
      // re-enables any parent.
      close();
   }
   
   /**
    * Adds a WindowListener to the dialog that will call "onCancel" when the 
    * upper right close box in the title bar is invoked.
    */
   protected void addWindowClosingListener()
   {
      addWindowListener(new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
            // The close box goes through the same path as Cancel, so an onCancel() override can
            // handle it too.
            onCancel();
         }   
      });
   }
}
