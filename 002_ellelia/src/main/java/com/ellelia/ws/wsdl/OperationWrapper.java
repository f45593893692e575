/*
 * Turns one WSDL binding operation into a flat description of how to call it. The constructor
 * records the WSDL wrapper, binding and service address, then runs init, which reads the
 * operation's SOAP 1.1 or 1.2 binding elements for the SOAP action, style, version, body
 * namespaces, body part lists, headers and MIME parts. The body part lists are then matched
 * against the abstract input and output messages to give the resolved body parts, and fault names
 * and fault message parts are collected. Header and MIME parts are resolved each time their
 * getters run, against the WSDL wrapper or the recorded input parts. Problems are reported to the
 * error handler taken from the WSDL wrapper.
 */
package com.ellelia.ws.wsdl;

import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UndeclaredPrefixException;
import com.ellelia.util.Util;
import com.ellelia.ws.WSConstants;
import com.ellelia.xml.XMLUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Fault;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.PortType;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.mime.MIMEContent;
import javax.wsdl.extensions.mime.MIMEMimeXml;
import javax.wsdl.extensions.mime.MIMEMultipartRelated;
import javax.wsdl.extensions.mime.MIMEPart;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.extensions.soap12.SOAP12Header;
import javax.wsdl.extensions.soap12.SOAP12Operation;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * The javax.wsdl accessors return raw List, Map and Iterator values, so elements are cast one at a
 * time throughout the class.
 */
@SuppressWarnings("rawtypes")
public class OperationWrapper
{
  /**
   * Used as the encoding style when an input body declares none, so getEncodingStyleURI returns an
   * empty string rather than null once an input body has been processed; with no input body it
   * stays null.
   */
  private static final String NL_BLANK = "";
  private static final String NL_HEADER = "header";
  private static final String NL_MESSAGE = "message";
  private static final String NL_PART = "part";
  private static final String NL_USE = "use";
  private static final String NL_OPERATION_CAPITALIZED = "Operation";
  private static final String NL_OPERATION_NAME = "Operation name";
  private static final String NL_PROPERTY_VALUE = "propertyValue";
  /**
   * Paired with the local name propertyValue in init to pick JMS property values out of the
   * binding operation's unknown extension elements.
   */
  private static final String NL_JMS_WSIF_NS = 
    "http://schemas.xmlsoap.org/wsdl/jms/";
  private static final String NL_NAME = "name";
  private static final String NL_VALUE = "value";
  private static final String NL_TEXT_XML = "text/xml";
  
  /**
   * Both texts are looked up once, when the class loads.
   */
  private static final String STR_SHOULD_HAVE_ONE_BODY = 
    WSConstants.get("should.have.one.body");
  private static final String STR_BASIC_PROFILE_4_7_11 = 
    WSConstants.get("basic.profile.4.7.11");
  private static final String NL_NYI_IMPLEMENT = "NYI implement ";
  private static final String NL_UNEXPECTED = "Unexpected ";

  /**
   * Supplies the target namespace, URL, definition and part resolution used throughout.
   */
  private WsdlWrapper wsdl;
  private ServiceAddress serviceAddress;
  private String portTypeName;
  private String portTypeNamespace;

  private String soapAction;
  /**
   * Starts as document and literal, then is overridden by a non-empty constructor defaultStyle and
   * then by the operation's own SOAP style; use is overwritten by each input body.
   */
  private String style = "document";
  private String use = "literal";
  private String inputNamespaceURI;
  private String outputNamespaceURI;
  private String encodingStyleURI;

  private Binding binding;
  private BindingOperation bindingOp;

  /**
   * Null until a body is processed, or when the body's parts list is null; null with a body
   * present means every message part counts as a body part.
   */
  private List<String> soapInputBodyParts;
  private List<String> soapOutputBodyParts;

  /**
   * Holds every non-null input message part, body or not; getResolvedPart and getResolvedParts
   * search it by name.
   */
  private Vector<Part> inputParts; // all input message parts
  private Vector<Part> resolvedInputParts; // resolved input body parts
  private Vector<Part> resolvedOutputParts; // resolved output body parts
  /**
   * Parts of all fault messages, appended fault after fault into one list.
   */
  private Vector<Part> resolvedFaultParts;

  /**
   * Both header vectors are created on the first header seen, so their getters return null for an
   * operation without headers.
   */
  private Vector<SoapHeaderWrapper>
    soapInputHeaders; 
  private Vector<SoapHeaderWrapper>
    soapOutputHeaders;
  private Vector<MimePartWrapper> mimeParts;

  private WsdlErrorHandler wsdlErrorHandler;

  /**
   * Set once a body has been processed; the input flag drives the duplicate-body error, and the
   * output flag makes only the first output body count.
   */
  private transient boolean haveSoapInputBody = false;
  private transient boolean haveSoapOutputBody = false;

  private String inputName;
  private String outputName;
  
  private Vector<String> faults;
  /**
   * 0 unless a SOAP12Operation element is seen on the operation, then 1.
   */
  private int soapVersion = 0;

  public OperationWrapper(WsdlWrapper wsdl,
                          BindingOperation operation,
                          Binding binding,
                          String defaultStyle,
                          ServiceAddress serviceAddress)
  {
    this.wsdl = wsdl;
    this.wsdlErrorHandler = wsdl.getErrorHandler();
    this.serviceAddress = serviceAddress;
    this.bindingOp = operation;
    this.binding = binding;
    // A blank defaultStyle keeps the document default; init may still replace it with the
    // operation's style.
    if (StringUtil.hasContent(defaultStyle))
    {
      style = defaultStyle;
    }
    // These collections must exist before init runs, because init appends to them.
    inputParts = new Vector<Part>();
    resolvedInputParts = new Vector<Part>();
    resolvedOutputParts = new Vector<Part>();
    resolvedFaultParts = new Vector<Part>();
    faults = new Vector<String>();
    
    init();
  }
  
  public ServiceAddress getServiceAddress() 
  {
    return serviceAddress;
  }

  public String getName()
  {
    return bindingOp.getName();
  }

  public String getSoapAction()
  {
    return soapAction;
  }

  public String getStyle()
  {
    return style;
  }

  public String getUse()
  {
    return use;
  }

  public String getInputNamespaceURI()
  {
    return inputNamespaceURI;
  }

  public String getOutputNamespaceURI()
  {
    return outputNamespaceURI;
  }

  public String getEncodingStyleURI()
  {
    return encodingStyleURI;
  }

  public Vector<SoapHeaderWrapper> getSoapInputHeaderWrappers()
  {
    return soapInputHeaders;
  }

  public Vector<SoapHeaderWrapper> getSoapOutputHeaderWrappers()
  {
    return soapOutputHeaders;
  }
  
  /**
   * Runs once from the constructor, in a fixed order: operation-level SOAP elements first, then
   * the input binding (body, headers, MIME), then the output binding, then the abstract input and
   * output messages filtered by the body part lists gathered earlier, then faults and port type
   * names. The filtering needs the body lists, so the binding steps must come before the message
   * steps.
   */
  private void init()
  {
    // If several SOAPOperation or SOAP12Operation elements are present, the last one seen sets the
    // SOAP action and, if non-empty, the style.
    Iterator it = bindingOp.getExtensibilityElements().iterator();
    while (it.hasNext())
    {
      Object obj = it.next();
      if (obj instanceof SOAPOperation)
      {
        soapAction = ((SOAPOperation)obj).getSoapActionURI();
        String opStyle = ((SOAPOperation)obj).getStyle();
        if (StringUtil.hasContent(opStyle))
        {
          style = opStyle;
        }
      }
      else if (obj instanceof SOAP12Operation)
      {
        soapAction = ((SOAP12Operation)obj).getSoapActionURI();
        String opStyle = ((SOAP12Operation)obj).getStyle();
        if (StringUtil.hasContent(opStyle))
        {
          style = opStyle;
        }
        this.soapVersion = 1;
      }
      else if (obj instanceof UnknownExtensibilityElement)
      {
        UnknownExtensibilityElement uee =
          (UnknownExtensibilityElement)obj;
        Element ele = uee.getElement();
        // Property values are only collected when the service address is a JMS address; each
        // matching element's name and value attributes are added in document order.
        if (serviceAddress instanceof JMSServiceAddress)
        {
          QName qname = uee.getElementType();
          if (NL_PROPERTY_VALUE.equals(qname.getLocalPart()) &&
              NL_JMS_WSIF_NS.equals(qname.getNamespaceURI()))
          {

            String name = ele.getAttribute(NL_NAME);
            String value = ele.getAttribute(NL_VALUE);
            ((JMSServiceAddress)serviceAddress).addPropertyValue(name, value);
          }
        }
      }
    }
    // Each input body overwrites use, namespace and part list; a second body is reported as an
    // error but still replaces the first.
    BindingInput bindingInput = bindingOp.getBindingInput();
    if (bindingInput != null)
    {
      it = bindingInput.getExtensibilityElements().iterator();
      while (it.hasNext())
      {
        Object obj = it.next();
        if (obj instanceof SOAPBody)
        {
          processSOAPInputBody((SOAPBody)obj);
        }
        else if (obj instanceof SOAP12Body)
        {
          processSOAPInputBody((SOAP12Body)obj);
        }
        else if (obj instanceof SOAPHeader)
        {
          processSOAPInputHeader((SOAPHeader)obj);
        }
        else if (obj instanceof SOAP12Header)
        {
          processSOAPInputHeader((SOAP12Header)obj);
        }
        else if (obj instanceof MIMEMultipartRelated)
        {
          processMIMEMultipartRelated((MIMEMultipartRelated)obj);
        }
      }
    }
    // Only the first output body is used; later ones are skipped without a report.
    BindingOutput bindingOutput = bindingOp.getBindingOutput();
    if (bindingOutput != null)
    {
      it = bindingOutput.getExtensibilityElements().iterator();
      while (it.hasNext())
      {
        Object obj = it.next();
        if (obj instanceof SOAPBody)
        {

          if (!haveSoapOutputBody)
          {
            processSOAPOutputBody((SOAPBody)obj);
          }
        }
        else if (obj instanceof SOAP12Body)
        {
          if (!haveSoapOutputBody)
          {
            processSOAPOutputBody((SOAP12Body)obj);
          }
        }
        else if (obj instanceof SOAPHeader)
        {
          processSOAPOutputHeader((SOAPHeader)obj);
        }
        else if (obj instanceof SOAP12Header)
        {
          processSOAPOutputHeader((SOAP12Header)obj);
        }
      }
    }
    // When the binding's operation lacks an input or its message, the same-named operation from
    // the definition's port type is tried instead; the output below does the same.
    Operation operation = bindingOp.getOperation();
    Input input = null;
    Message inputMessage = null;
    input = operation.getInput();
    if (null == input || null == input.getMessage()) {
      final Operation op2 = attemptGetPortTypeOperation(operation);
      
      if (op2 != null) {
        input = op2.getInput();
      }
    }
      
    if (input != null)
    {
      inputName = input.getName();
      inputMessage = input.getMessage();
      if (inputMessage != null)
      {

        // Passing null to getOrderedParts returns all parts in declared order.
        Iterator itr = inputMessage.getOrderedParts(null).iterator();
        while (itr.hasNext())
        {
          Part part = (Part)itr.next();
          if (part != null)
          {
            inputParts.add(part);
            // With a parts list, only named parts become body parts: for parts "a" and "b" against
            // message parts a, b, c, the resolved list is a, b while inputParts holds all three.
            if (soapInputBodyParts != null)
            {
              if (soapInputBodyParts.contains(part.getName()))
              {
                resolvedInputParts.add(part);
              }
            }
            else
            {
              // With no input body at all, no part is resolved and a warning is issued once per
              // part.
              if (haveSoapInputBody)
              {


                resolvedInputParts.add(part);
              }
              else
              {
                String errorMessage =
                  WSConstants.get("missing.soap.body.compound",
                                   new Object[] { inputName });
                wsdlErrorHandler.warning(
                  new WsdlError(wsdl.getURL(), errorMessage, -1,
                                 WSConstants.get("missing.soap.body.detail")));
              }
            }
          }
        }
      }
    }
    Output output = operation.getOutput();
    Message outputMessage = null;
    if (output == null || output.getMessage() == null) {
      final Operation op2 = attemptGetPortTypeOperation(operation);
      if (op2 != null) {
        output = op2.getOutput();
      }
    }
    if (output != null)
    {
      outputName = output.getName();
      outputMessage = output.getMessage();
      if (outputMessage != null)
      {
        Iterator itr = outputMessage.getOrderedParts(null).iterator();
        while (itr.hasNext())
        {
          Part part = (Part)itr.next();
          // Output parts follow the same filtering, but a missing output body leaves the resolved
          // list empty without a warning.
          if (soapOutputBodyParts != null)
          {
            if (soapOutputBodyParts.contains(part.getName()))
            {
              resolvedOutputParts.add(part);
            }
          }
          else
          {
            if (haveSoapOutputBody)
            {
              resolvedOutputParts.add(part);
            }
          }
        }
      }
    }
    else
    {
      // An operation without an output marks the service address as one-way.
      if (serviceAddress != null)
      {
        serviceAddress.setOneWay();
      }
    }
    // When the operation has neither input nor output, or one of them lacks a message, it is only
    // reported if the binding's port type has no defined operation of the same name.
    if ((input == null && output == null) ||
        (input != null && inputMessage == null) ||
        (output != null && outputMessage == null))
    {
      boolean fishy = true;
      PortType pt = binding.getPortType();
      if (pt != null)
      {
        List list = pt.getOperations();
        if (list != null)
        {
          Iterator itr = list.iterator();
          while (itr.hasNext())
          {
            Object obj = itr.next();
            if (obj instanceof Operation)
            {
              Operation op = (Operation)obj;
              if (!op.isUndefined())
              {
                if (bindingOp.getName().equals(op.getName()))
                {
                  fishy = false;
                  break;
                }
              }
            }
          }
        }
      }
      if (fishy)
      {
        String errorMessage =
          WSConstants.get("wsdl.binding.does.not.compound",
                           new Object[] { bindingOp.getName() });
        wsdlErrorHandler.error(new WsdlError(wsdl.getURL(), errorMessage, -1,
                                              STR_BASIC_PROFILE_4_7_11));
      }
    }
    // Fault names come from the map keys; for each String key, its fault message's parts are
    // appended to resolvedFaultParts, while other non-null keys are logged and stored by toString,
    // and a null key is reported as an error.
    Map faultsMap = operation.getFaults();
    if (faultsMap != null && faultsMap.size() > 0) {
      Iterator faultIt = faultsMap.keySet().iterator();
      while (faultIt.hasNext()) {
        Object fault = faultIt.next();
        if (fault instanceof String) {
          faults.add((String)fault);
          
          Fault f = operation.getFault((String)fault);
          Message faultMessage = f.getMessage();
          if (faultMessage != null) {
            List<Part> parts = (List<Part>)faultMessage.getOrderedParts(null);
            if (parts != null) {
              for (Part part : parts) {
                resolvedFaultParts.add(part);
              }
            }
          }
        } else if (fault != null) {
          AppLogger.firewall(
            "fault is of type..." + Util.debug(fault)
            );
          faults.add(fault.toString());
        } else {
          wsdlErrorHandler.error(new WsdlError(wsdl.getURL(),
              WSConstants.get("invalid.fault.for.operation", 
                  new String[] { operation.getName() })));
        }
      }
    }
    
    // Port type name and namespace stay null when the binding has no port type or it has no QName.
    PortType pt = binding.getPortType();
    if (pt != null) {
      QName qname = pt.getQName();
      if (null != qname) {
        portTypeName = qname.getLocalPart();
        portTypeNamespace = qname.getNamespaceURI();
      }
    }
    
  }

  /**
   * Looks the binding's port type up in the definition by QName and returns its first operation
   * with the same name, or null. The binding must have a port type, since its QName is read
   * directly.
   */
  private Operation attemptGetPortTypeOperation(Operation operation) {
    final PortType pt = wsdl.getDefinition().getPortType(this.binding.getPortType().getQName());
    
    if (pt != null) {
      for (final Iterator<Operation> opItr = (Iterator<Operation>)pt.getOperations().iterator(); opItr.hasNext(); ) {
        final Operation op2 = opItr.next();
        
        if (StringUtil.equals(operation.getName(), op2.getName())) {
          return op2;
        }
      }
    }
    
    return null;
  }

  /**
   * Splits each entry of a SOAP 1.2 parts list into separate names: on commas if the entry has
   * any, otherwise on spaces, each token trimmed. For example "a, b" gives a and b, "x y" gives x
   * and y, and "a,b c" splits only on the comma into a and "b c". A null list stays null, which
   * keeps the "all parts" meaning used in init.
   */
  private List<String> correctSOAP12PartList(List<String> parts)
  {
    List<String> ret = null;
    if (parts != null)
    {
      ret = new Vector<String>();
      Iterator<String> it = parts.iterator();
      while (it.hasNext())
      {
        String port = it.next();
        String token = ",";
        if (port.indexOf(token) == -1) 
        {
          if (port.indexOf(" ") != -1)
          {
            token = " ";
          }
        }
        StringTokenizer st = new StringTokenizer(port, token);
        while (st.hasMoreTokens())
        {
          String part = st.nextToken();
          ret.add(part.trim());
        }
      }
    }
    return ret;
  }
  
  private void processSOAPInputBody(SOAP12Body body)
  {
    // The duplicate is only reported; the values below still replace those of the earlier body.
    if (haveSoapInputBody)
    {
      String errorMessage =
        NL_OPERATION_CAPITALIZED + " " + getName() + " " +
         STR_SHOULD_HAVE_ONE_BODY;
      wsdlErrorHandler.error(getWsdlError(errorMessage));
    }
    use = body.getUse();
    inputNamespaceURI = body.getNamespaceURI();

    List<String> bodyParts = body.getParts();

    soapInputBodyParts = correctSOAP12PartList(bodyParts);
    encodingStyleURI = body.getEncodingStyle();
    // SOAP 1.2 bodies carry a single encoding style string; an empty one becomes blank.
    if (!StringUtil.hasContent(encodingStyleURI))
    {
      encodingStyleURI = NL_BLANK;
    }
    if (!StringUtil.hasContent(inputNamespaceURI))
    {
      // An empty body namespace falls back to the document's target namespace.
      inputNamespaceURI = wsdl.getTargetNamespace();
    }
    haveSoapInputBody = true;
  }
  
  private void processSOAPInputBody(SOAPBody body)
  {
    if (haveSoapInputBody)
    {
      String errorMessage =
        NL_OPERATION_CAPITALIZED + " " + getName() + " " +
         STR_SHOULD_HAVE_ONE_BODY;
      wsdlErrorHandler.error(getWsdlError(errorMessage));
    }
    // Only the first entry of the SOAP 1.1 encoding style list is used; a non-String first entry
    // is reported and leaves encodingStyleURI as it was.
    List styles = body.getEncodingStyles();
    if (styles != null && styles.size() > 0)
    {
      Object style = styles.get(0);
      if (style instanceof String)
      {
        encodingStyleURI = (String)style;
      }
      else
      {
        String errorMessage =
          NL_NYI_IMPLEMENT + style.getClass();
        wsdlErrorHandler.firewall(getWsdlError(errorMessage));
      }
    }
    else
    {
      encodingStyleURI = NL_BLANK;
    }
    use = body.getUse();
    inputNamespaceURI = body.getNamespaceURI();
    if (!StringUtil.hasContent(inputNamespaceURI))
    {
      inputNamespaceURI = wsdl.getTargetNamespace();
    }
    List<String> bodyParts = body.getParts();
    
    // SOAP 1.1 part lists are used as given, without the splitting applied to SOAP 1.2.
    soapInputBodyParts = bodyParts;
    haveSoapInputBody = true;
  }
  
  /**
   * Output bodies only set the part list and namespace; use and encoding style keep the input
   * body's values.
   */
  private void processSOAPOutputBody(SOAPBody body)
  {
    List<String> bodyParts = body.getParts();
    soapOutputBodyParts = bodyParts;
    outputNamespaceURI = body.getNamespaceURI();
    if (outputNamespaceURI == null || outputNamespaceURI.length() == 0)
    {
      outputNamespaceURI = wsdl.getTargetNamespace();
    }
    haveSoapOutputBody = true;
  }
  
  private void processSOAPOutputBody(SOAP12Body body)
  {
    List<String> bodyParts = body.getParts();
    soapOutputBodyParts = correctSOAP12PartList(bodyParts);
    outputNamespaceURI = body.getNamespaceURI();
    if (outputNamespaceURI == null || outputNamespaceURI.length() == 0)
    {
      outputNamespaceURI = wsdl.getTargetNamespace();
    }
    haveSoapOutputBody = true;
  }
  
  private void processSOAPInputHeader(SOAP12Header header)
  {
    if (soapInputHeaders == null)
    {
      soapInputHeaders = new Vector<SoapHeaderWrapper>();
    }
    // Each header takes the use value current when it is read, so a header listed before its body
    // gets the default or an earlier body's use, and output headers get the input body's use.
    soapInputHeaders.add(new SoapHeaderWrapper(header, this.use));
  }

  private void processSOAPInputHeader(SOAPHeader header)
  {
    if (soapInputHeaders == null)
    {
      soapInputHeaders = new Vector<SoapHeaderWrapper>();
    }
    soapInputHeaders.add(new SoapHeaderWrapper(header, this.use));
  }
  
  private void processSOAPOutputHeader(SOAPHeader header)
  {
    if (soapOutputHeaders == null)
    {
      soapOutputHeaders = new Vector<SoapHeaderWrapper>();
    }
    soapOutputHeaders.add(new SoapHeaderWrapper(header, this.use));
  }

  private void processSOAPOutputHeader(SOAP12Header header)
  {
    if (soapOutputHeaders == null)
    {
      soapOutputHeaders = new Vector<SoapHeaderWrapper>();
    }
    soapOutputHeaders.add(new SoapHeaderWrapper(header, this.use));
  }

  /**
   * Unknown MIME elements named header become input headers, and any other name is reported; the
   * header vector is created even when no header is added.
   */
  private void processUnknownMIMEPart(UnknownExtensibilityElement uee)
  {
    if (soapInputHeaders == null)
    {
      soapInputHeaders = new Vector<SoapHeaderWrapper>();
    }
    Element element = uee.getElement();
    if (element.getLocalName().equals(NL_HEADER))
    {
      soapInputHeaders.add(getSoapHeaderWrapper(element));
    }
    else
    {
      String message = NL_UNEXPECTED + element.getLocalName();
      wsdlErrorHandler.firewall(getWsdlError(message));
    }
  }
  
  private SoapHeaderWrapper getSoapHeaderWrapper(Element headerElement)
  {
    // The message attribute is split by XMLUtil into prefix and local part, and the prefix is
    // resolved against namespaces in scope on the element; an undeclared prefix is logged and
    // leaves the namespace null.
    String message = headerElement.getAttribute(NL_MESSAGE);
    String localPart = XMLUtil.stripNamespace(message);
    String prefix = XMLUtil.getPrefix(message);
    String ns = null;

    try
    {
      ns = XMLUtil.getNamespaceURI(prefix, headerElement);
    }
    catch (UndeclaredPrefixException e)
    {
      wsdlErrorHandler.logException(e);
    }
    QName qname =  new QName(ns, localPart);
    String part = headerElement.getAttribute(NL_PART);
    String headerUse = headerElement.getAttribute(NL_USE);
    // A missing or blank use attribute falls back to the operation's use.
    if (headerUse == null || headerUse.trim().length() == 0)
    {
      headerUse = use;
    }
    return new SoapHeaderWrapper(qname, part, headerUse, use);
  }

  /**
   * Only called for the input binding, so every SOAP body and header inside a MIME part is treated
   * as input. A mime:mimeXml part is recorded as text/xml, and a mime:content without a part name
   * is skipped.
   */
  private void processMIMEMultipartRelated(MIMEMultipartRelated mime)
  {
    if (mimeParts == null)
    {
      mimeParts = new Vector<MimePartWrapper>();
    }
    Iterator mimeIt = mime.getMIMEParts().iterator();
    while (mimeIt.hasNext())
    {
      MIMEPart mimePart = (MIMEPart) mimeIt.next();
      Iterator it2 = mimePart.getExtensibilityElements().iterator();
      while (it2.hasNext())
      {
        Object mimeObj = it2.next();
        if (mimeObj instanceof SOAPBody)
        {
          processSOAPInputBody((SOAPBody)mimeObj);
        }
        else if (mimeObj instanceof SOAP12Body)
        {
          processSOAPInputBody((SOAP12Body)mimeObj);
        }
        else if (mimeObj instanceof SOAPHeader)
        {
          processSOAPInputHeader((SOAPHeader)mimeObj);
        }
        else if (mimeObj instanceof SOAP12Header)
        {
          processSOAPInputHeader((SOAP12Header)mimeObj);
        }
        else if (mimeObj instanceof UnknownExtensibilityElement)
        {
          processUnknownMIMEPart((UnknownExtensibilityElement)mimeObj);
        }
        else if (mimeObj instanceof MIMEMimeXml)
        {
          MIMEMimeXml mimeXml = (MIMEMimeXml)mimeObj;
          mimeParts.add(new MimePartWrapper(mimeXml.getPart(), 
                                             NL_TEXT_XML));
        }
        else if (mimeObj instanceof MIMEContent)
        {
          MIMEContent mimeContent = (MIMEContent)mimeObj;
          String part = mimeContent.getPart();
          String type = mimeContent.getType();
          if (part != null && part.length() > 0)
          {
            mimeParts.add(
              new MimePartWrapper(part, type));
          }
        }
      }
    }
  }

  public Vector<Part> getResolvedBodyInputParts()
  {
    return resolvedInputParts;
  }

  public Vector<Part> getResolvedBodyOutputParts()
  {
    return resolvedOutputParts;
  }
  
  public Vector<Part> getResolvedFaultParts() {
    return resolvedFaultParts;
  }
  
  /**
   * Takes the first resolved output part and returns its element name, or its type name if there
   * is none, as a QName string such as {ns}local; null when there is no resolved output part or
   * neither name is set.
   */
  public String getReturnType()
  {
    String ret = null;
    if (resolvedOutputParts != null && resolvedOutputParts.size() > 0) {
      Part part = (Part)resolvedOutputParts.elementAt(0);
      QName qname = part.getElementName();
      if (qname == null)
      {
        qname = part.getTypeName();
      }
      if (qname != null)
      {
        ret = qname.toString();
      }
    }
    return ret;
  }

  public Vector<SoapHeaderWrapper> getResolvedHeaderInputParts()
  {
    return getResolvedHeaderParts(soapInputHeaders);
  }

  public Vector<SoapHeaderWrapper> getResolvedHeaderOutputParts()
  {
    return getResolvedHeaderParts(soapOutputHeaders);
  }

  /**
   * Resolves each header's message and part through the WSDL wrapper and stores the result on the
   * wrapper itself. Each call repeats the work, so unresolved headers are reported again on every
   * call. The same vector is returned, or null when there are no headers.
   */
  private Vector<SoapHeaderWrapper> getResolvedHeaderParts(Vector<SoapHeaderWrapper> soapHeaders)
  {
    if (soapHeaders != null)
    {
      Iterator<SoapHeaderWrapper> it = soapHeaders.iterator();
      while (it.hasNext())
      {
        SoapHeaderWrapper header = it.next();
        QName qname = header.getMessage();
        String part = header.getPart();
        Part messagePart = wsdl.resolvePart(qname, part);
        if (messagePart != null)
        {
          header.setResolvedPart(messagePart);
        }
        else {
          final String NL_MSG =
            "Could not resolve header with part name=" + '"' + part +
            '"' + " in message name=" +
            '"' + qname.getLocalPart() + '"' + ".";
          wsdlErrorHandler.error(getWsdlError(NL_MSG));
        }
      }
      return soapHeaders;
    }
    return soapHeaders;
  }

  /**
   * Each call re-resolves every MIME part by name against all input parts; an unmatched name sets
   * the part to null.
   */
  public Vector<MimePartWrapper> getMIMEParts()
  {
    if (mimeParts != null)
    {
      Iterator<MimePartWrapper> it = mimeParts.iterator();
      while (it.hasNext())
      {
        MimePartWrapper mimePart = it.next();
        if (mimePart != null)
        {
          mimePart.setPart(getResolvedPart(mimePart.getPartName()));
        }
      }
    }
    return mimeParts;
  }

  /**
   * Scans all input parts without stopping, so when names repeat the last match wins; returns null
   * when nothing matches.
   */
  public Part getResolvedPart(String part)
  {
    Part ret = null;
    Iterator<Part> it = inputParts.iterator();
    while (it.hasNext())
    {
      Part inputPart = it.next();
      if (inputPart.getName().equals(part))
      {
        ret = inputPart;
      }
    }
    return ret;
  }

  public Part getResolvedPart(QName qname, String part)
  {
    return wsdl.resolvePart(qname, part);
  }

  /**
   * A null list returns the inputParts vector itself rather than a copy; otherwise a new vector
   * holds the matching parts in message order.
   */
  public Vector<Part> getResolvedParts(List<?> parts)
  {
    if (parts == null)
    {
      return inputParts;
    }
    Vector<Part> ret = new Vector<Part>();
    Iterator<Part> it = inputParts.iterator();
    while (it.hasNext())
    {
      Part part = it.next();
      if (parts.contains(part.getName()))
      {
        ret.add(part);
      }
    }
    return ret;
  }
  
  private String getErrorName() 
  {
    // For an operation named getQuote this gives: Operation name="getQuote".
    return NL_OPERATION_NAME + '=' + '"' + getName() + '"';
  }

  private WsdlError getWsdlError(String message) 
  {
    return new WsdlError(getErrorName(), message);
  }

  public String getPortTypeName()
  {
    return portTypeName;
  }

  public String getPortTypeNamespace()
  {
    return portTypeNamespace;
  }

  public String getInputName() 
  {
    return this.inputName;
  }

  public String getOutputName() 
  {
    return this.outputName;
  }

  public Vector<String> getFaults()
  {
    return faults;
  }
  
  /**
   * 1 means a SOAP 1.2 operation element was found, 0 otherwise.
   */
  public int getSoapVersion() 
  {
    return soapVersion;
  }
  
}
