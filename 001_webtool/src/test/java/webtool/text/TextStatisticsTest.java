package webtool.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellelia.tool.BatchContext;
import com.ellelia.tool.SingleBatch;
import com.ellelia.tool.ToolUtil;
import org.junit.Test;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;

/**
 * Text statistics: a plain text page run through the tool's batch counts its words,
 * sentences and questions.
 */
public class TextStatisticsTest {

  @Test
  public void countsWordsSentencesAndQuestions() throws Exception {
    TextStatistics tool = new TextStatistics();
    TextUsable page = new TextUsable("The cat sat on the mat. Did the dog bark?\n", MIMEType.TEXT_PLAIN);
    BatchContext batch = tool.beginBatch(new SingleBatch(page), false, 1, null, null, null);
    assertTrue(ToolUtil.isSuccess(tool, page, batch, null));
    StatisticsContext stats = (StatisticsContext) batch;
    assertEquals(10, stats.nWords);
    assertEquals(1, stats.nQuestions);
    assertEquals(2, stats.nSentence);
  }
}
