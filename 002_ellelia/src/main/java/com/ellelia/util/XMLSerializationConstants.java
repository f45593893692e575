/*
 * Shared names for an XML serialization format: root element names, type tags for primitives,
 * strings and base64 data, attribute names such as className, index, size and version, the XML
 * declaration text, and a byte-sized version number for the format.
 */
package com.ellelia.util;

public interface XMLSerializationConstants
{
    public static final byte SERIALIZATION_VERSION = 5;
    public static final String PARASOFT_LOAD_TEST_ROOT_ELEMENT_NAME = "ParasoftLoadTestProject";
    public static final String SOATEST_ROOT_ELEMENT_NAME = "SOAtestProject";
    public static final String STUB_VALIDATION_FAILURES_ROOT_ELEMENT_NAME = "StubValidationFailures";
    public static final String BASE64 = "base64";
    public static final String BOOLEAN = "boolean";
    public static final String BYTE = "byte";
    public static final String CHAR = "char";
    /**
     * Differs from CHAR only by its capital letter, so any name matching must stay case-sensitive
     * to tell the two apart.
     */
    public static final String CHAR2 = "Char";
    public static final String CLASSNAME = "className";
    public static final String DOUBLE = "double";
    public static final String ENCODING = "encoding";
    public static final String FLOAT = "float";
    public static final String INDEX = "index";
    public static final String INT = "int";
    public static final String LONG = "long";
    public static final String NULL = "null";
    public static final String PLURAL_S = "s";
    public static final String PRODUCT_VERSION = "productVersion";
    public static final String SERVICE_PACK_VERSION = "servicePackVersion";
    public static final String SHORT = "short";
    public static final String SIZE = "size";
    public static final String STRING = "string";
    public static final String UTF_8 = "UTF-8";
    public static final String VALUE = "value";
    public static final String VERSION = "version";
    /**
     * Declares UTF-8 encoding, matching the UTF_8 constant.
     */
    public static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    public static final String XML_VERSION = "xmlVersion";
    public static final String READ_WRITE_STRING_DEFAULT_VALUE = null;
    /**
     * Aliases NULL, so the null marker for strings is the literal text null.
     */
    public static final String READ_WRITE_STRING_NULL_VALUE = NULL;
    public static final String READ_WRITE_STRING_NULL_VALUE_PREFIX = "_str_";
    /**
     * The UTF default and null values are both the empty string, so the two cannot be told apart
     * by value alone.
     */
    public static final String READ_WRITE_UTF_DEFAULT_VALUE = "";
    public static final String READ_WRITE_UTF_NULL_VALUE = "";
}
