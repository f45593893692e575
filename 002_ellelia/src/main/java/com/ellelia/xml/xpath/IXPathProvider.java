package com.ellelia.xml.xpath;

/**
 * Something that holds an XPath expression.
 */
public interface IXPathProvider
{
  /**
   * @return the XPath expression, or null when none is set
   */
  String getXPath();
}
