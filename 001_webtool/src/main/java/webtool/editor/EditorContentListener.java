package webtool.editor;

/** SKELETON */
public interface EditorContentListener
{
}
