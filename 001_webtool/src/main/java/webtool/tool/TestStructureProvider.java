package webtool.tool;

import com.ellelia.tool.BatchContext;

import webtool.site.AuxStrings;

/**
 * Tells, for an error reported in a batch context, where in the test structure it was reported:
 * the names of the tests around it and their identifiers. The application registers one as an
 * application feature.
 */
public interface TestStructureProvider {

    /**
     * @return the names of the tests the context runs in, from the root test down
     */
    public AuxStrings getTestStructure(BatchContext bc);

    /**
     * @return the identifiers of the tests the context runs in
     */
    public AuxStrings getTestId(BatchContext bc);
}
