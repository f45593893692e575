package webtool.editor;

/** SKELETON */
public class EditorContentFactory
{
}
