/*
 * Carries a snapshot of load-test progress: file and error counts, think and loading times,
 * per-session numbers and status lines. The constructor copies these from the machine manager's
 * local MonkeyManager. writeExternal sends the fixed fields, then each list as a count followed by
 * its entries, and readExternal reads them back in the same order.
 */
package webtool.monkey;

import com.ellelia.file.FileUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.message.WebtoolMessage;

public class MonkeyStatus extends WebtoolMessage {
	int files, errors;
	long thinkTime, loadingTime;
	int[] sessions;
	Vector status;
	
	public MonkeyStatus () {
	}
	
	public MonkeyStatus (MachineManager manager) {
		MonkeyManager mm = manager.localManager;
		thinkTime = mm.getThinkTime();
		loadingTime = mm.getLoadingTime();
		errors = mm.nErrors;
		files = mm.activity ();
		sessions = mm.activity2 ();
		status = mm.activity3();
	}
	
	protected void writeExternal (SerializationOutput out) throws IOException {
		out.writeInt (files, "files"); //$NON-NLS$
		out.writeInt (errors, "errors"); //$NON-NLS$
		out.writeLong (thinkTime, "thinkTime"); //$NON-NLS$
		out.writeLong (loadingTime, "loadingTime"); //$NON-NLS$
		// A null list is sent as a count of 0, so the reader rebuilds it as an empty array or
		// vector rather than null; for example, sessions {3, 5} goes out as 2, 3, 5.
		if (sessions != null) {
			out.writeInt (sessions.length, "sessionsSize"); //$NON-NLS$
			for (int i = 0; i < sessions.length; i++)
				out.writeInt (sessions [i], "session"); //$NON-NLS$
		} else
			out.writeInt (0, "sessionsSize"); //$NON-NLS$
		if (status != null) {
			out.writeInt (status.size(), "statusSize"); //$NON-NLS$
			for (Iterator i = status.iterator(); i.hasNext(); )
				FileUtil.writeUTF (out, (String) i.next(), "status"); //$NON-NLS$
		} else
			out.writeInt (0, "statusSize"); //$NON-NLS$
	}

	protected void readExternal (SerializationInput in) throws IOException, ClassNotFoundException {
		files = in.readInt ("files"); //$NON-NLS$
		errors = in.readInt ("errors"); //$NON-NLS$
		thinkTime = in.readLong ("thinkTime"); //$NON-NLS$
		loadingTime = in.readLong ("loadingTime"); //$NON-NLS$
		int sessionsSize = in.readInt ("sessionsSize"); //$NON-NLS$
		// A negative session count is refused here, while a negative status count further down
		// just reads no entries.
		if (sessionsSize < 0)
			throw new IOException ("invalid sessionsSize: " + sessionsSize); //$NON-NLS$
		Vector sessionList = new Vector ();
		for (int i = 0; i < sessionsSize; i++)
			sessionList.add (new Integer (in.readInt ("session"))); //$NON-NLS$
		// Entries are first gathered as Integer objects, then copied into an int array sized to
		// the count read.
		sessions = new int [sessionList.size()];
		for (int i = 0; i < sessions.length; i++)
			sessions [i] = ((Integer) sessionList.elementAt(i)).intValue();
		status = new Vector ();
		for (int ct = in.readInt ("statusSize"); ct > 0; ct--) //$NON-NLS$
			status.add(FileUtil.readUTF (in, "status")); //$NON-NLS$
	}
}
