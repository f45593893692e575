/*
 * Checks that a request whose SOAP envelope is nested inside an MQ wrapper, rather than being the
 * document root, gets the fallback XPath that matches a Body child at any depth.
 */
package webtool.traffic;

import junit.framework.TestCase;

public class TrafficViewerStubCreationUtilTest extends TestCase {

	private static final String REQUEST = "<RFH2Message><RFH2Headers><mcd><Msd>jms_text</Msd></mcd><jms><Tms>1296774065073</Tms><Exp>0</Exp><Dst>queue://FOO/REQUEST_QUEUE?CCSID=437</Dst><Pri>0</Pri><Dlv>2</Dlv></jms></RFH2Headers><Content><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><SOAP-ENV:Body><getItemByTitle xmlns=\"http://www.bookshop.example/wsdl/store-01/\"><titleKeyword>Linux</titleKeyword></getItemByTitle></SOAP-ENV:Body></SOAP-ENV:Envelope></Content></RFH2Message>";

	public void testGetOperationXPath() throws Exception {
		// getSize stays zero, but getOperationXPath reads only getRequest(0), so this override
		// alone supplies the input.
		TrafficViewerStubCreationData data = new TrafficViewerStubCreationData() {
			@Override
			public String getRequest(int index) {
				return TrafficViewerStubCreationUtilTest.REQUEST;
			}
		};
		String operationXPath = TrafficViewerStubCreationUtil.getOperationXPath(data);
		assertTrue(operationXPath != null);
		// The root's children include no Body element, so the envelope-level expression evaluates
		// false and the any-depth form is returned.
		assertTrue(operationXPath.startsWith(TrafficViewerStubCreationUtil.NL_LOCAL_NAME_ANY_BODY_CHILD));
	}

}
