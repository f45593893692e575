/*
 * Output provider that reports whether it is visible in a given tree type.
 */
package com.ellelia.tool;

public interface HideableOutputProvider extends OutputProvider {

	public static final int FUNCTIONAL_TEST_CASE_EXPLORER = 0;
	public static final int LOAD_TEST_CASE_EXPLORER = 1;

	public boolean isViewableInTree (int treeType, Object output);
	public OutputProvider getWrappedProvider ();
}
