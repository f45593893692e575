package webtool.html.extract;

import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.NamedObject;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import webtool.app.WebtoolConstants;
import webtool.data.ExtractedTestValue;
import webtool.data.MultiValue;
import webtool.data.TestValue;
import webtool.data.WritableColumn;
import webtool.xml.SelectedXPath;

/**
 * Extraction provides a Selected structure for maintaining information to find and
 * validate against a particular node within a Document Object Model.  The 
 * structure includes the XPath to the element to validate against and the
 * expected value used to do the validation.
 */

public class Extraction extends SelectedXPath implements NamedObject, Searchable {
    
    /**
     * Used for I/O serialization.
     */
    private static final int VERSION = 6;
    /* Settings for creating XPaths. */
    public static boolean strictXPath = true;
    /* Used for serialization. */
    private static final String NL_EXPECTED_VALUE = "_ExpectedValue",
    							NL_VALUE = "value";
    private static final String STR_TEXT = WebtoolConstants.get("text3");

    /**
     * A user-defined name for the selected element.
     */
    private String name;
    /**
     * The element this Extraction is based on.
     */
    private String elementName;
    /**
     * The property (e.g. the attribute or text) of the element that
     * is being validated against.
     */
    private String propertyName;
    /**
     * The original value that was of the element before its been changed at runtime.
     */
    private String origValue;
    /**
     * The value to validate against.
     */
    private MultiValue expectedValue;
    /**
     * A left and right label that can be used to identify the expected value
     * within the actual value.
     */
    private ExtractedTestValue boundaryValue;
    /**
     * A flag to indicate whether the expected value should be used to validate,
     * i.e. with a hard coded string match.
     */
    private boolean validate;
    private ValidationType validationType = ValidationType.EQUALS;
    private boolean extract;
    /**
     * A flag to indicate if the identified boundaries should be used.
     */
    private boolean useTextBoundaries;
    private String validationMessage;
    private boolean useDefault = true;
    private WritableColumn column = new WritableColumn();
                            
    /**
     * Standard empty constructor.
     */
    public Extraction() {
    }
                                
    /**
     * Constructor that accepts a node of a Document Object Model, in which
     * case it records information about the node and then generates its
     * own XPath to refer to the node.
     * 
     * @param node  A node in the tree to turn into a Selectable XPath.
     * @param aUser The User of the node, used to obtain other document
     * instances, if required.
     * @param context A list of nodes with the first node on the list matching
     * the root node and the last node on the list matching node.  If not null,
     * this list may be used to create partial relative paths against local
     * links in the document, if possible.
     */
    public Extraction(Node node, ExtractionUser aUser,
            List<Node> context) {
                
        this(node, ExtractionUtil.createXPath(node, aUser, context), aUser); 
    }
    
    /**
     * Construct from a node directly.
     * 
     * @param node  The node we're trying to select.
     * @param xPath The XPath to select the node.
     * @param parentBranch The parent branch of this Extraction.
     */                
    public Extraction(Node node, String xPath, Branch parentBranch) {
        // The third argument follows the static strictXPath flag as it stands when this Extraction
        // is built.
        super(xPath, 0, strictXPath ? 1 : 0);
        origValue = null;
        
        if (node instanceof Attr) {
            Attr attribute = (Attr) node;
            Element owner = attribute.getOwnerElement();

            elementName = owner.getNodeName();
            propertyName = attribute.getName();
            origValue = attribute.getValue();
        } else if (node instanceof Text) {
            Node parent = node.getParentNode();
                                    
            if (parent != null) {
                elementName = parent.getNodeName();
            } else {
                elementName = "";
            }
            // A property name carries an index only when the parent holds more than one Text
            // child. With children "a", <b>, "c", the text "c" gets index 2.
            if (getNumTextNodes(parent) > 1) {
                int textIndex = getTextIndex((Text) node);
                Object[] obj = new String[] {String.valueOf(textIndex)};

                propertyName = WebtoolConstants.get("text.index", obj);
            } else {
                propertyName = STR_TEXT;
            }
            
            origValue = node.getNodeValue();
        } else if (node instanceof Element) {
            // An Element is not expected here, but it is still recorded, using its whole text as
            // the original value.
            AppLogger.firewall("Unexpected: " + Util.debugString(node));
            
            elementName = node.getNodeName();
            propertyName = STR_TEXT;
            origValue = XMLUtil.getText(node);
        } else {
            // Any other node type leaves elementName and propertyName null.
            AppLogger.firewall("Unexpected: " + Util.debugString(node));
        }

        // This is important.  Otherwise, the overall expected value
        // would probably contain an invalid mix of character escape
        // sequences
        origValue = ExtractionUtil.convertHTML(origValue);
        // At construction validate and extract are both false, so the default name is the empty
        // string until a flag is set and the name is reset.
        name = getDefaultName();
        setExpectedValue(MultiValue.createScriptedValue(origValue, this));
        setParentBranch(parentBranch);
        // This must run after the name and expected value are set, because the message embeds the
        // name and reads the expected value.
        initValidationMessage();
    }

    /**
     * Construct from basic elements.
     */
    public Extraction(String elementName, String propertyName, String origValue) {
        this.elementName = elementName;
        this.propertyName = propertyName;
        this.origValue = origValue;

        // expectedValue is still null here, so this creates a scripted MultiValue. It must precede
        // initValidationMessage, which dereferences it. The name stays null, and toString falls
        // back to the default name.
        setFixedValue("");
        initValidationMessage();
    }
    
    /**
     * Get the number of text nodes that appear in the given node.
     *
     * @param node  A node
     * @return The number of Text nodes that appear within the given node
     * as its immediate children.
     */
    private static int getNumTextNodes(Node node) {
        // A null node counts as having no Text children.
        int numTextNodes = 0;
            
        if (node != null) {
            NodeList children = node.getChildNodes();
                
            for (int i = 0; i < children.getLength(); i++) {
                if (children.item(i) instanceof Text) {
                    numTextNodes++;
                }
            }
                                
            return numTextNodes;
        } else {
            return numTextNodes;
        }
    }

    /**
     * Return the index of the given Text node within its parent, only
     * counting Text nodes.
     *
     * @param text  A Text node for calculating the index for.
     * @return The index of the Text node within its parent, counting
     * only Text nodes.
     */
    private static int getTextIndex(Text text) {
        // Both the counting and the returned index are 1-based and count only Text siblings. If
        // the node is not found among its parent's children, the total count is returned. With no
        // parent the result is 0.
        int textIndex = 0;
        Node parent = text.getParentNode();
                
        if (parent != null) { 
            NodeList children = parent.getChildNodes();
    
            for (int i = 0; i < children.getLength(); i++) {   
                Node child = children.item(i);
    
                if (child instanceof Text) {
                    textIndex++;
                }
                if (child == text) {
                    return textIndex;
                }
            }
            return textIndex;
        } else {
            return textIndex;
        }
    }

    /**
     * Return the name of the element this Extraction is based on.
     */
    public String getElementName() {
        return elementName;
    }

    /**
     * Return the property that is being validated against.
     *
     * @return The property, such as an attribute name or "text".
     */
    public String getPropertyName() {
        return propertyName;
    }
    
    /**
     * @see #getPropertyName()
     */
    public void setPropertyName(String name) {
        propertyName = name;
    }

    /**
     * Copy settings related to the HTML element and property from the
     * given Extraction to this Extraction.
     */
    public void copyPropertySettings(Extraction ex) {
        // elementName is not copied, so this Extraction keeps its own element.
        if (ex != null) {
            this.propertyName = ex.propertyName;
            this.origValue = ex.origValue;
            // This uses the origValue just copied from ex.
            setFixedValue(origValue); // extractor is reset

            this.name = ex.name;
        }
    }

    /* Keep the expected value in sync with surrounds if needed. */
    public void syncWithBoundaryValue() {
    	String fixedValue = null;
    	
    	// With boundaries on, only the part of origValue between the labels becomes the expected
    	// value. Otherwise the whole original value is used.
    	if (useTextBoundaries && boundaryValue != null) {
    		fixedValue = boundaryValue.getValue(origValue);
    	} else {
    		fixedValue = origValue;
    	}
    	
    	setFixedValue(fixedValue);
    }
    
    /* Keep the surrounds in sync with the expected value if needed. */
    public void syncWithExpectedValue() {
        String fixedValue = expectedValue.getFixedValue();
        
        // When the expected value equals the original, the existing boundary settings are left as
        // they are.
        if (!StringUtil.equals(fixedValue, origValue)) {
            ExtractedTestValue boundary =
                ExtractedTestValue.construct(fixedValue, origValue, null);

            if (boundary != null) {
                // There is a boundary only if at least one of the labels
                // is non-empty
                String left = boundary.getLeftBoundary(),
                       right = boundary.getRightBoundary();

                // Two empty labels would select the whole value, so that case counts as no
                // boundary and turns boundaries off.
                if ((left == null || left.length() == 0) &&
                        (right == null || right.length() == 0)) {
                    boundary = null;
                }
            }
    
            useTextBoundaries = boundary != null;
            boundaryValue = boundary;
        }
    }

    /* Initialize the default validation message. */
    private void initValidationMessage() {
        // A non-fixed expected value, such as a data source or script, is shown as the literal
        // "${ExpectedValue}" placeholder.
        String expectedValueDescription =
            expectedValue.isFixed() ? expectedValue.getFixedValue() 
            		: "${ExpectedValue}";
        Object[] object = new Object[] {
            name, propertyName, "${ActualValue}", expectedValueDescription };

        validationMessage = validationType.getFailureMessage(object);
    }

    private void setFixedValue(String fixedValue) {
        // Reusing the existing MultiValue keeps the rest of its state and changes only the fixed
        // value.
        if (expectedValue != null) {
            expectedValue.setFixedValue(fixedValue);
        } else {
            expectedValue = MultiValue.createScriptedValue(fixedValue, this);
        }
    }
    
    /* Encapsulation methods. */
    
    public String getOrigValue() {
        return origValue;
    }

    /**
     * Note that the MultiValue of this Extraction is strictly for validation.
     */
    public MultiValue getExpectedValue() {
        return expectedValue;
    }
    
    public void setExpectedValue(MultiValue value) {
        // A null argument never clears the field. It sets the expected value to a fixed empty
        // string instead.
        if (value != null) {
            expectedValue = value;
        } else {
            setFixedValue("");
            Logger.getLogger().debug("Null expected value provided: using "
                    + "empty string fixed value");
        }
    }
                        
    /**
     * Return the static strictXPath flag that determines whether strict or
     * lenient validation is done during node selection.
     * 
     * @return <code>true</code> if we're currently using strict validation.
     */
    public boolean getStrictXPath() {
        // strictXPath is static, so this reflects the setting shared by every Extraction and by
        // ExtractionCreator's segment building.
        return strictXPath;
    }
        
    /**
     * @see #getStrictXPath()
     */
    public void setStrictXPath(boolean b) {
        // This changes the setting for all instances, not just this one.
        strictXPath = b;
    }   
    
    /**
     * Return the name of this Extraction, or its default name if none is set.
     */  
    public String toString() {
        String ret = name;

        // Only a null name falls back to the default. An empty name is returned as is.
        if (ret == null) {
            ret = getDefaultName();
        }

        return ret;
    }

    public boolean getValidate() {
        return validate;
    }

    public void setValidate(boolean b) {
        validate = b;
    }

    public ValidationType getValidationType() {
        return validationType;
    }

    public void setValidationType(ValidationType type) {
        validationType = type;
    }

    public boolean getExtract() {
        return extract;
    }

    public void setExtract(boolean b) {
        extract = b;
    }

    public ExtractedTestValue getBoundaryValue() {
        return boundaryValue;
    }

    public void setBoundaryValue(ExtractedTestValue value) {
        boundaryValue = value;
    }

    public boolean getUseTextBoundaries() {
        return useTextBoundaries;
    }

    public void setUseTextBoundaries(boolean b) {
        useTextBoundaries = b;
    }
    
    public boolean isUsingDataSource(Set<String> columns) {
    	return expectedValue.isUsingDataSource(columns);
    }

    /**
     * @see Object#equals(Object)
     */
    public boolean equals (Object obj) {
        // Exact class equality means a subclass instance never equals a plain Extraction.
        if (this.getClass().equals(obj.getClass())) {
            Extraction pair = (Extraction) obj;

            return super.equals(obj)
                    && StringUtil.equals(name, pair.name)
                    && StringUtil.equals(elementName, pair.elementName)
                    && StringUtil.equals(origValue, pair.origValue)
                    && StringUtil.equals(propertyName, pair.propertyName)
                    && Util.equals(expectedValue, pair.expectedValue)
                    && Util.equals(boundaryValue, pair.boundaryValue)
                    && Util.equals(validationMessage, pair.validationMessage)
                    && Util.equals(column, pair.getWritableColumn())
                    && useDefault == pair.useDefault
                    && validate == pair.validate
                    && extract == pair.extract
                    && useTextBoundaries == pair.useTextBoundaries
                    && validationType == pair.validationType;
        } else {
           return false;
        }
    }
                        
    /**
     * @see SelectedXPath#readExternal(SerializationInput, String)
     */
    protected void readExternal(SerializationInput in,
            String externalNamePrefix) throws java.io.IOException, 
        ClassNotFoundException {

        int version = in.readByteVersion();        	

        // Versions 1 through VERSION are accepted. Anything else is rejected before any field is
        // read.
        if (version >= 1 && version <= VERSION) {
            super.readExternal(in, null);
            // Cases fall through on purpose. Each newer version reads its extra leading fields,
            // then continues into the reads shared with older versions. The order must mirror
            // writeExternal.
            switch (version) {
                case 6:
                    column = WritableColumn.readFrom(in);
                case 5:
                    useDefault = in.readBoolean("useDefault", true);
                    validationMessage = FileUtil.readUTF(in, "validationMessage");
                case 4:
                case 3:
                    name = FileUtil.readUTF(in, "name");
                case 2:
                case 1:
                    break;
                default:
                    // This cannot be reached, because the range check above admits only 1 to 6.
                    throw new UnsupportedVersion(version);
            }

            useTextBoundaries = in.readBoolean("useTextBoundaries");

            if (in.readBoolean("boundaryValue")) {
                boundaryValue = (ExtractedTestValue) TestValue.readFrom(in, this);
            }

            validationType = ValidationType.getType(in.readInt("validationType"));
            validate = in.readBoolean("validate");
            extract = in.readBoolean("extract");
            elementName = FileUtil.readUTF(in, "elementName");
            propertyName = FileUtil.readUTF(in, "propertyName");
            origValue = FileUtil.readUTF(in, "origValue");
            
            // A missing original value is normalised to the empty string.
            if (origValue == null) {
                origValue = "";
            }
            
            // Before version 6 the column was stored as a bare name after origValue, not at the
            // front.
            if (version < 6) {
                String columnName = FileUtil.readUTF(in, "columnName");
                
                column = new WritableColumn(columnName);
            }

            // Handle the MultiValue, backwards compatible back up to version 2
            String externalName = null;
            
            // Streams before version 4 always used the plain "value" name, even when a prefix is
            // given.
            if (externalNamePrefix != null && version >= 4) {
                externalName = externalNamePrefix + NL_EXPECTED_VALUE;
            } else {
                externalName = NL_VALUE;
            }
            expectedValue = MultiValue.readFrom(in, this, externalName);
            if (version < 2) {
                // Version 1 streams predate scripted values, so one is added to match newer data.
                expectedValue.addScriptedValue();
            }

            if (version < 3) {
                name = getDefaultName();
            }

            // Before version 5 the message was not stored, so the default is rebuilt from the
            // fields just read.
            if (version < 5) {
                initValidationMessage();
            }
        } else {
            throw new UnsupportedVersion(version);
        }
    }

    /**
     * @see SelectedXPath#writeExternal(SerializationOutput, String)
     */
    protected void writeExternal(SerializationOutput out, 
            String externalNamePrefix) throws java.io.IOException {
        
        // Writing always uses the current layout. The field order here must match the version 6
        // path of readExternal.
        out.writeByteVersion(VERSION);
        super.writeExternal(out, null);
        column.writeOn(out);
        out.writeBoolean(useDefault, "useDefault", true);
        FileUtil.writeUTF(out, validationMessage, "validationMessage");
        FileUtil.writeUTF(out, name, "name");
        out.writeBoolean(useTextBoundaries, "useTextBoundaries");

        boolean b = (boundaryValue != null);

        out.writeBoolean(b, "boundaryValue");
        if (b) {
            boundaryValue.writeOn(out);
        }
        out.writeInt(validationType.getId(), "validationType");
        out.writeBoolean(validate, "validate");
        out.writeBoolean(extract, "extract");
        FileUtil.writeUTF(out, elementName, "elementName");
        FileUtil.writeUTF(out, propertyName, "propertyName");
        FileUtil.writeUTF(out, origValue, "origValue");

        String externalName = NL_VALUE;

        if (externalNamePrefix != null) {
            externalName = externalNamePrefix + NL_EXPECTED_VALUE;
        }

        expectedValue.writeOn(out, externalName);
    }

    /*
     * Reset the name for this extraction back to its default value.
     */
    public void resetNameToDefault() {
        name = getDefaultName();
    }
    
    /**
     * @see NamedObject 
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Return the user-defined name of this Extraction.
     * 
     * @return The name of this Extraction.
     */
    public String getName() {
        return this.name;
    }
    
    /*
     * Return a default name for this Extraction based on a smaller
     * set of information available at the time this Extraction is instantiated.
     */
    private String getDefaultName() {
        String ret = "", target = "";

        // Validate takes precedence over extract. With neither set the default name is empty.
        if (validate) {
            if (!StringUtil.hasContent(elementName)) {
                // An element with no name is shown as a pair of empty quotes.
                target = "\"\"";
            } else {
                target = expectedValue.getFormattedDisplayString();
            }

            ret = WebtoolConstants.get("validate.against", target);
        } else if (extract) {
            if (!StringUtil.hasContent(elementName)) {
                target = "\"\"";
            } else {
                target = "${" + column.getSelectedName() + "}";
            }

            ret = WebtoolConstants.get("extract.into", target);
        }

        return ret;
    }

    public String getValidationMessage() {
        return validationMessage;
    }

    public void setValidationMessage(String validationMessage) {
        this.validationMessage = validationMessage;
    }

    public boolean isUseDefault() {
        return useDefault;
    }

    /**
     * @see #isUseDefault()
     */
    public void setUseDefault(boolean isDefaultValidationMessage) {
        this.useDefault = isDefaultValidationMessage;
    }

	public String getLinkableID() {
		// The name may be null when none has been set.
		return name;
	}

	/**
	 * @see com.ellelia.util.Searchable#getSearchFields()
	 */
	public List<SearchField> getSearchFields() {
		return getSearchFields(false);
	}

	public List<SearchField> getSearchFields(boolean isForValidationTool) {
		List<SearchField> searchFields = new ArrayList<SearchField>();
		
		// These fields read and write the live propertyName, so a search-and-replace edit changes
		// this Extraction directly.
		searchFields.add(new SearchField(IReplaceableConstants.ELEMENT_PROPERTY) {
			@Override
			public String getValue() {
				return getPropertyName();
			}
			@Override
			public void setValue(String s) {
				setPropertyName(s);
			}
		});
		
		if (isForValidationTool) {
			searchFields.addAll(
					MultiValue.getSearchFields(
							getExpectedValue(), IReplaceableConstants.EXPECTED_VALUE));
		} else {
			searchFields.addAll(column.getSearchFields());
		}
		
		return searchFields;
	}
	
	/**
	 * The names must follow the same order and branch as getSearchFields for the same flag.
	 */
	public static List<String> getSearchFieldNames(boolean isForValidationTool) {
		List<String> names = new ArrayList<String>();
		
		names.add(IReplaceableConstants.ELEMENT_PROPERTY);
		if (isForValidationTool) {
			names.add(IReplaceableConstants.EXPECTED_VALUE);
		} else {
			names.addAll(WritableColumn.getSearchFieldNames());
		}
		
		return names;
	}

	public WritableColumn getWritableColumn() {
		return column;
	}

	public void setWritableColumn(WritableColumn column) {
		this.column = column;
	}
    
}
