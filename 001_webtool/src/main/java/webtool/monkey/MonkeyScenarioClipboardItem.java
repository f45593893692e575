/*
 * Wraps a Scenario as a clipboard entry that offers one data flavor, built from this class and a
 * configured name. The Scenario handles serialization: writeExternal has the held scenario write
 * itself, and readExternal replaces the contents with a scenario read back by Scenario.readFrom.
 */
package webtool.monkey;

import com.ellelia.util.ClipboardItem;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;

import webtool.app.WebtoolConstants;

public class MonkeyScenarioClipboardItem extends ClipboardItem {
	private static final String VIRTUAL_USER_FLAVOR_NAME = WebtoolConstants.get("parasoft.loadtest.virtual.user2"); //$NON-NLS$

	public MonkeyScenarioClipboardItem() {
		this(null);
	}

	public MonkeyScenarioClipboardItem(Scenario noWorries) {
		contents = noWorries;
		fillFlavors();
	}

	protected void fillFlavors() {
		flavors = new DataFlavor[1];
		flavors[0] = new DataFlavor(MonkeyScenarioClipboardItem.class, VIRTUAL_USER_FLAVOR_NAME);
	}

	public void readExternal(SerializationInput in)
		throws IOException, ClassNotFoundException
	{
		contents = Scenario.readFrom (in);
	}

	public void writeExternal(SerializationOutput out)
		throws IOException
	{
		((Scenario) contents).writeOn(out);
	}
}
