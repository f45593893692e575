/*
 * Carries data sources from the sender to a remote application. The sending side collects, from a
 * batch context, the sources the machine profile uses (all of them when no profile is given) and
 * writes them into one block. The receiving side only keeps that block when reading; doRequest
 * later decodes each source against the open project and passes it to updateDataSource. It replies
 * Ready, or Reject when no project is open or decoding fails.
 */
package webtool.app.message;

import com.ellelia.data.DataSource;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.monkey.MachineProfile;
import webtool.project.WebProject;

/**
 * Hands the data sources that a remote machine's virtual users read to that machine, which puts
 * them into its project (replacing those of the same name).
 */
public class DataSourceTransfer extends WebtoolMessage implements WebtoolRequest
{
    private static final String NL_NO_PROJECT = "no project"; //$NON-NLS-1$

    /**
     * sources is filled only on the sending side and received only on the receiving side, so
     * toString on a received message shows a count of 0.
     */
    private transient Vector<DataSource> sources = new Vector<DataSource>();
    private transient SerializationInput received;

    public DataSourceTransfer()
    {
    }

    /**
     * @param top the context whose data sources the machine's users read
     * @param profile the machine
     */
    public DataSourceTransfer(WebtoolApp app, TopBatchContext top, MachineProfile profile)
    {
        if (top != null) {
            for (Iterator<DataSource> it = top.getDataSources(); it.hasNext();) {
                DataSource source = it.next();
                if (profile == null || profile.usesDataSource(source)) {
                    sources.add(source);
                }
            }
        }
    }

    protected void writeExternal(SerializationOutput out) throws IOException
    {
        // The count and every source are written into a buffer and sent as one block; the receiver
        // reads them back from that block in the same order.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        SerializationOutput oo = openBlock(buffer);
        try {
            oo.writeInt(sources.size(), "sources"); //$NON-NLS-1$
            for (DataSource source : sources) {
                source.writeOn(oo);
            }
            oo.flush();
        } finally {
            oo.close();
        }
        writeBlock(out, buffer);
    }

    protected void readExternal(SerializationInput in) throws IOException
    {
        received = readBlock(in);
    }

    public WebtoolMessage doRequest(WebtoolApp app)
    {
        WebProject project = app.getProject();
        if (project == null) {
            return new Reject(NL_NO_PROJECT);
        }
        try {
            // Decoding happens here rather than in readExternal because DataSource.readFrom needs
            // the open project. If one source fails, those before it have already been updated.
            int size = received.readInt("sources"); //$NON-NLS-1$
            for (int i = 0; i < size; i++) {
                project.updateDataSource(DataSource.readFrom(received, project));
            }
            received.close();
        } catch (Exception e) {
            AppLogger.logException(e);
            return new Reject(e.toString());
        }
        return new Ready();
    }

    public String toString()
    {
        return super.toString() + " (" + sources.size() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
