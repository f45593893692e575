/*
 * Describes one section of a fixed-length layout: its name, an optional record name, a record
 * separator, its ordered child definitions (fields or nested sections) and the factory that
 * decides which records belong to it. Instances are immutable from outside and compare by value
 * over all five parts.
 */
package com.ellelia.xml.convert.fixedlen;

import com.ellelia.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class SectionDefinition implements ComponentDefinition {

  private final String _name;
  private final String _recordName;
  private final String _recordSeparator;
  private final List<ComponentDefinition> _definitions;
  private final RecordOwnerFactory _recordOwnerFactory;

  SectionDefinition(
      String sectionName,
      String recordName,
      String recordSeparator,
      List<? extends ComponentDefinition> definitions,
      RecordOwnerFactory recordOwnerFactory) {
    _name = sectionName;
    _recordName = recordName;
    _recordSeparator = recordSeparator;
    // The list passed in is copied, so later changes by the caller do not reach this definition.
    _definitions = new ArrayList<ComponentDefinition>(definitions);
    _recordOwnerFactory = recordOwnerFactory;
  }
  
  @Override
  public String getName() {
    return _name;
  }
  
  String getRecordName() {
    return _recordName;
  }
  
  /**
   * Record elements are used only when StringUtil.hasContent accepts the record name.
   * SchemaGenerator uses this to decide whether a record element wraps each repeat.
   */
  boolean usesRecordElements() {
    return StringUtil.hasContent(_recordName);
  }

  String getRecordSeparator() {
    return _recordSeparator;
  }
  
  List<ComponentDefinition> getDefinitions() {
    // A read-only view of the internal list: calling add or remove on it throws
    // UnsupportedOperationException.
    return Collections.unmodifiableList(_definitions);
  }
  
  RecordOwnerFactory getRecordOwnerFactory() {
    return _recordOwnerFactory;
  }

  @Override
  public boolean equals(Object obj) {
    boolean result = this == obj;
    if (!result && obj instanceof SectionDefinition) {
      SectionDefinition other = (SectionDefinition) obj;
      // Compares element-wise through List.equals, which allows null parts. The child definitions
      // and record owner factory must implement equals for two separately built trees to compare
      // equal.
      result = getObjectsForEquals().equals(other.getObjectsForEquals());
    }
    return result;
  }
  
  @Override
  public int hashCode() {
    // Built from the same list as equals, so equal definitions always get equal hash codes.
    return getObjectsForEquals().hashCode();
  }
  
  private List<?> getObjectsForEquals() {
    return Arrays.asList(_name, _recordName, _recordSeparator, _definitions, _recordOwnerFactory);
  }
  
  @Override
  public String toString() {
    return new StringBuilder(getClass().getSimpleName()).append(": ").append(getObjectsForEquals().toString()).toString();
  }
  
}
