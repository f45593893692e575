/*
 * Turns a WSDL definition into a list of testable SOAP operations and, when the factory asks for
 * RPC/literal checking, builds a schema for those operations. The constructor runs the superclass
 * setup first and then createRPCLiteralSchema, which walks the operations from
 * getTestableOperationWrappers and loads one generated schema per namespace. getNamespacesToImport
 * hands the same RPC/literal namespaces to the superclass. An empty factory context stack marks a
 * top-level WSDL, and only a top-level WSDL falls back to bindings when it has no SOAP ports.
 */
package com.ellelia.ws.wsdl;

import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.xml.namespace.QName;

import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.w3c.dom.Element;

/**
 * A wrapper around a WSDL definition which treats WSDL as something testable, as a list of operations, each with
 * inputs and outputs.
 */
public class TestableWsdl extends WsdlWrapper
{
  /**
   * Suffix for the output wrapper element, so operation getQuote yields getQuoteResponse.
   */
  private static final String NL_RESPONSE = "Response";

  /**
   * The checkRPCLiteral argument is not read; the factory decides whether RPC/literal schemas are
   * built, and no grammar pool or entity resolver is passed on.
   */
  public TestableWsdl(Definition aDefinition, boolean checkRPCLiteral, WsdlErrorHandler anErrorHandler, TestableWsdlFactory wsdlFactory) throws IOException
  {
    this(aDefinition, null, null, anErrorHandler, wsdlFactory);
  }

  public TestableWsdl(Definition aDefinition, XMLGrammarPoolImpl grammarPool, XMLEntityResolver entityResolver, WsdlErrorHandler anErrorHandler, TestableWsdlFactory wsdlFactory) throws IOException
  {
    super(aDefinition, grammarPool, entityResolver, anErrorHandler, wsdlFactory);
    if(wsdlFactory.checkRPCLiteral())
    {
      // An empty context stack means this WSDL was not loaded from within another, so it is
      // treated as top level.
      createRPCLiteralSchema(wsdlFactory.getContextStack().isEmpty());
    }
  }

  /**
   * Collects the input and output namespaces of every rpc/literal operation, without duplicates
   * and in first-seen order. When the stack is not empty, its first-pushed entry is used instead
   * of this wrapper if that entry is a TestableWsdl.
   */
  private List<String> getRPCLiteralSchemaNamespaces(Stack<WsdlWrapper> contextWrappers)
  {
    TestableWsdl ww = this;
    if (!contextWrappers.isEmpty())
    {
      Object first = contextWrappers.get(0);
      if (first instanceof TestableWsdl)
      {
        ww = (TestableWsdl)first;
      }
    }
    List<String> ret = new ArrayList<String>();
    for (OperationWrapper op : ww.getTestableOperationWrappers(null, contextWrappers.isEmpty()))
    {
      if ("rpc".equals(op.getStyle()) && "literal".equals(op.getUse()))
      {
        String ns = op.getInputNamespaceURI();
        if (!ret.contains(ns))
        {
          ret.add(ns);
        }
        ns = op.getOutputNamespaceURI();
        if (!ret.contains(ns))
        {
          ret.add(ns);
        }
      }
    }
    return ret;
  }

  /**
   * Rebuilds schemaConstructs, keyed by namespace URI. Each rpc/literal operation adds an element
   * named after the operation to its input namespace, and an element named name plus Response to
   * its output namespace. Each of these elements has one child per body part that declares a type;
   * parts without a type name are skipped.
   */
  private void createRPCLiteralSchema(boolean topLevel)
  {
    schemaConstructs = new HashMap<String, SchemaConstruct>();
    for (OperationWrapper op : getTestableOperationWrappers(null, topLevel))
    {
      if ("rpc".equals(op.getStyle()) && "literal".equals(op.getUse()))
      {
        String ns = op.getInputNamespaceURI();
        String name = op.getName();
        SchemaConstruct sc = schemaConstructs.get(ns);
        if (sc == null)
        {
          sc = new SchemaConstruct(ns);
          schemaConstructs.put(ns, sc);
        }
        ElementConstruct ec = new ElementConstruct(name);
        for (Part part : op.getResolvedBodyInputParts())
        {
          QName typeName = part.getTypeName();
          if (typeName != null)
          {
            String nsURI = typeName.getNamespaceURI();
            // The child refers to the part type through the prefix the definition binds to its
            // namespace, and the same prefix/URI pair is declared on the schema so the reference
            // resolves.
            String prefix = definition.getPrefix(nsURI);
            ec.addElement(part.getName(), prefix, typeName.getLocalPart());
            sc.addNamespace(prefix, nsURI);
          }
        }
        sc.addElement(ec);
        sc = null;
        // Input and output namespaces may differ, so the output element goes into a construct
        // looked up on its own; when they match, both elements share one construct.
        ns = op.getOutputNamespaceURI();
        sc = schemaConstructs.get(ns);
        if (sc == null)
        {
          sc = new SchemaConstruct(ns);
          schemaConstructs.put(ns, sc);
        }
        String responseName = name + NL_RESPONSE;
        ec = new ElementConstruct(responseName);
        for (Part part : op.getResolvedBodyOutputParts())
        {
          QName typeName = part.getTypeName();
          if (typeName != null)
          {
            String nsURI = typeName.getNamespaceURI();
            String prefix = definition.getPrefix(nsURI);
            ec.addElement(part.getName(), prefix, typeName.getLocalPart());
            sc.addNamespace(prefix, nsURI);
          }
        }
        sc.addElement(ec);
      }
    }

    for (Map.Entry<String, SchemaConstruct> entry : schemaConstructs.entrySet())
    {
      String key = entry.getKey();
      SchemaConstruct sc = entry.getValue();
      Map<String, String> includeInsteadOfImportMap = sc.getIncludeInsteadOfImportMap();
      // Namespaces this construct maps to an include location are resolved to schema elements and
      // stored in includedSchemas under that location before the schema text is loaded; an
      // unresolved one is only logged.
      if (includeInsteadOfImportMap != null && !includeInsteadOfImportMap.isEmpty())
      {
        for (Map.Entry<String, String> importEntry : includeInsteadOfImportMap.entrySet())
        {
          String importNamespace = importEntry.getKey();
          String includeLocation = importEntry.getValue();
          Element includeElement = getIncludeElementForNamespace(importNamespace);
          if (includeElement != null)
          {
            includedSchemas.put(includeLocation, includeElement);
          }
          else
          {
            AppLogger.firewall("Could not find included schema!");
          }
        }
      }
      String schemaString = sc.toString();
      loadXSModel(schemaString, key, false);
    }
  }

  public List<OperationWrapper> getTestableOperationWrappers()
  {
    return getTestableOperationWrappers(null, true);
  }

  @Override
  protected Collection<String> getNamespacesToImport(WsdlWrapperFactory wsdlFactory)
  {
    // Only a TestableWsdlFactory with RPC/literal checking asks for extra imports; every other
    // factory gets an empty set.
    if (wsdlFactory instanceof TestableWsdlFactory)
    {
      TestableWsdlFactory testableFactory = (TestableWsdlFactory)wsdlFactory;
      if (testableFactory.checkRPCLiteral())
      {
        return getRPCLiteralSchemaNamespaces(testableFactory.getContextStack());
      }
    }
    return Collections.emptySet();
  }

  /**
   * Retrieves the testable operations included in this WSDL.
   * @return The testable operations included in this WSDL
   */
  public List<OperationWrapper> getTestableOperationWrappers(QName portTypeName, boolean topLevel)
  {
    List<OperationWrapper> ret = new ArrayList<OperationWrapper>();
    List<Port> soapPorts = getSoapPorts();

    // The binding fallback runs only when no SOAP port exists and the call is top level; otherwise
    // no ports means an empty result. Fallback operations carry a null port.
    if (soapPorts.size() == 0 && topLevel)
    {
      // if there are no Ports, maybe they forgot to define them?
      Map<QName, Binding> bindings = definition.getBindings();
      if (bindings != null)
      {
        for (Binding binding : bindings.values())
        {
          collectTestableOperationWrappers(binding, null, ret, portTypeName);
        }
      }
    }

    for (Port port : soapPorts)
    {

      collectTestableOperationWrappers(port, ret, portTypeName);
    }
    return ret;
  }

  private void collectTestableOperationWrappers(Port port, List<OperationWrapper> ret, QName portTypeName)
  {
    collectTestableOperationWrappers(port.getBinding(), port, ret, portTypeName);
  }

  @SuppressWarnings("unchecked")
  private void collectTestableOperationWrappers(Binding binding, Port port, List<OperationWrapper> ret, QName portTypeName)
  {
    // A SOAP 1.1 binding ends the scan with its style as given, which may be null. A SOAP 1.2
    // binding defaults to document when its style is empty but does not stop the scan, so a later
    // SOAP 1.1 element overrides it. Bindings with neither contribute nothing.
    String defaultStyle = null;
    boolean isSOAP = false;
    List<ExtensibilityElement> extensibilityElements = binding.getExtensibilityElements();
    for (ExtensibilityElement extElement : extensibilityElements)
    {
      if (extElement instanceof SOAPBinding)
      {
        defaultStyle = ((SOAPBinding)extElement).getStyle();
        isSOAP = true;
        break;
      }
      if (extElement instanceof SOAP12Binding)
      {
        isSOAP = true;
        String style = ((SOAP12Binding)extElement).getStyle();
        if (StringUtil.hasContent(style))
        {
          defaultStyle = style;
        }
        else
        {
          defaultStyle = "document";
        }
      }
    }
    if (!isSOAP)
    {
      return;
    }
    List<BindingOperation> bindingOps = binding.getBindingOperations();
    // collect all operations that are somehow accessible as SOAP operations
    for (BindingOperation bindingOp : bindingOps)
    {
      // The test does not depend on bindingOp, so for a given binding either every operation is
      // added or none. They are added unless both the port and the binding are ignored for
      // portTypeName.
      if (!isPortIgnored(port, portTypeName) || !isBindingIgnored(binding, portTypeName))
      {
        ServiceAddress serviceAddress = getServiceAddress(port);
        ret.add(new OperationWrapper(this, bindingOp, binding, defaultStyle, serviceAddress));
      }
    }
  }

}
