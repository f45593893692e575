package webtool.test;

import com.ellelia.util.BaseLocation;
import com.ellelia.util.DeserializationListener;

/**
 * Gives the file a test was read from to the root test read from it, as the objects of the file
 * are created. Tests inside the root find the file through their parents.
 */
public class BaseFileSetter implements DeserializationListener {
	private final BaseLocation file;

	public BaseFileSetter(BaseLocation file) {
		this.file = file;
	}

	public void createdObject(Object o) {
		if (o instanceof Test) {
			Test test = (Test) o;
			if (!(test.getParentBranch() instanceof Test)) {
				test.setFile(file);
			}
		}
	}
}
