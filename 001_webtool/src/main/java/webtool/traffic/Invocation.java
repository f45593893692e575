/*
 * Holds one captured request/response exchange: two Message objects filled from a TrafficUsable
 * source, their timestamps, and a key built from the request endpoint. Display flags for headers,
 * leaf nodes and selected views are read from and written to the TrafficViewer that
 * getTrafficViewer finds from the parent branch, with transient local copies used when none is
 * found. Ordering, equality and hashing rest on request time alone. Persistence has two layers:
 * writeOn/readFrom wrap a version-1 class-name header around writeExternal/readExternal, which
 * carry their own version byte so payloads without an InvocationKey can still be read.
 */
package webtool.traffic;

import com.ellelia.data.ControlKey;
import com.ellelia.gui.ControlFactory;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import webtool.app.WebtoolConstants;
import webtool.tool.TrafficUsable;

public class Invocation
        implements Comparable<Invocation>,
                   ControlFactory,
                   RelocatableBranch,
                   Serializable
{

  //////////////////////////////////////////////////////////////////////////////////////
  // NOTE: INCREMENT VERSION WHEN MEMBER VARIABLES ARE ADDED, SO YOU CAN READ OLD
  //       VERSIONS OF THE OBJECT.
  // INITIAL VERSION 1
  static final private byte VERSION = 2;
  //
  // VERSION 2 adds InvocationKey
  //////////////////////////////////////////////////////////////////////////////////////

  ////////////// G U I    Text  /////////////
  final static public String NL_END_POINT = "End Point";
  public final static String NL_REQUEST_HEADER = "Request HTTP Headers";
  public final static String NL_RESPONSE_HEADER = "Response HTTP Headers";
  public final static String NL_REQUEST_BODY = "XML Request";
  public final static String NL_RESPONSE_BODY = "XML Response";
  public final static String NL_REQUEST_MIME = "Request MIME";
  public final static String NL_RESPONSE_MIME = "Response MIME";
  public final static String NL_TEST_NAME = "Test Name";
  public final static String NL_REQUEST_TIME = "XML Request Time";
  public final static String NL_RESPONSE_TIME = "XML Response Time";
  /**
   * These four names also serve as keys when init reads from a NamedObjectUsable, so the stored
   * sizes must be Integer and the times Date or the casts there throw ClassCastException.
   */
  public final static String NL_ALTERNATE_REQUEST_SIZE = "Alternate Request Size";
  public final static String NL_ALTERNATE_RESPONSE_SIZE = "Alternate Response Size";
  ///////////////////////////////////////////

  private InvocationKey invKey;
  /**
   * Created by init with first argument 1 for the request and 2 for the response; both are
   * serialized as optional, so after readExternal either may be null.
   */
  private Message request;
  private Message response;
  private Date requestTime;
  private Date responseTime;

  /**
   * Not written by writeExternal; only consulted when getTrafficViewer returns null.
   */
  transient private boolean showRequestHeaders = true;
  transient private boolean showResponseHeaders = true;
  transient private boolean showRequestLeafNodes = false;
  transient private boolean showResponseLeafNodes = false;

  /**
   * Starting point for the viewer lookup; while null, flag getters return the local fields and the
   * view-index setters do nothing.
   */
  transient private Branch parentBranch = null;

  /**
   * Leaves every field null until init or readExternal runs; readFrom relies on this no-argument
   * form to create instances reflectively.
   */
  public Invocation()
  {
  }

  public Invocation(TrafficUsable trafficData)
      throws Exception
  {
    this(trafficData, (Branch)null);
  }

  public Invocation(TrafficUsable trafficData, Branch parentBranch)
      throws Exception
  {
    init(trafficData, parentBranch);
  }

  /**
   * With a null parent no viewer is found, so the flags keep their field defaults.
   */
  protected static Invocation getSimpleInstance()
  {
    Invocation ret = new Invocation();
    ret.init(new NamedObjectUsable(), null);
    return ret;
  }

  /**
   * Messages are built first because the viewer flags are copied onto them and the key reads the
   * request endpoint; times and alternate sizes come only from a NamedObjectUsable source.
   */
  public void init(TrafficUsable trafficData, Branch parentBranch)
  {
    this.parentBranch = parentBranch;

    // request
    request = new Message(1, 0, this);
    // Both messages get the same endpoint from the source.
    request.setHeader(trafficData.getRequestHeader());
    request.setContent(trafficData.getRequestBody());
    request.setMimeType(trafficData.getRequestMIMEType());
    request.setEndpoint(trafficData.getEndpoint());

    // response
    response = new Message(2, 0, this);
    response.setHeader(trafficData.getResponseHeader());
    response.setContent(trafficData.getResponseBody());
    response.setMimeType(trafficData.getResponseMIMEType());
    response.setEndpoint(trafficData.getEndpoint());

    // Flags are copied onto this object and its messages only when a viewer is found; otherwise
    // the messages keep whatever they start with.
    TrafficViewer viewer = getTrafficViewer();
    if (viewer != null)
    {
      showRequestHeaders = viewer.getShowRequestHeaders();
      showResponseHeaders = viewer.getShowResponseHeaders();

      request.setShowHeaders(viewer.getShowRequestHeaders());
      response.setShowHeaders(viewer.getShowResponseHeaders());

      showRequestLeafNodes = viewer.getShowRequestLeafNodes();
      showResponseLeafNodes = viewer.getShowResponseLeafNodes();
      request.setShowLeafNodes(viewer.getShowRequestLeafNodes());
      response.setShowLeafNodes(viewer.getShowResponseLeafNodes());
    }

    invKey = new InvocationKey(request.getEndpoint());

    if (trafficData instanceof NamedObjectUsable)
    {
      NamedObjectUsable nou = (NamedObjectUsable)trafficData;
      Integer reqSize = (Integer)nou.get(NL_ALTERNATE_REQUEST_SIZE);
      // An absent value or one below 0 leaves the alternate length unset; 0 is accepted.
      if (reqSize != null && reqSize.intValue() > -1)
      {
        request.setAlternateContentLength(reqSize);
      }
      Integer resSize = (Integer)nou.get(NL_ALTERNATE_RESPONSE_SIZE);
      if (resSize != null && resSize.intValue() > -1)
      {
        response.setAlternateContentLength(resSize);
      }
      // Any other source type leaves both times null, so getExecutionTime gives -1 until the
      // setters are called.
      requestTime = (Date)nou.get(NL_REQUEST_TIME);
      responseTime = (Date)nou.get(NL_RESPONSE_TIME);
    }
  }

  public InvocationKey getInvKey()
  {
    return invKey;
  }

  public Message getRequest()
  {
    return request;
  }

  public Message getResponse()
  {
    return response;
  }

  public void setRequestTime(Date reqTime)
  {
    requestTime = reqTime;
  }

  public Date getRequestTime()
  {
    return requestTime;
  }

  public void setResponseTime(Date resTime)
  {
    responseTime = resTime;
  }

  /**
   * Returns milliseconds between the two times, or -1 when either is missing or before the epoch;
   * e.g. request 1000 and response 1250 give 250. A response earlier than the request gives a
   * negative result.
   */
  public static long getExecutionTime(Date requestTime, Date responseTime)
  {
    if (requestTime == null || responseTime == null
        || responseTime.getTime() < 0 || requestTime.getTime() < 0)
    {
      return -1;// invalid value
    } else
    {
      return (responseTime.getTime() - requestTime.getTime());
    }
  }

  public String getExecutionTimeString()
  {
    String ret = null;
    long executionTime = getExecutionTime(requestTime, responseTime);
    // Anything below 1, including the -1 marker and 0, maps to the execution.time.1.ms resource;
    // 250 would be passed as "250" to the compound resource.
    if (executionTime < 1)
    {
      ret = WebtoolConstants.get("execution.time.1.ms");
    } else
    {
      ret = WebtoolConstants.get("execution.time.ms.compound", Long.toString(executionTime));
    }
    return ret;
  }

  /**
   * Builds a new InvocationControl on every call.
   */
  public Component createControl()
  {
    return new InvocationControl(this);
  }

  /**
   * The viewer's setting wins over the local one whenever a viewer is reachable.
   */
  public boolean getShowRequestHeaders()
  {
    TrafficViewer viewer = getTrafficViewer();
    if (viewer != null)
    {
      return viewer.getShowRequestHeaders();
    } else
    {
      return showRequestHeaders;
    }
  }

  /**
   * The value is kept locally and also pushed to the viewer, where other invocations under that
   * viewer will read it; the Message objects' flags are set only in init, not here.
   */
  public void setShowRequestHeaders(boolean showRequestHeaders)
  {
    this.showRequestHeaders = showRequestHeaders;
    TrafficViewer viewer = getTrafficViewer();
    if (viewer != null)
    {
      viewer.setShowRequestHeaders(showRequestHeaders);
    }
  }

  public boolean getShowResponseHeaders()
  {
    TrafficViewer viewer = getTrafficViewer();
    if (viewer != null)
    {
      return viewer.getShowResponseHeaders();
    } else
    {
      return showResponseHeaders;
    }
  }

  public void setShowResponseHeaders(boolean showResponseHeaders)
  {
    this.showResponseHeaders = showResponseHeaders;
    TrafficViewer viewer = getTrafficViewer();
    if (viewer != null)
    {
      viewer.setShowResponseHeaders(showResponseHeaders);
    }
  }

  public boolean getShowRequestLeafNodes()
  {
    TrafficViewer viewer = getTrafficViewer();
    if (viewer != null)
    {
      return viewer.getShowRequestLeafNodes();
    } else
    {
      return showRequestLeafNodes;
    }
  }

  public void setShowRequestLeafNodes(boolean showRequestLeafNodes)
  {
    this.showRequestLeafNodes = showRequestLeafNodes;
    TrafficViewer viewer = getTrafficViewer();
    if (viewer != null)
    {
      viewer.setShowRequestLeafNodes(showRequestLeafNodes);
    }
  }

  public boolean getShowResponseLeafNodes()
  {
    TrafficViewer viewer = getTrafficViewer();
    if (viewer != null)
    {
      return viewer.getShowResponseLeafNodes();
    } else
    {
      return showResponseLeafNodes;
    }
  }

  public void setShowResponseLeafNodes(boolean showResponseLeafNodes)
  {
    TrafficViewer viewer = getTrafficViewer();
    this.showResponseLeafNodes = showResponseLeafNodes;
    if (viewer != null)
    {
      viewer.setShowResponseLeafNodes(showResponseLeafNodes);
    }
  }

  /**
   * Callers must handle -2, returned when no viewer is reachable.
   */
  public int getLastSelectedRequestViewIndex()
  {
    TrafficViewer viewer = getTrafficViewer();
    if (viewer != null)
    {
      return viewer.getLastSelectedRequestViewIndex();
    } else
    {
      return -2;// -2 is arbitrary - but not a valid value
    }
  }

  public int getLastSelectedResponseViewIndex()
  {
    TrafficViewer viewer = getTrafficViewer();
    if (viewer != null)
    {
      return viewer.getLastSelectedResponseViewIndex();
    } else
    {
      return -2;// -2 is arbitrary - but not a valid value
    }
  }

  /**
   * With no viewer the index is dropped; nothing is kept locally.
   */
  public void setLastSelectedRequestViewIndex(int index)
  {
    TrafficViewer viewer = getTrafficViewer();
    if (viewer != null)
    {
      viewer.setLastSelectedRequestViewIndex(index);
    }
  }

  public void setLastSelectedResponseViewIndex(int index)
  {
    TrafficViewer viewer = getTrafficViewer();
    if (viewer != null)
    {
      viewer.setLastSelectedResponseViewIndex(index);
    }
  }

  public int getLastSelectedMessageIndex()
  {
    TrafficViewer viewer = getTrafficViewer();
    if (viewer != null)
    {
      return viewer.getLastSelectedMessageIndex();
    } else
    {
      return 1;// request by default
    }
  }

  public void setLastSelectedMessageIndex(int index)
  {
    TrafficViewer viewer = getTrafficViewer();
    if (viewer != null)
    {
      viewer.setLastSelectedMessageIndex(index);
    }
  }

  /**
   * Every flag and index accessor calls this afresh, so results follow the current parentBranch,
   * including after setParentBranch.
   */
  private TrafficViewer getTrafficViewer()
  {
    return (TrafficViewer)BranchUtil.getBranch(parentBranch, TrafficViewer.class);
  }

  @Override
  public String toString()
  {
    // Requires invKey, which only init or readExternal sets.
    return invKey.toString();
  }

  //////////////////////////////////////////
  // Comparable interface
  //////////////////////////////////////////

  public int compareTo(Invocation other)
  {
    // Both invocations need a non-null request time; two captured in the same millisecond compare
    // as 0.
    return getRequestTime().compareTo(other.getRequestTime());
  }

  @Override
  public int hashCode()
  {
    // Matches equals, which also looks only at request time.
    return requestTime == null ? 0 : requestTime.hashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    boolean result = false;

    // Equal means same request time; messages, key and response time are ignored.
    if (obj instanceof Invocation)
    {
      Invocation other = (Invocation)obj;
      result = compareTo(other) == 0;
    }

    return result;
  }

  //////////////////////////////////////////////
  // Serializable
  /////////////////////////////////////////////

  static public Invocation readFrom(SerializationInput in, Branch parentBranch)
      throws IOException, ClassNotFoundException
  {
    // Mirrors writeOn: the outer version must be exactly 1, then the stored class name is
    // instantiated so subclasses round-trip.
    in.startClass();
    final int version;
    version = in.readByteVersion();
    if (version != 1)
    {
      throw new UnsupportedVersion(version);
    }
    String name = in.readClassName();
    Invocation obj;
    try
    {
      // The class needs an accessible no-argument constructor; ClassNotFoundException propagates,
      // other creation failures become IOException with only the message kept.
      Class<?> cls = Class.forName(name);
      obj = (Invocation)cls.newInstance();
    }
    catch (InstantiationException e)
    {
      throw new IOException(e.getMessage());
    }
    catch (IllegalAccessException e)
    {
      throw new IOException(e.getMessage());
    }

    // Attached before readExternal so the object already has its parent while its messages are
    // read.
    obj.parentBranch = parentBranch;

    // Read in subclass content.
    obj.readExternal(in);
    in.endClass();
    return obj;
  }

  /**
   * Step order must match readFrom: start, version 1, class name, payload, end.
   */
  final public void writeOn(SerializationOutput out)
      throws IOException
  {
    out.startClass(this);
    out.writeByteVersion(1); // Version of this produced code: 1
    out.writeClassName();
    // Execute subclass code to either write to our byte
    // array output or write to the stream.
    writeExternal(out);
    out.endClass();
  }

  /**
   * invKey is written without a presence flag, so it must be non-null; the other four fields each
   * follow a boolean flag, in the order readExternal reads them back.
   */
  protected void writeExternal(SerializationOutput out)
      throws IOException
  {
    out.writeByteVersion(VERSION);
    invKey.writeOn(out);
    if (request == null)
    {
      out.writeBoolean(false, "request");
    } else
    {
      out.writeBoolean(true, "request");
      request.writeOn(out);
    }
    if (response == null)
    {
      out.writeBoolean(false, "response");
    } else
    {
      out.writeBoolean(true, "response");
      response.writeOn(out);
    }
    if (requestTime == null)
    {
      out.writeBoolean(false, "writeRequestTime");
    } else
    {
      out.writeBoolean(true, "writeRequestTime");
      out.writeLong(requestTime.getTime(), "requestTime");
    }
    if (responseTime == null)
    {
      out.writeBoolean(false, "writeResponseTime");
    } else
    {
      out.writeBoolean(true, "writeResponseTime");
      out.writeLong(responseTime.getTime(), "responseTime");
    }
  }

  protected void readExternal(SerializationInput in)
      throws IOException, ClassNotFoundException
  {
    // Version 1 payloads hold a ControlKey where version 2 holds the InvocationKey.
    final byte version = in.readByteVersion();
    if (version < 1 || version > VERSION)
    {
      throw new UnsupportedVersion(version);
    }
    switch(version)
    {
      case 1:
        break;
      case 2:
        invKey = InvocationKey.readFrom(in);
        break;
      default:
        // Should be unreachable
        throw new UnsupportedVersion(version);
    }
    // The old key is read only to advance the stream past it, then logged and discarded.
    if (version < 2)
    {
      ControlKey temp = ControlKey.readFrom(in, null);
      AppLogger.firewall("Bad version of Invocation: " + temp);
    }
    if (in.readBoolean("request"))
    {
      request = Message.readFrom(in, this);
    }
    // Only reached for version 1; placed after the request is read so its endpoint is available,
    // and a missing request gives a key with a null endpoint.
    if (invKey == null)
    {
      invKey = new InvocationKey(request == null ? null : request.getEndpoint());
    }
    if (in.readBoolean("response"))
    {
      response = Message.readFrom(in, this);
    }
    if (in.readBoolean("writeRequestTime"))
    {
      // Times are restored from the millisecond values written by writeExternal.
      requestTime = new Date(in.readLong("requestTime"));
    }
    if (in.readBoolean("writeResponseTime"))
    {
      responseTime = new Date(in.readLong("responseTime"));
    }
  }

  public Branch getParentBranch()
  {
    return parentBranch;
  }

  /**
   * Messages are re-parented to this invocation, not to the branch; both request and response must
   * be non-null here.
   */
  public void setParentBranch(Branch branch)
  {
    parentBranch = branch;
    request.setParentBranch(this);
    response.setParentBranch(this);
  }
}
