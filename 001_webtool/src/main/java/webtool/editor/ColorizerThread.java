package webtool.editor;

/** SKELETON */
public class ColorizerThread
{
}
