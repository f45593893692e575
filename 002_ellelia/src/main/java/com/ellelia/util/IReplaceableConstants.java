/*
 * Holds a fixed set of strings, each produced by passing a dotted key to UtilConstants.get when
 * the interface is first initialized. Every field is implicitly public, static and final, so code
 * reads them as IReplaceableConstants.NAME or inherits them by implementing the interface. Each
 * value comes from a method call rather than a literal, so none is a compile-time constant.
 * Referencing classes therefore read the field at run time instead of inlining it, and the fields
 * cannot serve as switch case labels or annotation values. The values are fixed once
 * initialization finishes, and later changes behind UtilConstants.get do not reach them.
 */
package com.ellelia.util;

/**
 * The interface declares no methods; its fields are the whole contract, and the key passed to
 * UtilConstants.get is what decides each field's value.
 */
public interface IReplaceableConstants
{
  /**
   * Initializers run top to bottom in a single pass on first use of the interface. If
   * UtilConstants.get throws for any key, that pass fails with ExceptionInInitializerError, and
   * later uses of the interface fail with NoClassDefFoundError. The trailing NON-NLS marker tells
   * Eclipse's string externalization check that the key literal is not text to translate.
   */
  String APLICATION_DEFINED_PROPERTIES = UtilConstants.get("application.defined.properties"); //$NON-NLS-1$
  /**
   * Fields sharing a prefix, such as these KEY and VALUE partners, each use their own key, so
   * changing one key leaves its partners untouched.
   */
  String APLICATION_DEFINED_PROPERTIES_KEY = UtilConstants.get("application.defined.property.key"); //$NON-NLS-1$
  String APLICATION_DEFINED_PROPERTIES_VALUE = UtilConstants.get("application.defined.property.value"); //$NON-NLS-1$
  String ARGUMENTS = UtilConstants.get("arguments"); //$NON-NLS-1$
  String BASE_URL = UtilConstants.get("base.url"); //$NON-NLS-1$
  String BASE_VALUE = UtilConstants.get("base.value"); //$NON-NLS-1$
  String BASIC_USERNAME = UtilConstants.get("basic.username"); //$NON-NLS-1$
  String COLUMN_NAME = UtilConstants.get("column.name"); //$NON-NLS-1$
  String COMMANDS = UtilConstants.get("commands"); //$NON-NLS-1$
  String DAEMON = UtilConstants.get("daemon"); //$NON-NLS-1$  
  /**
   * Field order matters only for the initialization sequence, and the list is only roughly sorted,
   * so a new field can go anywhere as long as it gets its own key.
   */
  String DAYS = UtilConstants.get("days"); //$NON-NLS-1$
  String DIFFERENCE_VALUE = UtilConstants.get("difference.value"); //$NON-NLS-1$
  String DRIVER = UtilConstants.get("driver"); //$NON-NLS-1$
  String ELEMENT_PROPERTY = UtilConstants.get("element.property"); //$NON-NLS-1$
  String ELEMENT_VALUE = UtilConstants.get("element.value"); //$NON-NLS-1$
  String ENDPOINT = UtilConstants.get("endpoint"); //$NON-NLS-1$
  String EXPECTED_VALUE = UtilConstants.get("expected.value"); //$NON-NLS-1$
  String EXTRACTED_PROPERTY = UtilConstants.get("extracted.property"); //$NON-NLS-1$
  /**
   * The FORM_XML_* fields all use keys under form.xml, but each is still looked up on its own.
   */
  String FORM_INPUT = UtilConstants.get("form.input"); //$NON-NLS-1$
  String FORM_JSON = UtilConstants.get("form.json"); //$NON-NLS-1$
  String FORM_XML = UtilConstants.get("form.xml"); //$NON-NLS-1$
  String FORM_XML_ATTRIBUTE_EXCLUDE = UtilConstants.get("form.xml.attribute.exclude"); //$NON-NLS-1$
  String FORM_XML_ATTRIBUTE_NAME = UtilConstants.get("form.xml.attribute.name"); //$NON-NLS-1$
  String FORM_XML_ATTRIBUTE_VALUE = UtilConstants.get("form.xml.attribute.value"); //$NON-NLS-1$
  String FORM_XML_ELEMENT_EXCLUDE = UtilConstants.get("form.xml.element.exclude"); //$NON-NLS-1$
  String FORM_XML_ELEMENT_NAME = UtilConstants.get("form.xml.element.name"); //$NON-NLS-1$
  String FORM_XML_ELEMENT_VALUE = UtilConstants.get("form.xml.element.value"); //$NON-NLS-1$
  String FORM_XML_NAMESPACE_PREFIX = UtilConstants.get("form.xml.namespace.prefix"); //$NON-NLS-1$
  String FORM_XML_NAMESPACE_URI = UtilConstants.get("form.xml.namespace.uri"); //$NON-NLS-1$
  String HOURS = UtilConstants.get("hours"); //$NON-NLS-1$
  String HOST = UtilConstants.get("host"); //$NON-NLS-1$
  String HTTP_DIGEST_DOMAIN = UtilConstants.get("http.digest.domain"); //$NON-NLS-1$
  String HTTP_DIGEST_USERNAME = UtilConstants.get("http.digest.username"); //$NON-NLS-1$
  String HTTP_HEADERS = UtilConstants.get("http.headers"); //$NON-NLS-1$
  String HTTP_HEADER_NAME = UtilConstants.get("http.header.name"); //$NON-NLS-1$
  String HTTP_HEADER_VALUE = UtilConstants.get("http.header.value"); //$NON-NLS-1$
  String IGNORED_XPATH = UtilConstants.get("ignored.xpath"); //$NON-NLS-1$
  String IGNORED_XPATH_ATTRIBUTE = UtilConstants.get("ignored.xpath.attribute"); //$NON-NLS-1$
  /**
   * Each LITERAL_ input, xml, response and resource field has a SCRIPTED_ counterpart further down
   * with a separate key.
   */
  String LITERAL_INPUT = UtilConstants.get("literal.input"); //$NON-NLS-1$
  String LITERAL_RESOURCE = UtilConstants.get("literal.resource"); //$NON-NLS-1$
  String LITERAL_XML = UtilConstants.get("literal.xml"); //$NON-NLS-1$
  String LITERAL_RESPONSE = UtilConstants.get("literal.response"); //$NON-NLS-1$
  String LOCATOR_ATTRIBUTE_NAME = UtilConstants.get("locator.attribute.name"); //$NON-NLS-1$
  String LOCATOR_ATTRIBUTE_VALUE = UtilConstants.get("locator.attribute.value"); //$NON-NLS-1$
  String LOCATOR_ELEMENT_NAME = UtilConstants.get("locator.element.name"); //$NON-NLS-1$
  String LOCATOR_SCRIPT = UtilConstants.get("locator.script"); //$NON-NLS-1$
  String LOCATOR_XPATH = UtilConstants.get("locator.xpath"); //$NON-NLS-1$
  String LOWER_BOUND_VALUE = UtilConstants.get("lower.bound.value"); //$NON-NLS-1$
  String LITERAL_REGRESSION_CONTROL = UtilConstants.get("literal.regression.control"); //$NON-NLS-1$
  String LITERAL = UtilConstants.get("literal"); //$NON-NLS-1$
  String MAGIC_TOKEN = UtilConstants.get("magic.token"); //$NON-NLS-1$
  String MESSAGE_STUB = UtilConstants.get("message.stub"); //$NON-NLS-1$
  /**
   * The time-unit fields (DAYS, HOURS, MINUTES, MILLISECONDS, MONTHS, SECONDS, YEARS) are placed
   * by name rather than grouped together.
   */
  String MINUTES = UtilConstants.get("minutes"); //$NON-NLS-1$
  String MILLISECONDS = UtilConstants.get("milliseconds"); //$NON-NLS-1$
  String MONTHS = UtilConstants.get("months"); //$NON-NLS-1$
  String MQ_SCRIPTING_HOOK = UtilConstants.get("mq.scripting.hook"); //$NON-NLS-1$
  String NAME = UtilConstants.get("name"); //$NON-NLS-1$
  String NETWORK = UtilConstants.get("network"); //$NON-NLS-1$
  String OUT_PARAMETER_TYPES = UtilConstants.get("out.parameter.types"); //$NON-NLS-1$
  String PATH_PARAMETER = UtilConstants.get("path.parameter"); //$NON-NLS-1$
  String PORT = UtilConstants.get("port"); //$NON-NLS-1$
  String QUERY_PARAMETER = UtilConstants.get("query.parameter"); //$NON-NLS-1$
  String QUERY_PARAMETER_VALUE = UtilConstants.get("query.parameter.value"); //$NON-NLS-1$
  String REGULAR_EXPRESSION = UtilConstants.get("regular.expression"); //$NON-NLS-1$
  String ROUTER = UtilConstants.get("router"); //$NON-NLS-1$
  String SCHEMA_URL = UtilConstants.get("schema.url"); //$NON-NLS-1$
  String SCRIPT = UtilConstants.get("script"); //$NON-NLS-1$
  String SCRIPTED_INPUT = UtilConstants.get("scripted.input"); //$NON-NLS-1$
  String SCRIPTED_XML = UtilConstants.get("scripted.xml"); //$NON-NLS-1$
  String SCRIPTED_RESPONSE = UtilConstants.get("scripted.response"); //$NON-NLS-1$
  String SCRIPTED_RESOURCE = UtilConstants.get("scripted.resource"); //$NON-NLS-1$
  String SECONDS = UtilConstants.get("seconds"); //$NON-NLS-1$
  String SELECTED_ELEMENT = UtilConstants.get("selected.element"); //$NON-NLS-1$
  String SERVICE = UtilConstants.get("service"); //$NON-NLS-1$
  String SOAP_ACTION = UtilConstants.get("soap.action"); //$NON-NLS-1$
  String SQL_QUERY = UtilConstants.get("sql.query"); //$NON-NLS-1$
  String SMTP_ADDITIONAL_HEADERS = UtilConstants.get("smtp.additional.headers"); //$NON-NLS-1$
  String SMTP_ADDITIONAL_HEADER_NAME = UtilConstants.get("smtp.additional.header.name"); //$NON-NLS-1$
  String SMTP_ADDITIONAL_HEADER_VALUE = UtilConstants.get("smtp.additional.header.value"); //$NON-NLS-1$
  String TABLE_INPUT = UtilConstants.get("table.input"); //$NON-NLS-1$
  String TEXT_INPUT_VALUE = UtilConstants.get("text.input.value"); //$NON-NLS-1$
  String TIMEOUT = UtilConstants.get("timeout"); //$NON-NLS-1$
  String URL = UtilConstants.get("url"); //$NON-NLS-1$
  String USERNAME = UtilConstants.get("username"); //$NON-NLS-1$
  String UPPER_BOUND_VALUE = UtilConstants.get("upper.bound.value"); //$NON-NLS-1$
  String VALUE = UtilConstants.get("value"); //$NON-NLS-1$
  String VALID_HTTP_RESPONSE_CODE = UtilConstants.get("valid.http.response.code"); //$NON-NLS-1$
  String WADL_URL = UtilConstants.get("wadl.url"); //$NON-NLS-1$
  String WINDOW = UtilConstants.get("window"); //$NON-NLS-1$
  String WINDOWS_DOMAIN = UtilConstants.get("windows.domain"); //$NON-NLS-1$
  String WINDOWS_USERNAME = UtilConstants.get("windows.username"); //$NON-NLS-1$
  /**
   * WSDL_URI and WSDL_URL are separate constants resolved from separate keys, so calling code must
   * pick the one it means.
   */
  String WSDL_URI = UtilConstants.get("wsdl.uri"); //$NON-NLS-1$
  String WSDL_URL = UtilConstants.get("wsdl.url"); //$NON-NLS-1$
  String XPATH = UtilConstants.get("xpath"); //$NON-NLS-1$
  /**
   * This is the last initializer. Once it completes, the interface is initialized, and the JVM's
   * class-initialization rules make every field visible to all threads without further locking.
   */
  String YEARS = UtilConstants.get("years"); //$NON-NLS-1$
}
