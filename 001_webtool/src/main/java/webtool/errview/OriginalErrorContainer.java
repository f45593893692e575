package webtool.errview;

import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

/**
 * An error container that also keeps the original errors: the errors found in the source files
 * that the reported errors (found in generated pages) refer to.
 */
public class OriginalErrorContainer extends ErrorContainer
{
    private static final byte VERSION = 1;

    private SortableVector<OriginalError> originalErrors = new SortableVector<OriginalError>();

    public OriginalErrorContainer()
    {
    }

    public SortableVector<OriginalError> getOriginalErrors()
    {
        return originalErrors;
    }

    /**
     * Adds the original errors that are not kept yet.
     */
    public void setOriginalErrors(SortableVector<OriginalError> errors)
    {
        if (errors == null)
            return;
        for (OriginalError oe : errors) {
            if (!containsOriginal(oe))
                originalErrors.add(oe);
        }
    }

    private boolean containsOriginal(OriginalError oe)
    {
        for (OriginalError kept : originalErrors)
            if (kept.matches(oe))
                return true;
        return false;
    }

    /**
     * @return the original errors that match the error, or that the error is a source of
     */
    public Vector<OriginalError> getMatchingOriginalErrors(ErrorContext error)
    {
        Vector<OriginalError> ret = new Vector<OriginalError>();
        for (OriginalError oe : originalErrors) {
            if (oe.matches(error) || oe.sourceErrors != null && oe.sourceErrors.contains(error))
                ret.add(oe);
        }
        return ret;
    }

    public void clear()
    {
        super.clear();
        originalErrors.clear();
    }

    protected void writeExternal(SerializationOutput out, StrCacheWriter scw) throws IOException
    {
        super.writeExternal(out, scw);
        out.writeByteVersion(VERSION);
        out.writeInt(originalErrors.size(), "originalErrorsSize");
        for (OriginalError oe : originalErrors)
            oe.writeOn(out, scw);
    }

    protected void readExternal(ErrorContextLoader loader, SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        super.readExternal(loader, in);
        int version = in.readByteVersion();
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        originalErrors = new SortableVector<OriginalError>();
        for (int n = in.readInt("originalErrorsSize"); n > 0; n--)
            originalErrors.add(OriginalError.readFrom(in, loader));
    }
}
