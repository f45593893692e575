package webtool.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of comparing two XML documents: the text of the difference (the diff tree written
 * as XML), whether the documents differ, and the messages that describe each difference.
 */
public class DiffResult
{
  private final String text;

  private final boolean differs;

  private List<String> diffMessages = new ArrayList<String>();

  public DiffResult(String text, boolean differs)
  {
    this.text = text;
    this.differs = differs;
  }

  /**
   * @return the text of the difference
   */
  public String getText()
  {
    return text;
  }

  /**
   * @return true if the documents differ
   */
  public boolean differs()
  {
    return differs;
  }

  /**
   * @return the messages describing the differences, never null
   */
  public List<String> getDiffMessages()
  {
    return diffMessages;
  }

  public void setDiffMessages(List<String> messages)
  {
    diffMessages = messages != null ? messages : new ArrayList<String>();
  }
}
