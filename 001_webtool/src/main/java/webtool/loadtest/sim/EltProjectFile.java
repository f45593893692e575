/*
 * Opens and saves load test project files. openFile reads a project stream as XML or as Java
 * object serialization and takes a CRC32 of the bytes as they are read. It then builds a
 * SimulatorConfiguration, makes it the global current configuration, adds it to the tree, records
 * the backing file and deploys the component archive the project refers to. Saving always writes
 * the static current configuration, not the config field, as XML to a file with the .lt extension.
 * After a successful write it refreshes the checksum and records the file.
 */
package webtool.loadtest.sim;

import com.ellelia.file.BaseFile;
import com.ellelia.file.FileOpener;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.component.archive.ComponentArchive;
import com.ellelia.simulator.component.archive.ComponentArchiveException;
import com.ellelia.simulator.component.archive.ComponentArchiveProcessor;
import com.ellelia.simulator.component.archive.ComponentFactory;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.StickyFileChooser;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationOutputContext;
import com.ellelia.xml.XMLSerializationInput;
import com.ellelia.xml.XMLSerializationOutput;
import com.ellelia.xml.XMLSerializationOutputCreator;
import com.ellelia.xml.XMLSerializationUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import javax.swing.tree.TreePath;

import webtool.app.ServicePack;
import webtool.app.WebtoolApp;
import webtool.loadtest.LoadTestTree;
import webtool.loadtest.LoadtestPlugIn;
import webtool.loadtest.app.LoadTestAppPlugIn;
import webtool.loadtest.sim.view.LoadTestProfilesView;
import webtool.loadtest.sim.view.tree.LoadTestProfilesNode;
import webtool.loadtest.sim.view.tree.LoadTestTreeUtil;

/**
 * Represents a LoadTest project .lt XML file.
 */
public class EltProjectFile implements FileOpener
{
	public static final String NL_EXT_LT = "lt";
	private static final String NL_DOT_EXT_LT = ".lt";
	/**
	 * Label for the save dialog's file filter, read once from the resource bundle when the class
	 * loads.
	 */
	private static final String STR_LOAD_TEST_PROJECT;
	
	static
	{
		STR_LOAD_TEST_PROJECT = ResourceBundleManager.getString("load.test.project");
	}
	
	/**
	 * Set only by setCurrentFile, after opening from a BaseFile or after a successful write.
	 */
	protected File file; // null file means 'no project'
	
	/**
	 * Reset at the start of every openFile call; when true, the failed open is neither logged nor
	 * reported to the user.
	 */
	protected boolean interrupted = false;
	/**
	 * Set by openFile and setConfiguration; writeToFile ignores it and writes the static current
	 * configuration instead.
	 */
	protected SimulatorConfiguration config;
	
	@Override
	public boolean matchesFile(String s)
	{
		// Claims a name only when it equals the fully qualified class name of
		// SimulatorConfiguration.
		return s.equals(SimulatorConfiguration.class.getName());
	}
	
	@Override
	public boolean matchesFile(BaseLocation file)
	{
		return false;
	}
	
	@Override
	public Object openFile(BaseLocation location)
	{
		SimulatorConfiguration config = null;
		InputStream fileStream = null;
		SerializationInput in = null;
		interrupted = false;
		
		try
		{
			fileStream = location.openInputStream();
			
			// Compute CRC.
			CRC32 crc = new CRC32();
			CheckedInputStream sin = new CheckedInputStream(fileStream, crc);
			
			// The format check and the chosen reader both read from bis, so everything either of
			// them consumes also passes through sin into crc.
			BufferedInputStream bis = new BufferedInputStream(sin);

			if (XMLSerializationUtil.isXMLStream(bis))
			{
				in = new XMLSerializationInput(bis, null);
			}
			else
			{
				in = new ObjectSerializationInputStream(bis);
			}

			config = SimulatorConfiguration.readFrom(in, location, LoadtestPlugIn.getSimulatorPreferences());
			// Stores the CRC of the loaded bytes on the dirty status; writeToFile refreshes it
			// through updateChecksum after each save.
			config.getDirtyStatus().setChecksum(crc.getValue());
			config.setLicense(LoadtestPlugIn.getLicense());
			config.setVersion(WebtoolApp.getWebtoolApp().getCompatibilityVersion());
			
			config.setRemoteConfiguration(LoadtestPlugIn.getRemoteConfiguration());
			// This must come before setCurrentFile, which names whatever getCurrentConfiguration
			// returns.
			SimulatorConfiguration.setCurrentConfiguration(config);
			this.config = config;
			
			LoadTestTreeUtil.addConfigToTree(config);
			
			// Other location types leave file unchanged, so a later save may fall back to the
			// saveAs dialog.
			if (location instanceof BaseFile)
			{
				setCurrentFile(((BaseFile) location).getFile());
			}
			
			LoadTestAppPlugIn plugin = LoadTestAppPlugIn.getPlugIn();
			
			if(plugin != null)
				plugin.updateAppTitle();
			
			// Deploy the component archive the project refers to.
			deployComponent(config);
		}
		catch (IOException e)
		{
			// An IOException caused by InterruptedException marks a cancelled read, which is
			// dropped silently.
			if (e.getCause() instanceof InterruptedException)
			{
				interrupted = true;
			}
			
			if (!interrupted)
			{
				AppLogger.logException(e);				
				AppLogger.showMessage(ResourceBundleManager.getString("unable.to.open.project", new Object [] { location.getName() }), 0);
			}
		}
		catch (Exception e)
		{
			AppLogger.logException(e);
			AppLogger.showMessage(ResourceBundleManager.getString("unable.to.open.project", new Object [] { location.getName() }), 0);
		}
		finally
		{
			// Each close failure is only logged, so one failing close does not stop the other.
			if (fileStream != null)
			{
				try
				{
					fileStream.close();
				}
				catch (IOException e)
				{
					AppLogger.logException(e);
				}
			}
			
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					AppLogger.logException(e);
				}
			}
		}

		return config;
	}
	
	protected void deployComponent(SimulatorConfiguration config) throws ComponentArchiveException
	{
		// The tree node is looked up by the name "Profile"; when it is absent, the archive is
		// deployed headlessly.
		LoadTestProfilesNode profilesNode = (LoadTestProfilesNode)LoadTestTreeUtil.getNode("Profile");
		
		ComponentFactory cf = config.getComponentFactory();

		// If !null, deploy the archive used when the project file was saved.
		if (cf != null)
		{
			// Selecting and scrolling to the profiles node comes before its view processes the
			// archive.
			if (profilesNode != null)
			{
				// If profiles node exists, deploy the archive using it.
				TreePath path = new TreePath(profilesNode.getPath());
	
				LoadTestTree tree = LoadTestTreeUtil.getLoadTestTree();
				
				if(tree != null)
				{
					tree.setSelectionPath(path);
					tree.scrollPathToVisible(path);
				}
				else
					Log.firewall("Unexpected value");
	
				LoadTestProfilesView profilesView = profilesNode.getProfilesView();
				profilesView.processComponentArchive(cf.getComponentArchiveLocation(), false);
			}
			else
			{
				// If profiles node not available use an archive processor.
				ComponentArchive componentArchive = new ComponentArchive(cf.getComponentArchiveLocation());
				ComponentArchiveProcessor archiveProcessor = new ComponentArchiveProcessor();
				archiveProcessor.deployArchive(componentArchive, config.getPreferences().getComponentPrefs());
			}
		}
	}
	
	@Override
	public Vector<ExtensionFileFilter> getFileFilters()
	{
		return null;
	}
	
	public SimulatorConfiguration getConfiguration()
	{
		return this.config;
	}
	
	public void setConfiguration(SimulatorConfiguration config)
	{
		this.config = config;
	}
	
	public boolean canSave()
	{
		// True exactly when a file has been recorded by an open or a save.
		if(this.file != null)
		{
			return true;
		}

		return false;
	}
	
	public void save()
	{
		if(this.file != null)
			this.writeToFile(this.file);
		else
			this.saveAs();
	}
	
	public File getFile()
	{
		return this.file;
	}
	
	public void saveAs()
	{
		// Save as.
		StickyFileChooser fileChooser = new StickyFileChooser();
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setFileFilter(this.getFileFilter());

		int retVal = fileChooser.showSaveDialog(WebtoolApp.getWebtoolApp().getWebtoolConsole());
		// A cancelled dialog or an empty selection saves nothing and leaves file unchanged.
		if (retVal == StickyFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile() != null)
		{
			File f = fileChooser.getSelectedFile();
			if (f != null)
			{
				this.saveToFile(f);
			}
		}
	}
	
	public void saveToFile(File f)
	{
		// writeToFile applies the extension again itself, so saved and the written path match. For
		// example, "plan" becomes "plan.lt" in both places.
		File saved = withExtension(f);
		this.writeToFile(f);
		
		LoadTestAppPlugIn plugin = LoadTestAppPlugIn.getPlugIn();
		if(plugin != null)
		{
			plugin.updateAppTitle();
		}
		
		// this.file equals saved only if the write succeeded; on failure the base location is not
		// moved.
		if (saved.equals(this.file))
			SimulatorConfiguration.getCurrentConfiguration().setBaseLocation(new BaseFile(saved));
	}
	
	/**
	 * The file with the .lt extension.
	 */
	private static File withExtension(File f)
	{
		// The extension check is case sensitive: "a.lt" is kept, but "a.LT" becomes "a.LT.lt" and
		// "a" becomes "/dir/a.lt".
		return f.getName().endsWith(NL_DOT_EXT_LT) ? f : new File(f.getAbsolutePath() + NL_DOT_EXT_LT);
	}

	protected void writeToFile(File f)
	{
		FileOutputStream fos = null;

		try
		{
			f = withExtension(f);

			WebtoolApp app = WebtoolApp.getWebtoolApp();
			// With no app instance, the product version written to the context is null.
			String productVersion = (app != null) ? app.getVersionObject().toString() : null;
			String spVersion = ServicePack.getVersion();
			fos = new FileOutputStream(f);
			SerializationOutputContext context = new SerializationOutputContext(productVersion, spVersion, new XMLSerializationOutputCreator(), "ParasoftLoadTestProject");
			SerializationOutput out = new XMLSerializationOutput(fos, context);

			SimulatorConfiguration config = SimulatorConfiguration.getCurrentConfiguration();
			// The global writing flag is on for the whole write and cleared in the outer finally,
			// even when writing fails.
			SimulatorConfiguration.writeToFile(true);
			// The inner finally closes the serializer even if writeOn throws; fos is then closed
			// again in the outer finally.
			try
			{
				config.writeOn(out);
				out.flush();
			}
			finally
			{
				out.close();
			}

			// The checksum and current file are updated only after the whole configuration has
			// been written and flushed.
			config.updateChecksum();
			this.setCurrentFile(f);
		}
		catch (IOException e)
		{
			AppLogger.logException(e);
			// f already has the .lt extension here, so the message names the file that was
			// actually attempted.
			AppLogger.showMessage(ResourceBundleManager.getString("unable.to.save.project", new Object [] { f.getName() }), 0);
		}
		finally
		{
			SimulatorConfiguration.writeToFile(false);

			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					AppLogger.logException(e);
				}
			}
		}
	}
	
	protected ExtensionFileFilter getFileFilter()
	{
		return new ExtensionFileFilter(new String[] {NL_EXT_LT}, STR_LOAD_TEST_PROJECT);
	}
	
	protected void setCurrentFile(File f)
	{
		this.file = f;
		// A current configuration must already exist; the name becomes the file's absolute path,
		// and the file is added to recent projects when the plug-in exists.
		SimulatorConfiguration.getCurrentConfiguration().setName(f.getAbsolutePath());

		LoadTestAppPlugIn plugIn = LoadTestAppPlugIn.getPlugIn();
		if(plugIn != null)
			plugIn.addRecentProject(new BaseFile(f));
	}
}
