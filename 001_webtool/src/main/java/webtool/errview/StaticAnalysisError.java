package webtool.errview;

/**
 * Marks the errors found by static analysis of a page's source (clean-up, spelling), as
 * opposed to errors found by running it.
 */
public interface StaticAnalysisError
{
}
