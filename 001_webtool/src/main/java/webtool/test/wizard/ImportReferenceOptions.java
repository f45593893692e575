package webtool.test.wizard;

import com.ellelia.util.RelativeLocation;

/**
 * Options for importing from a referenced project.
 */
public class ImportReferenceOptions
{
  /**
   * Both fields stay null until their setters are called.
   */
  private String filename;
  private RelativeLocation referenceLocation;
  
  public ImportReferenceOptions()
  {
    
  }
  
  /**
   * Get the filename to import
   * @return String
   */
  public String getFilename()
  {
    return filename;
  }
  
  /**
   * Set the filename to import
   * @param filename
   */
  public void setFilename(String filename)
  {
    this.filename = filename;
  }
  
  /**
   * Get the reference location of the imported tests
   * @return RelativeLocation reference location
   */
  public RelativeLocation getReferenceLocation()
  {
    return referenceLocation;
  }
  
  /**
   * Set the reference location of the imported tests
   * @param referenceLocation new reference location
   */
  public void setReferenceLocation(RelativeLocation referenceLocation)
  {
    this.referenceLocation = referenceLocation;
  }
  
}
