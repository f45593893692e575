package com.ellelia.xml.convert.fixedlen;

/**
 * {@link RecordOwnerFactory} for the case where a section can own
 * as many records as necessary.
 */
final class GreedyRecordOwnerFactory implements RecordOwnerFactory
{
  @Override
  public RecordOwner newRecordOwner()
  {
    return new GreedyRecordOwner();
  }

  @Override
  public RecordOwner newSampleGeneratorRecordOwner()
  {
    // Sample generation emits one record instead of an unbounded number.
    return new FixedCountRecordOwnerFactory(1).newSampleGeneratorRecordOwner();
  }

  @Override
  public String getSchemaMinOccurs()
  {
    // Zero to unbounded matches an owner that accepts every record. Parsing then ends only at end
    // of input or a missing separator.
    return "0";
  }

  @Override
  public String getSchemaMaxOccurs()
  {
    return "unbounded";
  }

  @Override
  public boolean equals(final Object obj)
  {
    // Stateless, so all instances are equal.
    return obj instanceof GreedyRecordOwnerFactory;
  }

  @Override
  public int hashCode()
  {
    return getClass().hashCode();
  }

  /**
   * This record owner always says "yes" when asked if it can take a record.
   */
  private static final class GreedyRecordOwner implements RecordOwner
  {
    @Override
    public boolean ownsNextRecord(final FixedLengthContentState state)
    {
      return true;
    }
  }
}
