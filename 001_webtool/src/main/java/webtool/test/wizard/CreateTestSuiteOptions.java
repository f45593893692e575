/*
 * Holds the source options and import reference options chosen for a new test suite. They are two
 * independent fields, set and read through plain accessors, and each is null until its setter is
 * called.
 */
package webtool.test.wizard;

public class CreateTestSuiteOptions {
	private SourceOptions sourceOptions;
	private ImportReferenceOptions importReferenceOptions;
	
	public SourceOptions getSourceOptions() {
		return sourceOptions;
	}
	
	public void setSourceOptions(SourceOptions sourceOptions) {
		this.sourceOptions = sourceOptions;
	}
	
	public ImportReferenceOptions getImportReferenceOptions() {
		return importReferenceOptions;
	}
	
	public void setImportReferenceOptions(ImportReferenceOptions importReferenceOptions) {
		this.importReferenceOptions = importReferenceOptions;
	}
}
