package webtool.html.extract;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * Extraction validation: a CONTAINS check fails when the element is missing, as the other
 * comparisons do.
 */
public class ExtractionUtilTest {

  @Test
  public void containsFailsWhenTheValueIsMissing() throws Exception {
    Extraction extraction = new Extraction("div", "text", "abc");
    extraction.setValidationType(ValidationType.CONTAINS);
    assertNotNull(ExtractionUtil.validateValue(extraction, null, null, e -> "b"));
  }
}
