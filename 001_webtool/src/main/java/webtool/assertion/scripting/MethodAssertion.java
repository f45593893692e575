/*
 * An XPath assertion whose check is a user-supplied method. With no arguments the method is called
 * once; otherwise it is called for each node matched by the runtime XPath, receiving a leaf node's
 * trimmed text or a non-leaf node's serialized subtree as a string. A Boolean result is used as
 * is, any other result is judged by the method itself, and each failure adds a message naming the
 * method, the call's ordinal and the element. The method is written after the XPath state in a
 * version-1 stream, and equality adds it to the superclass check.
 */
package webtool.assertion.scripting;

import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.EmptyUserCodeArguments;
import com.ellelia.scripting.ExpectedArgs;
import com.ellelia.scripting.ExpectedArgsProvider;
import com.ellelia.scripting.StringUserCodeArguments;
import com.ellelia.scripting.UserMethod;
import com.ellelia.scripting.UserMethodIdentifier;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JScrollPane;

import webtool.assertion.AssertionConstants;
import webtool.assertion.AssertionEvalException;
import webtool.assertion.IAssertionNode;
import webtool.assertion.IAssertionNodeList;
import webtool.assertion.scripting.gui.MethodAssertionControl;
import webtool.assertion.xml.XPathAssertion;

/**
 * Always extracts entire element.
 */
public class MethodAssertion extends XPathAssertion implements ExpectedArgsProvider {
	private static final int VERSION = 1;

	private static final String STR_METHOD_ASSERTION = AssertionConstants.get("method.assertion");

	private static final String NL_ACCEPTS = "accepts";

	private static final String NL_BEGIN_BATCH = "beginBatch";

	private static final String NL_ADD_DATA_SOURCES = "addDataSources";

	private static final String NL_ADD_WRITABLE_DATA_SOURCES = "addWritableDataSources";

	private static final String NL_WRAP_BATCH_USABLE = "wrapBatchUsable";

	private static final String NL_IS_SILENT = "isSilent";

	private static final String NL_FINAL_SUCCESS = "finalSuccess";

	private static final String NL_IS_TRANSFORMATION = "isTransformation";

	/**
	 * Names that isSpecial matches against an identifier; membership is exact string equality on
	 * the method name.
	 */
	@SuppressWarnings("rawtypes")
	private static final List specialMethods = Arrays.asList(new String[] { NL_ACCEPTS, NL_WRAP_BATCH_USABLE,
			NL_IS_SILENT, NL_FINAL_SUCCESS, NL_IS_TRANSFORMATION, NL_BEGIN_BATCH, NL_ADD_DATA_SOURCES,
			NL_ADD_WRITABLE_DATA_SOURCES });

	/**
	 * Created in the constructor with this assertion as owner and replaced by readExternal;
	 * processXPath, getDescription, equals and writeExternal all read it.
	 */
	private UserMethod method;

	public MethodAssertion() {
		method = new UserMethod(this);
		// Set together with the extractsEntireElement override, which also always returns true.
		setExtractEntireElement(true);
	}

	/**
	 * Returns the UserMethod of this assertion.
	 */
	public UserMethod getUserMethod() {
		return method;
	}

	/**
	 * @return true if the method name of the given id is one of the special
	 *         method names.
	 */
	public static boolean isSpecial(UserMethodIdentifier id) {
		return specialMethods.contains(id.getMethodName());
	}

	/**
	 * @see webtool.assertion.Assertion#createControl(com.ellelia.util.Branch)
	 */
	@Override
	public Component createControl(Branch parentBranch) {
		return new JScrollPane(new MethodAssertionControl(this, parentBranch));
	}

	/**
	 * @see com.ellelia.util.ConfigurableObject#getDescription()
	 */
	@Override
	public String getDescription() {
		return getDescription(method.getName());
	}

	public static String getDescription(String name) {
		return AssertionConstants.get("method.assertion.description.compound", new Object[] { name });
	}

	/**
	 * @see webtool.assertion.Assertion#getTypeName()
	 */
	@Override
	public String getTypeName() {
		return STR_METHOD_ASSERTION;
	}

	/**
	 * @see webtool.assertion.xml.XPathAssertion#processXPath(webtool.assertion.IAssertionNode,
	 *      com.ellelia.tool.BatchContext, java.util.Vector)
	 */
	public boolean processXPath(IAssertionNode root, BatchContext context, Vector<String> errors)
			throws AssertionEvalException {
		boolean ret = true;
		try {
			Object retValue = null;
			// A zero-argument method ignores the XML: root is never evaluated and any error always
			// names the first iteration.
			if (method.getArgumentCount() == 0) {
				// method does not take any arguments
				retValue = method.invoke(new EmptyUserCodeArguments(), getExpectedArgs(), context); // invoke method
				ret = isSuccess(retValue);
				if (!ret) {
					errors.add(getAdditionalErrorForContentOnly(AssertionConstants.get(
							"method.assertion.error.msg.compound", new Object[] { method.getName(),
									getIterationValue(1), getElementName() })));
				}
			} else {
				String input = null;
				// The XPath is obtained for the given context on each evaluation rather than taken
				// as stored.
				IAssertionNodeList list = root.evaluate(getRuntimeXPath(context));
				if (list.getLength() > 0) {
					for (int i = 0; i < list.getLength(); i++) {
						IAssertionNode n = list.item(i);
						if (n.isLeafNode()) {
							input = getTrimmedTextContent(n, true);
						} else {
							// serialize entire subtree
							input = n.serialize();
						}

						// Each node is a separate call; with three matches and the second failing,
						// ret ends false and one error names the 2nd iteration, but the third node
						// is still tested.
						retValue = method.invoke(new StringUserCodeArguments(input), getExpectedArgs(), context); // invoke method
						boolean isSuccess = isSuccess(retValue);
						ret &= isSuccess;
						if (!isSuccess) {
							errors.add(getAdditionalErrorForContentOnly(AssertionConstants.get(
									"method.assertion.error.msg.compound", new Object[] { method.getName(),
											getIterationValue(i + 1), getElementName() })));
						}
					}
				} else { // list size == 0
					// With no matching node the method is never called and the assertion fails
					// with an element-missing message.
					errors.add(AssertionConstants.get("element.does.not.exist.compound",
							new Object[] { getElementName() }));
					ret = false;
				}
			}
		} catch (UserMethodException e) {
			errors.add(e.getMessage());
			ret = false;
		}
		return ret;
	}

	/**
	 * Helper method to get a string from iterator count.
	 */
	private String getIterationValue(int index) {
		String ret = "";
		switch (index) {
		case 1:
			ret = AssertionConstants.get("1st");
			break;
		case 2:
			ret = AssertionConstants.get("2nd");
			break;
		case 3:
			ret = AssertionConstants.get("3rd");
			break;
		default:
			ret = new StringBuilder().append(index).append(AssertionConstants.get("nth")).toString();
			break;
		}
		return ret;
	}

	/**
	 * A Boolean is used directly; any other value, null included, goes to the method's own truth
	 * test, and if that test throws, the error is logged and shown and the result counts as
	 * failure instead of propagating.
	 */
	private boolean isSuccess(Object obj) {
		boolean success = false;
		if (obj instanceof Boolean) {
			success = ((Boolean) obj).booleanValue();
		} else { // else assume that String (serialized XML) was passed in.
			try {
				success = method.isTrue(obj);
			} catch (UserMethodException e) {
				AppLogger.logException(e);
				e.showMessage();
			}
		}
		return success;
	}

	/**
	 * @see com.ellelia.util.SerializableObject#readExternal(com.ellelia.util.SerializationInput)
	 */
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		byte version = in.readByteVersion();

		// Any version other than 1 is rejected before the superclass state is read.
		if (version > VERSION || version < VERSION) {
			throw new UnsupportedVersion(version);
		}

		super.readExternal(in); // read XPathAssertion parts

		switch (version) {
		case 1:
			// Replaces the method made by the constructor with one read from the stream and bound
			// to this assertion.
			method = UserMethod.readFrom(in, this);
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}

	/**
	 * @see com.ellelia.util.SerializableObject#writeExternal(com.ellelia.util.SerializationOutput)
	 */
	public void writeExternal(SerializationOutput out) throws IOException {
		// The order here, version then XPath state then method, must match the order readExternal
		// reads in.
		out.writeByteVersion(VERSION);

		super.writeExternal(out); // write XPathAssertion parts.

		method.writeOn(out);
	}

	/**
	 * @see webtool.assertion.xml.XPathAssertion#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		boolean equal = false;

		if (obj == this) {
			equal = true;
		} else {
			// The methods are compared only when the superclass already considers the objects
			// equal and obj is a MethodAssertion.
			if (super.equals(obj) && obj instanceof MethodAssertion) {
				equal = Util.equals(method, ((MethodAssertion) obj).method);
			}
		}

		return equal;
	}

	/**
	 * Reports no use of other data-source columns, whatever set is passed.
	 */
	public boolean isUsingDataSourceOther(Set<String> columns) {
		return false;
	}

	@Override
	public void setExpectedValue(IAssertionNodeList nodeList) {
		// Nothing, should not be able to specify an expected value for a method assertion
	}

	/**
	 * Every instance returns the same shared expected-argument set, which processXPath also passes
	 * on each invocation.
	 */
	@Override
	public ExpectedArgs getExpectedArgs() {
		return MethodAssertionExpectedArgs.getInstance();
	}

	@Override
	protected boolean extractsEntireElement() {
		return true;
	}
}
