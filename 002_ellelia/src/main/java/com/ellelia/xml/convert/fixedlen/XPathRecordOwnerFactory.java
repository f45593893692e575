/*
 * Decides whether the next fixed-length record belongs to a section by evaluating a boolean XPath
 * expression against the DOM being built. Each check builds a fresh XPath wired to a Resolver over
 * the current content state. The Resolver supplies fixedlen:peek and fixedlen:peek-starts-with for
 * looking ahead in unread input, and a $section variable holding the current section element.
 * Regular owners answer false on any evaluation error. The sample owner wraps one that doesn't log
 * and caps how many records it accepts.
 */
package com.ellelia.xml.convert.fixedlen;

import com.ellelia.xml.xpath.XPathFactoryCache;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionException;
import javax.xml.xpath.XPathFunctionResolver;
import javax.xml.xpath.XPathVariableResolver;

final class XPathRecordOwnerFactory implements RecordOwnerFactory {

  /**
   * Upper bound on records the sample owner accepts; call 1001 returns false even if the
   * expression still matches.
   */
  static final int MAX_GENERATED_RECORD_COUNT = 1000;
  
  private final String _xpathExprText;
  
  /**
   * Returns an XPath bound to a state whose peek always gives an empty string, so fixedlen:peek
   * yields "" and fixedlen:peek-starts-with is true only for an empty argument.
   */
  static XPath createXPathObject() {
    return createXPathObject(
        new FixedLengthContentState() {

      @Override
      public FixedLengthContentHandler getContentHandler() {
        return new DefaultFixedLengthContentHandler();
      }

      @Override
      public String peek(int charCount) throws IOException {
        return "";
      }
      
        });
  }
  
  /**
   * The namespace context and both resolvers come from one Resolver, so functions and variables
   * read the same state at evaluation time.
   */
  private static XPath createXPathObject(FixedLengthContentState state) {
    Resolver resolver = new Resolver(state);
    XPath xpath = XPathFactoryCache.getFactory().newXPath();
    xpath.setNamespaceContext(resolver.createNamespaceContext());
    xpath.setXPathFunctionResolver(resolver.createFunctionResolver());
    xpath.setXPathVariableResolver(resolver.createVariableResolver());
    return xpath;
  }

  XPathRecordOwnerFactory(String xpath) {
    _xpathExprText = xpath;
  }
  
  String getXPath() {
    return _xpathExprText;
  }
  
  @Override
  public RecordOwner newRecordOwner() {
    return new XPathRecordOwner(true);
  }

  @Override
  public RecordOwner newSampleGeneratorRecordOwner() {
    return new XPathSampleRecordOwner();
  }

  @Override
  public String getSchemaMinOccurs() {
    return "0";
  }

  @Override
  public String getSchemaMaxOccurs() {
    return "unbounded";
  }
  
  private final class XPathRecordOwner implements RecordOwner {

    private final boolean _shouldLogProblems;
    
    XPathRecordOwner(boolean shouldLogProblems) {
      _shouldLogProblems = shouldLogProblems;
    }

    @Override
    public boolean ownsNextRecord(FixedLengthContentState state) {
      // Without a DomBuilder there is no section element to evaluate against, so the record is
      // refused.
      if (!(state.getContentHandler() instanceof DomBuilder)) {
        if (_shouldLogProblems) {
          Logger.getLogger().debug(
              String.format("Unexpected content handler of type %s: %s",
                  state.getContentHandler().getClass().getName(),
                  state.getContentHandler().toString()));
        }
        return false;
      }

      // Built per call so that peek and $section refer to this particular state rather than one
      // captured earlier.
      XPath xpath = createXPathObject(state);
      boolean result = false;
      DomBuilder builder = (DomBuilder) state.getContentHandler();
      try {
        // The context node is the whole document, not the section element; the section itself is
        // reached through $section.
        Object xpathResult = xpath.evaluate(
            _xpathExprText, 
            builder.getCurrentSectionElement().getOwnerDocument(), 
            XPathConstants.BOOLEAN);
        // Asking for BOOLEAN applies XPath's boolean() conversion, so a node-set expression counts
        // as true when it is non-empty.
        result = (Boolean) xpathResult;
      } catch (XPathExpressionException e) {
        if (_shouldLogProblems) {
          Logger.getLogger().debug(e);
        }
      }
      return result;
    }

  }

  static final class Resolver {
    
    private static final String NL_PEEK_FUNCTION_NAME = "peek";
    private static final String NL_PEEK_STARTS_WITH_FUNCTION_NAME = "peek-starts-with";
    private static final String NL_SECTION_VARIABLE_NAME = "section";
    
    private static final String NL_FIXEDLEN_NAMESPACE_URI = "http://ellelia.com/fixedlen";
    private static final String NL_FIXEDLEN_NAMESPACE_PREFIX = "fixedlen";
    
    final FixedLengthContentState _state;
  
    Resolver(FixedLengthContentState state) {
      _state = state;
    }
    
    XPathFunctionResolver createFunctionResolver() {
      return new XPathFunctionResolver() {

        @Override
        public XPathFunction resolveFunction(QName functionName, int arity) {
          // The namespace context maps prefix "fixedlen" to the URI string "fixedlen", which is
          // what this compares; functions in other namespaces resolve to null.
          if (!NL_FIXEDLEN_NAMESPACE_PREFIX.equals(functionName.getNamespaceURI())) {
            return null;
          }
          
          XPathFunction func = null;
          // Both functions need exactly one argument; any other arity resolves to null.
          if (NL_PEEK_FUNCTION_NAME.equals(functionName.getLocalPart()) && arity == 1) {
            func = new PeekFunction();
          }
          else if (NL_PEEK_STARTS_WITH_FUNCTION_NAME.equals(functionName.getLocalPart()) && arity == 1) {
            func = new PeekStartsWithFunction();
          }
          return func;
        }
      
      };
    }

    /**
     * An IOException from reading ahead is wrapped so it surfaces as an XPath failure, which
     * ownsNextRecord catches.
     */
    private String peek(int length) throws XPathFunctionException {
      try {
        String result = _state.peek(length);
        return result;
      }
      catch (IOException e) {
        throw new XPathFunctionException(e);
      }
    }

    final class PeekFunction implements XPathFunction {

      @Override
      public Object evaluate(List args) throws XPathFunctionException {
        // An XPath number arrives as a Double, so fixedlen:peek(3) gives "3.0" and then 3;
        // fractions truncate toward zero, so 2.9 gives 2.
        int length = Double.valueOf(args.get(0).toString()).intValue();
        return peek(length);
      }

    }

    final class PeekStartsWithFunction implements XPathFunction {

      @Override
      public Object evaluate(List args) throws XPathFunctionException {
        String arg = args.get(0).toString();
        // Peeks exactly as many characters as the argument has; peek-starts-with('HDR') compares
        // the next three characters with "HDR".
        String start = peek(arg.length());
        return arg.equals(start);
      }
      
    }
    
    XPathVariableResolver createVariableResolver() {
      
      return new XPathVariableResolver() {

        @Override
        public Object resolveVariable(QName variableName) {
          Object result = null;
          // Only a variable with local name section resolves, in any namespace, and only while the
          // handler is a DomBuilder; every other case yields null.
          if (_state.getContentHandler() instanceof DomBuilder) {
            if (NL_SECTION_VARIABLE_NAME.equals(variableName.getLocalPart())) {
              DomBuilder builder = (DomBuilder) _state.getContentHandler();
              result = builder.getCurrentSectionElement();
            }
          }
          return result;
        }
      
      };
    }
    
    NamespaceContext createNamespaceContext() {
      
      return new NamespaceContext() {

        @Override
        public String getNamespaceURI(String prefix) {
          return NL_FIXEDLEN_NAMESPACE_PREFIX.equals(prefix) ? NL_FIXEDLEN_NAMESPACE_PREFIX : null;
        }

        @Override
        public String getPrefix(String namespaceURI) {
          return NL_FIXEDLEN_NAMESPACE_URI.equals(namespaceURI) ? NL_FIXEDLEN_NAMESPACE_URI : null;
        }

        @Override
        public Iterator getPrefixes(String namespaceURI) {
          return Collections.singletonList(NL_FIXEDLEN_NAMESPACE_URI).iterator();
        }
        
      };
    }
    
  }

  /**
   * Used for sample generation: it always accepts the first record so the section appears, and it
   * stops after MAX_GENERATED_RECORD_COUNT.
   */
  private class XPathSampleRecordOwner implements RecordOwner {

    private final XPathRecordOwner _owner;
    private int _recordCount;
    
    XPathSampleRecordOwner() {
      _owner = new XPathRecordOwner(false);
    }

    @Override
    public boolean ownsNextRecord(FixedLengthContentState state) {
      // An interrupted thread ends generation by refusing further records, without touching the
      // count.
      if (Thread.currentThread().isInterrupted()) {
        Logger.getLogger().debug("Thread was interrupted!");
        return false;
      }
      
      // Counts calls, not accepted records, and is never reset, so each sample run needs a new
      // instance.
      ++_recordCount;
      boolean hasClaim = _owner.ownsNextRecord(state);
      if (!hasClaim && _recordCount == 1) {
        Logger.getLogger().debug(new StringBuilder(String.valueOf(_xpathExprText))
        .append(" did not generate any records but we'll create exactly one anyway").toString());
      }

      // Trace: a first call with no match gives count 1 and returns true, while a second call with
      // no match returns false. With a match every time, calls 1 to 1000 return true and call 1001
      // returns false.
      if ((!hasClaim && _recordCount != 1) || _recordCount > MAX_GENERATED_RECORD_COUNT) {
        return false;
      }

      return true;
    }

  }

  
}
