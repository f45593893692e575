package webtool.editor;

/** SKELETON */
public interface FileLoadSaveListener
{
}
