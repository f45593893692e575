/*
 * Builds a wizard list screen for synchronization privileges. The constructor hands the title,
 * message and icon name to StarterListState, then adds one child list state for each Starter in
 * the given vector. The two overrides give each row an icon, chosen by whether its starter allows
 * synchronization, and a label for a numeric status.
 */
package webtool.starter.view.wizard;

import com.ellelia.starter.Starter;

import java.util.Iterator;
import java.util.Vector;

import webtool.starter.view.WebtoolStarterConstants;

public class ViewPrivilegesState extends StarterListState
{
	private static final String STR_VIEW_PERMISSIONS = WebtoolStarterConstants.getString("view.synchronization.privileges");
	private static final String STR_MUST_ALLOW_SYNC = WebtoolStarterConstants.getString("must.allow.synchronization");

	private static final String STR_ALLOWED = WebtoolStarterConstants.getString("allowed");
	private static final String STR_NOT_ALLOWED = WebtoolStarterConstants.getString("not.allowed");

	private static final String NL_VIEW_PRIV_ICON = "ViewSynchrPriv";

	public ViewPrivilegesState(Vector starters)
	{
		super(STR_VIEW_PERMISSIONS, STR_MUST_ALLOW_SYNC, NL_VIEW_PRIV_ICON);
		init(starters);
	}

	private void init(Vector starters)
	{
		Iterator iter = starters.iterator();
		while(iter.hasNext())
		{
			Starter starter = (Starter)iter.next();
			addWizardState(createListState(starter));
		}
	}

	protected String getIconName(Starter starter)
	{
		return starter.getAllowsSynchronization() ? "GreenDot" : "RedDot";
	}

	protected String getStatusName(int status)
	{
		String statusName;
		switch (status)
		{
		// Only status 1 maps to the allowed label; every other value, including 0 and negatives,
		// falls to not allowed.
		case 1:
			statusName = STR_ALLOWED;
			break;
		default:
			statusName = STR_NOT_ALLOWED;
			break;
		}
		return statusName;
	}
}
