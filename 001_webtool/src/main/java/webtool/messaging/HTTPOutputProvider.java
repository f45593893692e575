package webtool.messaging;

import com.ellelia.app.App;
import com.ellelia.app.DefaultNamedObjectReference;
import com.ellelia.gui.TextResultStream;
import com.ellelia.tool.NamedOutputProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.NamedObject;
import com.ellelia.util.NamedObjectReference;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializedOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.editor.EditorStream;
import webtool.mime.MIMEType;
import webtool.stream.OutputStreamManager;
import webtool.util.LoadTestStatusIndicator;

/**
 *  HTTPOutputProvider is a wrapper for HTTPMessage outputs.
 *
 */
public class HTTPOutputProvider implements NamedOutputProvider, ParasoftExternalizable, RelocatableBranch
{
  private static final int m_version = 1;

  protected Vector m_outputs;

  protected String/*OutputProviderName*/ m_name;

  /**
   * Not written by writeExternal; the parent must be set again through the constructor or
   * setParentBranch.
   */
  private transient Branch parentBranch;

  public HTTPOutputProvider(String name, Branch parent)
  {
    m_outputs = new Vector();
    m_name = "";
    setOutputProviderName(name);
    parentBranch = parent;
  }

  public void addOutput(RelocatableBranch output)
  {
    m_outputs.add(output);
  }

  public void addOutput(RelocatableBranch output, int index)
  {
    m_outputs.insertElementAt(output, index);
  }

  public com.ellelia.util.Branch getParentBranch()
  {
    return parentBranch;
  }

  public void setParentBranch(com.ellelia.util.Branch parent)
  {
    parentBranch = parent;
  }

  /**
   * hashCode uses only the name, which equal providers share; the parent branch is not compared.
   */
  public boolean equals(Object obj)
  {
    if (! (obj instanceof HTTPOutputProvider))
      return false;

    HTTPOutputProvider other = (HTTPOutputProvider) obj;
    if (m_outputs.equals(other.m_outputs) && m_name.equals(other.m_name))
      return true;

    return false;
  }

  public int hashCode()
  {
    return m_name.hashCode();
  }

  public boolean isValidOutput(Object output)
  {
    // Only Streams are allowed as outputs of any sort.
    if (output instanceof OutputStream)
    {
      return true;
    }
    return false;
  }

  /** Create an RelocatableBranch based on the type passed in.
   *  A SerializedOutputStream is used as is, a NamedObjectReference
   *  gets a reference to an output created for its named object, and
   *  anything else is looked up by its string form through the
   *  OutputStreamManager, using this provider's name as upstream name.
   *  @param outputType the output or the description of the output
   *  @return the new output, or null if it could not be created
   */
  public RelocatableBranch createOutput(Object outputType)
  {
    Object o = null;
    if (outputType instanceof com.ellelia.util.SerializedOutputStream)
    {
      o = outputType;
    }
    else if (outputType instanceof NamedObjectReference)
    {
      NamedObjectReference ref = (NamedObjectReference) outputType;
      // The referenced object is itself passed through createOutput and the result wrapped; it
      // must come back as a NamedObject or the cast fails.
      o = new DefaultNamedObjectReference( (NamedObject) createOutput(ref.
        getNamedObject()));
    }
    else
    {
      try
      {
        o = webtool.stream.OutputStreamManager.getOutputStream(outputType.
          toString(), m_name);
      }
      catch (java.io.IOException e)
      {
        // On failure o stays null, so null is returned after the message.
        com.ellelia.util.AppLogger.showMessage(
          WebtoolConstants.get("unable.to.add.compound3", outputType));
        com.ellelia.util.AppLogger.logException(e);
      }
    }

    // This covers a SerializedOutputStream passed in as is as well as newly created ones.
    if (o instanceof webtool.stream.UpstreamNameHoldingSerializedOutputStream)
    {
      ( (webtool.stream.UpstreamNameHoldingSerializedOutputStream) o).
          setUpstreamOutputName(this.m_name);
    }

    return (RelocatableBranch) o;
  }

  /** Get an iterator over the outputs, leaving out editor streams
   *  while load testing.
   */
  public Iterator getOutputs()
  {
    // While load testing the caller gets an iterator over a filtered copy without EditorStreams;
    // otherwise it walks the live Vector.
    if(LoadTestStatusIndicator.isLoadTesting())
    {
      Vector result = new Vector();
      Iterator it = m_outputs.iterator();
      while(it.hasNext())
      {
        Object obj = it.next();
        if(!(obj instanceof EditorStream))
          result.add(obj);
      }
      return result.iterator();
    }
    else
    {
      return m_outputs.iterator();
    }
  }

  /**
   * @return a list of OutputStreams that can feed this OutputProvider.
   */
  public Iterator getPossibleOutputs(Vector currentOutputs)
  {
    return OutputStreamManager.getPossibleOutputs(MIMEType.APPLICATION_MIME);
  }

  /**
   * Remove the given output.
   */
  public void removeOutput(RelocatableBranch output)
  {
    m_outputs.removeElement(output);
  }

  public void removeOutputs()
  {
    m_outputs.removeAllElements();
  }

  /**
   * Read this provider and its outputs from the given input.
   */
  public void readExternal(SerializationInput in) throws IOException,
      ClassNotFoundException
  {
    // Outputs are cleared first, so reading replaces the list; they stay cleared if the version is
    // unsupported.
    removeOutputs();
    in.startClass();
    int version = in.readIntVersion();
    switch (version)
    {
      case m_version:
        m_name = in.readUTF("m_name");

        int size = in.readInt("m_outputsSize");
        // writeExternal always writes the real size; -1 leaves the list empty.
        if (size != -1)
        {
          //with a UI text result streams become editor streams,
          //without one editor streams become text result streams
          for (int i = 0; i < size; ++i)
          {
            SerializedOutputStream stream = SerializedOutputStream.readFrom(in,
              this);

            // A replaced stream gets this provider as parent; the new EditorStream takes this
            // provider's name as upstream name, the TextResultStream the one the EditorStream
            // held.
            if(App.getApp().hasUI())
            {
              if(stream instanceof TextResultStream)
              {
                EditorStream es = new EditorStream(MIMEType.APPLICATION_MIME);
                es.setUpstreamOutputName(m_name);
                stream = es;
                stream.setParentBranch(this);
              }
            }
            else
            {
              if(stream instanceof EditorStream)
              {
                EditorStream es = (EditorStream) stream;
                stream = new TextResultStream(es.getUpstreamOutputName());
                stream.setParentBranch(this);
              }
            }

            m_outputs.add(stream);
          }
        }
        in.endClass();
        return;
      default:
        throw new com.ellelia.util.UnsupportedVersion(version);
    }
  }

  /**
   * Write this provider and its outputs to the given output.
   */
  public void writeExternal(SerializationOutput out) throws IOException
  {
    out.startClass(this);
    out.writeIntVersion(m_version);
    out.writeUTF(m_name, "m_name");
    // The count goes before the streams; readExternal reads exactly that many.
    out.writeInt(m_outputs.size(), "m_outputsSize");
    // Every output must be a SerializedOutputStream, or the cast below throws ClassCastException
    // partway through writing.
    Enumeration enumr = m_outputs.elements();

    while (enumr.hasMoreElements())
    {
      ( (SerializedOutputStream) enumr.nextElement()).writeOn(out);
    }
    out.endClass();
  }

  public String getOutputProviderName()
  {
    return m_name;
  }

  public void setOutputProviderName(String name)
  {
    m_name = name;
  }
}
