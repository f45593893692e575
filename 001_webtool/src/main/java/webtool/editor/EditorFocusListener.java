package webtool.editor;

/** SKELETON */
public interface EditorFocusListener
{
}
