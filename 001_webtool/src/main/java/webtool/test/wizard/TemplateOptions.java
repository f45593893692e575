/*
 * Read-only holder for the choices made on the template options panel. It holds the destination
 * directory, the overwrite and dependency tracing flags, the class name and the data source type.
 */
package webtool.test.wizard;

import com.ellelia.data.DataSourceControl;

public class TemplateOptions {
	private boolean overWriteExisting = false;
	private boolean traceDependencies = true;
	private String file = "";
	private String javaClass = "";
	private String type = DataSourceControl.CSV;
	
	
	public TemplateOptions(String file, 
							boolean overWriteExisting,
							String javaClass,
							boolean traceDependencies,
							String type) 
	{
		this.file = file;
		this.overWriteExisting = overWriteExisting;
		this.traceDependencies = traceDependencies;
		// Trimming makes whitespace-only input empty, so it fails the template state's finish
		// check, which needs a non-empty class name.
		this.javaClass = javaClass.trim();
		this.type = type;
	}
	
	public String getFile() {
		return file;
	}
	
	public boolean getOverWriteExisting() {
		return overWriteExisting;
	}
	
	public boolean getTraceDependencies() {
		return traceDependencies;
	}
	
	public String getJavaClass() {
		return javaClass;
	}
	
	public String getType() {
		return type;
	}
}
