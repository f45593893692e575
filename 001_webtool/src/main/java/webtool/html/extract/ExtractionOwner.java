package webtool.html.extract;

import java.util.Vector;

/**
 * Implemented by objects that keep a list of extractions which others can add to or replace.
 */
public interface ExtractionOwner
{
  /**
   * Adds an extraction.
   * @param extraction the extraction to add
   * @param dataSourceName the data source the extraction is written to, may be null
   */
  void addExtraction(Extraction extraction, String dataSourceName);

  /**
   * Replaces the extractions.
   * @param extractions the new extractions
   */
  void setExtractions(Vector<? extends Extraction> extractions);
}
