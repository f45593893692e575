package webtool.test.wizard;

import webtool.app.WebtoolConstants;
import webtool.diff.AbstractMessageExtractor;
import webtool.diff.RequestMessageExtractor;

/**
 * The request-side XML grouping strategy. It pairs the request extractor with isRequest()
 * returning true.
 */
public class RequestMessageGroupingStrategy extends AbstractXMLGroupingStrategy
{
  /**
   * Get the name of the strategy.
   * @return The name.
   */
  public String getName()
  {
    return WebtoolConstants.get( "request.message.grouping.strategy.name" );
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
    return WebtoolConstants.get("request.message.grouping.strategy.description",
                                product);
  }

  /**
   * Get a <code>MessageExtractor</code> for this messaging extractor.
   * @return The extractor
   */
  protected AbstractMessageExtractor getMessageExtractor()
  {
    // Built from the request strategy only. The response strategy is not used here.
    return new RequestMessageExtractor( this.requestStrategy );
  }

  public boolean isRequest()
  {
    return true;
  }
}
