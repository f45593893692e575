package webtool.editor;

/** SKELETON */
public class Cursor
{
}
