/*
 * Reads stored test cases for one HTML form and turns each case into a tester, from XML through
 * SAX callbacks or from a semicolon- and comma-separated text. Each case gets an id from
 * form.createUniqueTest and lookupId, and the values for that id are written into the form's
 * inputs. When a case ends, createTest attaches any script event named by a submit attribute.
 * createSideEffects then either submits the form at once or hands the test to a copy of the
 * browser. The fields id, fail, select, textarea, text and scriptSubmit carry state between
 * callbacks and are reset at the start of each parse or Test element.
 */
package webtool.form;

import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.EmptyStringTokenizer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.data.ParameterizedTestValue;
import webtool.ecmascript.interpret.DOMContent;
import webtool.path.BrowserItem;
import webtool.site.ScriptItem;
import webtool.site.WebDirectory;
import webtool.site.WebItem;

public class FormTestReader extends DefaultHandler
{
	private static final String ANONYMOUS_SELECT_MESSAGE = 
		WebtoolConstants.get("cannot.find.anonymous.select");
	private static final String ANONYMOUS_TEXTAREA_MESSAGE = 
		WebtoolConstants.get("cannot.find.anonymous.textarea");
		
	private static final String XML_EXTENSION = ".xml";
	private static final String NULL_STRING = "null";
	private static final String DEFAULT_STRING = "default";
	private static final String TRUE_STRING = "true";
	private static final String MISSING_EVENT_PREFIX = "Missing event: ";
	private static final String MISSING_JAVASCRIPT_PREFIX = "Missing javascript: ";

	private static final String FORM_TAG = "Form";
	private static final String NAME_ATTR = "name";
	
	private static final String TEST_TAG = "Test";
	private static final String DATA_SOURCE_ATTR = "dataSource";
	
	private static final String INPUT_TAG = "Input";
	private static final String VALUE_ATTR = "value";
	private static final String SUBMIT_ATTR = "submit";
	private static final String COLUMN_ATTR = "column";
	private static final String PARAM_TYPE_ATTR = "paramType";
	private static final String DELIM_ATTR = "delim";
	
	private static final String TYPE_ATTR = "type";
	private static final String TEXT_TYPE = "text";
	private static final String CANNOT_FIND_ANONYMOUS_PREFIX = "Cannot find anonymous ";
	private static final String INPUT_SUFFIX = " input";
	private static final String CANNOT_FIND_PREFIX = "Cannot find ";
	private static final String INPUT_MESSAGE_SEPARATOR = " input: ";
	
	private static final String SELECTED_ATTR = "selected";
	private static final String X_ATTR = "x";
	private static final String Y_ATTR = "y";
	
	private static final String SELECT_TAG = "Select";
	private static final String SELECT_TYPE = "select";
	
	private static final String OPTION_TAG = "Option";
	
	private static final String TEXTAREA_TAG = "Textarea";
	private static final String TEXTAREA_TYPE = "textarea";
	
	/**
	 * Parse state shared by the SAX callbacks and parseCSV; id is the current test's id in form
	 * and is passed to every setValue call.
	 */
	DOMContent content;
	BrowserItem browser;
	WebItem origin;
	Form form;
	Vector tests;
	ScriptSubmit scriptSubmit;
	int id;
	Select select;
	TextArea textarea;
	StringBuffer text;
	boolean fail=false;
	
	public FormTestReader(DOMContent content, BrowserItem browser,
		WebItem origin, Form form)
	{
		this.content = content;
		this.browser = browser;
		this.origin = origin;
		this.form = form;
	}

	/**
	 * Only a name ending in ".xml" is read as XML (UTF-8 input source); any other file is read as
	 * CSV through a FileReader, which uses the platform default charset.
	 */
	public Vector parse(File f)
		throws IOException
	{
		String filename = f.getName();
		if (filename.endsWith(XML_EXTENSION))
		{
			return parseXML(FileUtil.createInputSourceUTF8(f));
		}
		else
		{
			return parseCSV(new FileReader(f));
		}
		
	}
	
	public Vector parseXML(InputSource is)
		throws IOException
	{
		// Reset so a failure or tests left over from an earlier parse do not leak into this
		// result.
		fail=false;
		tests = null;
		try
		{
			XMLReader reader = XMLReaderFactory.createXMLReader();
			// do not resolve external entities
			try
			{
				// Disables external general and parameter entities; a parser that rejects these
				// features is still used as is.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(SAXException ex)
			{
				// parser does not support these features
			}
			reader.setContentHandler(this);
			reader.parse(is);
		}
		catch(SAXException ex)
		{
			// SAX errors are wrapped so callers only need to handle IOException.
			throw new IOException(ex);
		}

		// Returns null when fail is still set after parsing, otherwise the collected testers,
		// which is also null if no test was added.
		return (fail)?(null):(tests);
	}

	/**
	 * Tests are separated by ';' and values by ','; values map in order onto the form's inputs
	 * that are neither hidden nor buttons, e.g. "abc,true;xyz,false" for a text field and a
	 * checkbox gives two tests.
	 */
	public Vector parseCSV(Reader in)
		throws IOException
	{
		fail=false;
		tests = null;
		
		// CSV has no submit attribute, so scriptSubmit stays null and createTest attaches no
		// script.
		scriptSubmit = null;
		// read the whole file into a buffer
		StringBuffer fileText = new StringBuffer();
		try
		{
			int ch;
			while((ch = in.read()) != -1)
			{
				fileText.append((char) ch);
			}
		}
		finally
		{
			in.close();
		}

		
		Vector userInputs = new Vector(); 
		Enumeration list = form.getElements().elements();
		while (list.hasMoreElements())
		{
			Input fi = (Input) list.nextElement(); 
			// The list order of form.getElements() fixes which column feeds which input.
			if ( !(fi instanceof InputHidden) && !(fi instanceof InputButton))
				userInputs.addElement(fi);
		}
		
		StringTokenizer testsToken = new StringTokenizer(fileText.toString(),";");
		while (testsToken.hasMoreTokens())
		{
			String t = testsToken.nextToken();
			// Blank segments, such as after a trailing ';', are skipped so they do not create
			// empty tests.
			if (t.trim().length()==0) continue;
			
			FormTest test = form.createUniqueTest(null);
			id = form.lookupId(test);
			EmptyStringTokenizer tk = new EmptyStringTokenizer(t,",");
			Enumeration inputs = userInputs.elements();
			// Stops when either values or inputs run out: extra values are ignored and inputs
			// without a value keep what the new test already holds.
			while (tk.hasMoreTokens() && inputs.hasMoreElements())
			{
				String s = tk.nextToken();
				Input input = (Input) inputs.nextElement();
				// The tokenizer is passed along so an image input can consume a second token for
				// its y coordinate.
				setValue(input,s,tk);
			}			

			FormTester tester = null;
			if(!fail)
				tester = createTest();

			if (tester != null && !fail)
			{
				if (tests == null) tests = new Vector();
				tests.addElement(tester);
			}
			else
			{
				// A test that produced no tester is removed from the form so it does not stay as
				// an orphan.
				form.removeSingleTest(id);
			}
		}

		return (fail)?(null):(tests);
	}
	
	/**
	 * "null" clears the value, "default" leaves the input untouched, and any other value is
	 * trimmed, except for a textarea, whose spaces are kept.
	 */
	private void setValue(Input input, String s, EmptyStringTokenizer tk)
	{
		if ((s == null) || s.trim().equals(NULL_STRING))
		{
			s = null;
		}
		else if (s.trim().equals(DEFAULT_STRING))
		{
			return;
		}
		else
		{
			if(!(input instanceof TextArea))
				s = s.trim();
		}
		
		if (input instanceof InputImage)
		{
			if (s != null)
			{
				try
				{
					// Image inputs take two tokens: "10,20" gives {10, 20}; a lone "10" as the
					// last token gives {10, 0}; a non-number is logged and stores an empty value.
					int[] lr = {Integer.parseInt(s.trim()), 0};
					if (tk.hasMoreTokens())
					{
						s = tk.nextToken();
						lr[1] = Integer.parseInt(s.trim());
					}
					((InputImage)input).setPairValue(id, lr);
				}
				catch(NumberFormatException ex)
				{
					AppLogger.logException(ex);
					input.setValue(id, new EmptyTestValue());
				}
			}
			else
				input.setValue(id, new EmptyTestValue());
		}
		else if (input instanceof Select)
		{
			Select s2 = (Select) input;
			if (s2.isMultiple())
			{
				if(s != null)
				{
					// select multi test value separated by colons ":"
					StringTokenizer multiToken = new StringTokenizer(s,":");
					String[] val = new String[multiToken.countTokens()];
					int i = 0;
					while(multiToken.hasMoreTokens())
					{
						val[i] = multiToken.nextToken();
						i++;
					}
					s2.setValues(id, val);
				}
				else
				{
					// clear out selection
					Object[] o = {};
					s2.setValues(id, o);
				}
			}
			else
			{
				s2.setValue(id, s);
			}
		}
		else if (input instanceof InputCheckBox)
		{
			// Only the exact text "true" selects; "TRUE" or "yes" leave the box unselected.
			boolean b = ((s != null) && s.equals(TRUE_STRING));
			((InputCheckBox)input).setSelected(id, b);
		}
		else if (input instanceof InputSubmit)
		{
			boolean b = ((s != null) && s.equals(TRUE_STRING));
			((InputSubmit)input).setSelected(id, b);
		}
		else if (input instanceof InputUserValue)
		{
			((InputUserValue)input).setValue(id, s);
		}
	}
	
	private FormTester createTest()
	{
		FormTest test = form.getFormTest(id);
		if(scriptSubmit != null)
		{
			// getJavaScript gives a table of event name to function for the input; if the table or
			// the event is absent, this is only logged and the test is still created without the
			// script.
			Hashtable js = Form.getJavaScript(scriptSubmit.input);
			if(js != null)
			{
				String function = (String)js.get(scriptSubmit.event);
				if(function != null)
				{
					// apply the recorded script function for the event
					test.setScript(scriptSubmit.input, scriptSubmit.event, function);
				}
				else
				{
					AppLogger.firewall(MISSING_EVENT_PREFIX + scriptSubmit.event);
				} 
			}
			else
			{
				AppLogger.firewall(MISSING_JAVASCRIPT_PREFIX + scriptSubmit.event);
			} 
		}
		
		return createSideEffects(test);
	}
	
	private FormTester createSideEffects(FormTest test)
	{
		// The form test is returned whenever the browser path is not taken or an exception is
		// caught before the copy's test is read.
		FormTester result = test;	//default is the form test
		
		try
		{
			// Without a browser, the test is submitted straight away; script results update their
			// console, other results refresh their parent directory in the app console.
			if(browser == null)
			{
				FormRunner runner = new FormRunner();
				WebItem[] results = runner.submit(origin, form, test);
				if(results != null)
				{
					for(int i = 0; i < results.length; i++)
					{
						if(results[i] instanceof ScriptItem)
						{
							((ScriptItem)results[i]).updateConsole();
						}
						else
						{
							WebDirectory parent = results[i].getParent();
							if(parent != null)
							{
								WebtoolApp app = WebtoolApp.getWebtoolApp();
								parent.refreshPath(app.getWebtoolConsole());
							}
						}
					}
				}
			}
			else
			{
				// With a browser, a copy receives the test, which leaves the given browser
				// unchanged, and the copy's tester is returned instead.
				BrowserItem copy = new BrowserItem(browser);
				copy.stealTest(form, test);
				result = copy.getTest();
			}
		}
		catch(InterruptedException ex)
		{
			AppLogger.logException(ex);
		}
		catch(java.io.IOException ex)
		{
			AppLogger.logException(ex);
		}

		return result;
	}
	
	public void startElement(String uri, String localName, String qName,
		Attributes atts)
	{
		// These hold the parameterization attributes of the current element only and start empty
		// for each element.
		String column = null;
		int paramType = 0;
		String delim = null;
		if (qName.equals(FORM_TAG))
		{
			String name = atts.getValue(NAME_ATTR);
		}
		else if (qName.equals(TEST_TAG) )
		{
			// Each Test clears fail and scriptSubmit, so a missing input in one test does not
			// block the next.
			fail=false;
			scriptSubmit = null;
			String name = atts.getValue(NAME_ATTR);
			
			FormTest test = form.createUniqueTest(name);
			String dataSource = atts.getValue(DATA_SOURCE_ATTR);
			test.setDataSourceName(dataSource);

			// All later Input, Select, Option and Textarea elements write their values under this
			// id until the Test ends.
			id = form.lookupId(test);
		}
		else if (qName.equals(INPUT_TAG))
		{
			Input input = null;
			
			String name = atts.getValue(NAME_ATTR);
			String value = atts.getValue(VALUE_ATTR);
			String submit = atts.getValue(SUBMIT_ATTR);
			column = atts.getValue(COLUMN_ATTR);
			String pType = atts.getValue(PARAM_TYPE_ATTR);
			// A paramType that is not a number is logged and stays 0.
			if (pType != null)
			{
				try
				{
					paramType = Integer.parseInt(pType);
				}
				catch(NumberFormatException ex)
				{
					AppLogger.logException(ex);
				}
			}
			delim = atts.getValue(DELIM_ATTR);
			String type = atts.getValue(TYPE_ATTR);
			// An Input without a type attribute is looked up as a text input.
			if (type == null)
				type = TEXT_TYPE;
			
			input = form.lookupInput(type, name);
			
			if (input == null)
			{
				// Only the first missing input of a test is reported; returning early also skips
				// the submit attribute of that element.
				if(!fail)
				{
					if (name == null)
					{
						String message = CANNOT_FIND_ANONYMOUS_PREFIX + type 
							+ INPUT_SUFFIX;
						AppLogger.showMessage(message,0);
					}
					else
					{
						String message = CANNOT_FIND_PREFIX + type 
							+ INPUT_MESSAGE_SEPARATOR + name;
						AppLogger.showMessage(message,0);
					}
					fail=true;
				}
				
				return;
			}
			else if (input instanceof InputSubmit)
			{
				String selectedText = atts.getValue(SELECTED_ATTR);
				boolean selected = (selectedText != null)
					&& selectedText.equals(TRUE_STRING);
				((InputSubmit)input).setSelected(id, selected);
			}
			else if (input instanceof InputUserValue)
			{
				// A column attribute makes the value come from a data column, and the literal
				// value attribute is then not stored.
				if (!addParameterizedTestValue(input, column, paramType, delim))
					((InputUserValue)input).setValue(id, value);
			}
			else if (input instanceof InputImage)
			{
				try
				{
					int[] lr = {1, 1};
					String x = atts.getValue(X_ATTR);
					String y = atts.getValue(Y_ATTR);
					// Both x and y are needed; if either is missing or not a number, an empty
					// value is stored and {1, 1} is never used.
					if ((x != null) && (y != null))
					{
						lr[0] = Integer.parseInt(x);
						lr[1] = Integer.parseInt(y);
						((InputImage)input).setPairValue(id, lr);
					}
					else
						input.setValue(id, new EmptyTestValue());
				}
				catch(NumberFormatException ex)
				{
					input.setValue(id, new EmptyTestValue());
				}
			}
			else if (input instanceof InputCheckBox)
			{
				
				if (!addParameterizedTestValue(input, column, paramType, delim))
				{
					String selectedText = atts.getValue(SELECTED_ATTR);
					((InputCheckBox)input).setSelected(id,
						((selectedText != null)
						&& selectedText.equals(TRUE_STRING)));
				}
				

				
			}
			
			// When several elements in one test carry submit, the last one read decides the script
			// event.
			if(submit != null)
			{
				scriptSubmit = new ScriptSubmit(input, submit);
			}
		}
		else if (qName.equals(SELECT_TAG))
		{
			String name = atts.getValue(NAME_ATTR);
			column = atts.getValue(COLUMN_ATTR);
			String pType = atts.getValue(PARAM_TYPE_ATTR);
			if (pType != null)
			{
				try
				{
					paramType = Integer.parseInt(pType);
				}
				catch(NumberFormatException ex)
				{
					AppLogger.logException(ex);
				}
			}
			delim = atts.getValue(DELIM_ATTR);
			
			Input input = form.lookupInput(SELECT_TYPE, name);
			
			// The instanceof test also catches a null lookup result.
			if (!(input instanceof Select))
			{
				if(!fail)
				{
					if (name == null)
					{
						AppLogger.showMessage(ANONYMOUS_SELECT_MESSAGE,0);
					}
					else
					{
						String message = WebtoolConstants.get(
							"cannot.find.select.compound",
							name);
						AppLogger.showMessage(message,0);
					}
					
					fail=true;
				}
				
				return;
			}

			// Kept until the Select end tag so nested Option elements add their values to it.
			this.select = (Select) input;

			// Options are still added after this call, even when a column was given.
			addParameterizedTestValue(input, column, paramType, delim);
			
			String submit = atts.getValue(SUBMIT_ATTR);
			if(submit != null)
			{
				scriptSubmit = new ScriptSubmit(input, submit);
			}
		}
		else if (qName.equals(OPTION_TAG))
		{
			String value = atts.getValue(VALUE_ATTR);
			
			if (select != null && value != null)
			{
				select.addValue(id, value);
			}
		}
		else if (qName.equals(TEXTAREA_TAG))
		{
			String submit = atts.getValue(SUBMIT_ATTR);
			
			String name = atts.getValue(NAME_ATTR);
			column = atts.getValue(COLUMN_ATTR);
			String pType = atts.getValue(PARAM_TYPE_ATTR);
			if (pType != null)
			{
				try
				{
					paramType = Integer.parseInt(pType);
				}
				catch(NumberFormatException ex)
				{
					AppLogger.logException(ex);
				}
			}
			delim = atts.getValue(DELIM_ATTR);
			Input input = form.lookupInput(TEXTAREA_TYPE, name);
			
			if (!(input instanceof TextArea))
			{
				if(!fail)
				{
					if (name == null)
					{
						AppLogger.showMessage(ANONYMOUS_TEXTAREA_MESSAGE,0);
					}
					else
					{
						String message = WebtoolConstants.get(
							"cannot.find.textarea.compound",
							name);
						AppLogger.showMessage(message,0);
					}
					
					fail=true;
				}

				return;
			}

			textarea = (TextArea) input;

			// Text is collected only when the textarea has no column; a null buffer tells
			// characters and endElement to skip it.
			if(!addParameterizedTestValue(input, column, paramType, delim))
				text = new StringBuffer();


			submit = atts.getValue(SUBMIT_ATTR);
			if(submit != null)
			{
				scriptSubmit = new ScriptSubmit(input, submit);
			}
		}
	}
	
	private boolean addParameterizedTestValue(Input input, String column,
		int paramType, String delim)
	{
		// A column produces a fixed multi-value with the parameterized source selected, stored
		// under id; the return value tells the caller whether to skip its literal value.
		if(column != null)
		{
			ParameterizedTestValue parameterized = 
				new ParameterizedTestValue(
					column, paramType, delim);
			FormMultiValue multi = input.createFixedTest(null);
			multi.setParameterizedTestValue(parameterized);
			multi.selectParameterizedValue();
			input.setValue(id, multi);
			
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void characters(char[] ch, int start, int length)
	{
		// Ignores a range that would run past the end of the array.
		if(ch == null || ch.length < (start + length))
			return;

		// SAX may deliver text in several chunks, so they are appended until the end tag.
		if (textarea != null && text != null)
			text.append(new String(ch, start, length));
	}
	
	public void endElement(String uri, String localName, String qName)
	{
		if (qName.equals(SELECT_TAG))
		{
			select = null;
		}
		else if (qName.equals(TEXTAREA_TAG))
		{
			// A parameterized textarea has a null buffer, so its value set in startElement is not
			// overwritten here.
			if (text != null)
				textarea.setValue(id, text.toString());
			textarea = null;
			text = null;
		}				
		else if (qName.equals(TEST_TAG))
		{	
			// Finishes a test the same way as parseCSV: keep the tester, or remove the test from
			// the form if it failed or produced none.
			FormTester tester = null;
			if(!fail)
				tester = createTest();

			if(tester != null && !fail)
			{
				if (tests == null) tests = new Vector();
				tests.addElement(tester);
			}
			else 
			{
				form.removeSingleTest(id);
			}
		}
		else if (qName.equals(FORM_TAG))
		{
		}
	}
}
