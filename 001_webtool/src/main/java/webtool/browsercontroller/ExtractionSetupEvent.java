package webtool.browsercontroller;

/**
 * An ExtractionSetupEvent contains information about an extract and/or validate
 * operation on an element, including the element type and the identifier used
 * to locate the element.
 */
public class ExtractionSetupEvent {
    /** The name of the element. */
    public String elementName;

    /** The value to validate. */
    public String expectedValue;

    /** The original value to set extracted value to. */
    public String origValue;

    /** The optional property name to validate along with element's value. */
    public String propertyName;

    /** The element identifier used to locate the element to extract and/or validate. */
    public String elemId;

    /** The name of the column to set a value to. Applicable during extraction. */
    public String colName;

    /** The left marker text used to locate the desired text in a container's parent element. */
    public String leftText;

    /** The right marker text used to locate the desired text in a container's parent element. */
    public String rightText;

    /** The name of the window in which to perform the extract/validate. */
    public String windowName;

    /** The index of the window in which to perform the extract/validate. */
    public int windowIndex;

    /** the type of element that this action is associated or NA. */
    public int type;

    /** Flag indicating if this is an extract operation. */
    public boolean extract;

    /** Flag indicating if this is a validate operation. */
    public boolean validate;

    /** Flag indicating if we should isolate the target value. */
    public boolean isolate;

    /**
     * Constructor.
     * @param elementName The name of the element.
     * @param expectedValue The value to validate.
     * @param origValue The original value to set extracted value to.
     * @param propertyName The property name to validate along with element's value.
     * @param elementIdentifier The element identifier used to locate the element.
     * @param type The type of element this action is associated or NA.
     * @param validate Flag indicating if this is a validate operation.
     * @param extract Flag indicating if this is an extract operation.
     * @param isolate Flag indicating if we should isolate the target value.
     * @param colName The name of the column to set a value to. Applicable during extraction.
     * @param leftText The left marker text used to locate the desired text in a container's parent element.
     * @param rightText The right marker text used to locate the desired text in a container's parent element.
     * @param windowName The name of the window in which to perform the operation.
     * @param windowIndex The index of the window in which to perform the operation.
     */
    public ExtractionSetupEvent(String elementName,
                             String expectedValue,
                             String origValue,
                             String propertyName,
                             String elementIdentifier,
                             int type,
                             boolean validate,
                             boolean extract,
                             boolean isolate,
                             String colName,
                             String leftText,
                             String rightText,
                             String windowName,
                             int windowIndex)
    {
        // No argument is checked, so nulls are stored as given and the getters return them
        // unchanged.
        this.elementName = elementName;
        this.expectedValue = expectedValue;
        this.origValue = origValue;
        this.propertyName = propertyName;
        // The elementIdentifier parameter is kept in the public elemId field and read back through
        // getElementId.
        this.elemId = elementIdentifier;
        // The type is stored as any int; no range is enforced here.
        this.type = type;
        // The parameters take validate before extract, unlike the field order. Both are booleans,
        // so swapped arguments still compile and silently invert the operation.
        this.validate = validate;
        this.extract = extract;
        this.isolate = isolate;
        this.colName = colName;
        this.leftText = leftText;
        this.rightText = rightText;
        // Both the window name and the window index are kept; this class does not decide which one
        // takes precedence.
        this.windowName = windowName;
        this.windowIndex = windowIndex;
    }

    /**
     * Return the name of the element.
     * @return the name of the element.
     */
    public String getElementName() {
        // Every field is public and mutable, so a getter returns the latest value assigned, which
        // may differ from what the constructor received.
        return this.elementName;
    }

    /**
     * Return the value to validate.
     * @return the value to validate.
     */
    public String getExpectedValue() {
        return this.expectedValue;
    }

    /**
     * Return the original value to set extracted value to.
     * @return The original value to set extracted value to.
     */
    public String getOrigValue() {
        return this.origValue;
    }

    /**
     * Return the property name to validate along with element's value.
     * @return the property name.
     */
    public String getPropertyName() {
        return this.propertyName;
    }

    /**
     * Return the element identifier used to locate the element to extract and/or validate.
     * @return the element identifier.
     */
    public String getElementId() {
        return this.elemId;
    }

    /**
     * Return the type of element that this action is associated or NA.
     * @return the type of element this action is associated or NA.
     */
    public int getType() {
        return this.type;
    }

    /**
     * Return the flag indicating if this is a validate operation.
     * @return the flag indicating if this is a validate operation.
     */
    public boolean getValidate() {
        // Validate and extract are independent flags, and both may be true for one operation.
        return this.validate;
    }

    /**
     * Return the flag indicating if this is an extract operation.
     * @return the flag indicating if this is an extract operation.
     */
    public boolean getExtract() {
        return this.extract;
    }

    /**
     * Return the flag indicating if we should isolate the target value.
     * @return the flag indicating if we should isolate the target value.
     */
    public boolean getIsolate() {
        return this.isolate;
    }

    /**
     * Return the name of the column to set a value to.
     * @return the name of the column to set a value to.
     */
    public String getColName() {
        return this.colName;
    }

    /**
     * Return the left marker text used to locate the desired text in a container's parent element.
     * @return the left marker text used to locate the desired text in a container's parent element.
     */
    public String getLeftText() {
        return this.leftText;
    }

    /**
     * Return the right marker text used to locate the desired text in a container's parent element.
     * @return the right marker text used to locate the desired text in a container's parent element.
     */
    public String getRightText() {
        return this.rightText;
    }

    /**
     * Return the name of the window in which to perform the operation.
     * @return the name of the window in which to perform the operation.
     */
    public String getWindowName() {
        return this.windowName;
    }

    /**
     * Return the index of the window in which to perform the operation.
     * @return the index of the window in which to perform the operation.
     */
    public int getWindowIndex() {
        return this.windowIndex;
    }
}
