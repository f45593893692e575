package webtool.editor;

/** Hears when an editor has loaded or saved its file. */
public interface FileLoadSaveListener {

    /** Called after the file of the editor was read or written. */
    void performOnFileChanged();
}
