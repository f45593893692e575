package webtool.project;

import com.ellelia.util.Branch;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolApp;

/**
 * Refers to "the open project" as the input of a tool: it stores nothing of the project, and
 * always stands for the project open when it is asked.
 */
public class WebProjectHandle implements RelocatableBranch, ReadyProvider {

	private static final int VERSION = 1;

	private transient Branch parentBranch;

	public WebProjectHandle() {
	}

	/**
	 * @return the open project, or null
	 */
	public WebProject getWebProject() {
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		return app == null ? null : app.getProject();
	}

	/**
	 * @return true while a project is open
	 */
	public boolean isReady() {
		return getWebProject() != null;
	}

	public Branch getParentBranch() {
		return parentBranch;
	}

	public void setParentBranch(Branch parentBranch) {
		this.parentBranch = parentBranch;
	}

	public boolean equals(Object o) {
		return o instanceof WebProjectHandle;
	}

	public int hashCode() {
		return WebProjectHandle.class.hashCode();
	}

	public String toString() {
		WebProject project = getWebProject();
		return project == null ? "" : project.toString(); //$NON-NLS-1$
	}

	public static WebProjectHandle readFrom(SerializationInput in, Branch parent) throws IOException {
		int version = in.readIntVersion();
		if (version != VERSION) {
			throw new UnsupportedVersion(version);
		}
		WebProjectHandle handle = new WebProjectHandle();
		handle.setParentBranch(parent);
		return handle;
	}

	public void writeOn(SerializationOutput out) throws IOException {
		out.writeIntVersion(VERSION);
	}
}
