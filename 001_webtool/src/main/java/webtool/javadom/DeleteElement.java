package webtool.javadom;

import org.xml.sax.Attributes;

/**
 * This class defines which elements to delete.
 */
public class DeleteElement extends ElementEdit {
	/**
	 * Which elements to delete is decided entirely by the id, class and tag lists that ElementEdit
	 * reads from these attributes.
	 */
	public DeleteElement(Attributes atts) {
		super(atts);
	}
}
