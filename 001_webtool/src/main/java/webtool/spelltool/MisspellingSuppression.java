/*
 * Hides misspelling errors for one word, either everywhere or, when built for a specific error,
 * only on that error's referring page, as judged by the inherited SuppressFile check.
 */
package webtool.spelltool;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.SuppressFile;

public class MisspellingSuppression extends SuppressFile {
	private static final int VERSION = 1;

	protected String word;

	public MisspellingSuppression () {
		word = null;
	}

	public MisspellingSuppression(Misspelling error, boolean general) {
		word = error.getWord ();
		if (!general) {
			setPage(error.getReferringPage());
		}
	}

	public MisspellingSuppression (String word) {
		this.word = word;
	}

	/**
	 * The word test runs only when the superclass check passes, and it follows the error's
	 * ignoreCase. So a suppression for "html" hides "HTML" only from a case-insensitive error.
	 */
	public boolean _suppress(ErrorContext e) {
		if (!(e instanceof Misspelling)) {
			return false;
		}
		if (super._suppress(e))
			if (((Misspelling) e).ignoreCase) {
				if (word.equalsIgnoreCase(((Misspelling) e).getWord()))
					return true;
			} else {
				if (word.equals(((Misspelling) e).getWord()))
					return true;
			}
		return false;
	}

	public String getDescription() {
		return WebtoolConstants.get("suppress.misspelling.compound", word, getSuffix());
	}

	protected void readExternal (SerializationInput in) throws IOException, ClassNotFoundException {
	    // Reads an int version, where Misspelling uses a byte, then the superclass data, then the
	    // word, mirroring the order in writeExternal.
	    int version = in.readIntVersion();
	    if (version < 1 || version > VERSION) {
	    	throw new UnsupportedVersion (version);
	    }
		super.readExternal (in);
		switch (version) {
        case 1:
		    word = in.readUTF("word");
            break;
        default:
            throw new UnsupportedVersion (version);
		}
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeIntVersion(VERSION);
	    super.writeExternal(out);
	    out.writeUTF(word, "word");
	}
}
