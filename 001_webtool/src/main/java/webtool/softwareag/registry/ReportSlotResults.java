package webtool.softwareag.registry;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The results of one test run that are published to a registry service: counts, success
 * percentage, report time and one "none"/"passed"/"failed" value per report category. Each value
 * is kept under the slot name it is published with.
 */
public class ReportSlotResults
{
  public static final String NL_TOTAL_TESTS_RUN = "totalTestsRun"; //$NON-NLS-1$
  public static final String NL_NUM_TESTS_FAILED = "numTestsFailed"; //$NON-NLS-1$
  public static final String NL_NUM_TESTS_SUCCEEDED = "numTestsSucceeded"; //$NON-NLS-1$
  public static final String NL_PERCENT_TEST_SUCCESS = "percentTestSuccess"; //$NON-NLS-1$
  public static final String NL_REPORT_DATE_TIME = "reportDateTime"; //$NON-NLS-1$
  public static final String NL_SCHEMA_VALIDITY = "schemaValidity"; //$NON-NLS-1$
  public static final String NL_SEMANTIC_VALIDITY = "semanticValidity"; //$NON-NLS-1$
  public static final String NL_WSI_COMPLIANCE = "wsiCompliance"; //$NON-NLS-1$
  public static final String NL_ADOPTED_WS_ALL = "adoptedWsAll"; //$NON-NLS-1$
  public static final String NL_SECURITY = "security"; //$NON-NLS-1$
  public static final String NL_MAINTAINABILITY_REUSABILITY = "maintainabilityReusability"; //$NON-NLS-1$
  public static final String NL_CUSTOM_OTHERS = "customOthers"; //$NON-NLS-1$

  private final Map slots = new LinkedHashMap();

  public void setTotalTestsRun( String value ) {

    slots.put( NL_TOTAL_TESTS_RUN, value );
  }

  public void setNumTestsFailed( String value ) {

    slots.put( NL_NUM_TESTS_FAILED, value );
  }

  public void setNumTestsSucceeded( String value ) {

    slots.put( NL_NUM_TESTS_SUCCEEDED, value );
  }

  public void setPercentTestSuccess( String value ) {

    slots.put( NL_PERCENT_TEST_SUCCESS, value );
  }

  public void setReportDateTime( String value ) {

    slots.put( NL_REPORT_DATE_TIME, value );
  }

  public void setSchemaValidity( String value ) {

    slots.put( NL_SCHEMA_VALIDITY, value );
  }

  public void setSemanticValidity( String value ) {

    slots.put( NL_SEMANTIC_VALIDITY, value );
  }

  public void setWsiCompliance( String value ) {

    slots.put( NL_WSI_COMPLIANCE, value );
  }

  public void setAdoptedWsAll( String value ) {

    slots.put( NL_ADOPTED_WS_ALL, value );
  }

  public void setSecurity( String value ) {

    slots.put( NL_SECURITY, value );
  }

  public void setMaintainabilityReusability( String value ) {

    slots.put( NL_MAINTAINABILITY_REUSABILITY, value );
  }

  public void setCustomOthers( String value ) {

    slots.put( NL_CUSTOM_OTHERS, value );
  }

  /**
   * The slots set so far, in the order they were first set: slot name to value.
   */
  public Map getSlots() {

    return slots;
  }
}
