/*
 * Holds fixed help context identifier strings for the various wizards and wizard pages, kept in
 * one place so other code can refer to them by name.
 */
package com.ellelia.gui;

/**
 * Declared final with a private constructor, so the class is only a holder for static constants
 * and is never subclassed or created.
 */
public final class WizardHelpContextConstants {
  /**
   * Every value ends in "_context_id". Most values share one lowercase prefix, and a few further
   * down use a second one, so a lookup must match the string exactly, prefix included.
   */
  public static final String SELECT_WIZARD_CONTEXT_ID = "soatest_select_wizard_context_id";
  public static final String CREATE_FROM_WSDL_CONTEXT_ID = "soatest_from_wsdl_context_id";
  public static final String CREATE_FROM_WADL_CONTEXT_ID = "soatest_from_wadl_context_id";
  public static final String INTEROPERABILITY_CONTEXT_ID = "soatest_interoperability_context_id";
  public static final String SOA_ENVIRONMENT_CONTEXT_ID = "soatest_soa_environment_context_id";
  public static final String POLICY_ENFORCEMENT_CONTEXT_ID = "soatest_policy_enforcement_context_id";
  public static final String LAYOUT_CONTEXT_ID = "soatest_layout_context_id";
  public static final String RECORD_WEB_CONTEXT_ID = "soatest_record_web_context_id";
  public static final String XML_SCHEMA_CONTEXT_ID = "soatest_xml_schema_context_id";
  public static final String UDDI_CONTEXT_ID = "soatest_uddi_context_id";
  public static final String BPEL_CONTEXT_ID = "soatest_bpel_context_id";
  public static final String TRAFFIC_CONTEXT_ID = "soatest_traffic_context_id";
  public static final String WSIL_CONTEXT_ID = "soatest_wsil_context_id";
  
  
  /**
   * The four constants in this group follow the same naming pattern as the rest; only the middle
   * word of each string changes.
   */
  public static final String CENTRASITE_CONTEXT_ID = "soatest_centrasite_context_id";
  public static final String AQUALOGIC_CONTEXT_ID = "soatest_aqualogic_context_id";
  public static final String AMBERPOINT_CONTEXT_ID = "soatest_amberpoint_context_id";
  public static final String TIBCO_EMS_CONTEXT_ID = "soatest_tibco_ems_context_id";
  
  /**
   * Test-creation contexts for the different message transports each get their own identifier.
   */
  public static final String JMS_TESTS_CONTEXT_ID = "soatest_jms_tests_context_id";
  public static final String MQ_TESTS_CONTEXT_ID = "soatest_mq_tests_context_id";
  public static final String HTTP_TESTS_CONTEXT_ID = "soatest_http_tests_context_id";
  
  /**
   * This value uses the second prefix, while the similarly named TRAFFIC_CONTEXT_ID and
   * RECORD_TRAFFIC_WIZARD_CONTEXT_ID use the first, so the three are distinct keys.
   */
  public static final String TRAFFIC_RECORDING_CONTEXT_ID = "virtualize_traffic_recording_context_id";
  public static final String ADD_TEST_CONTEXT_ID = "soatest_add_test_context_id";
  public static final String ADD_OUTPUT_CONTEXT_ID = "soatest_add_output_context_id";
  public static final String SONIC_TESTS_CONTEXT_ID = "soatest_sonic_tests_context_id";

  public static final String BROWSER_OUTPUT_CONTEXT_ID = "soatest_browser_output_context_id";
  
  public static final String NEW_DATASOURCE_CONTEXT_ID = "soatest_new_datasource_context_id";
   
  public static final String BEAN_WIZARD_CONTEXT_ID = "soatest_bean_wizard_context_id";
  
  public static final String RESPONSE_VALIDATION_CONTEXT_ID = "soatest_response_validation_context_id";
  
  public static final String CREATE_STUB_CONTEXT_ID = "soatest_create_stub_context_id";

  public static final String DEPLOY_STUB_CONTEXT_ID = "soatest_deploy_stub_context_id";
  
  public static final String STUB_REQUEST_PARAMETER_CONTEXT_ID = "soatest_stub_request_parameter_context_id";

  public static final String CREATEVA_CONTEXT_ID = "soatest_create_va_context_id";

  /**
   * The string here joins "traffic" and "record" without an underscore, unlike the constant's
   * name, so the value cannot be rebuilt from the name.
   */
  public static final String RECORD_TRAFFIC_WIZARD_CONTEXT_ID = "soatest_trafficrecord_context_id";  

  /**
   * From here on every value uses the second prefix; the traffic-related strings share a common
   * middle part and differ only in their last word before the suffix.
   */
  public static final String VIRT_NEW_PVA_CONTEXT_ID = "virtualize_new_pva_context_id";
  public static final String VIRT_RESPONDER_SUITE_CONTEXT_ID = "virtualize_new_respsuite_context_id";
  public static final String VIRT_TRAFFIC_PARAMETERIZED_CONTEXT_ID = "virtualize_frontraffic_parameterized_context_id";
  public static final String VIRT_TRAFFIC_DR_CONTEXT_ID = "virtualize_fromtraffic_dr_context_id";
  public static final String VIRT_TRAFFIC_MESSAGE_FORMAT_CONTEXT_ID = "virtualize_fromtraffic_messageformat_context_id";
  public static final String VIRT_TRAFFIC_MESSAGE_SUMMARY_CONTEXT_ID = "virtualize_fromtraffic_messagesumm_context_id";
  public static final String VIRT_TRAFFIC_REQUEST_MATCH_CONTEXT_ID = "virtualize_fromtraffic_requestmatch_context_id";
  /**
   * Unlike its neighbours, this constant's name has no CONTEXT_ID ending, but its value still ends
   * in "_context_id".
   */
  public static final String VIRT_TRAFFIC_DEPLOY_ID = "virtualize_fromtraffic_deploy_context_id";

  /**
   * Private so no instance is ever created.
   */
  private WizardHelpContextConstants() { }
}
