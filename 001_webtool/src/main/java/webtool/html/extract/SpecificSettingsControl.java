/*
 * Base Swing panel for editing the settings of one Extraction. Calling update(Extraction) stores
 * the extraction and calls the subclass update hook to refresh the widgets. It then enables the
 * panel only while an extraction is present, and subclasses read that extraction through the
 * protected field.
 */
package webtool.html.extract;

import com.ellelia.app.App;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

import webtool.app.WebtoolConstants;

public abstract class SpecificSettingsControl extends JPanel implements Applyable, ApplyableConfiguration {

	protected Extraction extraction;

	public Vector getApplyableConfigurations() {
		return null;
	}

	public Component createControl(Branch parent) {
		setEnabled(extraction != null && !App.isAppLocked()); // disabled if the app is locked
		return this;
	}

	public void update(Extraction extraction) {
		// A null argument always triggers a refresh so the widgets reset to defaults, while
		// passing the same non-null extraction again skips the subclass update and only re-applies
		// the enabled state.
		if (extraction == null || this.extraction != extraction) {
			this.extraction = extraction;
			update();
		}
		setEnabled(extraction != null);
	}

	protected abstract void update();

	/**
	 * Fills the given name into the "on2" or "off2" resource pattern, so callers get a label that
	 * reflects the current on/off state.
	 */
	protected final String getOnOffName(String name, boolean on) {
		Object[] obj = { name };
		String ret = null;
		if (on)
			ret = WebtoolConstants.get("on2", obj);
		else
			ret = WebtoolConstants.get("off2", obj);
		return ret;
	}

	public List<ParasoftExternalizable> getExternalizables() {
		return null;
	}
}
