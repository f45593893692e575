/*
 * Shows a modal dialog with one check box per column of a ControlKey, pre-checked for the columns
 * the given IgnoredKeyValues already ignores. Pressing the button rewrites that set from the
 * checked boxes and closes the dialog, and closing the dialog any other way writes nothing.
 */
package webtool.diff;

import com.ellelia.app.App;
import com.ellelia.data.ControlKey;
import com.ellelia.data.IgnoredKeyValues;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolConstants;

/**
 * <p>Dialog that lets the user choose which columns of a key are ignored.</p>
 */
public class KeyValuesControl extends JDialog
{
   private static final String STR_IGNORED_KEY_VALUES =
         WebtoolConstants.get( "ignored.key.values" );
   private static final String STR_SET_KEY_VALUES  =
         WebtoolConstants.get( "set.key.values.to" );
   private static final String STR_OK =
         WebtoolConstants.get( "ok" );

   private JPanel       keyPanel;
   private JButton      closeButton;
   private ControlKey   key;
   /**
    * Check boxes in column order; apply() reads their labels back, and those labels are the column
    * names.
    */
   private Vector       boxes   = new Vector();
   private IgnoredKeyValues ignored;

   public KeyValuesControl( ControlKey key, IgnoredKeyValues ignored )
   {
      // The final true makes the dialog modal, with the application console as its owner.
      super( App.getAppConsole(), STR_IGNORED_KEY_VALUES, true );

      this.key = key;
      this.ignored = ignored;

      keyPanel = new JPanel();
      keyPanel.setBorder( new TitledBorder( STR_SET_KEY_VALUES	) );

      closeButton = new JButton( STR_OK );
      closeButton.addActionListener( new ActionListener()
         {
         public void actionPerformed( ActionEvent event )
         {
            apply();
         }
         });

      // Layout must run after key and ignored are set, because it reads both to build the boxes.
      layoutStuff();
   }

   private void layoutStuff()
   {
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();

      // One constraints object is reused for every component, so values set here carry over until
      // changed: each box spans the full row and fills it without taking extra height.
      c.fill = GridBagConstraints.BOTH;
      c.anchor = GridBagConstraints.NORTH;
      c.weightx = 1.0;
      c.weighty = 0.0;
      c.gridy = 1;
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.gridheight = 1;

      keyPanel.setLayout( gbl );

      for( Iterator columns = key.getColumns();
	   columns.hasNext(); )
      {
	 String col = (String)columns.next();
	 JCheckBox box = new JCheckBox( col );

	 // A null set leaves every box unchecked.
	 if( ignored != null &&
	     ignored.isIgnored( col ) )
	 {
	    box.setSelected( true );
	 }

	 boxes.add( box );
	 // gridy goes up before each box, so rows start at 2; for example, three columns land on rows
	 // 2, 3 and 4.
	 ++c.gridy;
	 gbl.setConstraints( box, c );
	 keyPanel.add( box );
      }

      // This panel is used to make the exess space as the bottom

      JPanel filler = new JPanel();

      // The filler takes the row after the last box and, with weighty 1, absorbs the spare height
      // so the boxes stay packed at the top.
      ++c.gridy;
      c.weighty = 1.0;
      gbl.setConstraints( filler, c );
      keyPanel.add( filler );

      c.fill = GridBagConstraints.BOTH;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.gridy = 0;
      // The same GridBagLayout also lays out the content pane; constraints are stored per
      // component, so the two containers do not clash.
      getContentPane().setLayout( gbl );

      JScrollPane keyScrollPane = new JScrollPane( keyPanel );
      gbl.setConstraints( keyScrollPane, c );
      getContentPane().add( keyScrollPane );

      // The button keeps its preferred size on row 1, below the scroll pane.
      c.fill = GridBagConstraints.NONE;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.gridy = 1;

      gbl.setConstraints( closeButton, c );
      getContentPane().add( closeButton );

      setSize( 250, 400 );
   }

   private void apply()
   {
      // The set is cleared first so that unchecked columns are dropped, and then each checked
      // box's label is added back.
      ignored.clear();

      for( Iterator itr = boxes.iterator();
	   itr.hasNext(); )
      {
	 JCheckBox box = (JCheckBox)itr.next();

	 if( box.isSelected() )
	 {
	    String value = box.getLabel();

	    ignored.add( value );
	 }
      }

      dispose();
   }
}
