package webtool.data;

import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.ParasoftExternalizable;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

import javax.swing.border.TitledBorder;

/**
 * An applyable configuration to display parameterization values
 */
public class MultiValueApplyableConfiguration implements ApplyableConfiguration
{
	/**
	 * The same instance is given to the control and returned from getExternalizables.
	 */
	private MultiValue mv;
	private String name;
	
	public MultiValueApplyableConfiguration(MultiValue mv, String name)
	{
		this.mv = mv;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @see com.ellelia.gui.ApplyableConfiguration#getKey()
	 */
	@Override
	public Object getKey()
	{
		// The name doubles as the key, so configurations with equal names share a key.
		return getName();
	}

	@Override
	public Vector getApplyableConfigurations()
	{
		// No nested configurations; returns null rather than an empty vector.
		return null;
	}

	/**
	 * Create the parameterization UI control
	 * @param parentBranch The parent branch
	 * @return Return the parameterization UI control
	 */
	public Component createControl(Branch parentBranch)
	{
		// The data source user is looked up from the given branch, not from the MultiValue's
		// parent.
		ToolControlDataSourceUser user = (ToolControlDataSourceUser)BranchUtil.getBranch(
			parentBranch, ToolControlDataSourceUser.class);	
		ParameterizedValueControl pvc = new ParameterizedValueControl(mv, user);
		pvc.setBorder(new TitledBorder(name));
		return pvc;
	}

	/**
	 * Returns the MultiValue used to create this ConfigurableControl
	 * @return The MultiValue used to create this ConfigurableControl
	 */
	public MultiValue getMultiValue()
	{
		return mv;
	}

	public List<ParasoftExternalizable> getExternalizables()
	{
		List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
		list.add(mv);
		return list;
	}
}
