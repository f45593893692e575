/*
 * Exercises EnvironmentWizardParser against EnvironmentOptions: each test sets a variable prefix,
 * runs the parser on WSDL locations or endpoints, and checks the returned ${NAME} reference and,
 * where asserted, the variable stored in the options. The static arrays are read by a shared
 * index, so an input, its prefix and its expected result must stay at the same position. Each case
 * builds fresh options because variables accumulate in one options object, and a second distinct
 * value is expected to get a numbered name such as FOO_ENDPOINT_2.
 */
package webtool.test.wizard;

import com.ellelia.test.TestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class EnvironmentWizardParserTest extends TestCase {
  
  /**
   * Endpoints to parse; the last two entries check that empty and null input come back unchanged
   * instead of being turned into a variable.
   */
  private static final String[] endpoints = new String[] {
      "http://ws1.vendor.example/glue/calculator", 
      "http://ws1.vendor.example/glue/store-01",
      "http://devhost.example:8000/ArrayService/Service1.asmx",
      "http://devhost.example:8000/ArrayService/Service1.asmx?WSDL",
      "http://bpel.vendor.example:8888/bpel/echoAsync/1.0/echo?WSDL", 
      "http://bpel.vendor.example:8888/bpel/echoAsync/1.0/echo?WSDL",
      "",
      null
   };
  
  /**
   * Expected results, matched by index to endpoints and prefixes; the name follows the prefix, not
   * the URL, so the echo endpoint at index 5 expects ${FOO_ENDPOINT} because its prefix is foo.
   */
  private static final String[] endpointControls = new String[] {
    "${CALCULATOR_ENDPOINT}", 
    "${STORE-01_ENDPOINT}", 
    "${SERVICE1_ENDPOINT}",
    "${SERVICE1_ENDPOINT}",
    "${ECHO_ENDPOINT}", 
    "${FOO_ENDPOINT}", 
    "",
    null
  };
  
  /**
   * Shared by the endpoint and wsdl tests; testParseWsdl reads only the first five, one for each
   * entry in wsdls.
   */
  private static final String[] prefixes = new String[] {
      "calculator", "store-01", "Service1", "Service1", "echo", "foo", "", null
  };
  
  private static final String[] wsdls = new String[]{
    "http://services.vendor.example/calculator.wsdl",
    "http://devhost.example:8000/ArrayService/Service1.asmx?WSDL",
    "file:///C:\\Documents and Settings\\jdoe\\Desktop\\echo.wsdl",
    "file:////home/jdoe/Desktop/store-01.wsdl",
    "file:///foo" 
  };
  
  /**
   * Expected results of extractNameFromWsdl: the last path segment with extension and query
   * dropped and its first letter upper-cased, so Service1.asmx?WSDL gives Service1 and a Windows
   * path ending in echo.wsdl gives Echo.
   */
  private static final String[] wsdlControls = new String [] {
    "Calculator",
    "Service1",
    "Echo",
    "Store-01",
    "Foo"
  };
  
  /**
   * The port is expected to stay attached, as in devhost.example:8000, and every file: URL is
   * expected to report file as its host.
   */
  private static final String[] hostNameControls = new String [] {
    "services.vendor.example",
    "devhost.example:8000",
    "file",
    "file",
    "file"
  };
  
  /**
   * Indexed by prefix rather than by wsdl: index 1 parses the Service1 WSDL but expects
   * STORE-01_WSDL because prefixes[1] is store-01.
   */
  private static final String[] wsdlParserControls = new String [] {
    "CALCULATOR_WSDL",
    "STORE-01_WSDL",
    "SERVICE1_WSDL",
    "SERVICE1_WSDL",
    "ECHO_WSDL"
  };
  
  public EnvironmentWizardParserTest(String name) {
    super(name);
  }

  //
  // Tests
  //

  /**
   * Tests that the basic wsdl parsing algorithm works as expected.
   */
  public void testParseWsdl() {
    for (int i = 0; i < wsdls.length; i++) {
      EnvironmentOptions options = new EnvironmentOptions(null);
      options.setVariablePrefix(prefixes[i]);
      
      EnvironmentWizardParser parser = new EnvironmentWizardParser(options, null);
      // Checks both the returned reference and that the options now map that variable name back to
      // the original location.
      assertEquals("${" + wsdlParserControls[i] + "}", parser.parseWsdlWadl(wsdls[i], "WSDL"));
      assertEquals(wsdls[i], options.getVariableValue(wsdlParserControls[i]));
    }
  }

  /**
   * Tests that the basic endpoint parsing algorithm works as expected.
   */
  public void testParseEndpoint() {
    for (int i = 0; i < endpoints.length; i++) {
      EnvironmentOptions options = new EnvironmentOptions(null);
      options.setVariablePrefix(prefixes[i]);
      
      EnvironmentWizardParser parser = new EnvironmentWizardParser(options, null);
      assertEquals(endpointControls[i], parser.parseEndpoint(endpoints[i]));
    }
  }

  /**
   * Tests that the configured prefix is used to name the endpoint variable.
   */
  public void testRetrieveValues() {
    EnvironmentOptions options = new EnvironmentOptions(null);
    options.setVariablePrefix("bar");
    
    EnvironmentWizardParser parser = new EnvironmentWizardParser(options, null);
    // The URL path ends in echo, yet the prefix alone decides the name, upper-cased to BAR.
    assertEquals("${BAR_ENDPOINT}", parser.parseEndpoint("http://bpel.vendor.example:8888/bpel/echoAsync/1.0/echo?WSDL"));
  }
  
  /**
   * Tests that the endpoint parser reuses variable names for duplicate endpoints.
   */
  public void testDuplicateEndpoints() {
    EnvironmentOptions options = new EnvironmentOptions(null);
    options.setVariablePrefix("foo");
    
    EnvironmentWizardParser parser = new EnvironmentWizardParser(options, null);
    parser.parseEndpoint("http://ws1.vendor.example/glue/calculator");
    parser.parseEndpoint("http://ws1.vendor.example/glue/calculator");
    parser.parseEndpoint("http://ws1.vendor.example/glue/calculator");
    parser.parseEndpoint("http://ws1.vendor.example/glue/calculator");
    
    // Four parses of one URL must leave a single variable, so a repeated value reuses its name
    // instead of gaining numbered suffixes.
    assertEquals(options.getVariableNames().size(), 1);
  }
  
  /**
   * Tests that two different endpoints do not clobber each other.
   */
  public void testMultipleEndpoints() {
    EnvironmentOptions options = new EnvironmentOptions(null);
    options.setVariablePrefix("foo");
    
    EnvironmentWizardParser parser = new EnvironmentWizardParser(options, null);
    parser.parseEndpoint("http://ws1.vendor.example/glue/calculator");
    parser.parseEndpoint("http://devhost.example:8000/ArrayService/Service1.asmx?WSDL");
    
    assertEquals(options.getVariableNames().size(), 2);
    assertEquals("http://ws1.vendor.example/glue/calculator", options.getVariableValue("FOO_ENDPOINT"));
    // The second distinct value gets the base name plus _2, so the first variable keeps its value.
    assertEquals("http://devhost.example:8000/ArrayService/Service1.asmx?WSDL", options.getVariableValue("FOO_ENDPOINT_2"));
  }
  
  /**
   * Tests that the parser copes okay when no prefix is specified.
   */
  public void testNoPrefix() {
    EnvironmentOptions options = new EnvironmentOptions(null);
    options.setVariablePrefix("");
    EnvironmentWizardParser parser = new EnvironmentWizardParser(options, null);
    parser.parseEndpoint("http://ws1.vendor.example/glue/calculator");
    
    // With an empty prefix no leading underscore is expected; the name is just ENDPOINT.
    assertEquals("http://ws1.vendor.example/glue/calculator", options.getVariableValue("ENDPOINT"));
  }
  
  public void testExtractNameFromWsdl() {
    for (int i = 0; i < wsdls.length; i++) {
      // extractNameFromWsdl is static, so no options or parser instance is needed here.
      assertEquals(wsdlControls[i], EnvironmentWizardParser.extractNameFromWsdl(wsdls[i]));
    }    
  }
  
  /**
   * Tests that net.tcp, net.msmq & net.pipe endpoints do not break the parser.
   */
  public void testParseNetWcfEndpoints() {    
    EnvironmentOptions options = new EnvironmentOptions(null);
    options.setVariablePrefix("");
    
    EnvironmentWizardParser parser = new EnvironmentWizardParser(options, null);
    // Non-HTTP schemes are still expected to yield variables, numbered in call order because all
    // three share one options object.
    assertEquals("${ENDPOINT}", parser.parseEndpoint("net.tcp://somehost/nettcpservice"));
    assertEquals("${ENDPOINT_2}", parser.parseEndpoint("net.msmq://somehost/netmsmqservice"));
    assertEquals("${ENDPOINT_3}", parser.parseEndpoint("net.pipe://somehost/netpipeservice"));    
  }
  
  public void testExtractHostFromWsdl() throws Exception {
    for (int i = 0; i < wsdls.length; i++) {
      assertEquals(hostNameControls[i], EnvironmentWizardParser.extractHostFromWsdl(wsdls[i]));
    }
  }
  
  //
  // Suite bootstrapping
  //
  
  public static Test suite() {
    // Collects every public test method of this class for a JUnit runner.
    return new TestSuite(EnvironmentWizardParserTest.class);
  }
  
  public static void main(String args[]) {
    // Runs this class through the TestCase launcher, passing the command-line arguments along.
    TestCase.start(EnvironmentWizardParserTest.class, args);
  }
}
