package webtool.test.wizard;

import webtool.app.WebtoolConstants;
import webtool.diff.AbstractMessageExtractor;
import webtool.diff.ResponseMessageExtractor;

/**
 * The response-side XML grouping strategy. It pairs the response extractor with isRequest()
 * returning false.
 */
public class ResponseMessageGroupingStrategy extends AbstractXMLGroupingStrategy
{
  /**
   * Get the name of the strategy.
   * @return The name.
   */
  public String getName()
  {
    return WebtoolConstants.get( "response.message.grouping.strategy.name" );
  }

  /**
   * Get a description of the strategy.
   * @return The description.
   */
  public String getDescription()
  {
    String product;
    // The product name put into the description depends on whether responders are being created.
    if(this.getCreateResponders()){
      product = WebtoolConstants.get("virtualize");
    }else{
      product = WebtoolConstants.get("soatest");
    }
    return WebtoolConstants.get("response.message.grouping.strategy.description",
                                product);
  }

  /**
   * Get a <code>MessageExtractor</code> for this messaging extractor.
   * @return The extractor
   */
  protected AbstractMessageExtractor getMessageExtractor()
  {
    // Built from the response strategy only. The request strategy is not used here.
    return new ResponseMessageExtractor( this.responseStrategy );
  }

  /**
   * Is a request extractor?
   * @return <code>false</code> always.
   */
  public boolean isRequest()
  {
    return false;
  }

}
