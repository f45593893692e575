/*
 * A data model carrying the SectionDefinition that describes a fixed-length layout, tagged with
 * the fixed-length strategy id. Equality and hash code cover the strategy id, the model id and the
 * definition, so two models with the same id but different layouts are unequal.
 */
package com.ellelia.xml.convert.fixedlen;

import com.ellelia.xml.convert.DataModelPath;
import com.ellelia.xml.convert.DefaultDataModel;

import java.util.Arrays;
import java.util.List;

final class FixedLengthModel extends DefaultDataModel
{
  private final SectionDefinition _documentDefinition;

  FixedLengthModel(
    final DataModelPath id,
    final String description,
    final SectionDefinition documentDefinition)
  {
    super(FixedLengthConversionStrategy.NL_STRATEGY_ID, id, description);
    _documentDefinition = documentDefinition;
  }

  SectionDefinition getDocumentDefinition()
  {
    return _documentDefinition;
  }

  @Override
  public boolean equals(final Object obj)
  {
    boolean result = (this == obj);
    if (!result && obj instanceof FixedLengthModel)
    {
      final FixedLengthModel other = (FixedLengthModel)obj;
      result = getObjectsForEquals().equals(other.getObjectsForEquals());
    }
    return result;
  }

  @Override
  public int hashCode()
  {
    return getObjectsForEquals().hashCode();
  }

  /**
   * List.equals compares element by element, so both sides build this list in the same order.
   */
  private List<?> getObjectsForEquals()
  {
    return Arrays.asList(getStrategyId(), getId(), _documentDefinition);
  }
}
