package webtool.html.extract;

import java.awt.Component;

/**
 * Implemented by objects that make the control that edits the extractions of an
 * {@link ExtractionUser}.
 */
public interface ExtractionUserControlCreator
{
  /**
   * @param user the owner of the extractions
   * @return the control editing its extractions
   */
  Component createExtractionUserControl(ExtractionUser user);
}
