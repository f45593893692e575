package webtool.editor;

/** SKELETON */
public class HexViewCreator
{
}
