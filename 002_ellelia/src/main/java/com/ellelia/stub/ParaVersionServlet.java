/*
 * Reports the Virtualize and SOAtest version numbers from UStubLic, and GET, PUT and DELETE are
 * all handled exactly as POST. doPost writes XML when the format parameter equals "xml" in any
 * case, and JSON for any other value. Each version is an int array read in order as major, minor,
 * subminor and build. An empty array omits that component from the output.
 */
package com.ellelia.stub;

import com.ellelia.stub.lic.UStubLic;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet to get version information of an SOAtest or Virtualize stub server
 *
 */
public class ParaVersionServlet extends HttpServlet {
	private static final long serialVersionUID = -4758765509111852568L;

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		int[] virtualizeVersion = UStubLic.getVirtualizeVersion();
		int[] soatestVersion    = UStubLic.getSOAtestVersion();
		resp.setCharacterEncoding("UTF-8");
		
		String format = req.getParameter("format");
		// Only "xml" selects XML; any other value, such as "json" or "text", produces the JSON
		// body.
		if (StringUtil.equalsIgnoreCase("xml", format)) {
			resp.setContentType("text/xml");
			writeXML(resp.getOutputStream(), virtualizeVersion, soatestVersion);
		} else {
			resp.setContentType("text/json");
			writeJSON(resp.getOutputStream(), virtualizeVersion, soatestVersion);
		}
	}
	

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}


	@Override
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}


	@Override
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}


	/**
	 * The comma between the two entries is printed only when both arrays are non-empty, so the
	 * array stays valid JSON when either component is missing.
	 */
	private static void writeJSON(ServletOutputStream out, int[] virtualizeVersion, int[] soatestVersion) throws IOException {
		out.println('{');
		out.println("\"Versions\": [");
		if (virtualizeVersion.length > 0) {
			writeJSON(out, virtualizeVersion, "virtualize");
		}
		if (soatestVersion.length > 0) {
			if (virtualizeVersion.length > 0) {
				out.println(',');
			}
			writeJSON(out, soatestVersion, "soatest");
		}
		out.println(']');
		out.println('}');
	}

	/**
	 * Callers pass only non-empty arrays, so version[0] always exists. For {1, 2, 3, 4} this
	 * prints {"component": "virtualize", "major": 1, "minor": 2, "subminor": 3, "build": "4"},
	 * with build quoted as a string.
	 */
	private static void writeJSON(final ServletOutputStream out, final int[] version, final String component) throws IOException {
		out.print('{');
		out.print("\"component\": ");
		out.print('"');
		out.print(component);
		out.print('"');
		out.print(", ");
		out.print("\"major\": ");
		out.print(version[0]);
		// Once a minor number is present a subminor key is always written: {1, 2} gives
		// "subminor": 0, while {1} stops after major.
		if (version.length > 1) {
			out.print(", ");
			out.print("\"minor\": ");
			out.print(version[1]);
			out.print(", ");
			out.print("\"subminor\": ");
			if (version.length > 2) {
				out.print(version[2]);
				if (version.length > 3) {
					out.print(", ");
					out.print("\"build\": \"");
					out.print(version[3]);
					out.print('"');
				}
			} else {
				out.print(0);
			}
		}
		out.println('}');
	}

	
	/**
	 * Unlike the JSON form, XML needs no separator, so the two components are written one after
	 * another inside Versions.
	 */
	private static void writeXML(ServletOutputStream out, int[] virtualizeVersion, int[] soatestVersion) throws IOException {
		out.println(XMLUtil.openElement("Versions"));
		if (virtualizeVersion.length > 0) {
			writeXML(out, virtualizeVersion, "virtualize");
		}
		if (soatestVersion.length > 0) {
			writeXML(out, soatestVersion, "soatest");
		}
		out.println(XMLUtil.closeElement("Versions"));
	}
	
	private static void writeXML(final ServletOutputStream out, final int[] version, final String component) throws IOException {
		// A TreeMap keeps attribute names sorted, so iteration yields build, component, major,
		// minor, subminor regardless of insertion order.
		Map<String, String> attr = new TreeMap<String, String>();
		attr.put("component", component);
		attr.put("major", String.valueOf(version[0]));
		if (version.length > 1) {
			attr.put("minor", String.valueOf(version[1]));
			if (version.length > 2) {
				attr.put("subminor", String.valueOf(version[2]));
				if (version.length > 3) {
					attr.put("build", String.valueOf(version[3]));
				}
			} else {
				// As in the JSON form, a two-element array gets subminor "0" and no build
				// attribute.
				attr.put("subminor", "0");
			}
		}
		// Version carries all data in attributes, so its opening and closing tags are written on
		// consecutive lines with no content between them.
		out.println(XMLUtil.openElement("Version", attr));
		out.println(XMLUtil.closeElement("Version"));
	}
}
