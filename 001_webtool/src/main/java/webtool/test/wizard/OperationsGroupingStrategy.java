/*
 * Grouping strategy that takes its name and description from WebtoolConstants. It picks a request
 * or a response message extractor from the inherited create-responders flag and message formats,
 * and isRequest reports on whichever extractor is picked.
 */
package webtool.test.wizard;

import webtool.app.WebtoolConstants;
import webtool.diff.AbstractMessageExtractor;
import webtool.diff.RequestMessageExtractor;
import webtool.diff.ResponseMessageExtractor;

/**
 * Groups messages by matching it against responder names (Operation, Element,
 * or Type names).
 *
 */
public class OperationsGroupingStrategy extends AbstractXMLGroupingStrategy
{

  /**
   * @see webtool.test.wizard.AbstractGroupingStrategy#getName()
   */
  public String getName()
  {
    return WebtoolConstants.get("operation.grouping.strategy.name");
  }

  /**
   * @see webtool.test.wizard.AbstractGroupingStrategy#getDescription()
   */
  public String getDescription()
  {
    // With create-responders on, the description is filled in with the "responder" text, otherwise
    // with the "client" text.
    String toolType;
    if(getCreateResponders())
    {
      toolType = WebtoolConstants.get("responder");
    }
    else
    {
      toolType = WebtoolConstants.get("client");
    }
    return WebtoolConstants.get("operation.grouping.strategy.description", toolType);
  }


  /**
   * @see webtool.test.wizard.AbstractGroupingStrategy#useOperationOrTypeNames()
   */
  public boolean useOperationOrTypeNames()
  {
    return true;
  }

  /**
   * @see webtool.test.wizard.AbstractGroupingStrategy#getMessageExtractor()
   */
  protected AbstractMessageExtractor getMessageExtractor()
  {
    // A response extractor over responseStrategy is used only when responders are being created
    // and requestStrategy is non-null. Every other case, including a null requestStrategy, falls
    // back to a request extractor.
    if (getCreateResponders() && requestStrategy != null)
    {
      return new ResponseMessageExtractor(responseStrategy);
    }
    else
    {
      return new RequestMessageExtractor(requestStrategy);
    }
  }

  public boolean isRequest()
  {
    // A fresh extractor is built on each call, so the answer follows the current create-responders
    // setting.
    return getMessageExtractor().isRequest();
  }
}
