package webtool.editor;

/** SKELETON */
public class SearchDialog
{
}
