package webtool.rulewizard;

import com.ellelia.gui.NextFocusProvider;
import com.ellelia.util.AppLogger;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

import webtool.editor.Cursor;
import webtool.editor.CursorListener;
import webtool.editor.EditorContentListener;
import webtool.editor.EditorFocusListener;
import webtool.mime.MIMEType;

import wizard.WizardConstants;
import wizard.autocreate.AutoCreationContext;
import wizard.autocreate.AutoCreator;
import wizard.autocreate.OptionsButton;
import wizard.autocreate.TemplatePanel;
import wizard.node.NodeDictionary;

/**
 * It displays the rule being "auto created" and a title around the
 * outside of this panel.  This one is pretty basic but the
 * component parts can be overridden to create more complex
 * structures.
 */
public class AutoCreateTextPanelEx extends TemplatePanel
{
	//
	// Constants
	//
    private final static String NL_CENTER                  = "Center";
    protected final static String NL_SOUTH                 = "South";
    private final static String NL_NORTH                   = "North";
	private final static String NL_SOURCE_LANGUAGE		   = "Source Language";       
	private final static String NL_T                       = "\t";
	private final static String NL_JAVA_VERSION
		= "java.version";
	private final static String NL_JAVA_AWT_KEYBOARDFOCUSMANAGER
		= "java.awt.KeyboardFocusManager";
	private final static String NL_FORWARD_TRAVERSAL_KEYS
		= "FORWARD_TRAVERSAL_KEYS";
	private final static String NL_JAVA_AWT_CONTAINER
		= "java.awt.Container";
	private final static String NL_SETFOCUSTRAVERSALKEYS
		= "setFocusTraversalKeys";
	private final static String NL_JAVA_AWT_COMPONENT
		= "java.awt.Component";
	private final static String NL_SETFOCUSABLE
		= "setFocusable";
    protected final static String NL_XML                   = "XML";
	protected final static String NL_IGNORE_WHITESPACE	   = "Ignore Whitespace.";



	//
	// Data Members
	//

	// Components
	protected ACEditorComponent		template;
	protected OptionsButton			optionsButton;
	protected JComboBox				sourceLanguageSelector;
	protected JComponent			focusComp;										
	protected NextFocusProvider		nextFocusProvider;
	protected AutoCreationContext   context;

	/**
	 * Constructor
	 */
	public AutoCreateTextPanelEx(AutoCreationContext context)
	{
		// context must be set before initEditor and addSourceLanguagePanel, which both read it.
		this.context = context;
		initEditor(context.getDictionary());

		optionsButton = new OptionsButton(this, context);

		// template is created by initEditor, so this call needs the step above.
		JScrollPane scroll = template.getScrollPane();
		scroll.setBorder(new EtchedBorder());

		// The selector is built before the title is set, because getLanguageName and
		// setTextBorderTitle read it.
		addSourceLanguagePanel();

		// Set the initial text for the border title
		String sampleName = getLanguageName();
		// An empty language name, which means no AutoCreator is selected, falls back to the
		// dictionary name. A null name is passed on as it is.
		if (sampleName != null && sampleName.trim().length() == 0)
			sampleName = context.getDictionary().getName();
		setTextBorderTitle(sampleName);

		add(scroll, NL_CENTER);

        // Create the buttons panel
		addButtonPanel(context.getDictionary());

		addFocusListeners();
		initFocusTraversalPolicy();

		template.addCursorListener(new CursorListener() {
			public void cursorUpdate(Cursor cursor) {
             	AutoCreateTextPanelEx.this.callUpdateListeners();
			}
		});
	}


	/**
	 * Override me to add support for their listeners.
	 */
	protected void addFocusListeners()
	{
		// Remembers the last focused component so that setFocus and grabFocus can return to it.
		optionsButton.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				focusComp = optionsButton;
			}
		});

	}


	protected void addButtonPanel(NodeDictionary dict)
	{
		JPanel btnPanel = new JPanel();
		btnPanel.add(optionsButton);
		add(btnPanel, NL_SOUTH);
	}
	
	public AutoCreationContext getContext() 
	{
		return context;
	}

	/**
	 * Gives the focus back to the last focused component.
	 */
	public void setFocus()
	{
		// Before any component has gained focus, or after resetFocusComponent, focusComp is
		// null and the editor gets the focus instead, as in grabFocus.
		if (focusComp != null)
			focusComp.grabFocus();
		else
			template.grabFocus();
	}


	public void resetFocusComponent()
	{
		focusComp = null;
	}


	public JComponent getCurrentFocusComponent()
	{
		return focusComp;
	}


	/**
	 * Sets the next-focus provider for this panel.
	 */
	public void setNextFocusProvider(NextFocusProvider nfp)
        { this.nextFocusProvider = nfp; }


	/**
	 * Sets up the focus traversal of the editor.  The focus
	 * methods are looked up through reflection.
	 */
	protected void initFocusTraversalPolicy()
	{
		String version = System.getProperty(NL_JAVA_VERSION);

		// The block runs whenever java.version starts with '1' or a higher character, e.g. "1.3",
		// "1.8.0" or "17.0.1".
		if ((version.charAt(0) == '1' && version.charAt(2) >= '4')
		|| version.charAt(0) >= '1'
		)
		{
			try {
				Class componentClass = Class.forName(NL_JAVA_AWT_COMPONENT);
				Class [] parameters = new Class[1];
				parameters[0] = boolean.class;
				Object [] arguments = new Object[1];
				arguments[0] = Boolean.TRUE;
				Method setFocusableMethod = 
					componentClass.getDeclaredMethod(NL_SETFOCUSABLE, parameters);
				// Calls Component.setFocusable(true) on the editor.
				setFocusableMethod.invoke(template, arguments);
				
				Class KeyboardFocusManagerClass = Class.forName(NL_JAVA_AWT_KEYBOARDFOCUSMANAGER);
				Field forwardTraversalKeysField = 
					KeyboardFocusManagerClass.getField(NL_FORWARD_TRAVERSAL_KEYS);
				Object forwardFocus = forwardTraversalKeysField.get(null);

				Class ContainerClass = Class.forName(NL_JAVA_AWT_CONTAINER);
				Class [] params = new Class[2];
				params[0] = int.class;
				params[1] = Set.class;
				Method setFocusTraversalKeysMethod = 
					ContainerClass.getDeclaredMethod(NL_SETFOCUSTRAVERSALKEYS, params);
				
				// An empty forward traversal set means Tab no longer moves focus out of the
				// editor, so it reaches the editor, whose tab string is "\t". Moving on is left to
				// the listener below.
				Set forwardTraversalSet = new HashSet();
				Object [] args = new Object[2];
				args[0] = forwardFocus;
				args[1] = forwardTraversalSet;
				setFocusTraversalKeysMethod.invoke(template, args);		
				
				template.setEditorFocusListener(new EditorFocusListener(){
					public void requestNextFocus ()
					{		
						// The next focus goes to the options button if it is showing, otherwise to
						// the provider's component. With neither, focus stays where it is.
						if (optionsButton != null
						&& optionsButton.isShowing()) 
							optionsButton.grabFocus();
						else if (nextFocusProvider != null) 
							nextFocusProvider.getNextFocus().requestFocus();
					}
				});				
			}
			catch (ClassNotFoundException cnfe) {
				// Ignore
			}
			catch (NoSuchFieldException nsfe) {
				// Ignore
			}
			catch (NoSuchMethodException nsme) {
				// Ignore
			}
			catch (IllegalAccessException iae) {
				// Ignore
			}
			catch (InvocationTargetException ite) {
				// Ignore
			}
		}		
		
		// Registered whether or not the reflective setup above succeeded.
		template.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {					
				focusComp = template;
			} 
		});	
	}
	
	/**
	 * Sets the title of the border around the upper and lower bounds
	 * of this template panel
	 */
	public void setTextBorderTitle(String sampleName)
	{
		// with a single available language
		// we show sample name for clarification.		
		if (sourceLanguageSelector != null
			&& sourceLanguageSelector.getItemCount() == 1)
			border.setTitle (WizardConstants.get("sample.compound", new Object[] {sampleName}));
		else
			border.setTitle (WizardConstants.get("sample"));	
	}


	/**
	 * Returns the source language of the selected auto creator,
	 * or an empty string if none is selected.
	 */
	public String getLanguageName()
	{
		String result = "";
		
		if (sourceLanguageSelector != null) 
		{
			Object source = sourceLanguageSelector.getSelectedItem();
	
			if (source instanceof AutoCreator) 
				result = ((AutoCreator)source).getSourceLanguage();
		}
		
		return result;
	}


	/**
	 * Creates and initializes an instance of the editor.
	 */
	protected void initEditor(NodeDictionary dict)
	{
		MIMEType mime = new MIMEType(dict.getDefaultMIMEType(), new String[0]);
		// The editor starts empty, with the dictionary's default MIME type and no extra
		// parameters.
		template = new ACEditorComponent(new String(), mime);
		template.setTabString(NL_T);			
	}


	/**
	 * Kick back the text that is being auto created.
	 */
	public String getText()
	{
		return template.getText();
	}


	/**
	 * Passes the request on to the last focused component,
	 * or to the actual text component.
	 */
	public void grabFocus()
	{
		if(focusComp != null) {
			focusComp.grabFocus();
		}
		else {
			template.grabFocus();
		}
	}


	/**
	 * Passes the request on to the actual text component.
	 */
	public void setEnabled(boolean enabled)
	{
		template.setEnabled(enabled);
	}


	public JScrollPane getScrollPane()
		{ return template.getScrollPane(); }


	public void setText(String text)
	{
		template.setText(text);
	}

	
	protected void addSourceLanguagePanel()
	{
		sourceLanguageSelector = new JComboBox(context.getCreators());
		sourceLanguageSelector.addItemListener(new ItemListener() 
		{		
			public void itemStateChanged(final ItemEvent event)
			{
				// JComboBox fires both a deselect and a select event on each change, so the
				// context receives the new index twice.
				context.setCurrentCreator(sourceLanguageSelector.getSelectedIndex());
			}
		});

		// The language panel and the preselection run only with more than one creator. With one
		// creator, getAutoCreator uses item 0.
		if (sourceLanguageSelector.getItemCount() > 1)
		{
			SourceLanguagePanel sourcePanel = 
				new SourceLanguagePanel(NL_SOURCE_LANGUAGE, sourceLanguageSelector);

			add(sourcePanel, NL_NORTH);
			
			AutoCreator creator = context.getCurrentCreator();

			if (creator == null) 
			{
				RuleWizardPlugIn rw = RuleWizardPlugIn.getPlugIn();

				if (rw != null) 
				{
				    String  language = rw.getDefaultLanguage();

					if (language != null && language.length() > 0) 
					{ 
						// Items are matched by toString against the plug-in's default language.
						// setSelectedIndex fires the listener, so the context's current creator
						// follows.
						for (int i = 0; i < sourceLanguageSelector.getItemCount(); i++) 
	                        if (sourceLanguageSelector.getItemAt(i).toString().equals(language)) 
							{ 	
								sourceLanguageSelector.setSelectedIndex(i);								
								return;
							}
					}
				}
			}
			else 
				sourceLanguageSelector.setSelectedItem(creator);			
		}
	}
	
	
	public AutoCreator getAutoCreator()
	{
		if (sourceLanguageSelector == null)
		{
			final String NL_NO_AUTOCREATOR = "No Autocreator!";
			AppLogger.firewall(NL_NO_AUTOCREATOR);
			return null;
		}
		
		AutoCreator creator = null;
		int count = sourceLanguageSelector.getItemCount();
		
		// With a single item it is returned even if nothing is selected. With no items the result
		// is null.
		if (count == 1)
			creator = (AutoCreator) sourceLanguageSelector.getItemAt(0);
		else if (count > 0)
			creator = (AutoCreator) sourceLanguageSelector.getSelectedItem();
		
		return creator;
	}
	
	
	public Vector getAutoCreators()
	{
		return context.getCreators();
	}


	public int getCurrentCreatorIndex()
	{
		if (sourceLanguageSelector == null)
			return -1;
			
		return sourceLanguageSelector.getSelectedIndex();
	}

	
	public String getSelectedLanguage()
	{
		if (sourceLanguageSelector == null)
			return null;

		Object selectedItem = sourceLanguageSelector.getSelectedItem();
		
		if (selectedItem == null)
			return null;
			
		return selectedItem.toString();		
	}	
	


	public int getLanguageCount()
	{
		// A panel without a selector counts as having one language.
		if (sourceLanguageSelector == null)
			return 1;
		
		return sourceLanguageSelector.getItemCount();
	}
	
	
	public void addEditorContentListener(EditorContentListener listener)
	{
		if (template != null)
			template.addContentListener(listener);
	}
}
