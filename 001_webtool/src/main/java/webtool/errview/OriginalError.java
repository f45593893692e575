/*
 * Groups one original error with the source errors linked to it, keeping that list free of
 * duplicates and creating it only on first add. writeOn and readFrom wrap writeExternal and
 * readExternal in a frame holding a version byte and the class name. Each stream therefore holds
 * the version twice, once in the frame and once in the body.
 */
package webtool.errview;

import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;
import java.util.Vector;

import webtool.app.WebtoolConstants;

public class OriginalError
{
	public static final String	STR_ORIGINAL_ERROR	= WebtoolConstants.get("original.error");
	private static final int	VERSION				= 1;

	/**
	 * The error this group is keyed on; matches compares against it.
	 */
	ErrorContext				orig;
	Vector<ErrorContext>		sourceErrors;

	public OriginalError()
	{
	}

	public OriginalError(ErrorContext orig)
	{
		this.orig = orig;
	}

	public void add(ErrorContext source)
	{
		if (sourceErrors == null)
			sourceErrors = new Vector<ErrorContext>();
		// Duplicates are found by equals, so adding an equal error twice keeps a single entry.
		if (!sourceErrors.contains(source))
			sourceErrors.add(source);
	}
	
	public boolean remove(ErrorContext source)
	{
		if (sourceErrors != null)
			return sourceErrors.remove(source);
		return false;
	}

	/**
	 * Accepts another group, compared by its original error, or an error compared directly; any
	 * other object never matches.
	 */
	public boolean matches(Object obj)
	{
		if (obj instanceof OriginalError)
			return orig.equals(((OriginalError)obj).orig);
		else if (obj instanceof ErrorContext)
			return orig.equals(obj);
		return false;
	}

	public ErrorContext getErrorContext()
	{
		return orig;
	}

	public boolean containsSourceErrors()
	{
		return sourceErrors != null && sourceErrors.size() > 0;
	}

	protected void writeExternal(SerializationOutput out, StrCacheWriter scw)
		throws IOException
	{
		out.writeByteVersion(VERSION);
		ErrorView.writeErrorContext(orig, out, scw);
		// The count is written even when no list exists, so a reader always finds a size, zero in
		// that case.
		int size	= sourceErrors == null ? 0 : sourceErrors.size();
		out.writeInt(size, "sourceErrorsSize");
		if (sourceErrors != null)
			for (ErrorContext err : sourceErrors)
				ErrorView.writeErrorContext(err, out, scw);
	}

	public final void writeOn(SerializationOutput out, StrCacheWriter scw)
		throws IOException
	{
		out.startClass(this);
		out.writeByteVersion(VERSION);
		out.writeClassName();
		writeExternal(out, scw);
		out.endClass();
	}

	protected void readExternal(
		SerializationInput		in,
		ErrorContextLoader		loader
		)
		throws IOException, ClassNotFoundException
	{
		int version = in.readByteVersion();
		if (version < 1 || version > VERSION)
			throw new UnsupportedVersion(version);
		switch (version)
		{
		case 1:
			orig	= ErrorContext.readFrom(loader, in);
			int size= in.readInt("sourceErrorsSize");
			for (int i = 0; i < size; ++i)
			{
				// Going through add drops repeated entries, so the rebuilt list can be shorter
				// than the stored size.
				add(ErrorContext.readFrom(loader, in));
			}
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}

	/**	External serialization filter for handling the transition from webtool.ibm to
		webtool.errview.
	 **/
	public static OriginalError readFrom(SerializationInput in, ErrorContextLoader loader)
		throws IOException, ClassNotFoundException
	{
		String NL_OLD_CLASS	= "webtool.ibm.OriginalError";
		String NL_NEW_CLASS	= "webtool.errview.OriginalError";
		in.startClass();
        int v = in.readByteVersion();
        if (v != VERSION)
            throw new UnsupportedVersion(v);
		String className	= in.readClassName();
		// A stream naming the old class is mapped to this class before loading.
		if (Util.equals(className, NL_OLD_CLASS))
			className	= NL_NEW_CLASS;
		OriginalError source	= null;
		try
		{
			// Reflection needs the public no-argument constructor. Its two checked failures are
			// rethrown as IOException, while ClassNotFoundException propagates unchanged.
			source				= (OriginalError) Class.forName(className).newInstance();
		}
		catch (InstantiationException e)
		{
			throw new IOException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new IOException(e);
		}
		source.readExternal(in, loader);
		in.endClass();
		return source;
	}
}
