package webtool.test;

import com.ellelia.api.ITransformedMessage;
import com.ellelia.data.ControlKey;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.traffic.IInvocation;
import com.ellelia.net.traffic.ITracedMessage;
import com.ellelia.stub.CorrelationMechanismProvider;
import com.ellelia.stub.WebServiceStubCreationData;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import webtool.environment.EnvironmentConfiguration;
import webtool.test.performance.PerformanceGroup;
import webtool.test.wizard.StubDeploymentWizardModelState;
import webtool.traffic.Invocation;
import webtool.traffic.NamedObjectUsable;
import webtool.traffic.TrafficViewerStubCreationData;

/**
 * 
 * StubCreationUtil handles the process of creating the StubCreationDatas
 * from the Tool objects in the Test Suite.
 * 
 * It will also create a TestSuite stub from those StubCreationDatas
 */
public class StubCreationUtil implements IStubCreator {

	// Implement the Singleton pattern for this class.
	private static IStubCreator _instance;
	/**
	 * Protected rather than private, so the class can still be subclassed; getInstance is the
	 * normal way to obtain it.
	 */
	protected StubCreationUtil () {
	}
	/**
	 * Creates the shared instance on the first call; every later call returns that same object.
	 */
	public static IStubCreator getInstance () {
		if (_instance == null) {
			_instance = new StubCreationUtil ();
		}
		return _instance;
	}

	/*
	 * IMPLEMENTATION
	 */
	private static final String STR_PROBLEM_SAVING_STUB = TestConstants.get("problem.saving.stub");
	
	/**
	 * 
	 * Collects all of the StubCreationDataProviders from the
	 * testSuite, and puts them into the specified vector.
	 * 
	 * @param testSuite
	 * @param v - vector used to collect StubCreationDataProviders
	 */
	public void collectStubCreationDataProviders (TestSuite testSuite, Vector<StubCreationDataProvider> v) {
		// Walks nested suites depth-first and appends providers in suite order. Tests that are
		// neither suites nor tool tests are skipped. The vector is only appended to, never
		// cleared, so a caller that wants just this suite's providers passes an empty one.
		Iterator<Test> it = testSuite.getTests ().iterator ();
		while (it.hasNext ()) {
			Test test = (Test) it.next ();
			if (test instanceof TestSuite) {
				collectStubCreationDataProviders ((TestSuite) test, v);
			} else if (test instanceof ToolTest) {
				ToolTest toolTest = (ToolTest) test;
				Tool tool = toolTest.getTool ();
				if (tool instanceof StubCreationDataProvider) {
					v.add ((StubCreationDataProvider) tool);
				}
			}
		}
	}

	/**
	 *
	 * Returns true if test is a StubCreationDataProvider with
	 * sufficient info to create a stub from it.
	 * 
	 */
	public boolean isStubbableTest (Test test) {
		// Only a tool test whose tool provides stub creation data can qualify. Whether the data is
		// complete enough is left to its isReady.
		if (test instanceof ToolTest) {
			ToolTest toolTest = (ToolTest) test;
			Tool tool = toolTest.getTool();
			if (tool instanceof StubCreationDataProvider) {
				StubCreationDataProvider creationDataProvider = (StubCreationDataProvider) tool;
				StubCreationData data = creationDataProvider.getStubCreationData();
				return data.isReady();
			}
		}
		return false;
	}	

	/**
	 * 
	 * Creates a StubCreationDataSuite named after test, fills it in with
	 * the StubCreationDatas from test, and returns it.
	 * 
	 * @param test - may be null
	 * @param requestParams - selected request parameters - may be null
	 */
	public StubCreationDataSuite generateStubCreationDataSuite (TestSuite test, SelectedRequestParameters requestParams) {
		// A null test yields an empty-named suite with no data, because parseTestSuite returns at
		// once on null.
		String name = "";
		if (test != null) {
			name = test.getName ();
		}
		StubCreationDataSuite dataSuite = new StubCreationDataSuite (name);
		// Obtain the current EnvironmentConfiguration, (which is stored in the TopTestSuite) from
		// the testSuite, and store a reference to it in the StubCreationDataSuite
		parseTestSuite (test, dataSuite, true, requestParams);
		return dataSuite;
	}

	/**
	 * Create a StubCreationDataSuite from a TestSuite, and create a TestSuite stub test from it.
	 * 
	 * Save the created stub to file if stubFile is not null.
	 * 
	 * Return the StubCreationDataSuite.
	 * 
	 * @param test - data to generate stub from
	 * @param stubFile - file to save created stub test to - may be null
	 * @param state - results of wizard page - used to determine if and how to deploy stub(s)
	 * @return StubCreationDataSuite generated from test
	 */	
	public StubCreationDataSuite createStubFromTestSuite (TestSuite test, File stubFile, 
															SelectedRequestParameters requestParams, StubDeploymentWizardModelState state) {
		// The data suite is returned even when stubFile is null, so the caller always gets the
		// data the stub was built from.
		StubCreationDataSuite dataSuite = generateStubCreationDataSuite (test, requestParams);
		TestSuite stub = createStub (dataSuite, state);
		if (stubFile != null) {
			saveToFile (stub, stubFile);
		}
		return dataSuite;
	}

	/**
	 * Create a StubCreationDataSuite from a list of lists of traffic data, and create a TestSuite stub test from them.
	 * 
	 * Save the created stub to file if stubFile is not null.
	 * 
	 * Return the StubCreationDataSuite.
	 * 
	 * @param name - name of the created StubCreationDataSuite
	 * @param stubFile - file to save created stub test to - may be null
	 * @param trafficGroups - traffic to generate stub from
	 * @param state - results of wizard page - used to determine if and how to deploy stub(s)
	 * @return StubCreationDataSuite generated from the traffic
	 */	
	public StubCreationDataSuite createStubFromTraffic(String name, File stubFile, List<List<IInvocation>> trafficGroups, StubDeploymentWizardModelState state) {
		StubCreationDataSuite result = new StubCreationDataSuite(name);
		
		// Each inner traffic list becomes at most one data instance, added in list order.
		List<StubCreationDataInstance> stubCreationDatas = createStubCreationDatas(trafficGroups);
		for (StubCreationDataInstance data : stubCreationDatas) {
			result.addStubCreationData(data);
		}
		TestSuite stub = createStub(result, state);
		if (stubFile != null) {
			saveToFile(stub, stubFile);
		}
		
		return result;
	}
	
	/**
	 * Returns an empty list when no StubCreationDataInstanceFactory feature is registered. All
	 * invocations of one group share a single TrafficViewerStubCreationData, and the instance is
	 * named after the group's first invocation.
	 */
	private List<StubCreationDataInstance> createStubCreationDatas(List<List<IInvocation>> trafficGroups) {
		List<StubCreationDataInstance> result = new ArrayList<StubCreationDataInstance>();
		StubCreationDataInstanceFactory stubInstanceFactory = (StubCreationDataInstanceFactory) AppFeatureProvider.getAppFeature(StubCreationDataInstanceFactory.class);
		if (stubInstanceFactory != null) {
			Iterator<List<IInvocation>> itGroups = trafficGroups.iterator();
			while (itGroups.hasNext()) {
				StubCreationDataInstance instance = null;
				List<IInvocation> trafficGroup = (List<IInvocation>) itGroups.next();
				TrafficViewerStubCreationData trafficData = new TrafficViewerStubCreationData();
	
				Iterator<IInvocation> itTraffic = trafficGroup.iterator();
				while (itTraffic.hasNext()) {
					IInvocation invocation = (IInvocation) itTraffic.next();
					// The instance is created on the first invocation, so an empty group adds
					// nothing to the result.
					if (instance == null) {
						instance = stubInstanceFactory.createSOAPStubCreationData(getNameOfInvocation(invocation));
						instance.setTrafficData(trafficData);
						result.add(instance);
					}
					// An invocation that fails to convert is logged and skipped; the rest of the
					// group is still added.
					try {
						trafficData.addInvocation(ControlKey.SINGLE_CONTROL_KEY,
								createInvocationFromIInvocation (invocation));
					} catch (Exception e) {
						AppLogger.logException(e);
					}
				}
			}
			return result;
		}
		return result;
	}

	/**
	 * 
	 * @param conn
	 * @return Invocation
	 * @throws Exception
	 */
	public static Invocation createInvocationFromIInvocation (IInvocation conn) throws Exception {
		// Copies body and headers of each side that has a message; a null or empty side is left
		// unset. A transformed request contributes its transformed bytes instead of the raw body,
		// while the response always uses the raw body.
		NamedObjectUsable nou = new NamedObjectUsable();
		ITracedMessage requestMessage = conn.getRequestMessage();
		if (requestMessage != null && requestMessage.hasMessage()) {			
			ByteStringWrapper request = null;
			if (requestMessage instanceof ITransformedMessage) {
				request = new ByteStringWrapper(((ITransformedMessage) requestMessage).getTransformedMessage(), requestMessage.getCharacterEncoding());
			} else {
				request = new ByteStringWrapper(requestMessage.getBodyBytes(), requestMessage.getCharacterEncoding());	
			}
			nou.setRequestBody(request);
			nou.setRequestHeader(requestMessage.getHeaders());
		}
		ITracedMessage responseMessage = conn.getResponseMessage();
		if (responseMessage != null && responseMessage.hasMessage()) {
			nou.setResponseBody(new ByteStringWrapper(responseMessage.getBodyBytes(), responseMessage.getCharacterEncoding()));
			nou.setResponseHeader(responseMessage.getHeaders());	
		}
		// Timing is recorded only for a positive execution time, with the request time fixed at 0.
		// For example, an execution time of 250 stores 0 and 250.
		if (conn.getExecutionTime() > 0) {
			nou.put("XML Request Time", 0);
			nou.put("XML Response Time", conn.getExecutionTime());
		}
		return new Invocation(nou);
	}
	
	private String getNameOfInvocation (IInvocation invocation) {

		// The request message must be non-null here. An operation name already on the message is
		// used as is, and the body is parsed only when it is missing.
		String name = invocation.getRequestMessage().getOperationName();
		if (name == null) {
			String body = invocation.getRequestMessage().getBodyString();
			if (StringUtil.hasContent (body)) {
				Document doc;
				try {
					doc = XMLUtil.buildDocument (new StringReader (body));
					Element el = doc.getDocumentElement ();
					String nodeName = XMLUtil.getLocalName (el.getNodeName ());
					// check if its a Soap message that we can use to get the operationName.
					if (XMLUtil.isSoapEnvelopeNamespace(el.getNamespaceURI()) &&
							"Envelope".equals (nodeName)) {
						// we need to get the element inside the Body.
						NodeList children = el.getChildNodes ();
						// Visits the element children of every element child of the envelope, not
						// only those of Body. Each match overwrites name, so the last element
						// grandchild in document order wins.
						for (int i = 0; i < children.getLength (); i++) {
							Node child = children.item (i);
							if (child.getNodeType () == Node.ELEMENT_NODE) {
								Element childEl = (Element) child;
								NodeList children2 =  childEl.getChildNodes ();
								for (int j = 0; j < children2.getLength (); j++) {
									Node child2 = children2.item (j);
									if (child2.getNodeType () == Node.ELEMENT_NODE) {
										Element childEl2 = (Element) child2;
										// The tag name keeps any namespace prefix, unlike the
										// root-element case below, which uses the local name.
										name = childEl2.getTagName ();
									}
								}
							}
						}
					} else {
						name = nodeName;
					}
				} catch (IOException e) {
					// A body that fails to parse is logged and leaves name null.
					AppLogger.logException(e);
				} catch (ParserConfigurationException e) {
					AppLogger.logException(e);
				} catch (SAXException e) {
					AppLogger.logException(e);
				}
			}
		}
		// For example, "getQuote" becomes "getQuote()". The result is null when no name was found.
		if (name != null) {
			name += "()";
		}
		return name;
	}
	
	/**
	 * 
	 * Save the TestSuite to the specified file
	 * 
	 */
	public void saveToFile (TestSuite stub, File file) {
		// Save failures are shown to the user rather than thrown. The message is the problem text,
		// then the absolute path, ": " and the exception message; without a file only the
		// exception message follows.
		try {
			TestSaveUtil.saveAs(stub, file, false);
		} catch (IOException e) {
			String message = null;
			if (file != null) {
				message = new StringBuilder(file.getAbsolutePath()).append(": ").append(e.getMessage()).toString();
			} else {
				message = e.getMessage();
			}
			AppLogger.showMessage (new StringBuilder(String.valueOf(STR_PROBLEM_SAVING_STUB)).append(message).toString());
		}
	}

	/**
	 * 
	 * Recursively parse a testSuite, storing its StubCreationDatas in the given StubCreationDataSuite
	 * 
	 * @param ts
	 * @param dataSuite - the StubCreationDataSuite to collect the StubCreationDatas in
	 * @param getEnvironmentConfiguration -- boolean indicating whether or not to look for an EnvironmentConfig 
	 * 										with the TestSuite
	 * @param requestParams - selected request parameters - may be null
	 */
	public void parseTestSuite (TestSuite ts, StubCreationDataSuite dataSuite, boolean getEnvironmentConfiguration,
															SelectedRequestParameters requestParams) {
		if (ts == null) {
			return;
		}
		// Only the top-level call asks for the configuration; recursive calls pass false. The
		// configuration always comes from the top test suite, and a null one leaves dataSuite
		// unchanged.
		if (getEnvironmentConfiguration) {
			// store the EnvironmentConfig from the top test suite
			EnvironmentConfiguration environment = ts.getTopTestSuite().getEnvironmentConfig();
			if (environment != null) {
				dataSuite.setEnvironmentConfiguration (environment);
			}
		}
		List<Test> v = ts.getTests ();
		if (v != null) {
			Iterator<Test> it = v.iterator ();
			while (it.hasNext ()) {
				Test test = (Test) it.next ();
				if (test instanceof TestSuite) {
					parseTestSuite ((TestSuite) test, dataSuite, false, requestParams);
				} else if (test instanceof ToolTest) {
					// With no requestParams, the tool's data is given null parameter collections,
					// replacing whatever it held.
					Collection<String> testRequestXPathParams = null;
					Collection<String> testRequestUrlParams = null;
					if (requestParams != null) {
						testRequestXPathParams = requestParams.getXPaths(test);
						testRequestUrlParams = requestParams.getUrlParameters(test);
					}
					parseToolTest((ToolTest) test, dataSuite, testRequestXPathParams, testRequestUrlParams);
				}
			}
		}
	}

	/**
	 * Sets the selected parameters on the provider's data and adds that data to the suite.
	 */
	private void parseToolTest (ToolTest toolTest, StubCreationDataSuite parentSuite,
			Collection<String> requestXPathParams, Collection<String> requestUrlParams) {
		Tool tool = toolTest.getTool();
		if (tool instanceof StubCreationDataProvider) {
			StubCreationDataProvider provider = (StubCreationDataProvider) tool;
			StubCreationData data = provider.getStubCreationData ();
			data.setRequestXPathParams(requestXPathParams);
			data.setRequestUrlParams(requestUrlParams);
			parentSuite.addStubCreationData (data);

			// make sure JMS is initialized for deploying stubs.
			if (!parentSuite.jmsConfig.isValidConfiguration(false)) {
				parentSuite.jmsConfig = data.getJMSConfig();
			}
			// make sure MQ is initialized for deploying stubs.
			if (!parentSuite.mqConfig.isValidConfiguration(false)) {
				parentSuite.mqConfig = data.getMQConfig();
			}
		}
	}

	/**
	 * Return a list of the WebServiceStubCreationDatas
	 * found in testSuite.
	 * 
	 * @param testSuite
	 */
	public Vector<WebServiceStubCreationData> getWebServiceStubCreationData (TestSuite testSuite) {
		Vector<WebServiceStubCreationData> v = new Vector<WebServiceStubCreationData> ();
		StubCreationDataSuite dataSuite = generateStubCreationDataSuite (testSuite, null);
		getWebServiceStubCreationData (dataSuite, v);
		return v;
	}

	private void getWebServiceStubCreationData (StubCreationDataSuite dataSuite, Vector<WebServiceStubCreationData> v) {
	   
		// Flattens nested data suites depth-first. Entries that are neither a suite nor web
		// service data are dropped.
		Iterator<StubCreationData> it = dataSuite.getStubCreationData ();
		while (it.hasNext ()) {
			StubCreationData data = it.next ();
			if (data instanceof StubCreationDataSuite) {
				StubCreationDataSuite childDataSuite = (StubCreationDataSuite) data;
				getWebServiceStubCreationData (childDataSuite, v);
			} else if (data instanceof WebServiceStubCreationData) {
				v.add ((WebServiceStubCreationData) data);
			}
		}
	}



	/*
	 * 
	 *  STUB CREATION PROCEDURE
	 * 
	 */

	/**
	 * Create a TestSuite stub from the StubCreationDataSuite passed in
	 * 
	 * Return the TestSuite stub.
	 * 
	 * 
	 * @param dataSuite - data to generate stub from
	 * @param state - results of wizard page - used to determine if and how to deploy stub(s)
	 * @return TestSuite stub generated from dataSuite
	 */
	public TestSuite createStub (StubCreationDataSuite dataSuite, StubDeploymentWizardModelState state) {
		Vector<WebServiceStubCreationData> v = new Vector<WebServiceStubCreationData>();
		getWebServiceStubCreationData (dataSuite, v);
		Iterator<WebServiceStubCreationData> it = v.iterator ();
		// Each stub test is created with ret as its parent, but tests are added to ret only after
		// sorting.
		final TestSuite ret = new TestSuite (dataSuite.getName (), null);
		List<ToolTest> list = new LinkedList<ToolTest>();
		while (it.hasNext ()) {
			Object obj = it.next();
			if (obj instanceof StubCreationDataInstance) {
				StubCreationDataInstance scdi = (StubCreationDataInstance) obj;
				ToolTest tt = scdi.createStubTest(ret, state);
				list.add(tt);
			} else {
				// Web service data that is not a StubCreationDataInstance is reported and produces
				// no test.
				AppLogger.firewall("Expected StubCreationDataInstance!");
			}
		}

		// sort tool tests by their correlation mechanism order
		Collections.sort(list, new Comparator<ToolTest>() {
			public int compare(ToolTest o1, ToolTest o2) {
				Tool t1 = o1.getTool();
				Tool t2 = o2.getTool();
				if (t1 instanceof CorrelationMechanismProvider && t2 instanceof CorrelationMechanismProvider) {
					return ((CorrelationMechanismProvider) t1).compare((CorrelationMechanismProvider) t2);
				} else { // just leave them in order.
					return 0;
				}
			}});
		
		Iterator<ToolTest> it2 = list.iterator();
		while (it2.hasNext()) {
			ToolTest tt = (ToolTest) it2.next();
			// Adding in sorted order makes the suite's test order follow the correlation mechanism
			// order.
			ret.addTest(tt);
		}

		// create performance properties and groups
		PerformanceGroup.createPerformanceGroups(ret);
		
		return ret;
	}
	
	
	// NOTE : this does not always actually allow stub creation.  Stub creation is a separate plugin, if it exists.
	public static boolean allowOtherStubTypes = false;

}
