package webtool.test;

import com.ellelia.stub.AssignCondition;
import com.ellelia.stub.AssignConditionSet;
import com.ellelia.stub.CorrelationCondition;
import com.ellelia.stub.NameValueCorrelationCondition;
import com.ellelia.stub.StubResponse;
import com.ellelia.stub.WebServiceStubCreationData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Writes the Java source of a stub made from a test suite's traffic: one responder class for
 * each operation, which returns the recorded response whose request values match, and a router
 * class that hands a request to the responder of its operation.
 * <p>
 * A responder's {@code respond(Map)} takes the request's values by name (parameters, headers,
 * element values) and returns the response of the first recorded condition they all match; a
 * condition that is not made of name/value pairs always matches. The router's
 * {@code respond(String, Map)} takes the operation's name as well.
 */
public class StubGenerator {
	private static final String NL_ENCODING = "UTF-8";
	private static final String NL_RESPONDER_SUFFIX = "Responder";
	private static final String NL_JAVA_EXTENSION = ".java";

	private final File file;
	private final String className;

	private StubGenerator(String className, String destinationDirectory) {
		this.className = className;
		this.file = new File(destinationDirectory, className + NL_JAVA_EXTENSION);
	}

	/**
	 * @return the generator of the responder of one operation of the stub
	 */
	public static StubGenerator createStubGenerator(String operationName, String className,
			String destinationDirectory, AssignConditionSet assignSet) {
		return new StubGenerator(getResponderClassName(className, operationName), destinationDirectory);
	}

	/**
	 * @return the generator of the stub's router
	 */
	public static StubGenerator createRouterGenerator(String className, String destinationDirectory) {
		return new StubGenerator(toIdentifier(className), destinationDirectory);
	}

	/**
	 * @return the file the generator writes
	 */
	public File getFile() {
		return file;
	}

	static String getResponderClassName(String className, String operationName) {
		String op = toIdentifier(operationName);
		if (op.length() > 0) {
			op = Character.toUpperCase(op.charAt(0)) + op.substring(1);
		}
		return toIdentifier(className) + op + NL_RESPONDER_SUFFIX;
	}

	/**
	 * @return the name with every character that cannot stand in a Java name replaced by '_'
	 */
	static String toIdentifier(String name) {
		StringBuilder sb = new StringBuilder();
		String s = (name == null) ? "" : name;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			boolean ok = (sb.length() == 0) ? Character.isJavaIdentifierStart(ch) : Character.isJavaIdentifierPart(ch);
			sb.append(ok ? ch : '_');
		}
		if (sb.length() == 0) {
			sb.append('_');
		}
		return sb.toString();
	}

	/**
	 * @return the text as a Java string literal
	 */
	static String toLiteral(String text) {
		if (text == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (ch < 0x20 || ch > 0x7e) {
						sb.append(String.format("\\u%04x", (int) ch));
					} else {
						sb.append(ch);
					}
			}
		}
		return sb.append('"').toString();
	}

	private PrintWriter open() throws IOException {
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException(TestConstants.get("unable.to.create.directory.compound", dir.getPath()));
		}
		return new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), NL_ENCODING));
	}

	/**
	 * Writes the responder of the operation.
	 */
	public void writeResponderToFile(AssignConditionSet assignSet) throws IOException {
		Vector<AssignCondition> conditions = (assignSet == null) ? new Vector<AssignCondition>() : assignSet.getAssignConditions();
		PrintWriter out = open();
		try {
			out.println("import java.util.Map;");
			out.println();
			out.println("public class " + className + " {");
			for (int i = 0; i < conditions.size(); i++) {
				StubResponse response = conditions.get(i).getStubResponse();
				String text = (response == null || response.getResponse() == null) ? null : response.getResponse().getString();
				out.println("    private static final String RESPONSE_" + i + " = " + toLiteral(text) + ";");
			}
			out.println();
			out.println("    public static String respond(Map<String, String> request) {");
			for (int i = 0; i < conditions.size(); i++) {
				CorrelationCondition condition = conditions.get(i).getCorrelationCondition();
				out.println("        if (matches(request, new String[][] {" + pairs(condition) + "})) {");
				out.println("            return RESPONSE_" + i + ";");
				out.println("        }");
			}
			out.println("        return null;");
			out.println("    }");
			out.println();
			out.println("    private static boolean matches(Map<String, String> request, String[][] pairs) {");
			out.println("        for (String[] pair : pairs) {");
			out.println("            String value = request.get(pair[0]);");
			out.println("            if (value == null || !value.equals(pair[1])) {");
			out.println("                return false;");
			out.println("            }");
			out.println("        }");
			out.println("        return true;");
			out.println("    }");
			out.println("}");
		} finally {
			out.close();
		}
		if (out.checkError()) {
			throw new IOException(file.getPath());
		}
	}

	private static String pairs(CorrelationCondition condition) {
		StringBuilder sb = new StringBuilder();
		if (condition instanceof NameValueCorrelationCondition && condition.getEnableCorrelation()) {
			NameValueCorrelationCondition nv = (NameValueCorrelationCondition) condition;
			for (int row = 0; row < nv.getCount(); row++) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append('{').append(toLiteral(nv.getValueAt(row, 0))).append(", ")
					.append(toLiteral(nv.getValueAt(row, 1))).append('}');
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the router, which hands each operation to its responder.
	 */
	public void writeRouterToFile(Vector<WebServiceStubCreationData> stubData) throws IOException {
		PrintWriter out = open();
		try {
			out.println("import java.util.Map;");
			out.println();
			out.println("public class " + className + " {");
			out.println("    public static String respond(String operation, Map<String, String> request) {");
			if (stubData != null) {
				for (WebServiceStubCreationData data : stubData) {
					String op = data.getOperationName();
					out.println("        if (" + toLiteral(op) + ".equals(operation)) {");
					out.println("            return " + getResponderClassName(className, op) + ".respond(request);");
					out.println("        }");
				}
			}
			out.println("        return null;");
			out.println("    }");
			out.println("}");
		} finally {
			out.close();
		}
		if (out.checkError()) {
			throw new IOException(file.getPath());
		}
	}
}
