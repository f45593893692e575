/*
 * Writes a list of form tests to a file, either as delimited text or as UTF-8 XML; each test holds
 * chosen values for the inputs of one FormDescriptor. Both writers take the tests in order and,
 * within each test, the form's elements in order. For each input they fetch the MultiValue and its
 * selected TestValue, then branch on the input's runtime type. The text path prints
 * comma-terminated fields and ends each test with ";". The XML path builds a DOM through
 * createDocument, adds one Test element per tester and serializes it; unexpected value types are
 * reported through AppLogger.firewall.
 */
package webtool.form;

import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import webtool.data.MultiValue;
import webtool.data.ParameterizedTestValue;
import webtool.data.StringTestValue;
import webtool.data.TestValue;

/**
 * Only static methods are used; the private constructor keeps the class from being instantiated.
 */
public class FormTestWriter {

	/**
	 * The trailing comma makes this a complete field plus separator, so it can replace any value
	 * field without extra punctuation.
	 */
	private static final String NULL_VALUE			= "null,";
	private static final String UNEXPECTED_PREFIX	= "Unexpected ";
	private static final String UTF8_ENCODING		= "UTF-8";
	/**
	 * Parsed once per document to get a Document whose root is an empty Form element;
	 * createDocument then fills in the name and the tests.
	 */
	private static final String EMPTY_FORM_XML		= "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Form/>";
	private static final String ATTR_NAME			= "name";
	private static final String ELEMENT_TEST		= "Test";
	private static final String ATTR_DATA_SOURCE	= "dataSource";
	private static final String ELEMENT_TEXTAREA	= "Textarea";
	private static final String ELEMENT_INPUT		= "Input";
	private static final String ATTR_TYPE			= "type";
	private static final String TYPE_FILE			= "file";
	private static final String TYPE_PASSWORD		= "password";
	private static final String TYPE_RADIO			= "radio";
	private static final String TYPE_TEXT			= "text";
	private static final String UNEXPECTED_ID_PREFIX	= "Unexpected id: ";
	private static final String ATTR_VALUE			= "value";
	private static final String TYPE_CHECKBOX		= "checkbox";
	private static final String ATTR_SELECTED		= "selected";
	private static final String TYPE_SUBMIT			= "submit";
	private static final String TYPE_IMAGE			= "image";
	private static final String ATTR_X				= "x";
	private static final String ATTR_Y				= "y";
	private static final String ELEMENT_SELECT		= "Select";
	private static final String ELEMENT_OPTION		= "Option";
	private static final String TYPE_BUTTON			= "button";
	private static final String MSG_DISCARDED_SUBMIT= "Writing form test discarded submit";
	private static final String ATTR_COLUMN			= "column";
	private static final String ATTR_PARAM_TYPE		= "paramType";
	private static final String ATTR_DELIM			= "delim";
	
	private FormTestWriter() {
	}
	
	/**
	 * Writes one line per test: one field per Select, submit, checkbox or user-value input and two
	 * fields per image input, while other input types print nothing. For example, a Select with
	 * "a" and "b" chosen, an image at {10,20} and a submit set to true give "a:b,10,20,true,;".
	 * PrintWriter records write errors instead of throwing them, so only opening the file can
	 * raise IOException here.
	 */
	public static void writeCSV(FormDescriptor form, Vector tests, File file) throws IOException {
		PrintWriter writer	= null;
		try {
			writer = new PrintWriter(new FileWriter(file));
			for (Iterator it = tests.iterator(); it.hasNext();) {
				FormTester test = (FormTester)it.next();

				for (Iterator it2 = form.getElements().iterator(); it2.hasNext();) {
					Input input = (Input)it2.next();
					
					// The tester may have no value for an input; value then stays null, which a
					// Select writes as null and the other branches log and write as null.
					MultiValue mv = test.getValue(form, input);
					TestValue value = null;
					if (mv != null) {
						value = mv.getSelectedTestValue();
					}
					
					if (input instanceof Select) {
						if (value == null) {
							writer.print(NULL_VALUE);
						} else if (value instanceof StringTestValue) {
							writer.print(value+",");
						} else if (value instanceof SelectTestValue) {
							String [] values = ((SelectTestValue)value).getStringValues();
							// An empty selection is written as the null field rather than as an
							// empty field.
							if (values.length == 0) {
								writer.print(NULL_VALUE);
							} else {
								// Several selected options share one field, joined by colons, so
								// "a", "b" becomes "a:b,".
								for (int j = 0; j < values.length; j++) {
									if (j > 0) {
										writer.print(":");
									}
									writer.print(values[j]);
								}
								writer.print(",");
							}
						} else {
							AppLogger.firewall(UNEXPECTED_PREFIX+Util.debugString(value));
							writer.print(NULL_VALUE);
						}
					} else if (input instanceof InputImage) {
						if (value instanceof ImageTestValue) {
							int [] data = ((ImageTestValue)value).getValues();
							if (data == null) {
								AppLogger.firewall("");// NPE
								writer.print(NULL_VALUE);
							} else {
								// The array is read as x at index 0 and y at index 1, giving two
								// separate fields.
								writer.print(data[0]+","+data[1]+",");
							} 
						} else if (value instanceof EmptyTestValue) {
							writer.print(NULL_VALUE);// for tmp image buttons
						} else {
							AppLogger.firewall(UNEXPECTED_PREFIX+Util.debugString(value));
							writer.print(NULL_VALUE);
						}
					} else if (input instanceof InputSubmit) {
						if (value instanceof BooleanTestValue) {
							writer.print(value.toString()+",");
						} else if (value instanceof EmptyTestValue) {
							writer.print(NULL_VALUE);// for tmp submit buttons
						} else {
							AppLogger.firewall(UNEXPECTED_PREFIX+Util.debugString(value));
							writer.print(NULL_VALUE);
						}
					} else if (input instanceof InputCheckBox || input instanceof InputUserValue) {
						if (value instanceof BooleanTestValue || value instanceof StringTestValue) {
							writer.print(value.toString()+",");
						} else if (value instanceof EmptyTestValue) {
							writer.print(NULL_VALUE);// for tmp input element
						} else {
							AppLogger.firewall(UNEXPECTED_PREFIX+Util.debugString(value));
							writer.print(NULL_VALUE);
						}
					}
				}

				// Each test's record ends with ";" after the last field's comma, then a line
				// break.
				writer.println(";");
			}
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * The stream is opened before the try, so if opening fails nothing else runs and no close is
	 * attempted. Parser failures are logged and rethrown wrapped in IOException, while failures
	 * during close are only logged. Closing fos separately still releases the file when the writer
	 * was never created.
	 */
	public static void writeXML(FormDescriptor form, Vector tests, File file) throws IOException {
		FileOutputStream fos	= new FileOutputStream(file);
		Writer writer	= null;
		try {
			writer = new OutputStreamWriter(fos, UTF8_ENCODING);
			Document doc = createDocument(form, tests);
			if (doc != null) {
				XMLUtil.serialize(writer, doc);
			}
		} catch (SAXException e) {
			AppLogger.logException(e);
			throw new IOException(e);
		} catch (ParserConfigurationException e) {
			AppLogger.logException(e);
			throw new IOException(e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					AppLogger.logException(e);
				}
			}
			try {
				fos.close();
			} catch (IOException e) {
				AppLogger.logException(e);
			}
		}
	}

	/**
	 * Builds the XML tree: the Form root gets the form name, and each tester adds a Test child
	 * with an optional dataSource attribute. Each input that yields an element adds one child in
	 * form order. The event input gets a submit attribute carrying the event name, and a tester
	 * whose event found no matching element is logged. Inputs of unhandled types produce no
	 * element.
	 */
	private static Document createDocument(FormDescriptor form, Vector tests) throws IOException, SAXException, ParserConfigurationException {
		Reader reader	= new StringReader(EMPTY_FORM_XML);

		DocumentBuilderFactory factory	= DocumentBuilderFactory.newInstance();
		DocumentBuilder builder			= factory.newDocumentBuilder();
		InputSource source				= new InputSource(reader);
		Document doc					= builder.parse(source);
		Element root					= doc.getDocumentElement();

		root.setAttribute(ATTR_NAME, form.getName());

		for (Iterator it = tests.iterator(); it.hasNext();) {
			FormTester ft = (FormTester)it.next();
			Element test = doc.createElement(ELEMENT_TEST);
			// The attribute is added only when the tester has a data source name.
			String dataSourceName = ft.getDataSourceName();
			if (dataSourceName != null) {
				test.setAttribute(ATTR_DATA_SOURCE, dataSourceName);
			}
			root.appendChild(test);
			boolean hitSubmit = false;
			for (Enumeration inputs = form.getElements().elements(); inputs.hasMoreElements();) {
				Input input = (Input)inputs.nextElement();
				
				MultiValue mv = ft.getValue(form, input);
				TestValue value = null;
				if (mv != null) {
					value = mv.getSelectedTestValue();
				}
				String name = input.getName();
				Element element = null;
				if (input instanceof TextArea) {
					element = doc.createElement(ELEMENT_TEXTAREA);
					if (name != null) {
						element.setAttribute(ATTR_NAME, name);
					}
					if (value instanceof StringTestValue) {
						// The text goes into a CDATA child rather than an attribute, so it can
						// hold markup characters and line breaks unchanged.
						CDATASection cdata = doc.createCDATASection(value.toString());
						element.appendChild(cdata);
					} else if (value instanceof ParameterizedTestValue) {
						addParameterizedAttributes(element, (ParameterizedTestValue)value);
					} else {
						AppLogger.firewall(UNEXPECTED_PREFIX+Util.debugString(value));
					}
				} else if (input instanceof InputUserValue) {
					element = doc.createElement(ELEMENT_INPUT);
					// Maps the external id to the type attribute: 2 file, 5 password, 6 radio, 9
					// text. Any other id is logged, and the element is still emitted without a
					// type.
					switch (input.getExternalID()) {
						case 2		:element.setAttribute(ATTR_TYPE, TYPE_FILE);
									 break;
						case 5		:element.setAttribute(ATTR_TYPE, TYPE_PASSWORD);
									 break;
						case 6		:element.setAttribute(ATTR_TYPE, TYPE_RADIO);
									 break;
						case 9		:element.setAttribute(ATTR_TYPE, TYPE_TEXT);
									 break;
						default		:AppLogger.firewall(UNEXPECTED_ID_PREFIX+input.getExternalID());
									 break;
					}
					if (name != null) {
						element.setAttribute(ATTR_NAME, name);
					}
					if (value instanceof StringTestValue) {
						element.setAttribute(ATTR_VALUE, value.toString());
					} else if (value instanceof ParameterizedTestValue) {
						addParameterizedAttributes(element, (ParameterizedTestValue)value);
					} else if (value instanceof EmptyTestValue) {
						// for tmp elements
					} else {
						AppLogger.firewall(UNEXPECTED_PREFIX+Util.debugString(value));
					}
				} else if (input instanceof InputCheckBox) {
					element = doc.createElement(ELEMENT_INPUT);
					element.setAttribute(ATTR_TYPE, TYPE_CHECKBOX);
					if (name != null) {
						element.setAttribute(ATTR_NAME, name);
					}
					// A checkbox's boolean value goes into selected, for example selected="true",
					// while a parameterized value gets column, paramType and delim attributes
					// instead.
					if (value instanceof BooleanTestValue) {
						element.setAttribute(ATTR_SELECTED, value.toString());
					} else if (value instanceof ParameterizedTestValue) {
						addParameterizedAttributes(element, (ParameterizedTestValue)value);
					} else {
						AppLogger.firewall(UNEXPECTED_PREFIX+Util.debugString(value));
					}
				} else if (input instanceof InputSubmit) {
					element = doc.createElement(ELEMENT_INPUT);
					element.setAttribute(ATTR_TYPE, TYPE_SUBMIT);
					if (name != null) {
						element.setAttribute(ATTR_NAME, name);
					}
					if (value instanceof BooleanTestValue) {
						element.setAttribute(ATTR_SELECTED, value.toString());
					} else {
						AppLogger.firewall(UNEXPECTED_PREFIX+Util.debugString(value));
					}
				} else if (input instanceof InputImage) {
					element = doc.createElement(ELEMENT_INPUT);
					element.setAttribute(ATTR_TYPE, TYPE_IMAGE);
					if (name != null) {
						element.setAttribute(ATTR_NAME, name);
					}
					// Unlike the text writer, a missing or non-image value here is not logged; the
					// element is simply written without x and y.
					if (value instanceof ImageTestValue) {
					    int [] data = ((ImageTestValue)value).getValues();
					    if (data != null) {
							element.setAttribute(ATTR_X, String.valueOf(data[0]));
							element.setAttribute(ATTR_Y, String.valueOf(data[1]));
					    }
					}
				} else if (input instanceof Select) {
					element = doc.createElement(ELEMENT_SELECT);
					if (name != null) {
						element.setAttribute(ATTR_NAME, name);
					}
					if (value instanceof SelectTestValue) {
						String [] values = ((SelectTestValue)value).getStringValues();
						// A null or empty array yields a Select element with no Option children.
						if (values != null) {
							for (int j = 0; j < values.length; j++) {
								Element option = doc.createElement(ELEMENT_OPTION);
								option.setAttribute(ATTR_VALUE, values[j]);
								element.appendChild(option);
							}
						}
					} else if (value instanceof StringTestValue) {
						Element option = doc.createElement(ELEMENT_OPTION);
						option.setAttribute(ATTR_VALUE, value.toString());
						element.appendChild(option);
					} else if (value instanceof ParameterizedTestValue) {
						addParameterizedAttributes(element, (ParameterizedTestValue)value);
					} else {
						AppLogger.firewall(UNEXPECTED_PREFIX+Util.debugString(value));
					}
				} else if (input instanceof InputButton) {
					// A button is written only when it is this tester's event input; all other
					// buttons are dropped from the test.
					if (ft.getEvent() != null && input == ft.getEventInput(form)) {
						// in tmp form, buttons are represented as tmp submit elements
						element = doc.createElement(ELEMENT_INPUT);
						element.setAttribute(ATTR_TYPE, TYPE_BUTTON);
						if (name != null) {
							element.setAttribute(ATTR_NAME, name);
						}
					}
				}
				
				if (element != null) {
					// check this is not a submit itself
					// if it's any other element, then check whether the event for test is the same
					// if it is the same, then add tmp event info
					if (!(input instanceof InputSubmit)
							&& ft.getEvent() != null
							&& input == ft.getEventInput(form)) {

						// The reused "submit" constant serves here as an attribute name whose
						// value is the event name. Submit inputs are excluded by the condition, so
						// an event on a submit never sets hitSubmit.
						element.setAttribute(TYPE_SUBMIT, ft.getEvent());
						hitSubmit = true;
					}
					
					test.appendChild(element);
				}
			}
			// Reached when the event input was a submit, produced no element, or was not among the
			// form's elements; the event is then absent from the XML.
			if (!hitSubmit && ft.getEvent() != null) {
				AppLogger.firewall(MSG_DISCARDED_SUBMIT);
			}
		}

		return doc;
	}

	/**
	 * Copies a parameterized value's settings onto an element; column and delim appear only when
	 * non-null, and paramType is always written as a decimal string. For example, column "email",
	 * type 3 and no delimiter give column="email" paramType="3".
	 */
	private static void addParameterizedAttributes(Element element, ParameterizedTestValue value) {
		String column = value.getColumn();
		if (column != null) {
			element.setAttribute(ATTR_COLUMN, column);
		}
		element.setAttribute(ATTR_PARAM_TYPE, String.valueOf(value.getType()));
		String delim = value.getDelimiter();
		if (delim != null) {
			element.setAttribute(ATTR_DELIM, delim);
		}
	}

}
