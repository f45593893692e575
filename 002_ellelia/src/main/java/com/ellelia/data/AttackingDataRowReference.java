package com.ellelia.data;

import com.ellelia.file.FileUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * A reference to a row of a security (attacking) data source: besides the row, whether it holds
 * good values (the test should pass), bad values (the service should reject them) or an attack
 * value in one column (the service must not be compromised).
 */
public class AttackingDataRowReference extends DataRowReference
{
	private static final int VERSION = 1;

	public static final int GOOD = 0;
	public static final int BAD = 1;
	public static final int ATTACK = 2;

	private int kind = GOOD;
	private String attackedColumn;

	/**
	 * Used when reading a saved reference.
	 */
	public AttackingDataRowReference()
	{
	}

	public AttackingDataRowReference(int rowNumber, String dataSourceName, int kind, String attackedColumn)
	{
		super(rowNumber, dataSourceName);
		this.kind = kind;
		this.attackedColumn = attackedColumn;
	}

	/**
	 * @return {@link #GOOD}, {@link #BAD} or {@link #ATTACK}
	 */
	public int getKind()
	{
		return kind;
	}

	public boolean isGood()
	{
		return kind == GOOD;
	}

	public boolean isBad()
	{
		return kind == BAD;
	}

	public boolean isAttack()
	{
		return kind == ATTACK;
	}

	/**
	 * @return the column holding the attack value, or null when the row is not an attack
	 */
	public String getAttackedColumn()
	{
		return attackedColumn;
	}

	@Override
	protected void writeExternal(SerializationOutput out) throws IOException
	{
		super.writeExternal(out);
		out.writeByteVersion(VERSION);
		out.writeInt(kind, "kind"); //$NON-NLS-1$
		FileUtil.writeUTF(out, attackedColumn, "attackedColumn"); //$NON-NLS-1$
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
		kind = in.readInt("kind"); //$NON-NLS-1$
		attackedColumn = FileUtil.readUTF(in, "attackedColumn"); //$NON-NLS-1$
	}
}
