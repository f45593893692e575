/*
 * File-location field for a script's source. It adds a right-click menu with clipboard actions
 * and, once connect has linked a ScriptedCodeControl, an Evaluate item. The linked control also
 * supplies the language whose extensions filter the file chooser. Until connect is called, the
 * chooser has no language filter and the menu offers only the clipboard actions.
 */
package com.ellelia.scripting;

import com.ellelia.gui.PopupUtil;
import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.FileInputControl;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * UI control used for editing a ScriptingFileInput.
 */
public class ScriptingFileInputControl
  extends FileInputControl
{
  protected ScriptedCodeControl control;

  public ScriptingFileInputControl( ScriptingInput input )
  {
    super( input.getRelativeLocation(), input, ScriptingConstants.get( "select.input.file" ) );
    // The mouse listener reads control on every click, so connecting after construction still adds
    // the Evaluate item.
    this.addMenu( this.inputField );
  }

  protected void configureChooser( BaseLocationChooser chooser )
  {
    if( this.control != null )
    {
      UserLanguage uLang = this.control.getUserCode().getLanguage();

      String extensions[] = uLang.getExtensions();
      String type = uLang.getName() + " " + ScriptingConstants.get( "files" );
      ExtensionFileFilter efFilter = null;
      // One ExtensionFileFilter is made for each extension of the language, each described as the
      // language name followed by the localized files text.
      for( int i = 0; i < extensions.length; i++ )
      {
        efFilter = new ExtensionFileFilter( extensions[i], type );
        chooser.setFileFilter( efFilter );
      }

    }
  }

  protected String getTCMPath()
  {
    return "scripts";
  }

  protected void addMenu( JTextField field )
  {
    field.addMouseListener( new MouseAdapter()
      {
        public void mouseClicked( MouseEvent e )
        {
          String str = field.getSelectedText();
          // The menu appears only for a right click on an enabled field that is either editable or
          // has selected text.
          if( SwingUtilities.isRightMouseButton( e )
            && field.isEnabled() && (field.isEditable() || str != null) )
          {
            JPopupMenu menu = ClipboardUtil.createPopupMenu( field );
            if( menu != null )
            {
              if( control != null )
              {
                menu.addSeparator();

                JMenuItem eval = new JMenuItem( ScriptingConstants.get( "evaluate" ) );
                eval.addActionListener( new ActionListener()
                  {
                    public void actionPerformed( ActionEvent e )
                    {
                      control.evaluateInput();
                    }
                  } );
                // Evaluate is disabled for a blank field and for a selected location that does not
                // exist. If no location can be resolved from non-blank text, it stays enabled.
                if( field.getText().trim().length() == 0 )
                {
                  eval.setEnabled( false );
                }
                else
                {
                  BaseLocation loc = getSelectedFile();
                  if( loc != null )
                  {
                    if( !loc.exists() )
                    {
                      eval.setEnabled( false );
                    }
                  }
                }

                menu.add( eval );
              }
              PopupUtil.show( menu, field, e.getX(), e.getY() );
            }
          }
        }
      } );
  }

  /**
   * Links the panel whose code language filters the chooser and whose evaluateInput the Evaluate
   * item calls.
   */
  public void connect( ScriptedCodeControl c )
  {
    this.control = c;
  }
}
