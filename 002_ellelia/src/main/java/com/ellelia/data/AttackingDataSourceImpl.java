/*
 * Builds security test data from an AttackingDataModel and remembers, for each row, its kind and
 * attacked column, so that the row objects it creates can hand out AttackingDataRowReferences
 * instead of plain ones. readData fills that per-row list through model.createData. The list is
 * transient: after readExternal it is empty until readData runs again, and until then rows give
 * plain references.
 */
package com.ellelia.data;

import com.ellelia.util.BranchUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.resources.ResourceVisitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A security data source: good values, bad values and attack values (see
 * <code>AttackingDataModel</code>). The references to its rows say which kind each row is
 * (<code>AttackingDataRowReference</code>).
 */
public class AttackingDataSourceImpl extends DataSourceImpl
{
	private static final int VERSION = 1;

	private AttackingDataModel model;
	/* for each row: {kind, attacked column} */
	private transient List<Object[]> kinds = new ArrayList<Object[]>();

	/**
	 * Used when reading the data source from disk.
	 */
	AttackingDataSourceImpl()
	{
	}

	public AttackingDataSourceImpl(AttackingDataModel model)
	{
		this.model = model;
	}

	public AttackingDataModel getModel()
	{
		return model;
	}

	@Override
	public String getType()
	{
		return DataSourceControl.SECURITY;
	}

	@Override
	protected Data readData(RowSpecifier specifier) throws DataSourceException
	{
		// The model builds the data and fills newKinds, one {kind, attacked column} entry per row.
		DataSourceOwner owner = (DataSourceOwner)BranchUtil.getBranch(parentBranch, DataSourceOwner.class);
		List<Object[]> newKinds = new ArrayList<Object[]>();
		Data newData = model.createData(owner, newKinds);
		// Fields change only after createData returns, so a failing read keeps the previous data
		// and kinds together.
		kinds = newKinds;
		data = newData;
		return newData;
	}

	@Override
	protected DataRow createDataRow(DataSource source, final int row)
	{
		return new DataRow(source, row)
		{
			@Override
			public DataRowReference createReference()
			{
				// Row indexes start at 0 and references at 1: row 0 becomes reference row 1. With
				// no entry for the row, such as before any readData, a plain reference is made.
				Object[] kind = row >= 0 && row < kinds.size() ? kinds.get(row) : null;
				if (kind == null)
				{
					return super.createReference();
				}
				return new AttackingDataRowReference(row + 1, source.getName(),
					((Integer)kind[0]).intValue(), (String)kind[1]);
			}
		};
	}

	@Override
	public DataSourceImpl createCopy()
	{
		// The copy gets a copied model, but its kinds list is empty until it reads its own data.
		AttackingDataSourceImpl copy = new AttackingDataSourceImpl(model.copy());
		copy.setAdvancedOptions(getAdvancedOptions());
		copy.setParentBranch(parentBranch);
		return copy;
	}

	@Override
	public void setParentBranch(com.ellelia.util.Branch parent)
	{
		super.setParentBranch(parent);
		// The model is null while a deserialized instance is being set up.
		if (model != null)
		{
			model.setParentBranch(parent);
		}
	}

	@Override
	public boolean isReady()
	{
		return model != null && !model.getColumnNames().isEmpty();
	}

	/**
	 * The values are held in the data source itself, so there are no resources to visit.
	 */
	@Override
	public void accept(ResourceVisitor visitor)
	{
	}

	@Override
	protected void writeExternal(SerializationOutput out) throws IOException
	{
		super.writeExternal(out);
		// The version byte follows the base fields; readExternal must read them in this same
		// order.
		out.writeByteVersion(VERSION);
		model.writeOn(out);
	}

	@Override
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		super.readExternal(in);
		int version = in.readByteVersion();
		if (version != VERSION)
		{
			throw new UnsupportedVersion(version);
		}
		model = AttackingDataModel.readFrom(in, parentBranch);
		kinds = new ArrayList<Object[]>();
	}
}
