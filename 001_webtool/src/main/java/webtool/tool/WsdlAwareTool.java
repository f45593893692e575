package webtool.tool;

/**
 * Marks the tools that work from a service description (WSDL), so that the code that builds
 * expected messages can treat them together.
 */
public interface WsdlAwareTool {
}
