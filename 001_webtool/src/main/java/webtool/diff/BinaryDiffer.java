package webtool.diff;

import com.ellelia.api.Context;
import com.ellelia.data.ControlKey;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import webtool.app.WebtoolConstants;
import webtool.errview.ExceptionError;
import webtool.tool.RegressionDetail;
import webtool.tool.WebTool;

/**
 * Differencer for doing diff on binary data
 */
public class BinaryDiffer
    extends AbstractDiffer
{
    private static final String STR_BINARY_FILES_DIFFER =
        WebtoolConstants.get("binary.files.differ");

    private static final String BINARY_EXTENSION = ".bin";
    private static final String BINARY_NAME = "Binary";

    /**
    * Version of 1
    */
    private static final byte VERSION = 1;

    public BinaryDiffer()
    {

    }

    public BinaryDiffer(ControlSource controlSource)
    {
      super(controlSource);
    }

    /**
     * Construct differencer
     *
     * @param parent      the parent of this item
     * @param controlFile the control file used by this differencer
     */
    public BinaryDiffer(Branch parent, RelativeLocation controlFile)
    {
        // Source kind 1, the same value getDirectInputSource returns and setInputSource
        // substitutes for 0.
        super(parent, controlFile, 1);
    }


    public boolean isUsingDataSource(Set<String> columnsToBeUsed)
    {
        // Unlike the inherited accessors, this has no null check, so it requires a control source.
        return source.isUsingDataSource(columnsToBeUsed);
    }

    public boolean updateControl(ControlKey key, Object content)
    {
        // Only byte arrays are stored. Any other content, including null or a String, is ignored
        // and false is returned.
        if (content instanceof byte[])
        {

            try
            {
                source.setControlContent(key, (byte[]) content);
                return true;
            }
            catch (DetailedMessageException ex)
            {
                // On failure the user is shown the summary and details, the exception is logged,
                // and false is returned.
                AppLogger.showMessage
                    (
                        WebtoolConstants.get("failed.to.update.control.see"),
                        0
                    );

                AppLogger.showMessage(ex.getMessage());
                AppLogger.showMessage(ex.getDetailedMessage());

                Logger.getLogger().warn(ex);
             }
        }
        return false;
    }


    public java.awt.Component createControl(DiffToolControl diffToolControl)
    {
        return new BinaryDifferControl(diffToolControl, this);
    }

    public boolean doDiff(ToolUsable input, DiffContext dc, Context context)
        throws InterruptedException, IOException
    {
        // get input streams for control and result

        InputStream controlStream = source.getAsInputStream(input, dc);
        // The control stream is opened before the try, so an IOException there reaches the caller
        // without being reported to dc.
        InputStream inputStream = null;

        boolean success = false;

        try
        {
            inputStream = WebTool.getInputStream(input, dc);
            success = diffBytes(controlStream, inputStream);

            if (!success)
            {
                // report difference
                dc.report(
                    new RegressionDetail(
                        WebTool.getWebItemReference(input),
                        0,
                        STR_BINARY_FILES_DIFFER));
            }
        }
        catch (IOException e)
        {
            // report exception
            dc.report(
                new ExceptionError(
                    WebTool.getWebItemReference(input),
                    e));
            // I/O errors while reading are reported to dc and counted as a failed diff, not
            // rethrown.
            success = false;
        }
        finally
        {
            // Both streams are always closed here; failures to close are only logged.
            if (inputStream != null)
            {
                try { inputStream.close(); } catch (IOException e) { Logger.getLogger().warn(e); }
            }
            if (controlStream != null)
            {
                try { controlStream.close(); } catch (IOException e) { Logger.getLogger().warn(e); }
            }
        }

        return success;
    }


    /**
     * Diffs two streams of bytes
     *
     * @param controlStream input stream of bytes used as control
     * @param inputStream   input stream of bytes used as input
     * @return true if two input streams are the same; false if not the same
     */
    public static boolean diffBytes(
        InputStream controlStream, InputStream inputStream
    ) throws IOException
    {
        // null streams are not equal
        if (controlStream == null || inputStream == null)
        {
            Logger.getLogger().warnTrace("Null stream");
            return false;
        }

        int controlBytes;
        int inputBytes;

        boolean result = true;

        for (; ;)
        {
            // Compares one byte at a time until the first mismatch or a shared end. Because read()
            // returns -1 at end of stream, streams of different length differ. For example,
            // control "AB" against input "ABC" compares -1 with 'C' on the third read and returns
            // false.
            controlBytes = controlStream.read();
            inputBytes = inputStream.read();

            // diff and stop
            if (controlBytes != inputBytes)
            {
                result = false;
                break;
            }

            // stop if end
            if (controlBytes == -1)
            {
                break;
            }
        }

        return result;
    }


    /**
     * Returns the binary content of the control for the given key.
     *
     * @param key the control key
     * @return the binary content of the control for the given key
     * @throws IOException
     */
    public byte[] getBinaryControlContent(ControlKey key)
        throws IOException
    {
        return source.getBinaryControlContent(key);
    }


    /**
     * Always ready, overriding the base check for a missing control file.
     */
    public boolean isReady()
    {
        return true;
    }


    public String toString()
    {
        return BINARY_NAME;
    }


    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        else if (obj instanceof BinaryDiffer)
        {
            // Equality depends only on the control source.
            return Util.equals(source, ((BinaryDiffer) obj).source);
        }
        else
        {
            return false;
        }
    }


    public boolean isVerbose()
    {
        return false;
    }


    public void setVerbose(boolean arg)
    {

    }


    /**
     * Sets the input source as control.
     *
     */
    public void setInputSource(int source)
    {
       // 0 is never stored for a binary differ; it is replaced by 1, the direct input source.
       if(source == 0){ 
          this.source.setSource(1);
       }else{
          this.source.setSource(source);
       }
    }

    public int getDirectInputSource()
    {
    	return 1;
    }

    /**
     * Returns the mode this differencer supports
     *
     * @return the mode this differencer supports
     */
    public int getMode()
    {
        return 0;
    }
    /**
     * technically binary data has no searchable fields
     * @return always returns empty list
     * */
    public List<SearchField> getSearchFields(){
      // Overrides the base so nothing is searchable, whatever the source kind.
      return new ArrayList<SearchField>();
    }
    public void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        final int version = in.readByteVersion();

        // assumes subclass does not change version
        if (version > VERSION
            || version < VERSION)
        {
            throw new UnsupportedVersion(version);
        }

        // The version is checked before the base class reads anything, so a bad byte stops the
        // read early.
        super.readExternal(in);

        switch (version)
        {
            case 1:
                break;

            default:
                throw new UnsupportedVersion(version);
        }
    }


    public void writeExternal(SerializationOutput out)
        throws IOException
    {
        out.writeByteVersion(VERSION);

        super.writeExternal(out);
    }

    protected AbstractIgnoreControl createIgnoreControl(Component parent)
    {
        Logger.getLogger().warnTrace("Unimplemented!");
        // Returns null, so callers must handle the case where there is no ignore control.
        return null;
    }

    public String getDefaultControlFileExtension()
    {
        return BINARY_EXTENSION;
    }
}
