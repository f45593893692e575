/*
 * Serializes captured MQ transport messages to XML through SerializationOutput along two paths.
 * The spooling path opens a stream in beginWriting, appends batches through writeMessages, and
 * ends the list and closes in stopWriting, all through the out field, so beginWriting must run
 * first. The one-shot path runs writeWithSetup, writeMqTrafficOutput, write and then writeExternal
 * on a local stream, and writes a version byte and the exact message count before the items.
 */
package webtool.test.wizard.mq;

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
 * This class is responsible for correctly formatting the mq traffic captured so that
 * it can be used by the Parasoft SOA tool suite
 *
 */
public class MQTrafficSerializer extends AbstractSpoolingTrafficSerializer implements ITrafficSerializer
{
    private static final int VERSION = 1;

    /**
     * The same element name is given to startList and to modifyListSize, so both calls refer to
     * one list.
     */
    private static final String NL_LIST_SIZE_NAME = "mqMessage"; //$NON-NLS-1$

    /**
     * Spooling stream, null until beginWriting runs; writeMessages and stopWriting dereference it
     * without a check.
     */
    private SerializationOutput out = null;

    /**
     * 
     * @see com.ellelia.net.ITrafficSerializer#beginWriting(java.lang.String, boolean)
     */
    public void beginWriting(String fileName, boolean append)
            throws IOException
    {
        super.beginWriting(fileName, append);
        out = new XMLSerializationOutput(new BufferedOutputStream(
                new FileOutputStream(getFile(fileName), append)), 
                new SerializationOutputContext());
        
        out.startClass(this);
        out.writeClassName();
        // The message count is not known while spooling, so the list opens with Integer.MAX_VALUE
        // as its size, and stopWriting later passes the list name to modifyListSize.
        out.startList(NL_LIST_SIZE_NAME, Integer.MAX_VALUE);
    }

    /**
     * 
     * @see com.ellelia.net.ITrafficSerializer#writeMessages(java.util.Collection)
     */
    protected void writeMessages(final Collection<TransportMessage> messages) throws IOException
    {
        for (final TransportMessage message : messages)
        {
            Logger.getLogger().debug("Message " + (count++) + ":"); //$NON-NLS-1$ //$NON-NLS-2$
            // Each item is prepared in the output before the message writes itself into it.
            out.prepareForListItem();
            message.write(out);
        }
    }

    /**
     * 
     * @see com.ellelia.net.ITrafficSerializer#stopWriting()
     */
    public void stopWriting() throws IOException
    {
        // The list and class are ended only after the superclass has stopped, and modifyListSize
        // runs only after the stream is flushed and closed.
        super.stopWriting();
        out.endList();
        out.endClass();
        out.flush();
        out.close();
        modifyListSize(NL_LIST_SIZE_NAME);
    }

    /**
     * Writes the messages to the given file; if that fails, retries with a
     * fallback file in the working directory.
     */
    public void writeWithSetup(final String file, final boolean append, final Collection<TransportMessage> messages)
    {
        String tmpFile = file;
        try
        {
            writeMqTrafficOutput(tmpFile, append, messages);
        }
        catch (IOException e)
        {
            // The fallback name comes from resources; a relative File resolves against the working
            // directory, so the retry writes there with the same append flag.
            tmpFile = new File(WebtoolConstants.get("mq.traffic.txt")).getAbsolutePath(); //$NON-NLS-1$
            AppLogger.showMessage(WebtoolConstants.get("attempting.to.write.traffic.to", e.getMessage(), tmpFile), //$NON-NLS-1$
                0);
            AppLogger.logException(e);

            try
            {
                writeMqTrafficOutput(tmpFile, append, messages);
            }
            catch (IOException e1)
            {
                // A second failure is shown and logged but not thrown, so callers such as
                // MQTrafficState.execute carry on either way.
                AppLogger.showMessage(e1.getMessage(), 0);
                AppLogger.logException(e1);
            }
        }
    }

    private void writeMqTrafficOutput(final String file, final boolean append,
                                       final Collection<TransportMessage> messages) throws IOException
    {
        // This local variable shadows the out field, so this path never touches a spooling stream.
        SerializationOutput out = null;
        
        try
        {
            // The path is resolved through the stub deployment manager before opening; if opening
            // throws, out stays null and close is skipped.
            out = new XMLSerializationOutput(new BufferedOutputStream(new FileOutputStream(ParaServlet
                    .getStubDeploymentManager().getFile(file), append)), new SerializationOutputContext());
            String msg = WebtoolConstants.get("writing.num.type.messages.to.file", //$NON-NLS-1$
                messages.size(), WebtoolConstants.get("mq"), file); //$NON-NLS-1$
            AppLogger.showMessage("\t" + msg); //$NON-NLS-1$
            write(messages, out);
            out.flush();
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    // A failing close is only logged, so it cannot replace an exception already
                    // thrown from the try block.
                    out.close();
                }
            }
            catch (final IOException e)
            {
                AppLogger.logException(e);
            }
        }
    }

    public void write(final Collection<TransportMessage> messages, final SerializationOutput out) throws IOException
    {
        out.startClass(this);
        out.writeClassName();
        writeExternal(messages, out);
        out.endClass();
    }

    protected void writeExternal(final Collection<TransportMessage> messages, final SerializationOutput out)
            throws IOException
    {
        // The version byte comes first, then a list sized to the exact count; three messages give
        // size 3 and debug lines Message 1: to Message 3:, and an empty collection still writes
        // the version and an empty list.
        out.writeByteVersion(VERSION);

        final int size = messages.size();
        Logger.getLogger().debug("Preparing to serialize " + size + " messages"); //$NON-NLS-1$ //$NON-NLS-2$
        out.startList(NL_LIST_SIZE_NAME, size);

        int i = 1;
        for (final TransportMessage message : messages)
        {
            Logger.getLogger().debug("Message " + (i++) + ":"); //$NON-NLS-1$ //$NON-NLS-2$
            out.prepareForListItem();
            message.write(out);
        }
        out.endList();
    }
}
