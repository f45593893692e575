package webtool.editor;

/** SKELETON */
public class EditToolControl
{
}
