package webtool.softwareag.registry;

/**
 * Constants shared by the registry client and the wizard states that browse the registry.
 * <p>
 * The implementing classes share it as a marker; they declare the values they use themselves.
 */
public interface Constants
{
}
