package webtool.editor;

/** SKELETON */
public class ScrollingTask
{
}
