package webtool.html.extract;

import com.ellelia.util.Branch;

import java.util.Vector;

/**
 * Implemented by objects (items of a page, tools) whose document extractions are taken from:
 * they hold the extractions, know the data source the values go to and supply the
 * {@link ExtractionCreator} that builds new extractions against their document.
 */
public interface ExtractionUser extends ExtractionOwner, Branch
{
  /**
   * @return the extractions of this user, never null
   */
  Vector<? extends Extraction> getExtractions();

  /**
   * @return the creator of extractions for this user's document
   */
  ExtractionCreator getExtractionCreator();

  /**
   * @return the name of the data source the extracted values are written to
   */
  String getDataSourceName();

  /**
   * @param name the name of the data source the extracted values are written to
   */
  void setDataSourceName(String name);
}
