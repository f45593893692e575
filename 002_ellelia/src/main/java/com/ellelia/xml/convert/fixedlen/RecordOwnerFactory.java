/*
 * Supplies record owners for parsing and sample generation, plus schema occurrence bounds.
 */
package com.ellelia.xml.convert.fixedlen;

interface RecordOwnerFactory
{
  RecordOwner newRecordOwner();
  RecordOwner newSampleGeneratorRecordOwner();

  String getSchemaMinOccurs();
  String getSchemaMaxOccurs();
}
