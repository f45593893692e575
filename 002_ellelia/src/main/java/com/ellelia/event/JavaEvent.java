/*
 * Presents one traced Java method call as an event. The label is the invoked method name followed
 * by "()", the source text is the return value and the destination text is the comma-separated
 * argument list. GenericObjectValue values are shown as class name and stored string. toXML builds
 * an indented document: an event element with the timestamp, an InvokedMethod element, its
 * arguments and the return value; toString returns the same kind of document. For any other event
 * object the text getters return null and toXML falls back to a single event element.
 */
package com.ellelia.event;

import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xtest.common.reflect.GenericObjectValue;
import com.ellelia.xtest.insure.client.event.ITracedMethodDataEvent;

public class JavaEvent 
extends AbstractEvent
{
  private static final String NL_ARG = "arg";
  private static final String NL_NL = "\r\n";
  private static final String NL_TAB = "\t";
  private static final String NL_VOID = "void";

  public JavaEvent(ITracedMethodDataEvent modelData) {
    super(modelData);
  }
  
  @Override
  public String getLabel() {
    if (getEventObject() instanceof ITracedMethodDataEvent) {
      return new StringBuilder().append(((ITracedMethodDataEvent)getEventObject()).getMethodInvoked()).append("()").toString();
    }
    else {
      return null;
    }
  }
  
  @Override
  public String getSource() {
    Object obj = getEventObject();
    if (obj instanceof ITracedMethodDataEvent) {
      Object ret = ((ITracedMethodDataEvent)obj).getReturnValue();
      if (ret == null) {
        // A null return value is shown as "void".
        return NL_VOID;
      } else if (ret instanceof GenericObjectValue) {
        GenericObjectValue gov = (GenericObjectValue)ret;
        return new StringBuilder().append(gov._classname).append(": ").append(gov._toString).toString();
      } else {
        return ret.toString();
      }
    } else {
      return null;
    }
  }
  
  @Override
  public String getDestination() {
    Object obj = getEventObject();
    if (obj instanceof ITracedMethodDataEvent) {
      Object[] args = ((ITracedMethodDataEvent)obj).getArguments();
      StringBuilder sb = new StringBuilder();
      // Null or empty arguments give "void"; for example, arguments {1, "a"} give "1, a".
      if (args == null || args.length <= 0) {
        sb.append(NL_VOID);
      } else {
        for (int i = 0; i < args.length; i++) {
          if (i != 0) {
            sb.append(", ");
          }
          if (args[i] instanceof GenericObjectValue) {
            GenericObjectValue gov = (GenericObjectValue)args[i];
            sb.append(gov._classname);
            sb.append(": ");
            sb.append(gov._toString);
          } else {
            sb.append(args[i]);
          }
        }
      }
      return sb.toString();
    } else {
      return null;
    }
  }

  @Override
  public String toString() {
    return toXML(false);
  }
  
  @Override
  public String toXML() {
    return toXML(true);
  }
  
  @Override
  public String toXML(boolean wrapMessageContentWithCDATA) {
    Object obj = getEventObject();
    if (obj instanceof ITracedMethodDataEvent) {
      StringBuilder sb = new StringBuilder();
      
      ITracedMethodDataEvent tmd = (ITracedMethodDataEvent)obj;
      sb.append(XMLUtil.openElement("event", "timestamp", getTimestampFormatted()));
      sb.append(NL_NL).append(NL_TAB);
      
      final String NL_INVOKED_METHOD = "InvokedMethod";
      sb.append(XMLUtil.openElement(NL_INVOKED_METHOD, "name", tmd.getMethodInvoked()));
      sb.append(NL_NL).append(NL_TAB).append(NL_TAB);
      
      Object[] arguments = tmd.getArguments();
      // Without arguments a self-closing element is written, so the return element still follows
      // at the same indentation.
      if (arguments == null || arguments.length <= 0) {
        sb.append("<arguments/>");
      } else {
        final String NL_ARGUMENTS = "arguments"; 
        sb.append(XMLUtil.openElement(NL_ARGUMENTS));
        sb.append(NL_NL);
        
        for (Object arg : arguments) {
          sb.append(NL_TAB).append(NL_TAB).append(NL_TAB);
          sb.append(XMLUtil.openElement(NL_ARG));
          // A GenericObjectValue argument writes its own XML on separate lines inside arg. Other
          // values are turned into text by StringUtil.toStringArrayAware and passed through
          // XMLUtil.toXML.
          if (arg instanceof GenericObjectValue) {
            sb.append(NL_NL);
            appendGovValue((GenericObjectValue)arg, sb);
            sb.append(NL_NL).append(NL_TAB).append(NL_TAB).append(NL_TAB);
          } else {
            sb.append(XMLUtil.toXML(StringUtil.toStringArrayAware(arg, true), false));
          }
          sb.append(XMLUtil.closeElement(NL_ARG));
          sb.append(NL_TAB).append(NL_TAB).append(NL_NL);
        }
        sb.append(NL_TAB).append(NL_TAB);
        sb.append(XMLUtil.closeElement(NL_ARGUMENTS));
      }
      sb.append(NL_NL).append(NL_TAB).append(NL_TAB);
      
      final String NL_RETURN = "return";
      sb.append(XMLUtil.openElement(NL_RETURN));
      Object returnValue = tmd.getReturnValue();
      // The return value follows the same two cases as the arguments, with indentation one level
      // shallower.
      if (returnValue instanceof GenericObjectValue) {
        sb.append(NL_NL);
        appendGovValue((GenericObjectValue)returnValue, sb);
        sb.append(NL_NL).append(NL_TAB).append(NL_TAB);
      } else {
        sb.append(XMLUtil.toXML(StringUtil.toStringArrayAware(returnValue, true), false));
      }
      sb.append(XMLUtil.closeElement(NL_RETURN));
      sb.append(NL_NL).append(NL_TAB);
      
      sb.append(XMLUtil.closeElement(NL_INVOKED_METHOD));
      
      sb.append(NL_NL);
      
      sb.append(XMLUtil.closeElement("event"));
      return sb.toString();
    } else {
      Logger.getLogger().warn(new StringBuilder().append("Unexpected object type: ").append(Util.debug(obj)).toString());
      // Fallback for any other object type: a single event element whose content is the object's
      // toString, after a warning is logged.
      return XMLUtil.createElement("event", obj.toString(), "timestamp", getTimestampFormatted());
    }
  }
  
  /**
   * Uses the value's prebuilt XML when it has content; otherwise writes an element named after its
   * class holding the value's string form.
   */
  private static void appendGovValue(GenericObjectValue gov, StringBuilder sb) {
    if (StringUtil.hasContent(gov._toXML)) {
      sb.append(gov._toXML);
    } else {
      sb.append(XMLUtil.openElement(gov._classname));
      sb.append(XMLUtil.toXML(gov._toString.toString(), false));
      sb.append(XMLUtil.closeElement(gov._classname));
    }
  }
}
