package webtool.project.gui;

import com.ellelia.gui.TextFieldPanel;
import com.ellelia.util.BaseLocation;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.project.WebProject;

/**
 * The basic properties of a project: its name and the file it is saved in. The file can be
 * edited only while the project is being created.
 */
public class BasicProperties extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final String STR_NAME = WebtoolConstants.get("name");
	private static final String STR_FILE = WebtoolConstants.get("file");

	private final WebProject project;
	private final TextFieldPanel name;
	private final TextFieldPanel file;

	/**
	 * @param existing true for a project that exists already (its file is shown, not edited)
	 */
	public BasicProperties(WebProject project, boolean existing) {
		super(new GridBagLayout());
		setOpaque(false);
		this.project = project;
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		name = new TextFieldPanel(STR_NAME, project.getName());
		add(name, c);
		c.gridy++;
		BaseLocation location = project.getProjectFile();
		file = new TextFieldPanel(STR_FILE, location == null ? "" : location.toString()); //$NON-NLS-1$
		file.setEnabled(!existing);
		add(file, c);
		c.gridy++;
		c.weighty = 1;
		add(new JPanel(), c);
	}

	/**
	 * Stores the name and, for a new project, the file.
	 */
	public void apply() {
		applyName();
		if (file.isEnabled()) {
			project.setFile(getFile());
		}
	}

	/**
	 * Stores the name.
	 */
	public void applyName() {
		String text = name.getText().trim();
		if (text.length() > 0) {
			project.setName(text);
		}
	}

	/**
	 * @return the file entered, or "" for none
	 */
	public String getFile() {
		return file.getText().trim();
	}

	public void setFile(BaseLocation location) {
		file.setText(location == null ? "" : location.toString()); //$NON-NLS-1$
	}
}
