package webtool.test;

import com.ellelia.tool.Tool;

/**
 * Supplies, while a test is read, the tool that a reference to a global tool stands for. The
 * application registers one as an application feature.
 */
public interface GlobalToolReferenceReplacementProvider {

	/**
	 * @param name the name of the global tool referenced
	 * @return the tool to use instead of the reference, or null to keep the reference
	 */
	public Tool getReplacement(String name);
}
