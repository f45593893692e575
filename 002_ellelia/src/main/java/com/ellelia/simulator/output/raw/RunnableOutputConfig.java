package com.ellelia.simulator.output.raw;

import com.ellelia.simulator.api.output.OutputTrimSettings;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Configuration class for raw output settings.
 *
 */
public class RunnableOutputConfig implements ParasoftExternalizable {
	
	/**
	 * Format version. readExternal also accepts the older version 1.
	 */
	private static final int VERSION = 2;
	
	
	public static enum OutputLimitType {
		COUNT_LIMIT,   // trim the runnable output by error transaction count
		SIZE_LIMIT     // trim the runnable output by error transaction size in kb
	}

	public static final int DEFAULT_DETAIL_LIMIT_COUNT = 100;
	public static final int DEFAULT_DETAIL_LIMIT_SIZE_KB = 500;
	

	protected boolean record = true;   // record test or transaction output
	protected boolean recordErrorDetails = true;   // record error test or transaction details (message etc.)
	protected boolean recordSuccessDetails = false;   // record pass test or transaction details (message etc.)
	protected boolean isLimited = true;
	protected OutputLimitType limitType = OutputLimitType.COUNT_LIMIT;
	protected int limitCountValue = DEFAULT_DETAIL_LIMIT_COUNT;
	protected int limitSizeKBValue = DEFAULT_DETAIL_LIMIT_SIZE_KB;

	
	public RunnableOutputConfig() {
	}

	
	public boolean getRecord() {
		return record;
	}
	
	public void setRecord(boolean value) {
		record = value;
	}
	
	public boolean isLimited() {
		return isLimited;
	}
	
	public void setLimited(boolean value) {
		isLimited = value;
	}
	
	public int getLimitCountValue() {
		return limitCountValue;
	}
	
	public void setLimitCountValue(int value) {
		// Zero or negative counts are ignored, and the previous value is kept.
		if (value > 0)
			limitCountValue = value;
	}
	
	public int getLimitSizeKBValue() {
		return limitSizeKBValue;
	}
	
	public void setLimitSizeKBValue(int value) {
		limitSizeKBValue = value;
	}
	
	public void setRecordErrorDetails(boolean state) {
		recordErrorDetails = state;
	}
	
	public boolean getRecordErrorDetails() {
		return recordErrorDetails;
	}

	public void setRecordSuccessDetails(boolean state) {
		recordSuccessDetails = state;
	}
	
	public boolean getRecordSuccessDetails() {
		return recordSuccessDetails;
	}

	
	
	public OutputLimitType getOutputLimitType() {
		return limitType;
	}



	public void setOutputLimitType(OutputLimitType limitType) {
		this.limitType = limitType;
	}



	public OutputTrimSettings.TrimType getTrimType() {
		// Mapping: error and success details both on give TRIM_NONE. Only success on gives
		// TRIM_ERROR. Only error on gives TRIM_SUCCESS. Neither on stays TRIM_ALL.
		OutputTrimSettings.TrimType trimType = OutputTrimSettings.TrimType.TRIM_ALL;
		if (recordErrorDetails && recordSuccessDetails)
			trimType = OutputTrimSettings.TrimType.TRIM_NONE;
		else if (!recordErrorDetails && recordSuccessDetails)
			trimType = OutputTrimSettings.TrimType.TRIM_ERROR;			
		else if (recordErrorDetails && !recordSuccessDetails) 
			trimType = OutputTrimSettings.TrimType.TRIM_SUCCESS;
		
		return trimType;
	}



	@Override
	public void writeExternal(SerializationOutput out) throws IOException {
		// Field order and keys here must match readExternal. The count is stored under the key
		// "limitValue", followed by the limit type and the size limit.
		out.writeIntVersion(VERSION);
		out.writeBoolean(record, "record", true);
		out.writeBoolean(recordErrorDetails, "recordErrorDetails", true);
		out.writeBoolean(recordSuccessDetails, "recordSuccessDetails", false);
		out.writeBoolean(isLimited, "isLimited", true);
		out.writeInt(limitCountValue, "limitValue", DEFAULT_DETAIL_LIMIT_COUNT);
		out.writeString(limitType.name(), "limitType", OutputLimitType.COUNT_LIMIT.name());
		out.writeInt(limitSizeKBValue, "limitSizeKBValue", DEFAULT_DETAIL_LIMIT_SIZE_KB);
		
	}
	
	@Override
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {

		int read = in.readIntVersion();

		switch (read) {
		case 1:
		case 2:
			record = in.readBoolean("record", true);
			recordErrorDetails = in.readBoolean("recordErrorDetails", true);
			recordSuccessDetails = in.readBoolean("recordSuccessDetails", false);
			isLimited = in.readBoolean("isLimited", true);
			// Assigned directly, so unlike setLimitCountValue, a stored zero or negative count is
			// kept.
			limitCountValue = in.readInt("limitValue", DEFAULT_DETAIL_LIMIT_COUNT);
			// Version 1 holds no limit type or size limit, so those keep their field defaults.
			if (read >= 2) {
				limitType = OutputLimitType.valueOf(in.readString("limitType", OutputLimitType.COUNT_LIMIT.name()));
				limitSizeKBValue = in.readInt("limitSizeKBValue", DEFAULT_DETAIL_LIMIT_SIZE_KB);
			}

			break;
		default:
			throw new UnsupportedVersion(read);
		}
	}

	
	public static RunnableOutputConfig readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
		
		RunnableOutputConfig rl = null;

		// Counterpart of writeOn. The class name read here picks the class to instantiate, which
		// needs an accessible no-argument constructor.
		in.startClass();

		String className = in.readClassName();

		try {
			Class clazz = Class.forName(className);
			rl = (RunnableOutputConfig) clazz.newInstance();
		} catch (Exception e) {
			// Reflection failures, including an unknown class, become IOException carrying only
			// the message.
			throw new IOException(e.getMessage());
		}

		rl.readExternal(in);

		in.endClass();

		return rl;
	}
	

	/**
	 * Write a RunnableOutputConfig to a SerializationOutput stream.
	 *
	 * @param out output stream
	 * @exception IOException if there is an error during the write
	 */
	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeClassName();

		writeExternal(out);

		out.endClass();
	}
	
	
}
