/*
 * Builds a ResultInfo for a databank column extraction. The info text lists the column name, the
 * extracted value and any extra details, one line each.
 */
package com.ellelia.event;

import com.ellelia.util.StringUtil;

public final class DatabankExtractionResultInfoFactory
{
  private DatabankExtractionResultInfoFactory()
  {
    // no need to instantiate this class
  }

  public static ResultInfo createResultInfo( String extractionName, String columnName, Object extractedValue, ResultStatus resultStatus, String extractionDetails )
  {
    EventDetailsList details = new EventDetailsList();
    details.addDetail( EventConstants.get( "databank.extraction.result.column.name.label" ), columnName );
    // StringUtil.valueOf is given an empty string as the fallback for the extracted value.
    details.addDetail( EventConstants.get( "databank.extraction.result.extracted.value.label" ), StringUtil.valueOf( extractedValue, "" ) );
    details.addDetail( extractionDetails );

    // The details become the info text through EventDetailsList.toString, so each addDetail call
    // above yields one newline-separated line.
    return new ResultInfoImpl( extractionName, resultStatus, details.toString() );
  }

  public static ResultInfo createResultInfo( String columnName, Object extractedValue, ResultStatus resultStatus, String extractionDetails )
  {
    // The default name is the localized databank.extraction.result.default.name text, with the
    // column name passed as its argument.
    String extractionName = EventConstants.get( "databank.extraction.result.default.name", columnName );
    return createResultInfo( extractionName, columnName, extractedValue, resultStatus, extractionDetails );
  }
}
