/*
 * Builds and opens a modal about dialog for an App. The application icon sits in a lowered bevel
 * on the west side. The centre column shows the app name, each caller-supplied line, then the Java
 * version, vendor and home and an OS line, all read from system properties. The OK button at the
 * bottom closes the dialog, and doit() is called only after every component has been added.
 */
package com.ellelia.gui;

import com.ellelia.app.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

/** AboutBox displays an AboutBox dialog. */
public class AboutBox extends ModalDialog {
	private static final String SOUTH = "South";
	private static final String OK_LABEL = "OK";
	private static final String CENTER = "Center";
	private static final String SEPARATOR = "/";
	private static final String OS_VERSION_PROPERTY = "os.version";
	private static final String OS_ARCH_PROPERTY = "os.arch";
	private static final String OS_NAME_PROPERTY = "os.name";
	private static final String JAVA_HOME_PROPERTY = "java.home";
	private static final String JAVA_VENDOR_PROPERTY = "java.vendor";
	private static final String JAVA_VERSION_PROPERTY = "java.version";
	private static final String WEST = "West";
	private static final String STARTUP_ICON = "startup";
	private static final String INTRO_KEY = "intro";

	public AboutBox(App app, Enumeration lines) {
		// Uses the "startup" icon when the caller names none.
		this(app, lines, STARTUP_ICON);
	}

	public AboutBox(App app, Enumeration lines, String iconName) {
		// The title is the localized "about" text followed by the application name.
		super(GuiConstants.get("about") + " " + app.getName(),
				INTRO_KEY);
		JPanel panel = new JPanel();
		Icon icon = app.getIcon(iconName);
		JLabel label = new JLabel(icon);
		label.setBorder(new BevelBorder(BevelBorder.LOWERED));
		panel.add(label);
		getContentPane().add(panel, WEST);
		Box box = new Box(BoxLayout.Y_AXIS);
		box.add(Box.createVerticalStrut(10));
		label = new JLabel(app.getName());
		box.add(label);
		// Each element becomes one label through toString, so the enumeration is used up here.
		while (lines.hasMoreElements()) {
			label = new JLabel(lines.nextElement().toString());
			box.add(label);
		}
		box.add(Box.createVerticalStrut(30));
		String s = System.getProperty(JAVA_VERSION_PROPERTY);
		// Each Java property line is added only when the property exists.
		if (s != null) {
			box.add(new JLabel(
					GuiConstants.get("java.version") + " " + s));
		}
		s = System.getProperty(JAVA_VENDOR_PROPERTY);
		if (s != null) {
			box.add(new JLabel(
					GuiConstants.get("java.vendor") + " " + s));
		}
		s = System.getProperty(JAVA_HOME_PROPERTY);
		if (s != null) {
			box.add(
					new JLabel(GuiConstants.get("java.home") + " " + s));
		}
		// The OS line is always added, and a missing property shows as an empty part: name
		// "Linux", arch "amd64" and no version give "Linux/amd64/".
		box.add(new JLabel(GuiConstants.get("os") + " "
				+ System.getProperty(OS_NAME_PROPERTY, "") + SEPARATOR
				+ System.getProperty(OS_ARCH_PROPERTY, "") + SEPARATOR
				+ System.getProperty(OS_VERSION_PROPERTY, "")));
		panel = new JPanel();
		panel.add(box);
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(panel, CENTER);
		panel = new JPanel();
		JButton button = new JButton(OK_LABEL);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button only closes the dialog and returns nothing to the caller.
				close();
			}
		});
		panel.add(button);
		getContentPane().add(panel, SOUTH);
		doit();
	}
}
