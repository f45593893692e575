/*
 * Holds the namespace URIs, WSDL and SOAP XPath expressions and descriptive text used for
 * WS-Policy handling, plus helpers that reorder children of the first WS-Security header in a DOM
 * message. Each reordering method finds nodes with absolute XPath expressions built from the
 * constants near the end, which match on local name and namespace URI rather than on prefixes. It
 * then detaches those nodes and reinserts them within the same Security element. The reference
 * helpers read URI attributes from signature and encryption structures, and the strict-layout path
 * uses them to decide where the signature must sit.
 */
package com.ellelia.wspolicy;

import com.ellelia.util.StringUtil;

import java.util.Vector;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class WSPolicyUtil {
	
	public static final String NL_POLICY = "Policy";

	/**
	 * Policy namespace; POLICY_REFERENCE_XPATH combines it with the PolicyReference local name.
	 */
	public static final String WSP= "http://schemas.xmlsoap.org/ws/2004/09/policy";
	public static final String WSDL1 = "http://www.w3.org/2006/01/wsdl";
	public static final String WSDL2 = "http://schemas.xmlsoap.org/wsdl/";
	
	public static final String SECURITY_POLICY11 = "http://schemas.xmlsoap.org/ws/2005/07/securitypolicy";

	public static final String SECURITY_POLICY12 = "http://docs.oasis-open.org/ws-sx/ws-securitypolicy/200702";

	public static final String WSA = "http://schemas.xmlsoap.org/ws/2004/08/addressing";
	public static final String WSA1 = "http://www.w3.org/2005/08/addressing/wsdl";
	public static final String WSA2 = "http://www.w3.org/2005/08/addressing";
	public static final String WSA3 = "http://www.w3.org/2006/05/addressing/wsdl";

	public static final String WSS10 = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	public static final String WSS11 = "http://docs.oasis-open.org/wss/oasis-wss-wssecurity-secext-1.1.xsd";
	public static final String WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	/**
	 * Each INCLUDE_TOKEN_ URI is followed by an STR_ constant holding a readable description of
	 * that include-token setting.
	 */
	public static final String INCLUDE_TOKEN_NEVER = "http://schemas.xmlsoap.org/ws/2005/07/securitypolicy/IncludeToken/Never";
	public static final String STR_INCLUDE_TOKEN_NEVER = "The token MUST NOT be included in any messages sent between the initator and the recipient;" + "rather, an external reference to the token should be used.</BODY></HTML>";

	public static final String INCLUDE_TOKEN_ONCE = "http://schemas.xmlsoap.org/ws/2005/07/securitypolicy/IncludeToken/Once";
	public static final String STR_INCLUDE_TOKEN_ONCE = "The token must be included in only one message sent " + "from the initiator to the recipient. References to the token MAY " + "use an internal reference mechanism. Subsequent related messages " + "sent between the recipient and the initiator may refer " + "to the token using an external reference mechanism.";

	public static final String INCLUDE_TOKEN_ALWAYS_TO_RECIPIENT = "http://schemas.xmlsoap.org/ws/2005/07/securitypolicy/IncludeToken/AlwaysToRecipient";
	public static final String STR_INCLUDE_TOKEN_ALWAYS_TO_RECIPIENT = "The token MUST be included in all messages sent from initiator to the recipient. The " + "token MUST NOT be included in messages sent from the recipient to the " + "initiator.</BODY></HTML>";

	public static final String INCLUDE_TOKEN_ALWAYS_TO_INITIATOR = "http://schemas.xmlsoap.org/ws/2005/07/securitypolicy/IncludeToken/AlwaysToInitiator";
	public static final String STR_INCLUDE_TOKEN_ALWAYS_TO_INITIATOR = "The token MUST be included in all messages sent from the initiator to the recipient. " + "The token MUST NOT be included in messages sent from the recipient to the initiator.</BODY></HTML>";

	public static final String INCLUDE_TOKEN_ALWAYS = "http://schemas.xmlsoap.org/ws/2005/07/securitypolicy/IncludeToken/Always";
	public static final String STR_INCLUDE_TOKEN_ALWAYS = "The token MUST be included in all messages sent between the initiator and the " + "recipient. This is the default behavior.</BODY></HTML>";

	/**
	 * Accepts either WSDL namespace URI, so every WSDL path built with it matches documents
	 * written in either one.
	 */
	public static final String WSDL_PREDICATE = "(namespace-uri(.)=\"" + WSDL1 + "\" or namespace-uri(.)=\"" + WSDL2 + "\")";
	
	/**
	 * Anchored at the document root: each WSDL path below starts from a root definitions element
	 * and descends only through direct children, e.g. portOpInput matches
	 * definitions/portType/operation/input.
	 */
	public static final String DEFINITIONS_XPATH = "/*[local-name(.)=\"definitions\" and " + WSDL_PREDICATE + "]";
	public static final String wsdlMessage = DEFINITIONS_XPATH + "/*[local-name(.)=\"message\" and " + WSDL_PREDICATE + "]";
	public static final String portOpInput = DEFINITIONS_XPATH + "/*[local-name(.)=\"portType\" and " + WSDL_PREDICATE + "]/*[local-name(.)=\"operation\" and " + WSDL_PREDICATE + "]/*[local-name(.)=\"input\" and " + WSDL_PREDICATE + "]";
	public static final String portOpOutput = DEFINITIONS_XPATH + "/*[local-name(.)=\"portType\" and " + WSDL_PREDICATE + "]/*[local-name(.)=\"operation\" and " + WSDL_PREDICATE + "]/*[local-name(.)=\"output\" and " + WSDL_PREDICATE + "]";
	public static final String portOpFault = DEFINITIONS_XPATH + "/*[local-name(.)=\"portType\" and " + WSDL_PREDICATE + "]/*[local-name(.)=\"operation\" and " + WSDL_PREDICATE + "]/*[local-name(.)=\"fault\" and " + WSDL_PREDICATE + "]";
	public static final String bindingOpInput = DEFINITIONS_XPATH + "/*[local-name(.)=\"binding\" and " + WSDL_PREDICATE + "]/*[local-name(.)=\"operation\" and " + WSDL_PREDICATE + "]/*[local-name(.)=\"input\" and " + WSDL_PREDICATE + "]";
	public static final String bindingOpOutput = DEFINITIONS_XPATH + "/*[local-name(.)=\"binding\" and " + WSDL_PREDICATE + "]/*[local-name(.)=\"operation\" and " + WSDL_PREDICATE + "]/*[local-name(.)=\"output\" and " + WSDL_PREDICATE + "]";
	public static final String bindingOpFault = DEFINITIONS_XPATH + "/*[local-name(.)=\"binding\" and " + WSDL_PREDICATE + "]/*[local-name(.)=\"operation\" and " + WSDL_PREDICATE + "]/*[local-name(.)=\"fault\" and " + WSDL_PREDICATE + "]";
	public static final String portOp = DEFINITIONS_XPATH + "/*[local-name(.)=\"portType\" and " + WSDL_PREDICATE + "]/*[local-name(.)=\"operation\" and " + WSDL_PREDICATE + "]";
	public static final String bindingOp = DEFINITIONS_XPATH + "/*[local-name(.)=\"binding\" and " + WSDL_PREDICATE + "]/*[local-name(.)=\"operation\" and " + WSDL_PREDICATE + "]";
	public static final String portType = DEFINITIONS_XPATH + "/*[local-name(.)=\"portType\" and " + WSDL_PREDICATE + "]";
	public static final String binding = DEFINITIONS_XPATH + "/*[local-name(.)=\"binding\" and " + WSDL_PREDICATE + "]";
	
	/**
	 * Relative path (leading ./): selects PolicyReference elements that are direct children of
	 * whatever context node the caller evaluates it against, unlike the absolute paths above.
	 */
	public static final String POLICY_REFERENCE_XPATH = "./*[local-name(.)=\"PolicyReference\" and namespace-uri(.)=\"" + WSP + "\"]";
	
	/**
	 * True only for the two security-policy namespace URIs; null or any other string gives false,
	 * since equals is called on the constants.
	 */
	public static boolean isSecurityPolicy(String ns) {
		if (!SECURITY_POLICY11.equals(ns) && !SECURITY_POLICY12.equals(ns))
			return false;
		return true;
	}

	/**
	 * True only for the four addressing namespace URIs above; null gives false for the same reason
	 * as isSecurityPolicy.
	 */
	public static boolean isWSANamespace(String ns) {
		if (!WSA.equals(ns) && !WSA1.equals(ns) && !WSA2.equals(ns) && !WSA3.equals(ns))
			return false;
		return true;
	}


	// strictLayout
	public static void doStrictLayoutSigner(Node doc, String wsuURI) throws Exception {
		// Moves the first Signature in the first Security header so it sits right after the last
		// header element its SignedInfo references.
		WSPolicyUtil.updateHeader(doc, wsuURI, signatureXPath);
	}

	/**
	 * Does nothing unless xPath matches at least one node; only the first match is moved, and only
	 * when one of its reference URIs points at an Id in the header.
	 */
	private static void updateHeader(Node doc, String wsuURI, String xPath) throws Exception {
		Node env = doc.getFirstChild();
		// The leading / in these absolute paths resolves from the root of env's document, so env
		// only has to belong to that document.
		NodeList nodes = XPathAPI.selectNodeList(env, xPath);
		if (nodes != null && nodes.getLength() > 0) {
			Node node = nodes.item(0);
			// Not null here: signatureXPath extends SECURITY_HEADER, so a match for node means the
			// header exists.
			Node securityHeader = XPathAPI.selectSingleNode(env, SECURITY_HEADER);
			// The flag is true for signatureXPath, which selects SignedInfo/Reference URIs; any
			// other path would read ReferenceList/DataReference URIs instead.
			Vector references = WSPolicyUtil.getReferences(node, signatureXPath.equals(xPath));
			Node n = securityHeader.getFirstChild();
			Node precedingNode = null;
			if (references != null && !references.isEmpty()) {
				// Scans every child rather than stopping at the first hit, so precedingNode ends
				// as the last referenced element in document order; e.g. with references [#TS-1,
				// #BST-2] and children Timestamp(TS-1), BST(BST-2), Signature, it ends on the BST.
				while (n != null) {
					if (n instanceof Element) {
						Element el = (Element) n;
						// Both an unqualified Id and a wsu-namespaced Id are checked, each
						// prefixed with # because reference URIs are same-document fragments.
						String id = el.getAttribute(NL_ID);
						String wsuId = el.getAttributeNS(wsuURI, NL_ID);
						if ((StringUtil.hasContent(id) && references.contains("#" + id)) || (StringUtil.hasContent(wsuId) && references.contains("#" + wsuId))) {
							precedingNode = el;
						}
					}
					n = n.getNextSibling();
				}

				// When no referenced element was found, or references was null or empty, the
				// header is left unchanged.
				if (precedingNode != null) {
					// Detaching before reading precedingNode's next sibling matters: if the
					// signature already followed precedingNode, reading first would return the
					// signature itself as the insertion point.
					securityHeader.removeChild(node);
					n = precedingNode.getNextSibling();
					// A null next sibling means precedingNode is now last, so the signature is
					// appended at the end instead.
					if (n != null) {
						securityHeader.insertBefore(node, n);
					} else {
						securityHeader.appendChild(node);
					}
				}
			}
		}
	}

	/**
	 * Element local names and attribute names used by the reference helpers; element matching on
	 * these ignores namespace.
	 */
	private static final String NL_SIGNED_INFO = "SignedInfo";
	private static final String NL_REFERENCE = "Reference";
	private static final String NL_SECURITY_TOKEN_REFERENCE = "SecurityTokenReference";
	private static final String NL_KEY_INFO = "KeyInfo";
	private static final String NL_URI = "URI";
	private static final String NL_DATA_REFERENCE = "DataReference";
	private static final String NL_REFERENCE_LIST = "ReferenceList";
	private static final String NL_ID = "Id";
	
	// timestampLast
	public static void doTimestampLast(Node envelope) throws Exception {
		Node env = envelope.getFirstChild();
		// Same absolute-path convention as updateHeader: only the document that contains
		// envelope's first child matters.
		Node timestamp = XPathAPI.selectSingleNode(env, timestampXPath);
		if (timestamp != null) {
			Node securityHeader = XPathAPI.selectSingleNode(env, SECURITY_HEADER);
			// Removing then appending makes the Timestamp the last child; the header is found
			// whenever the Timestamp is, since timestampXPath extends SECURITY_HEADER.
			securityHeader.removeChild(timestamp);
			securityHeader.appendChild(timestamp);
		}
	}

	// timestampFirst
	public static void doTimestampFirst(Node envelope) throws Exception {
		Node env = envelope.getFirstChild();
		Node timestamp = XPathAPI.selectSingleNode(env, timestampXPath);
		if (timestamp != null) {
			Node securityHeader = XPathAPI.selectSingleNode(env, SECURITY_HEADER);
			// The Timestamp is detached first so the child count reflects only the other children;
			// if it was the only child, appendChild puts it back as the sole child.
			securityHeader.removeChild(timestamp);
			if (securityHeader.getChildNodes().getLength() > 0) {
				securityHeader.insertBefore(timestamp, securityHeader.getFirstChild());
			} else {
				securityHeader.appendChild(timestamp);
			}
		}
	}

	/**
	 * Reads only the first SignedInfo or ReferenceList direct child of node. Returns null when
	 * node or that container is missing, but an empty Vector when the container exists with no
	 * URI-bearing entries; updateHeader treats both as nothing to do.
	 */
	public static Vector getReferences(Node node, boolean isSignature) {
		if (node != null) {
			if (isSignature) {
				Node signedInfo = getNodeNamed(node, NL_SIGNED_INFO);
				if (signedInfo != null) {
					return getURIList(signedInfo, NL_REFERENCE);
				}
			} else {
				Node signedInfo = getNodeNamed(node, NL_REFERENCE_LIST);
				if (signedInfo != null) {
					return getURIList(signedInfo, NL_DATA_REFERENCE);
				}
			}
		}

		return null;
	}

	// Hoisting tokens
	public static void doTokensFirst(Node envelope, String wsseURI) throws Exception {
		Node env = envelope.getFirstChild();

		// The BinarySecurityToken path is built at call time with the caller's wsse URI placed
		// inside the quoted namespace-uri test, so only tokens in that one namespace move, while
		// UsernameTokens accept either WSS namespace.
		NodeList bsts = XPathAPI.selectNodeList(env, BST_XPATH + wsseURI + XPATH_END);
		NodeList usernameTokens = XPathAPI.selectNodeList(env, usernameXPath);
		// Used only inside the loops, and both lists lie under this same header, so a missing
		// header means empty lists and no work.
		Node securityHeader = XPathAPI.selectSingleNode(env, SECURITY_HEADER);

		// Each token goes before the current first child, which reverses order within a group and
		// puts the later group in front: [TS, BST1, BST2, UT] becomes [BST2, BST1, TS, UT] after
		// this loop and [UT, BST2, BST1, TS] after the next.
		for (int i = 0; i < bsts.getLength(); i++) {
			Node bst = bsts.item(i);
			securityHeader.removeChild(bst);
			if (securityHeader.getChildNodes().getLength() > 0) {
				securityHeader.insertBefore(bst, securityHeader.getFirstChild());
			} else {
				securityHeader.appendChild(bst);
			}
		}

		for (int i = 0; i < usernameTokens.getLength(); i++) {
			Node usernameToken = usernameTokens.item(i);
			securityHeader.removeChild(usernameToken);
			if (securityHeader.getChildNodes().getLength() > 0) {
				securityHeader.insertBefore(usernameToken, securityHeader.getFirstChild());
			} else {
				securityHeader.appendChild(usernameToken);
			}
		}
	}

	/**
	 * Collects the URI attribute of each direct child element with the given local name, in
	 * document order; children without one are skipped, and the result is empty rather than null
	 * when nothing matches.
	 */
	public static Vector getURIList(Node contextNode, String localName) {
		Vector uris = new Vector();

		for (Node child = contextNode.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && localName.equals(((Element) child).getLocalName())) {
				NamedNodeMap attrs = child.getAttributes();

				// getNamedItem matches the attribute's qualified name, so only an unprefixed URI
				// attribute is found.
				Node attr = attrs.getNamedItem(NL_URI);

				if (attr != null) {
					uris.add(attr.getNodeValue());
				}
			}
		}
		return uris;
	}

	/**
	 * Follows KeyInfo, then SecurityTokenReference, then Reference, each the first direct child
	 * with that local name, and returns the Reference's URI; null when sig is null or any step or
	 * the attribute is missing.
	 */
	public static String getKeyReferenceURI(Node sig) {

		if (sig != null) {
			Node keyInfo = getNodeNamed(sig, NL_KEY_INFO);
			if (keyInfo != null) {
				Node securityRef = getNodeNamed(keyInfo, NL_SECURITY_TOKEN_REFERENCE);
				if (securityRef != null) {
					Node reference = getNodeNamed(securityRef, NL_REFERENCE);
					if (reference != null) {
						NamedNodeMap attrs = reference.getAttributes();
						Node attr = attrs.getNamedItem(NL_URI);
						if (attr != null) {
							return attr.getNodeValue();
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first direct element child whose local name matches, ignoring namespace and
	 * deeper descendants; null when none does.
	 */
	private static Node getNodeNamed(Node contextNode, String localName) {
		for (Node child = contextNode.getFirstChild(); child != null; child = child.getNextSibling()) {
			// getLocalName is null for nodes created with DOM Level 1 methods, and equals on the
			// given name then simply fails the match.
			if (child instanceof Element && localName.equals(((Element) child).getLocalName())) {
				return child;
			}
		}
		return null;

	}

	public static final String NL_MESSAGE_KEY = "message";
	public static final String NL_OPERATION_KEY = "operation";
	public static final String NL_ENDPOINT_KEY = "endpoint";

	/**
	 * Each tooltip text is fetched by key through WSPolicyConstants.get once, during class
	 * initialization; an exception thrown there would fail initialization of this class.
	 */
	public static final String STR_TT_DERIVED_KEYS = WSPolicyConstants.get("tooltip.derived.keys");
	public static final String STR_TT_EXPLICIT_DERIVED_KEYS = WSPolicyConstants.get("tooltip.explicit.derived.keys");
	public static final String STR_TT_IMPLICIT_DERIVED_KEYS = WSPolicyConstants.get("tooltip.implicit.derived.keys");
	public static final String STR_TT_REQUIRE_INTERNAL_REFERENCE = WSPolicyConstants.get("tooltip.require.internal.reference");
	public static final String STR_TT_REQUIRE_EXTERNAL_REFERENCE = WSPolicyConstants.get("tooltip.require.external.reference");
	public static final String STR_TT_BASIC_AUTH = WSPolicyConstants.get("tooltip.basic.auth");
	public static final String STR_TT_DIGEST_AUTH = WSPolicyConstants.get("tooltip.digest.auth");
	public static final String STR_TT_REQUIRE_CLIENT_CERTIFICATE = WSPolicyConstants.get("tooltip.require.client.cert");
	public static final String STR_TT_C14N = WSPolicyConstants.get("tooltip.c14n");
	public static final String STR_TT_SOAP_NORM = WSPolicyConstants.get("tooltip.soap.norm");
	public static final String STR_TT_STR_TRANS = WSPolicyConstants.get("tooltip.str.trans");
	public static final String STR_TT_XPATH = WSPolicyConstants.get("tooltip.xpath");
	public static final String STR_TT_TIMESTAMP = WSPolicyConstants.get("tooltip.timestamp");

	public static final String STR_TT_PROTECTION_ORDER = WSPolicyConstants.get("tooltip.protection.order");
	public static final String STR_TT_SIGNATURE_PROTECTION = WSPolicyConstants.get("tooltip.sig.protection");
	public static final String STR_TT_TOKEN_PROTECTION = WSPolicyConstants.get("tooltip.token.protection");

	public static final String STR_TT_ENTIRE_SIGNATURES = WSPolicyConstants.get("tooltip.entire.sig");
	public static final String STR_TT_ALGORITHM_SUITE_PROPERTY = WSPolicyConstants.get("tooltip.alt.suite.property");
	public static final String STR_TT_STRICT = WSPolicyConstants.get("tooltip.strict");
	public static final String STR_TT_LAX = WSPolicyConstants.get("tooltip.lax");
	public static final String STR_TT_LAX_TS_FIRST = WSPolicyConstants.get("tooltip.lax.ts.first");
	public static final String STR_TT_LAX_TS_LAST = WSPolicyConstants.get("tooltip.lax.ts.last");

	public static final String STR_TT_DIRECT_REFERENCES = WSPolicyConstants.get("tooltip.direct.references");
	public static final String STR_TT_KEY_IDENTIFIER_REFERENCES = WSPolicyConstants.get("tooltip.key.identifier.references");
	public static final String STR_TT_ISSUER_SERIAL_REFERENCES = WSPolicyConstants.get("tooltip.issuer.serial.references");
	public static final String STR_TT_EXTERNAL_URI_REFERENCES = WSPolicyConstants.get("tooltip.external.uri.references");
	public static final String STR_TT_EMBEDDED_TOKEN_REFERENCES = WSPolicyConstants.get("tooltip.embedded.token.references");
	public static final String STR_TT_THUMBPRINT_REFERENCES = WSPolicyConstants.get("tooltip.thumbprint.references");
	public static final String STR_TT_ENCRYPTED_KEY_REFERENCES = WSPolicyConstants.get("tooltip.encrypted.key.references");

	public static final String STR_TT_SIGNATURE_CONFIRMATION = WSPolicyConstants.get("tooltip.sig.confirmation");
	public static final String STR_TT_CLIENT_CHALLENGE = WSPolicyConstants.get("tooltip.client.challenge");
	public static final String STR_TT_SERVER_CHALLENGE = WSPolicyConstants.get("tooltip.server.challenge");
	public static final String STR_TT_CLIENT_ENTROPY = WSPolicyConstants.get("tooltip.client.entropy");
	public static final String STR_TT_SERVER_ENTROPY = WSPolicyConstants.get("tooltip.server.entropy");
	public static final String STR_TT_ISSUED_TOKENS = WSPolicyConstants.get("tooltip.issued.tokens");

	public static final String STR_TT_COLLECTION = WSPolicyConstants.get("tooltip.collection");
	///////////
	/// XPATH
	///////////
	public static final String WSS_PREDICATE = "(namespace-uri(.)=\""+WSS10+"\" or namespace-uri(.)=\""+WSS11+"\")";
	/**
	 * Accepts the SOAP 1.1 or the SOAP 1.2 envelope namespace, so the envelope paths match either
	 * message version.
	 */
	public static final String SOAP_PREDICATE = "(namespace-uri(.)=\"http://schemas.xmlsoap.org/soap/envelope/\" or namespace-uri(.)=\"http://www.w3.org/2003/05/soap-envelope\")";
	public static final String ENVELOPE_XPATH = "/*[local-name(.)=\"Envelope\" and "+SOAP_PREDICATE+"]";
	public static final String headerXPathPrefix = ENVELOPE_XPATH + "/*[local-name(.)=\"Header\" and "+SOAP_PREDICATE+"]";
	/**
	 * The trailing [1] limits every path built on SECURITY_HEADER to the first Security header, in
	 * either WSS namespace; the reordering methods therefore only touch that header.
	 */
	public static final String SECURITY_HEADER = headerXPathPrefix + "/*[local-name(.)=\"Security\" and " + WSS_PREDICATE + "][1]";
	/**
	 * Timestamp is matched only in the wsu utility namespace, not the WSS ones.
	 */
	public static final String timestampXPath = SECURITY_HEADER + "/*[local-name(.)=\"Timestamp\" and namespace-uri(.)=\"" + WSU + "\"]";
	public static final String usernameXPath = SECURITY_HEADER + "/*[local-name(.)=\"UsernameToken\" and " + WSS_PREDICATE + "]";
	public static final String bodyXPath = ENVELOPE_XPATH + "/*[local-name(.)=\"Body\" and "+SOAP_PREDICATE+"]";
	public static final String signatureXPath = SECURITY_HEADER + "/*[local-name(.)=\"Signature\" and namespace-uri(.)=\"http://www.w3.org/2000/09/xmldsig#\"]";
	/**
	 * Narrows signatureXPath to a Signature carrying an attribute with local name Id, in any
	 * namespace, whose value is PrimarySignature.
	 */
	public static final String messageSignatureXPath = SECURITY_HEADER + "/*[local-name(.)=\"Signature\" and namespace-uri(.)=\"http://www.w3.org/2000/09/xmldsig#\" and ./attribute::*[local-name(.)=\"Id\" and .=\"PrimarySignature\"]]";
	/**
	 * Stops inside the attribute predicate, so a caller must append the rest of the Id test and
	 * the closing brackets before evaluating it.
	 */
	public static final String bstXPathWithName = SECURITY_HEADER + "/*[local-name(.)=\"BinarySecurityToken\" and " + WSS_PREDICATE + " and ./attribute::*[local-name(.)=\"Id\" ";
	private static final String XPATH_END = "\"]";
	/**
	 * Repeats the SECURITY_HEADER path but ends with an open quote, so doTokensFirst appends a
	 * namespace URI and then XPATH_END to close the string literal and the predicate.
	 */
	private static final String BST_XPATH = headerXPathPrefix + "/*[local-name(.)=\"Security\" and " + WSS_PREDICATE + "][1]/*[local-name(.)=\"BinarySecurityToken\" and namespace-uri(.)=\"";
}
