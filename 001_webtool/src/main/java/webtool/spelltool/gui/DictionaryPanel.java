/*
 * Builds a preferences panel for viewing and editing spelling dictionaries. In the preferences
 * form, a list on the left names the user dictionary of each preferences level, from the root down
 * to the current one, followed by any extra dictionary files. Selecting an entry swaps the
 * matching panel into the right side of a split pane. The list model and the panels vector are
 * kept index-aligned, with the first nUserDictionaries entries being user dictionaries and the
 * rest added files. The other constructors show one dictionary panel without the list, split or
 * character controls, so those fields stay null.
 */
package webtool.spelltool.gui;

import com.ellelia.app.Lockable;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.PreferencesPanel;
import com.ellelia.preferences.WordDictionaryPreferenceProvider;
import com.ellelia.spellcheck.WordDictionary;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.app.DictionaryPreferences;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.gui.SettingStatus;
import webtool.project.WebProject;
import webtool.site.WebItem;

/**
A container for the various dictionary tab panels.
*/

public class DictionaryPanel 
	extends PreferencesPanel
	implements Lockable
{
	private static final String PAGE_LABEL = WebtoolConstants.get("page2");
	private static final String USER_DICTIONARY_CONTENTS_LABEL = WebtoolConstants.get("user.dictionary.contents");
	private static final String ALLOWABLE_NON_TEXT_LABEL = WebtoolConstants.get("allowable.non.text.characters");
	private static final String USER_DICTIONARY_LABEL = WebtoolConstants.get("user.dictionary2");
	private static final String ADD_DICTIONARY_LABEL = WebtoolConstants.get("add.dictionary2");
	private static final String REMOVE_DICTIONARY_LABEL = WebtoolConstants.get("remove.dictionary");
	private static final String PROJECT_LABEL = "Project";
	private static final String CENTER_POSITION = "Center";
	private static final String SOUTH_POSITION = "South";
	private static final String WEST_POSITION = "West";
	
	WebtoolPreferences prefs;

	JList dicList;
	DefaultListModel model;
	JTextField charsField;
	SettingStatus allowableChars;
	JSplitPane split;
	
	/**
	 * Panels in the same order as the list model, so a list index selects its panel directly.
	 */
	Vector panels = new Vector();
	JButton add;
	JButton remove;
	/**
	 * Number of leading list entries that are user dictionaries (inherited levels plus the current
	 * one); indexes at or above it are extra dictionary files.
	 */
	int nUserDictionaries = 0;
	/**
	 * The panel currently shown on the right of the split.
	 */
	JPanel forwardTab = null;
		
	public DictionaryPanel()
	{
		this( WebtoolApp.getWebtoolApp().getWebtoolPreferences() );
	}
	
	public DictionaryPanel( WebProject project )
	{
		this( PROJECT_LABEL, project.getDictionary() );
	}
	
	public DictionaryPanel( WebItem page )
	{
		this( PAGE_LABEL, page.getDictionary( true ) );
	}
	
	public DictionaryPanel( String title, WordDictionary dictionary )
	{
		super( new BorderLayout() ); 
		// Single-dictionary form: one editable panel fills the whole area.
		JPanel panel = createPanel( dictionary, WebtoolConstants.get( "dictionary.contents.compound", title), true );
		
		panels.add( panel );
		add( CENTER_POSITION, panel );
		prefs = WebtoolApp.getWebtoolApp().getWebtoolPreferences();

	}
	
	public DictionaryPanel( WebtoolPreferences prefs )
	{
		super( new BorderLayout() );

		this.prefs = prefs;
		
		JPanel panel = new JPanel( new BorderLayout() );
		panel.setBorder( new EmptyBorder( 2, 2, 2, 2 ) );
		
		// createDictionaryControl runs before the loops below and sets nUserDictionaries, which
		// the forwardTab lookup further down relies on.
		panel.add( CENTER_POSITION, createDictionaryControl() );
		panel.add( SOUTH_POSITION, createAllowableCharsPanel() );
		
		String name;
		// Walks from these preferences up to the root, inserting each level at index 0, so the
		// vector ends root first and current last. With a parent P and grandparent G, panels
		// become [G, P, current], matching the list order.
		for ( WebtoolPreferences prefsNode = prefs; prefsNode != null;
			prefsNode = (WebtoolPreferences) prefsNode.getParent() ) 
		{
			if ( prefsNode == prefs ) 
			{
				name = USER_DICTIONARY_CONTENTS_LABEL;
			}
			else 
			{
				name = WebtoolConstants.get( "user.dictionary.contents.compound", prefsNode.getPreferencesName() );
			}
			
			// Add to beginning of vector
			 
			panels.insertElementAt( createPanel( prefsNode.getDictionaryPreferenceProvider().getUserDictionary(), name, prefsNode == prefs ), 0 );
		}
		
		File dictFile;
		// Extra dictionaries are appended after the user dictionaries; a file that fails to load
		// is skipped by addPanel.
		for ( Iterator iterator = prefs.getDictionaryPreferenceProvider().getExtraDictionaries();
			iterator.hasNext(); )
		{
			dictFile = new File( (String) iterator.next() );
			addPanel( dictFile );
		}

		// Starts on the current level's own user dictionary, the same entry the list preselects.
		forwardTab = (JPanel) panels.elementAt( nUserDictionaries - 1 );
		split = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, panel, forwardTab );
		// Sizes the divider so the left-hand controls get their full preferred width.
		split.setDividerLocation( panel.getPreferredSize().width + split.getDividerSize() );
		add( CENTER_POSITION,  split);
	}

	private JPanel createAllowableCharsPanel()
	{
		JPanel panel = new JPanel( new BorderLayout() );
		
		allowableChars =  new SettingStatus( prefs, 
				((DictionaryPreferences)prefs.getDictionaryPreferenceProvider()).getAllowableCharsSetting(),
                            ALLOWABLE_NON_TEXT_LABEL + " " );
		allowableChars.setDisplayedMnemonic( 'c' );
		panel.add( WEST_POSITION, allowableChars );

		charsField = new JTextField( prefs.getDictionaryPreferenceProvider().getAllowableChars() );
		allowableChars.setLabelFor( charsField );
		allowableChars.addDependentComponent( charsField );
		// Strips letters and whitespace after each key release, leaving only non-text characters;
		// "a-b " becomes "-". The text is only reset when something was removed.
		charsField.addKeyListener( new KeyAdapter()
			{
				public void keyReleased( KeyEvent e )
				{
					StringBuffer out = new StringBuffer();
					boolean modified = false;
					
					char[] chars = charsField.getText().toCharArray();
					for ( int i = 0; i < chars.length; i++ )
					{
						if ( Character.isLetter( chars[i] ) || Character.isWhitespace( chars[i] ) )
						{
							modified = true;
							continue;
						}
						out.append( chars[i] );
					}
					if ( modified )
					{
						charsField.setText( out.toString() );
					}
				}
			});
		panel.add( CENTER_POSITION, charsField );
		
		return( panel );
	}
	
	/**
	 * Uses the field's unsaved text when the field exists, else the stored setting.
	 */
	String getAllowableChars() {
		String allowableChars = null;
			
		if ( charsField != null ) {
			allowableChars = charsField.getText();
		} else {
			allowableChars = prefs.getDictionaryPreferenceProvider().getAllowableChars();
		}
		
		return( allowableChars );
	}
	
	private JPanel createPanel( WordDictionaryPreferenceProvider provider, String label, boolean editable ) 
	{
		return( new SingleDictionaryPanel( this, provider, label, editable ));
	}

	private JPanel createDictionaryControl()
	{
		JPanel panel = new JPanel( new BorderLayout() );
		model = new DefaultListModel();
		// Counts the current level's own user dictionary; the loop adds one per ancestor level.
		nUserDictionaries = 1;
		model.addElement( USER_DICTIONARY_LABEL );
		String name;
		for ( WebtoolPreferences prefsNode = (WebtoolPreferences) prefs.getParent(); prefsNode != null; 
			prefsNode = (WebtoolPreferences) prefsNode.getParent() )
		{
			nUserDictionaries++;
			name = WebtoolConstants.get( "user.dictionary.compound", prefsNode.getPreferencesName() );
			// Ancestors are inserted at the front, so the current user dictionary stays last among
			// the user entries.
			model.insertElementAt( name, 0 );
		}

		dicList = new JList( model );
		dicList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		// Selection is set before the listener is added, so it does not run the listener, which
		// uses the split that is not built yet.
		dicList.setSelectedIndex( nUserDictionaries - 1 ); 
		dicList.addListSelectionListener( new ListSelectionListener() {
			
			public void valueChanged( ListSelectionEvent e )
			{
				if ( e.getValueIsAdjusting() ) return;
				
				// store current divider location (otherwise it auto-resets on table swap)
				int dividerLocation = split.getDividerLocation();
				
				int idx = dicList.getSelectedIndex();
				forwardTab = (JPanel) panels.elementAt( idx );
				split.setRightComponent( forwardTab );
				// Only extra dictionary files can be removed.
				remove.setEnabled( idx >= nUserDictionaries );
				split.setDividerLocation( dividerLocation );
			}
		});
		
		JScrollPane scroll = new JScrollPane(dicList);
		
		panel.add( CENTER_POSITION, scroll );
		JPanel buttons = new JPanel();
		
		add = new JButton( ADD_DICTIONARY_LABEL );
		add.setMnemonic( 'A' );
		add.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				JFileChooser chooser = new JFileChooser();
				if ( chooser.showOpenDialog( DictionaryPanel.this ) == JFileChooser.APPROVE_OPTION )
				{
					File file = chooser.getSelectedFile();
					if ( file != null )
					{
						addPanel( file );
					}
				}
			}
		});
		buttons.add( add );
		remove = new JButton( REMOVE_DICTIONARY_LABEL );
		remove.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				int idx = dicList.getSelectedIndex();
				// Moves the selection back first, which through the listener shows the previous
				// panel, and then removes the entry at the same index from both the model and the
				// panels to keep them aligned.
				if ( idx >= nUserDictionaries ) { 
					if ( idx > 0 ) {
						dicList.setSelectedIndex( idx -1 );
					} else {
						dicList.setSelectedIndex( 0 );
					}
					model.removeElementAt( idx );
					panels.removeElementAt( idx );
				}
			}
		});
		remove.setEnabled( false );

		buttons.add( remove );
		panel.add( SOUTH_POSITION, buttons );
		
		return( panel );
	}
		
	/**
	 * Loads the file as a read-only word list using the saved allowable characters. Returns false
	 * without adding anything if loading fails.
	 */
	boolean addPanel( File file )
	{
		JPanel panel = new JPanel( new BorderLayout() );
		DefaultListModel model =  new DefaultListModel();
		try
		{
			WordDictionary dictionary = WordDictionary.load( file, prefs.getDictionaryPreferenceProvider().getAllowableChars() );
			for ( Enumeration e = dictionary.getWords(); e.hasMoreElements(); )
			{
				model.addElement( e.nextElement() );
			}
		}
		catch ( IOException e )
		{
			AppLogger.showMessage( WebtoolConstants.get( "unable.to.load.compound7", file.getName(), Util.getMessage(e)) );
			return( false );
		}
		JList list = new JList( model );
		panel.add( CENTER_POSITION, new JScrollPane( list ));
		panels.add( panel );
		// The File object itself goes into the list; apply tells extra dictionaries apart from
		// user-dictionary labels by this type.
		this.model.addElement( file );
		
		return( true );
	}
	
	public void apply()
	{
		if ( allowableChars != null )
		{
			allowableChars.apply();
		}
		// The characters are saved only while the field is enabled, that is, while the
		// allowable-chars setting lets its dependents be edited.
		if ( charsField != null && charsField.isEnabled() )
		{
			prefs.getDictionaryPreferenceProvider().setAllowableChars( getAllowableChars() );
		}
		for ( int i = 0; i < panels.size(); i++ )
		{
			JPanel p = (JPanel) panels.elementAt( i );
			// Only panels that implement Applyable are applied; the plain word-list panels built
			// by addPanel are not.
			if ( p instanceof Applyable && p.isEnabled() )
			{
				((Applyable) p).apply();
			}
		}
		
		if ( model != null )
		{
			// The extra dictionary list is rebuilt from the model, so removed files drop out and
			// the list order is kept.
			prefs.getDictionaryPreferenceProvider().clearExtraDictionaries();
			for ( Enumeration e = model.elements(); e.hasMoreElements(); )
			{
				Object element = e.nextElement();
				if ( element instanceof File )
				{
					prefs.getDictionaryPreferenceProvider().addExtraDictionary( ((File)element).getAbsolutePath() );
				}
			}
		}
	}	
	
    /** Locks the lockable object. Always succeeds. */
	public void lock()
	{
		setEnabled( false );
	}

	/** Unlocks the lockable object. Always succeeds. */ 
	public void unlock()
	{
		setEnabled( true );
	}

	/** Enable or disable */
	public void setEnabled( boolean enabled )
	{
		super.setEnabled( enabled );
		if ( add != null )
			add.setEnabled( enabled );
		if ( remove != null )
			remove.setEnabled( enabled && dicList.getSelectedIndex() >= nUserDictionaries );
		if ( allowableChars != null ) {
			allowableChars.setEnabled( enabled );
		}
		if ( charsField != null ) {
			// The field follows the allowable-chars setting as well as the panel's own state. Both
			// are created together, so allowableChars is non-null here.
			charsField.setEnabled( enabled && allowableChars.areDependentsEnabled() );
		}
		
		if ( dicList != null )
			dicList.setEnabled( enabled );
		for ( Iterator iterator = panels.iterator(); iterator.hasNext(); )
		{
			((JPanel) iterator.next()).setEnabled( enabled );
		}		
	}
}
