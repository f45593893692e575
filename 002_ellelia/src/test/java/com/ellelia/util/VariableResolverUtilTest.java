package com.ellelia.util;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import org.junit.Test;

/**
 * VariableResolverUtil: the data source columns a property string reads.
 */
public class VariableResolverUtilTest {

  @Test
  public void columnReferenceWithSpacesIsFound() {
    assertEquals(Collections.singleton("name"), VariableResolverUtil.getAllColumnsAccessed("id=$[ name ]"));
  }
}
