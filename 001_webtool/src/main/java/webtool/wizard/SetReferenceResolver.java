package webtool.wizard;

/**
 * Resolves references to named sets in an expression.
 */
public class SetReferenceResolver {
}
