/*
 * Gives each thread its own compiled XPath expression, compiled on that thread's first get() using
 * the thread's cached factory.
 */
package com.ellelia.xml.xpath;

import com.ellelia.util.AppLogger;

import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * Caches thread local javax.xml.xpath.XPathExpression values.
 * 
 */
public class LocalXPathExpression extends ThreadLocal<XPathExpression>
{

  private String xpath;

  public LocalXPathExpression(String xpath)
  {
    this.xpath = xpath;
  }

  protected XPathExpression initialValue()
  {
    XPathFactory factory = XPathFactoryCache.getFactory();
    try {
      return factory.newXPath().compile(xpath);
    } catch (XPathExpressionException t) {
      AppLogger.logException(t);
      // On a compile error the logged failure leaves null as this thread's cached value.
      return null;
    }
  }
}
