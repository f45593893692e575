/*
 * A text field that keeps the last valid double typed into it. Each key release parses the text,
 * stores it and notifies the single registered listener. Unparseable text is reverted, and losing
 * focus rewrites the text from the stored value.
 */
package com.ellelia.gui;

import com.ellelia.util.AppLogger;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class NumberField extends JTextField
{
   private double latestValue = 0d;
   private ActionListener listener;
   
   public NumberField(double initialValue)
   {
      setColumns(7);
      latestValue = initialValue;
      setText(String.valueOf(latestValue));
      
      addKeyListener(new KeyAdapter()
      {
         public void keyReleased(KeyEvent e)
         {
            // An empty field or a lone minus sign is left alone so a negative number can be
            // started without being reverted.
            if (getText().length() == 0 || getText().equals("-"))
            {
               return;
            }
            
            try
            {
               double newValue = Double.parseDouble(getText());
               latestValue = newValue;
               if (listener != null)
               {
                  ActionEvent ev = new ActionEvent(NumberField.this, ActionEvent.ACTION_PERFORMED, NumberField.this.getClass().getName());
                  listener.actionPerformed(ev);
                  
               }
            }
            catch (NumberFormatException nfe)
            {
               // For example, typing "1a" over "1" restores "1.0".
               setText(String.valueOf(latestValue));
            }
         }
      });
      addFocusListener(new FocusAdapter()
      {
         public void focusLost(FocusEvent e)
         {
            setText(String.valueOf(latestValue));
         }
      });
   }
   
   public void addCustomListener(ActionListener listener)
   {
      // Only one listener is kept; a later call replaces it.
      this.listener = listener;
   }
   
   public double getValue()
   {
      // Unparseable text such as "-" yields the last stored value.
      double value = latestValue;
      try
      {
         value = Double.parseDouble(getText());
      }
      catch (NumberFormatException e)
      {
         AppLogger.firewall(e.getMessage());
      }
      return value;
   }

   public Dimension getMinimumSize()
   {
      // Using the preferred size keeps layouts from shrinking the field below seven columns.
      return getPreferredSize();
   }
}
