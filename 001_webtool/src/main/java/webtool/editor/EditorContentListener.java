package webtool.editor;

/**
 * Marks an object that wants to hear of changes of an editor's content; editors that keep such
 * listeners (see the rule wizard's auto-creation editor) hold them by this type.
 */
public interface EditorContentListener {
}
