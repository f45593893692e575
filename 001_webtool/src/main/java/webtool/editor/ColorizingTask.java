package webtool.editor;

/** SKELETON */
public class ColorizingTask
{
}
