package webtool.test.wizard.jms;

import com.ellelia.net.ITrafficSerializer;
import com.ellelia.net.TransportMessage;
import com.ellelia.stub.ParaServlet;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationOutputContext;
import com.ellelia.xml.XMLSerializationOutput;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;

import webtool.app.WebtoolConstants;
import webtool.test.wizard.AbstractSpoolingTrafficSerializer;

/**
 * Writes JMS traffic either in steps (beginWriting, writeMessages, stopWriting) or all at once
 * through writeWithSetup.
 */
public class JMSVirtualizeTrafficSerializer extends
    AbstractSpoolingTrafficSerializer implements ITrafficSerializer
{
  private static final int VERSION = 1;
  private static final String NL_LIST_SIZE_NAME = "jmsMessage";

  private SerializationOutput out = null;

  /*************************************************************************
     * Call this before trying to write anything. Opens the traffic file as XML
     * serialization output and starts the list of messages.
     * 
     * @param fileName
     *          The absolute path to the traffic file
     *************************************************************************/
  @Override
  public void beginWriting(String fileName, boolean append) throws IOException
  {
    super.beginWriting(fileName, append);
    out = new XMLSerializationOutput(new BufferedOutputStream(
        new FileOutputStream(getFile(fileName), append)),new SerializationOutputContext());
    out.startClass(this);
    out.writeClassName();
    // The size is unknown while spooling, so the list is opened with Integer.MAX_VALUE.
    // stopWriting later corrects it through modifyListSize.
    out.startList(NL_LIST_SIZE_NAME, Integer.MAX_VALUE);
  }

  /*************************************************************************
   * Serialize the specified transmissions to the output stream in subclass'
   * format.
   * 
   * @param messages
   *          the set of transport messages to write out to file
   *************************************************************************/
  @Override
  protected void writeMessages(Collection<TransportMessage> messages)
      throws IOException
  {
    for (TransportMessage message : messages) {
      Logger.getLogger().debug("Message " + (count++) + ":"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

      // Each item is prepared before the message writes itself into the list.
      out.prepareForListItem();
      message.write(out);
    }
  }

  /*************************************************************************
   * Call this to close the underlying resource.
   * 
   *************************************************************************/
  @Override
  public void stopWriting() throws IOException
  {
    // The list and class are closed, then the stream is flushed and closed before the list size is
    // fixed. The size edit then sees the complete file.
    super.stopWriting();
    out.endList();
    out.endClass();
    out.flush();
    out.close();

    // fix list size
    modifyListSize(NL_LIST_SIZE_NAME);
  }

  /***************************************************************************
   * Set up the environment and do a write
   **************************************************************************/
  @Override
  public void writeWithSetup(String file, boolean append,
      Collection<TransportMessage> messages)
  {
    // On an I/O error this retries once with the default traffic file and the same append flag. A
    // second failure is only shown and logged; nothing is thrown.
    try {
      writeXMLOutput(file, append, messages);
    } catch (IOException e) {
      // default message file on this system
      file = new File(WebtoolConstants.get("jms.traffic.txt")).getAbsolutePath(); //$NON-NLS-1$

      AppLogger.showMessage(WebtoolConstants.get("attempting.to.write.traffic.to", e.getMessage(), file), 0);//$NON-NLS-1$
      AppLogger.logException(e);

      try {
        writeXMLOutput(file, append, messages);
      } catch (IOException e2) {

        AppLogger.showMessage(e2.getMessage(), 0);
        AppLogger.logException(e2);

      }
    }
  }

  private void writeXMLOutput(String file, boolean append,
      Collection<TransportMessage> messages) throws IOException
  {
    // Local stream that shadows the field. A new serializer writes into it, which leaves any
    // spooling output of this instance untouched.
    SerializationOutput out = null;
    try {
      // The path is resolved through the stub deployment manager.
      out = new XMLSerializationOutput(new BufferedOutputStream(
          new FileOutputStream(ParaServlet.getStubDeploymentManager().getFile(
              file), append)),new SerializationOutputContext());
      JMSVirtualizeTrafficSerializer serializer = new JMSVirtualizeTrafficSerializer();
      String msg = WebtoolConstants.get("writing.num.type.messages.to.file",//$NON-NLS-1$
          messages.size(), WebtoolConstants.get("jms"), file);
      AppLogger.showMessage("\t" + msg); //$NON-NLS-1$
      serializer.write(messages, out);
      out.flush();
    }

    finally {
      // The stream is closed even when writing fails. Close errors are only logged.
      try {
        if (out != null)
          out.close();
      } catch (IOException e) {
        AppLogger.logException(e);
      }
    }
  }

  /*************************************************************************
   * Serialize the specified transmissions to the output stream in subclass'
   * format.
   * 
   * @param messages
   *          the set of transport messages to write out to file
   * @param out
   *          The output stream to write the XML to
   *************************************************************************/
  public void write(Collection<TransportMessage> messages, SerializationOutput out) throws IOException
  {
    // The class element names this serializer in the file, as beginWriting does for spooled
    // output.
    out.startClass(this);
    out.writeClassName();
    writeExternal(messages, out);
    out.endClass();
  }

  /*************************************************************************
   * Serialize the specified transmissions to the output stream in subclass'
   * format. The count should start with 1.
   * 
   * @param messages
   *          the set of transport messages to write out to file
   * @param out
   *          The output stream to write the XML to
   *************************************************************************/
  protected void writeExternal(Collection<TransportMessage> messages, SerializationOutput out) throws IOException
  {
    // The version byte comes before the list. The exact size is known here, so no size fix-up is
    // needed.
    out.writeByteVersion(VERSION);
    int size = messages.size();
    Logger.getLogger().debug("Preparing to serialize " + size + " messages"); //$NON-NLS-1$ //$NON-NLS-2$
    out.startList(NL_LIST_SIZE_NAME, size);

    // Debug numbering starts at 1.
    int i = 1;
    for (TransportMessage message : messages) {
      Logger.getLogger().debug("Message " + (i++) + ":"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      out.prepareForListItem();
      message.write(out);
    }
    out.endList();
  }
}
