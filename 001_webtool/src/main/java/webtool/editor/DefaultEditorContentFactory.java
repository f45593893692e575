package webtool.editor;

/** SKELETON */
public class DefaultEditorContentFactory
{
}
