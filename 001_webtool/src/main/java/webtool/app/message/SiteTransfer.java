package webtool.app.message;

import com.ellelia.util.CancelException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import webtool.app.WebtoolApp;
import webtool.project.WebProject;

/**
 * Hands the sender's project to the receiver, which opens it in place of its own.
 */
public class SiteTransfer extends WebtoolMessage implements WebtoolRequest
{
    private static final String NL_NO_PROJECT = "no project"; //$NON-NLS-1$

    private transient WebProject project;

    public SiteTransfer()
    {
    }

    public SiteTransfer(WebtoolApp app)
    {
        project = app.getProject();
    }

    protected void writeExternal(SerializationOutput out) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        SerializationOutput oo = openBlock(buffer);
        try {
            oo.writeBoolean(project != null, "hasProject"); //$NON-NLS-1$
            if (project != null) {
                project.writeOn(oo);
            }
            oo.flush();
        } finally {
            oo.close();
        }
        writeBlock(out, buffer);
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        SerializationInput oi = readBlock(in);
        try {
            project = oi.readBoolean("hasProject") ? WebProject.readFrom(null, oi) : null; //$NON-NLS-1$
        } finally {
            oi.close();
        }
    }

    public WebProject getProject()
    {
        return project;
    }

    /**
     * Opens the received project without asking to save the present one.
     */
    public WebtoolMessage doRequest(WebtoolApp app)
    {
        if (project == null) {
            return new Reject(NL_NO_PROJECT);
        }
        try {
            app.openProject(project, false);
        } catch (CancelException e) {
            return new Reject(e.getMessage());
        }
        return new Ready();
    }
}
