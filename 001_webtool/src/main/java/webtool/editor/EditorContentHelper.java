package webtool.editor;

/** SKELETON */
public class EditorContentHelper
{
}
