package webtool.rulewizard;

/**
 * AC editor component.
 */
public class ACEditorComponent {
}
