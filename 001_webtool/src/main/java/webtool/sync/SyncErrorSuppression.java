/*
 * Suppresses out-of-sync reports for one page: it is built from a SyncError's referring page,
 * matches only SyncError instances, and leaves the page check to SuppressFile.
 */
package webtool.sync;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.SuppressFile;
import webtool.site.WebItemHandle;

/**
 * A suppression for an out of sync item.  Suppressions of this sort cover a whole page
 */
public class SyncErrorSuppression extends SuppressFile {

	public SyncErrorSuppression() {
	}

	public SyncErrorSuppression(final SyncError error) {
		super( WebItemHandle.createAlways( error.getReferringPage().getWebItem() ) );
	}

	public boolean _suppress(final ErrorContext e) {
		if (!(e instanceof SyncError )) {
			return false;
		}

		return super._suppress(e);
	}

	public String getDescription() {
        return WebtoolConstants
                .get("dont.report.as.compound", getItemName());
	}

	/**
	 * Rejects versions above 1 before reading anything, lets SuppressFile read its data, then
	 * rejects any version other than 1, such as 0.
	 */
	protected void readExternal(SerializationInput in)
		throws IOException, ClassNotFoundException {
        int version = in.readIntVersion();

        if (version > 1) {
            throw new IOException();
        }

        super.readExternal(in);

        switch (version)
        {
		case 1: {
                break;
			}
		default:
			throw new IOException();
		}
	}

	/**
	 * Writes the version as an int, to match readIntVersion in readExternal.
	 */
	protected void writeExternal(SerializationOutput out) throws IOException {

        out.writeIntVersion( VERSION );
		super.writeExternal(out);
	}

	private final static byte VERSION = 1;
}
