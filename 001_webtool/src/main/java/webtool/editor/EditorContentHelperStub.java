package webtool.editor;

/** SKELETON */
public class EditorContentHelperStub
{
}
