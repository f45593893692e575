/*
 * Runs a two-step wizard that writes table template files for a Java class and turns each written
 * template into a data source. The template options step comes first and the dependencies step
 * second. finish reads both steps, builds the data sources and passes them to show. The class name
 * last seen by classChanged is kept so the dependencies step can tell when to rebuild its class
 * list.
 */
package webtool.test.wizard;

import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceControl;
import com.ellelia.data.DataSourceUtil;
import com.ellelia.data.TableTemplateUtil;
import com.ellelia.file.BaseFile;
import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class DataSourceWizardModel extends WizardModel{
	private static final String CSV_EXTENSION = ".csv";
	private static final String XLS_EXTENSION = ".xls";
	private TemplateOptionsState templateOptionsState;
	private DependenciesOptionsState dependenciesOptionsState;
	/**
	 * Class name recorded by the last classChanged call; null until that method first records one.
	 */
	private transient String javaClass;
	
    public DataSourceWizardModel() {
    
		Vector<WizardModelState> v = new Vector<WizardModelState>();
		
		templateOptionsState = new TemplateOptionsState(this);
		v.add(templateOptionsState);	

		// Must come after templateOptionsState is assigned: this constructor builds the
		// dependencies panel, which calls back into getClasses and reads the template state.
		dependenciesOptionsState = new DependenciesOptionsState(this);
		v.add(dependenciesOptionsState);	
		
		initialize(v);
	}
	
	public void finish(){
		TemplateOptions templateOptions = templateOptionsState.getTemplateOptions();
		DependenciesOptions dependenciesOptions = dependenciesOptionsState.getDependenciesOptions();
		
		Vector<DataSource> datasources = createDataSources(templateOptions, dependenciesOptions);
		show(datasources);
	}
	
	/**
	 * Loads the chosen class, picks the set of classes to template, writes one template per class
	 * and wraps each written entry as a data source. A missing class or an I/O error is shown to
	 * the user, and the vector built up to that point is returned, which may be empty.
	 */
	public Vector<DataSource> createDataSources(TemplateOptions templateOptions, DependenciesOptions dependenciesOptions){
		Vector<DataSource> datasources = new Vector<DataSource>();
		
		// get the options
		boolean overWrite = templateOptions.getOverWriteExisting();
		boolean traceDependencies = templateOptions.getTraceDependencies();
		String javaClass = templateOptions.getJavaClass();
		String type = templateOptions.getType();
		File dir = new File(templateOptions.getFile());
        	
		try{
			// get the class
			Class theClass  = Class.forName(javaClass);
			
			// get the list of classes that we need templates for
			HashSet classes = new HashSet();
			// With tracing on, only the classes ticked on the dependencies page are used;
			// otherwise every class collected from the chosen class is used. The class is loaded
			// either way, so an unknown name still ends in the ClassNotFoundException branch.
			if(traceDependencies){
				classes = dependenciesOptions.getClasses();
			} else {
            	TableTemplateUtil.collectClasses(theClass, classes);
			}
					
			// get the file name associate with each class
			Map map = TableTemplateUtil.getNames(classes);
					
			// write out the files
			Map files = TableTemplateUtil.writeTemplates(
            		dir, map, CSV_EXTENSION, overWrite , ",", true, javaClass, type);
            
			// the excel file that will contain all of the templates.			
			File excelFile = new File(dir, javaClass + XLS_EXTENSION);
			
			// now add each one to the project
			Iterator entriesIt = files.entrySet().iterator();
			while(entriesIt.hasNext()){
				Map.Entry entry = (Map.Entry)entriesIt.next();
				String name = (String)entry.getKey();
				File file = (File)entry.getValue();
				
				// The CSV type wraps each entry's own file. Any other type pairs every entry name
				// with the single workbook file named after the class, for example "a.B.xls" in
				// the chosen directory for class "a.B".
				if(StringUtil.equals(DataSourceControl.CSV, type)){
					datasources.add(DataSourceUtil.createCSVDataSource(new BaseFile(file), name));
				} else {
					datasources.add(DataSourceUtil.createExcelDataSource(new BaseFile(excelFile), name));
				}
				
				String message = type + "Data Source, " + name + ", was added.";
				AppLogger.showMessage(message);
			}
			
		} catch(ClassNotFoundException e){
			String message = "Unable to add Data Source(s). Class, " + javaClass + ", was not found.";
			AppLogger.showMessage(message);
		} catch(IOException e){
			String message = "Unable to add Data Source(s). " + e.getMessage();
			AppLogger.showMessage(message);
		}
		
		return datasources;
	}
	
	/**
	 * Receives the data sources built by finish; the body here is empty, so they are not used.
	 */
	public void show(Vector<DataSource> datasources){
	}
	
    /**
     * Get the prefferred width of the wizard.
     */
    public int getPreferredWidth(){
        return 500;
    }
    
    /**
     * Get the prefferred height of the wizard.
     */
    public int getPreferredHeight(){
        return 420;
    }
	
	public TemplateOptionsState getTemplateOptionsState(){
		return templateOptionsState;
	}
	
	public DependenciesOptionsState getDependenciesOptionsState(){
		return dependenciesOptionsState;
	}
	
	/**
	 * Compares the template page's current class name with the one recorded at the last call, and
	 * records the new name when they differ. A repeated call with no change in between therefore
	 * returns false.
	 */
	protected boolean classChanged(){
		String newClass = templateOptionsState.getTemplateOptions().getJavaClass();
		boolean changed = !StringUtil.equals(newClass, javaClass);
		
		if(changed){
			javaClass = newClass;
		}
		return changed;
	}
	
	/**
	 * Collects the classes reachable from the template page's class. An unknown class name is
	 * ignored and yields an empty set.
	 */
	protected HashSet getClasses(){
		HashSet classes = new HashSet();
    	try{
        	String javaClass = templateOptionsState.getTemplateOptions().getJavaClass();
        	Class theClass  = Class.forName(javaClass);
        	TableTemplateUtil.collectClasses(theClass, classes);
    	} catch(ClassNotFoundException e){
    	}
    	
    	return classes;
	}
	
	
}
