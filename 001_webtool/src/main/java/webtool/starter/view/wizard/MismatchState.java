package webtool.starter.view.wizard;

import com.ellelia.app.App;
import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.starter.AppStarter;

import java.util.Enumeration;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.starter.view.AppOrVersionMismatchView;
import webtool.starter.view.WebtoolStarterConstants;

/**
 * Warn user that they are about to add starters with different versions than
 * the web tool.  Also lets user back out without adding machines.
 */
public class MismatchState extends WizardModelState
{
	private static final String STR_CONFIRM_MISMATCH = WebtoolStarterConstants
			.getString( "confirm.mismatch" );

	private Vector starters;

	public MismatchState( Vector starters )
	{
		this.starters = starters;
	}

	/**
	 * True only when at least one starter's version differs from the product's. SynchronizeState
	 * and SyncPrivilegedState become finish-only when this is false, so the confirmation page is
	 * skipped.
	 */
	public boolean canFinish()
	{
		if( getDiffStarters( starters ).size() > 0 ) {
			return true;
		}
		else {
			return false;
		}
	}

	public WizardContainer createContainer( WizardContainerFactory factory )
	{
		String appName = App.getAppName();
		String appVer = getVersionString();
		Vector mismatchStarters = getDiffStarters( starters );

		// The view lists only the mismatching starters, beside the product's name and version.
		return new AppOrVersionMismatchView( mismatchStarters, appName, appVer );
	}

	public String getName()
	{
		return STR_CONFIRM_MISMATCH;
	}

	public WizardModelState getNext()
	{
		return null;
	}

	public boolean hasNext()
	{
		return false;
	}

	/**
	 * Returns the list of starters that have differing versions.
	 */
	private Vector getDiffStarters( Vector starters )
	{
		String appVersion = getVersionString();			
		Vector diffStarters = new Vector();
		Enumeration enumr = starters.elements();
		while( enumr.hasMoreElements() ) {
			AppStarter starter = (AppStarter)enumr.nextElement();
			// The version strings are compared exactly. A null starter version counts as a
			// mismatch rather than throwing.
			if( !appVersion.equals( starter.getVersion() ) ) {
				diffStarters.addElement( starter );
			}
		}
		return diffStarters;
	}

	/**
	 * Returns a String representing the version of this product.
	 */
	private String getVersionString()
	{
		return WebtoolApp.getWebtoolApp().getVersionObject().toString();
	}
	
	public String getHelpContextId() {
		return null;
	}
}
