package webtool.editor;

/** SKELETON */
public interface CursorListener
{
}
