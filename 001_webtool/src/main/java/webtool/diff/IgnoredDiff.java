package webtool.diff;

/**
 * An object representing a difference that has been ignored (or will
 * be ignored, pending some confirmation.)
 */
public interface IgnoredDiff
{
}
