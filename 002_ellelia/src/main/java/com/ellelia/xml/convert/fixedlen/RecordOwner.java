package com.ellelia.xml.convert.fixedlen;

/**
 * This entity decides if a section can contain the next fixed-length
 * record it sees, or instead must return control to the parent.
 */
interface RecordOwner
{
  /**
   * Method used by the parser to determine if the section has
   * ownership of the next record.
   *
   * @param state State of the parser at this point.
   * @return {@code true} if the section should read the next record, {@code false}
   *   if control should return back to the parent section (if one exists).
   */
  boolean ownsNextRecord(FixedLengthContentState state);
}
