package webtool.loadtest.wizard.view;

import com.ellelia.gui.WizardPanel;
import com.ellelia.simulator.AgentGroupFactory;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import webtool.app.WebtoolApp;
import webtool.loadtest.wizard.GenericProfileState;

/**
 * WizardPanel that allows the user to configure a single generic profile for use
 * when creating load test configurations.
 * 
 *
 */
public class GenericProfileStateView extends WizardPanel implements ActionListener {
	
	private static final String STR_PROFILE = ResourceBundleManager.getString("profile");
	private static final String STR_GENERIC_PROFILE_INFO = ResourceBundleManager.getString("generic.profile.info");
	private static final String NL_INFO_ICON = "info";
	
	protected GenericProfileState state;
	
	/**
	 * Panel that provides a view for the ProfileItemTable so the user can
	 * modify the contents.
	 */
	protected ProfileItemTableView itemView;
	
	public GenericProfileStateView(GenericProfileState state) {
		this.state = state;
		init();
	}
	
	public ProfileItemTableView getItemView() {
		return itemView;
	}

	protected void init() {
		this.setLayout(new BorderLayout());
		
        Vector profiles = new Vector();
        // The table starts with one profile named by the localised "profile" string. The state
        // only receives the list on apply.
        profiles.add(AgentGroupFactory.createNamedProfile(STR_PROFILE, state.getConfig()));
			
		itemView = new ProfileItemTableView(profiles) {
			public void apply() {
				// A cell still being edited is committed first, otherwise its typed value would be
				// missing from items.
				if(table.isEditing())
					table.getCellEditor().stopCellEditing();
				GenericProfileStateView.this.state.setProfiles(items);
			};
		};
		this.add(itemView, BorderLayout.CENTER);
		
		Icon info = WebtoolApp.getApp().getIcon(NL_INFO_ICON);
		JLabel label = new JLabel( STR_GENERIC_PROFILE_INFO, info, SwingConstants.LEFT );
		label.setVerticalTextPosition(SwingConstants.TOP);
		label.setBorder(new EmptyBorder(8,8,9,8));
		label.setIconTextGap(6);
		this.add(label, BorderLayout.SOUTH);
	}
	
	/**
	 * calls the apply method of the item view to let the changes take effect
	 */
	public void apply() {
		itemView.apply();
	}

	/**
	 * Any action this panel listens to applies the pending edits.
	 */
	public void actionPerformed(ActionEvent e) {
		apply();
	}
}
