/*
 * Tree node for a load test project that routes closing and saving through the load test app
 * plug-in. close first runs isReadyToClose, which asks the user through a replaceable confirm
 * callback whenever the current configuration is dirty. Only after that does close delete the
 * configuration, close the tab and give the plug-in an empty project file. Each save action that
 * finds no plug-in logs and does nothing.
 */
package webtool.loadtest.sim;

import com.ellelia.app.App;
import com.ellelia.gui.Saveable;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.view.ResourceBundleManager;

import javax.swing.JOptionPane;

import webtool.loadtest.LoadTestTab;
import webtool.loadtest.LoadTestTree;
import webtool.loadtest.app.LoadTestAppPlugIn;
import webtool.loadtest.sim.view.tree.LoadTestConfigNode;

public class EltConfigNode extends LoadTestConfigNode
implements Saveable
{
	private static final String STR_PROJECT;
	static {STR_PROJECT = ResourceBundleManager.getString("project");}
	private static final String STR_NO_PROJECT;
	static {STR_NO_PROJECT = ResourceBundleManager.getString("unsaved.project");}
	private static final String NL_ERR_NULL = " - LoadTestAppPlugIn was null";
	
	protected ReadyToCloseConfirm closeConfirm;
	
	public EltConfigNode(LoadTestTree tree, SimulatorConfiguration config, boolean inProject)
	{
		super(tree, config, inProject);
		
		// Starts out named as an unsaved project; EltProjectFile.setCurrentFile later renames the
		// current configuration to the file path.
		config.setName(STR_NO_PROJECT);
		closeConfirm = new ReadyToCloseConfirm()
		{
			// Default prompt is a Yes/No/Cancel dialog naming the project, falling back to the
			// unsaved-project label when there is no plug-in.
			public int confirm()
			{
				String projectTitle = STR_NO_PROJECT;
				
				LoadTestAppPlugIn plugIn = LoadTestAppPlugIn.getPlugIn();
				if (plugIn != null)
				{
					projectTitle = plugIn.getProjectTitle(false);
				}
				else
				{
					Log.firewall("Unexpected value");
				}
				
				String STR_SAVE_PROJECT = ResourceBundleManager.getString("save.project", new Object[] {projectTitle});
				return JOptionPane.showConfirmDialog(App.getAppConsole(), STR_SAVE_PROJECT, App.getAppName(), JOptionPane.YES_NO_CANCEL_OPTION);
			}
		};
	}

	/**
	 * Allows users to provide custom ready-to-close logic.
	 * @param closeConfirm
	 */
	public void setReadyToCloseConfirm(ReadyToCloseConfirm closeConfirm)
	{
		this.closeConfirm = closeConfirm;
	}
	
	public boolean isReadyToClose()
	{
		boolean close = true;
		
		// Checks the global current configuration, not the one given to the constructor.
		SimulatorConfiguration conf = SimulatorConfiguration.getCurrentConfiguration();
		if (conf != null && conf.isDirty())
		{
			// Only a dirty configuration prompts; a clean or absent one closes at once.
			int r = closeConfirm.confirm();

			switch (r)
			{
				case JOptionPane.YES_OPTION: // 'yes' saves the file but allows close
				{
					// Saves and still lets the close go ahead.
					save();
					break;
				}
				case JOptionPane.NO_OPTION: // 'no' answer is an option but doesn't save
				{
					break;
				}
				// Any other answer, such as CANCEL_OPTION or CLOSED_OPTION when the dialog is
				// dismissed, keeps the project open.
				default: // 'cancel' keeps things open
				{
					close = false;
					break;
				}
			}
		}

		return close;
	}
	
	@Override
	public void close()
	{
		if (isReadyToClose())
		{
			// The configuration is dropped before the plug-in gets a fresh project file, and only
			// then are the title and project actions refreshed.
			SimulatorConfiguration.delete();
			
			LoadTestTab.getTab().close();
			
			LoadTestAppPlugIn plugIn = LoadTestAppPlugIn.getPlugIn();
			if (plugIn != null)
			{
				// A new EltProjectFile has no file, so canSave is false until a save-as or an open
				// from a file.
				plugIn.setEltProjectFile(new EltProjectFile());
				plugIn.updateAppTitle();
				plugIn.updateConfigProjectActions();
			}
			else
			{
				Log.firewall("Unexpected value" + NL_ERR_NULL);
			}
		}
	}

	@Override
	public String getCloseableName()
	{
		return STR_PROJECT;
	}
	
	public boolean allowSave()
	{
		boolean allowSave = false;
		
		LoadTestAppPlugIn ltAppPlugIn = LoadTestAppPlugIn.getPlugIn();
		if(ltAppPlugIn != null)
		{
			boolean hasFile = ltAppPlugIn.getEltProjectFile().canSave();
			
			boolean isDirty;
			if(SimulatorConfiguration.getCurrentConfiguration() != null &&
				SimulatorConfiguration.getCurrentConfiguration().isDirty())
				isDirty = true;
			else
				isDirty = false;
			
			// Both are required: a dirty project never saved to a file cannot use plain save and
			// must go through saveAs.
			allowSave = isDirty && hasFile;
		}
		else
		{
			Log.firewall("Unexpected value" + NL_ERR_NULL);
		}
		
		return allowSave;
	}
	
	public void save()
	{
		LoadTestAppPlugIn plugIn = LoadTestAppPlugIn.getPlugIn();
		if(plugIn != null)
			plugIn.saveProject();
		else
			Log.firewall("Unexpected value" + NL_ERR_NULL);
	}
	
	/**
	 * Always asks for a location, even when a file is already set.
	 */
	public void saveAs()
	{
		LoadTestAppPlugIn ltPlugIn = LoadTestAppPlugIn.getPlugIn();
		if(ltPlugIn != null)
			ltPlugIn.getEltProjectFile().saveAs();
		else
			Log.firewall("Unexpected value" + NL_ERR_NULL);
	}
	
	public interface ReadyToCloseConfirm
	{		
		public int confirm();
	}
}
