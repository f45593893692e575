package com.ellelia.stub;

import com.ellelia.util.Branch;
import com.ellelia.util.SearchField;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Defines that any message received by a stub method is accepted to trigger
 * that stub method.
 * 
 */
public class MatchingCondition extends CorrelationCondition
{
  private static final String STR_MATCHING_CORRELATION   = 
    StubConstants.get("matching.correlation");                        //$NON-NLS-1$
  private static final String NL_MATCHING_CORRELATION1   = 
    "<MatchingCorrelation";                                           //$NON-NLS-1$
  private static final String NL_MATCHING_CORRELATION2   = 
    "</MatchingCorrelation>";                                         //$NON-NLS-1$
  /**
   * Text returned as this condition's expression, since it holds no data.
   */
  private static final String NL_TRUE =
    "True";                                                           //$NON-NLS-1$
	
	public MatchingCondition()
	{
		this(null);
	}
	
	public MatchingCondition(Branch parent)
	{
		super(parent);
	}
  
  //ignore
  @Override
  public void clearCondition()
  {
  }
  
  @Override
  public String getName()
  {
    return STR_MATCHING_CORRELATION;
  }
  
  /**
   * Ignores the payload, the substitutes and the enable flag, so it matches every message.
   */
  @Override
  public boolean matches(IMessageCorrelationPayload messageCorrelation, Map<String,String> substitutes)
  {
    // a matching correlation always matches
    return true;
  }
  
  @Override
  public void writeXML(Writer out) throws IOException
  {
    // Only the enabled flag is written between the tags, since there are no name or value pairs to
    // store.
    out.write( NL_MATCHING_CORRELATION1 );
    writeEnabledXML( out );
    out.write( NL_MATCHING_CORRELATION2 );
  }
  
  
  
  @Override
  public String getConditionAsString()
  {
    return NL_TRUE;
  }

  /**
   * Returns an empty list -- matching correlation stores no data.
   * 
   * @param displayName the display name (ignored)
   * @return an empty list
   */
  @Override
  public List<SearchField> getSearchFields(String displayName) {
    return Collections.emptyList();
  }
}
