/*
 * Table-driven JUnit test of EnvironmentWizardHandler: for every sample environment file and every
 * sample WSDL or endpoint, it builds a handler twice, once for a new environment and once reusing
 * the file as an existing environment, and compares the returned variable reference with an
 * expected value. The expected values sit in parallel arrays and matrices indexed by file (row)
 * and location (column), so the arrays must stay aligned in length and order. createHandler
 * resolves each sample file under the build root. A separate test checks how one handler treats a
 * location it has already handled.
 */
package webtool.test.wizard;

import com.ellelia.file.FileUtil;
import com.ellelia.test.TestCase;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

import webtool.environment.EnvironmentConfiguration;

public class EnvironmentWizardHandlerTest extends TestCase {
	
	/**
	 * Relative test-resource directory, converted to the platform's separator by FileUtil and
	 * joined with the build root in createHandler.
	 */
	private static final String NL_ENVS_DIR = FileUtil.toOSConformingPath( "webtool/test/wizard/test");
	
	/**
	 * Sample environment files; each index selects a row of existingWsdlControls and
	 * existingEndpointControls, so adding a file means adding a row to both matrices.
	 */
	private static final String[] files = { "_calculator_old.env", 
	                                        "_calculator_new.env",
	                                        "_calculator_old.envs", 
	                                        "_calculator_new.envs",
	                                        "_store_old.env",
	                                        "_store_new.env",
	                                        "_ServiceMenu.envs",
	                                        "_ReceivingService.envs"};
	
	
	/**
	 * Sample description locations, one per column of existingWsdlControls; the last two entries
	 * probe an empty string and null. testHandleEndpoint passes wsdls[j] to initializeWsdl
	 * alongside endpoints[j], so this array and endpoints must keep the same length and pairing.
	 */
	private static final String[] wsdls = {"http://soatest.ellelia.com/calculator.wsdl", 
		                                   "http://soatest.ellelia.com/store-01.wsdl",
		                                   "http://svc2.corp.example:8121/txnsvc/ServiceMenuService?wsdl",
		                                   "http://svc3.corp.example:8121/txnsvc/ReceivingService?wsdl",
		                                   "http://svc1.corp.example:8121/txnsvc/BookingService?wsdl",
                                           "",
                                           null};
	
	/**
	 * Endpoints paired by index with wsdls; the empty and null entries check that missing
	 * endpoints come back unchanged rather than as variables.
	 */
	private static final String[] endpoints = {"http://ws1.ellelia.com/glue/calculator", 
                                               "http://ws1.ellelia.com/glue/store-01",
				                               "http://svc2.corp.example:8121/txnsvc/ServiceMenuService",
                                               "http://svc3.corp.example:8121/txnsvc/ReceivingService",
                                               "http://svc1.corp.example:8121/txnsvc/BookingService",
                                               "",
                                               null};
	
	
	// expected WSDL references per file (rows) and WSDL (columns) when an existing environment is used
	private static final String[][] existingWsdlControls = {
        {"${CALCULATOR_WSDL}", "http://soatest.ellelia.com/store-01.wsdl", "http://svc2.corp.example:8121/txnsvc/ServiceMenuService?wsdl", "http://svc3.corp.example:8121/txnsvc/ReceivingService?wsdl", "http://svc1.corp.example:8121/txnsvc/BookingService?wsdl", "", null},
        {"${WSDL}", "http://soatest.ellelia.com/store-01.wsdl", "http://svc2.corp.example:8121/txnsvc/ServiceMenuService?wsdl", "http://svc3.corp.example:8121/txnsvc/ReceivingService?wsdl", "http://svc1.corp.example:8121/txnsvc/BookingService?wsdl", "", null},
        {"${CALCULATOR_WSDL}", "http://soatest.ellelia.com/store-01.wsdl", "http://svc2.corp.example:8121/txnsvc/ServiceMenuService?wsdl", "http://svc3.corp.example:8121/txnsvc/ReceivingService?wsdl", "http://svc1.corp.example:8121/txnsvc/BookingService?wsdl", "", null},
        {"${WSDL}", "http://soatest.ellelia.com/store-01.wsdl", "http://svc2.corp.example:8121/txnsvc/ServiceMenuService?wsdl", "http://svc3.corp.example:8121/txnsvc/ReceivingService?wsdl", "http://svc1.corp.example:8121/txnsvc/BookingService?wsdl", "", null}, 
        {"http://soatest.ellelia.com/calculator.wsdl", "${STORE_WSDL}", "http://svc2.corp.example:8121/txnsvc/ServiceMenuService?wsdl", "http://svc3.corp.example:8121/txnsvc/ReceivingService?wsdl", "http://svc1.corp.example:8121/txnsvc/BookingService?wsdl", "", null}, 
        {"http://soatest.ellelia.com/calculator.wsdl", "${WSDL}", "http://svc2.corp.example:8121/txnsvc/ServiceMenuService?wsdl", "http://svc3.corp.example:8121/txnsvc/ReceivingService?wsdl", "http://svc1.corp.example:8121/txnsvc/BookingService?wsdl", "", null}, 
        {"http://soatest.ellelia.com/calculator.wsdl", "http://soatest.ellelia.com/store-01.wsdl", "${SERVICEMENUSERVICE_WSDL}", "http://svc3.corp.example:8121/txnsvc/ReceivingService?wsdl", "http://svc1.corp.example:8121/txnsvc/BookingService?wsdl", "", null},
        {"http://soatest.ellelia.com/calculator.wsdl", "http://soatest.ellelia.com/store-01.wsdl", "http://svc2.corp.example:8121/txnsvc/ServiceMenuService?wsdl", "${RECEIVINGSERVICE_WSDL}", "${BOOKINGSERVICESERVICE_WSDL}", "", null},
	};
	
	
	/**
	 * Expected endpoint result for a new environment, one per endpoint column: each real endpoint
	 * becomes ${ENDPOINT}, while empty and null are expected back as given.
	 */
	private static final String[] newEndpointControls = {"${ENDPOINT}", "${ENDPOINT}", "${ENDPOINT}", "${ENDPOINT}", "${ENDPOINT}", "", null};
	
	/**
	 * Expected endpoint results when an existing environment file is reused, indexed
	 * [file][endpoint]; the expectations replace host, port or path parts with variables for some
	 * files and keep other endpoints literal.
	 */
	private static final String[][] existingEndpointControls = {
		{"http://${CALCULATOR_HOST}${CALCULATOR_PATH}", "http://${CALCULATOR_HOST}/glue/store-01", "http://svc2.corp.example:8121/txnsvc/ServiceMenuService", "http://svc3.corp.example:8121/txnsvc/ReceivingService", "http://svc1.corp.example:8121/txnsvc/BookingService", "", null},
		{"${ENDPOINT}", "http://ws1.ellelia.com/glue/store-01", "http://svc2.corp.example:8121/txnsvc/ServiceMenuService", "http://svc3.corp.example:8121/txnsvc/ReceivingService", "http://svc1.corp.example:8121/txnsvc/BookingService", "", null},
		{"http://${CALCULATOR_HOST}${CALCULATOR_PATH}", "http://${CALCULATOR_HOST}/glue/store-01", "http://svc2.corp.example:8121/txnsvc/ServiceMenuService", "http://svc3.corp.example:8121/txnsvc/ReceivingService", "http://svc1.corp.example:8121/txnsvc/BookingService", "", null},
		{"${ENDPOINT}", "http://ws1.ellelia.com/glue/store-01", "http://svc2.corp.example:8121/txnsvc/ServiceMenuService", "http://svc3.corp.example:8121/txnsvc/ReceivingService", "http://svc1.corp.example:8121/txnsvc/BookingService", "", null},
		{"http://${STORE_HOST}/glue/calculator", "http://${STORE_HOST}${STORE_PATH}", "http://svc2.corp.example:8121/txnsvc/ServiceMenuService", "http://svc3.corp.example:8121/txnsvc/ReceivingService", "http://svc1.corp.example:8121/txnsvc/BookingService", "", null},
		{"http://ws1.ellelia.com/glue/calculator", "${ENDPOINT}", "http://svc2.corp.example:8121/txnsvc/ServiceMenuService", "http://svc3.corp.example:8121/txnsvc/ReceivingService", "http://svc1.corp.example:8121/txnsvc/BookingService", "", null},
		{"http://ws1.ellelia.com/glue/calculator", "http://ws1.ellelia.com/glue/store-01", "http://${SERVICEMENUSERVICE_HOST}:${SERVICEMENUSERVICE_PORT}${SERVICEMENUSERVICE_PATH}", "http://${SERVICEMENUSERVICE_HOST}:${SERVICEMENUSERVICE_PORT}/txnsvc/ReceivingService", "http://${SERVICEMENUSERVICE_HOST}:${SERVICEMENUSERVICE_PORT}/txnsvc/BookingService", "", null},
		{"http://ws1.ellelia.com/glue/calculator", "http://ws1.ellelia.com/glue/store-01", "http://${TRANSPORTATIONORCHESTRATINGSERVICE_HOST}:${TRANSPORTATIONORCHESTRATINGSERVICE_PORT}/txnsvc/ServiceMenuService", "http://${RECEIVINGSERVICE_HOST}:${RECEIVINGSERVICE_PORT}${RECEIVINGSERVICE_PATH}", "http://${BOOKINGSERVICESERVICE_HOST}:${BOOKINGSERVICESERVICE_PORT}${BOOKINGSERVICESERVICE_PATH}", "", null},
	};

	
	
	public EnvironmentWizardHandlerTest(String name) {
		super(name);
	}
	
	/**
	 * Builds a fresh handler for each file and location pair, so no variable registered in an
	 * earlier case carries into the next. A new environment must yield ${WSDL} for every location,
	 * including the empty and null ones, while a reused one must yield existingWsdlControls[i][j].
	 * The [i, j] message prefix identifies the failing cell.
	 */
	public void testHandleWsdl() {
		
		for (int i = 0; i < files.length; i++) {
			
			for (int j = 0; j < wsdls.length; j++) {
				
				EnvironmentWizardHandler handler = createHandler(files[i], false);
				
				// initializeWsdl is called before the handle method on every handler; both
				// table-driven tests keep this order.
				handler.initializeWsdl(wsdls[j]);
				String wsdl = handler.handleWsdl(wsdls[j], "WSDL");
				assertEquals("[" + i + ", " + j + "]:", "${WSDL}", wsdl);
				
				handler = createHandler(files[i], true);
				
				handler.initializeWsdl(wsdls[j]);
				wsdl = handler.handleWsdl(wsdls[j], "WSDL");
				assertEquals("[" + i + ", " + j + "]:", existingWsdlControls[i][j], wsdl);
				
			}

		}
		
	}
	
	/**
	 * Same double loop as testHandleWsdl but for endpoints. initializeWsdl receives the WSDL with
	 * the same column index before handleEndpoint runs. Expected values come from
	 * newEndpointControls for a new environment and from existingEndpointControls[i][j] for a
	 * reused one.
	 */
	public void testHandleEndpoint() {
		
		for (int i = 0; i < files.length; i++) {
			
			for (int j = 0; j < endpoints.length; j++) {
				
				EnvironmentWizardHandler handler = createHandler(files[i], false);
				
				handler.initializeWsdl(wsdls[j]);
				String endpoint = handler.handleEndpoint(endpoints[j]);
				assertEquals("[" + i + ", " + j + "]:", newEndpointControls[j], endpoint);

				handler = createHandler(files[i], true);
				
				handler.initializeWsdl(wsdls[j]);
				endpoint = handler.handleEndpoint(endpoints[j]);
				assertEquals("[" + i + ", " + j + "]:", existingEndpointControls[i][j], endpoint);
				
			}

		}
		
		
	}
	
	/**
	 * A location that was already handled keeps its variable, whatever type is requested later.
	 */
	public void testHandleWadl() {
		
		// Options and configuration are built from null, so no environment file is loaded; the
		// three calls share one handler and must run in this order for the expectations to hold.
		EnvironmentWizardHandler handler = new EnvironmentWizardHandler(new EnvironmentOptions(null),
				new EnvironmentConfiguration(null));
		
		String descriptionLanguage = handler.handleWsdl("http://ws1.ellelia.com/glue/calculator", "WADL");
		assertEquals(descriptionLanguage, "${WADL}");
		
		descriptionLanguage = handler.handleWsdl("http://ws1.ellelia.com/glue/calculator", "WSDL");
		assertEquals(descriptionLanguage, "${WADL}");
		
		// A different location gets a new variable named after the requested type, here ${WSDL},
		// because no variable has been recorded for it yet.
		descriptionLanguage = handler.handleWsdl("http://ws1.ellelia.com/glue/store-01", "WSDL");
		assertEquals(descriptionLanguage, "${WSDL}");
	}
	
	
	/**
	 * Builds a handler over one sample file: the path is the build root, then NL_ENVS_DIR, then
	 * the file name. useExisting chooses whether that file is treated as an existing environment.
	 * The configuration argument is null for every handler built here.
	 */
	private EnvironmentWizardHandler createHandler(String filename, boolean useExisting) {
		
		EnvironmentOptions options = new EnvironmentOptions(null);
		options.setUseExistingEnvironment(useExisting);
		File file = new File(FileUtil.findBLDROOT(), NL_ENVS_DIR + File.separator + filename);
		options.setExistingEnvironmentLocation(file.toString());

	    return new EnvironmentWizardHandler(options, null);
	}
	
	
	/**
	 * JUnit 3 suite that collects the public methods of this class whose names start with test.
	 */
	public static Test suite() {
		return new TestSuite(EnvironmentWizardHandlerTest.class);
	}
	
	/**
	 * Runs this class through the inherited start method, passing the command-line arguments on.
	 */
	public static void main(String[] args) {
		start(EnvironmentWizardHandlerTest.class, args);
	}

}
