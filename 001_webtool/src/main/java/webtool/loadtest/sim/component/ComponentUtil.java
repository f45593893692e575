package webtool.loadtest.sim.component;

import com.ellelia.simulator.component.ComponentPreferences;
import com.ellelia.simulator.component.archive.ComponentArchiveLocation;
import com.ellelia.simulator.component.archive.ComponentDeployment;
import com.ellelia.simulator.component.archive.ComponentDeploymentOutput;
import com.ellelia.simulator.component.archive.ComponentDescriptor;
import com.ellelia.simulator.component.dependency.ComponentDependencyBuilder;
import com.ellelia.simulator.component.dependency.ComponentDependencySource;

import java.io.File;
import java.util.Iterator;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolPreferences;
import webtool.loadtest.app.LoadTestApp;

/**
 * Helpers for locating simulator components and their source dependency descriptors.
 */
public class ComponentUtil
{	
	static final String NL_SOURCE_DESCRIPTOR =
	    "lt-source-dependency-descriptor.xml";
	
	/**
	 * Imports any present source dependencies in the given path relative to the 
	 * installation root.
	 */
	public static void importSourceDependencies(String relPath)
	{
		LoadTestApp loadTestApp = LoadTestApp.getApp();
		// The path is resolved against the installation root. A path that does not exist is
		// ignored without a message.
		File pathFile = new File(loadTestApp.getInstallRoot(), relPath);
		if(pathFile.exists())
			doImportSourceDependencies(pathFile);	
	}
	
	/**
	 * Walks the tree recursively. Only files named exactly like the descriptor constant are read,
	 * at any depth.
	 */
	protected static void doImportSourceDependencies(File file)
	{
		if(file.isDirectory())
		{
			//
			//	If this is a directory then import any present file
			// dependencies. The source dependencies live in a 
			// distinctly named file. 
			//
			File[] files = file.listFiles();
			// listFiles gives null when the directory cannot be read; that branch is then skipped.
			if(files == null)
				return;
			//
			//	Look for file based source dependencies by searching
			// for the source dependency descriptor file 
			//
			for(int i = 0; i < files.length; i++)
				doImportSourceDependencies(files[i]);
			return;
		}	
		//
		//	Try reading the file as a source dependency and 
		// add it to the list of current dependencies if 
		// successful.
		//
		if(file.getName().equals(NL_SOURCE_DESCRIPTOR))
		{
			// If a descriptor fails to build or register, it is skipped and nothing reaches the
			// caller, so one bad file does not stop the scan.
			try 
			{
				ComponentDependencySource ds = 
					new ComponentDependencyBuilder().buildDependencySource(file);
				WebtoolPreferences prefs = (WebtoolPreferences)
					WebtoolApp.getWebtoolApp().getPreferences();
				ComponentPreferences compPrefs =
					prefs.getSimulatorPreferences().getComponentPrefs();
				compPrefs.addDependencySource(ds);
			}
			catch (Throwable e) {}
		}
	}
	
	/**
	 * Returns the location of the first deployment whose descriptor equals cd. Returns null when
	 * prefs is null or nothing matches. Outputs without a deployment are passed over.
	 */
	public static ComponentArchiveLocation getBuiltInComponentLocation(
		ComponentPreferences prefs, ComponentDescriptor cd)
	{
		ComponentArchiveLocation caLoc = null;
		if(prefs != null) {
			for(Iterator i = prefs.getDeployments().iterator(); i.hasNext(); ) {
				ComponentDeploymentOutput out =
				    (ComponentDeploymentOutput)i.next();
				ComponentDeployment deployment = out.getDeployment();
				if(deployment != null && cd.equals(deployment.getDescriptor())) {
					caLoc = out.getLocation();
					break;
				}
			}
		}
		return caLoc;
	}

}
