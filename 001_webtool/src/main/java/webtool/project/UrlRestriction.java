package webtool.project;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * A pattern of URLs that a scan may load (positive) or must leave alone (negative). A stable
 * restriction is one that the user set, which automatic changes leave in place. Two restrictions
 * are equal when their patterns and kinds are.
 */
public class UrlRestriction {

	private static final int VERSION = 1;

	private String url;
	private boolean positive;
	private boolean stable;

	public UrlRestriction(String url, boolean positive) {
		this(url, positive, false);
	}

	public UrlRestriction(String url, boolean positive, boolean stable) {
		this.url = url;
		this.positive = positive;
		this.stable = stable;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return true if the matching URLs may be loaded
	 */
	public boolean isPositive() {
		return positive;
	}

	public void setPositive(boolean positive) {
		this.positive = positive;
	}

	public boolean isStable() {
		return stable;
	}

	public void setStable(boolean stable) {
		this.stable = stable;
	}

	public boolean equals(Object o) {
		if (!(o instanceof UrlRestriction)) {
			return false;
		}
		UrlRestriction other = (UrlRestriction) o;
		return positive == other.positive && StringUtil.equals(url, other.url);
	}

	public int hashCode() {
		return (url == null ? 0 : url.hashCode()) + (positive ? 1 : 0);
	}

	public String toString() {
		return (positive ? "+ " : "- ") + url; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static UrlRestriction readFrom(SerializationInput in) throws IOException {
		int version = in.readIntVersion();
		switch (version) {
		case VERSION:
			String url = in.readUTF("url"); //$NON-NLS-1$
			boolean positive = in.readBoolean("positive"); //$NON-NLS-1$
			boolean stable = in.readBoolean("stable"); //$NON-NLS-1$
			return new UrlRestriction(url, positive, stable);
		default:
			throw new UnsupportedVersion(version);
		}
	}

	public void writeOn(SerializationOutput out) throws IOException {
		out.writeIntVersion(VERSION);
		out.writeUTF(url, "url"); //$NON-NLS-1$
		out.writeBoolean(positive, "positive"); //$NON-NLS-1$
		out.writeBoolean(stable, "stable"); //$NON-NLS-1$
	}
}
