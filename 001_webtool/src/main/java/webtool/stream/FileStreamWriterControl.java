package webtool.stream;

import com.ellelia.app.Lockable;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.GradientPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Controls for the <code>FileStreamWriter</code> class, built around a
 * <code>FileWriterPropertiesControl</code>.
 */
public class FileStreamWriterControl extends GradientPanel implements Applyable, Lockable
{
	private FileStreamWriter fileStreamWriter;
	/**
	 * isEnabled holds the state saved by lock so that unlock can restore it.
	 */
	private boolean isEnabled = false, locked = false;
	private GridBagLayout bag;
	private GridBagConstraints c;
	private FileWriterPropertiesControl control;

	/**
	 * Constructor which takes a FileStreamWriter object and uses it to construct
	 * itself.
	 *
	 * @param writer the tool to observe and control
	 * @param properties an instance of FileWriterProperties
	 */
	public FileStreamWriterControl(FileStreamWriter writer, FileWriterProperties properties)
	{
		fileStreamWriter = writer;

		bag = new GridBagLayout();
		// The same layout and constraints are passed to FileWriterPropertiesControl, which places
		// its own fields with them.
		c = new GridBagConstraints();
		c.insets.left=2;
		c.insets.right=2;
		c.insets.top=2;
		c.insets.bottom=2;
		setBorder(new EmptyBorder(4, 4, 4, 4));

		setLayout(bag);
		
		// Refresh the control whenever a document changes
		DocumentListener docListener = new DocumentListener() {
			public void changedUpdate(DocumentEvent event ) {
				update();
			}
			public void insertUpdate(DocumentEvent event ) {
				update();
			}
			public void removeUpdate(DocumentEvent event ) {
				update();
			}
		};

		// Use FileWriterPropertiesControl to create the rest of the elements.
		control = new FileWriterPropertiesControl(
			writer,
			properties,
			bag,
			c,
			false);
		control.addDocListener(docListener);
		// The embedded control takes all spare horizontal space.
		c.weightx=1.0;
		bag.setConstraints(control, c);
		add(control);
		update();
	}

	/**
	 * Sets modified values into the FileStreamWriter object.
	 */
	public void apply()
	{
		control.apply();
	}

	/**
	 * Updates the properties control.
	 */
	protected void update()
	{
		control.update();
	}

	/**
	 * Locks this FileStreamWriterControl by disabling it, remembering
	 * whether it was enabled.
	 */
	public void lock()
	{
		// The guard keeps a repeated lock from overwriting the saved state with the disabled one.
		if (!locked)
		{
			locked = true;
			// remember enabled state, then disable
			isEnabled = isEnabled();
			setEnabled(false);
		}
	}

	/**
	 * Unlocks this FileStreamWriterControl, restoring its enabled state,
	 * unless the writer is referenced, in which case it stays disabled.
	 */
	public void unlock()
	{
		// A referenced writer stays disabled and remains locked, so a later unlock can still
		// restore the saved state.
		if (fileStreamWriter.getIsReferenced()){
			setEnabled(false);
		} else if (locked)
		{
			locked = false;
			// restore enabled state
			setEnabled(isEnabled);
		}
	}
	
	/**
	 * Swing does not propagate setEnabled to children, so the inner control is set explicitly.
	 */
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		control.setEnabled(enabled);
	}

}
