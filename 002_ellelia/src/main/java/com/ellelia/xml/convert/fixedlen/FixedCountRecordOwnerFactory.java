package com.ellelia.xml.convert.fixedlen;

import com.ellelia.util.HashCodeUtil;

/**
 * Two factories are equal when their target counts are equal. The hash includes the class and the
 * count to match.
 */
final class FixedCountRecordOwnerFactory implements RecordOwnerFactory {

    /**
     * Create a factory that creates RecordOwner objects that own a fixed number of records.
     *
     * @param targetCount
     */
    FixedCountRecordOwnerFactory(int targetCount) {
        _targetCount = targetCount;
    }

    @Override
    public RecordOwner newRecordOwner() {
        // Each call returns an owner with its own counter starting at 0, so owners never share a
        // count.
        return new FixedCountRecordOwner();
    }

    @Override
    public RecordOwner newSampleGeneratorRecordOwner() {
        // Sample generation uses the same fixed count as parsing.
        return newRecordOwner();
    }

    int getTargetCount() {
        return _targetCount;
    }

    /**
     * Fixed count, so minimum occurs is the target count.
     */
    @Override
    public String getSchemaMinOccurs() {
        return String.valueOf(_targetCount);
    }

    /**
     * Fixed count, so maximum occurs is the target count.
     */
    @Override
    public String getSchemaMaxOccurs() {
        return String.valueOf(_targetCount);
    }

    private final class FixedCountRecordOwner implements RecordOwner {
        private int _currentCount;

        @Override
        public boolean ownsNextRecord(FixedLengthContentState state) {
            // The counter rises on every call, even after the owner starts returning false. With a
            // target of 2, the calls return true, true, false, false.
            _currentCount++;

            // If target count is not positive, this is always false, because _currentCount starts at 0.
            if (_currentCount <= _targetCount) {
                return true;
            } else {
                return false;
            }
        }
    }

    private final int _targetCount;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FixedCountRecordOwnerFactory
            && _targetCount == ((FixedCountRecordOwnerFactory)obj)._targetCount) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return HashCodeUtil.hash(getClass(), Integer.valueOf(_targetCount));
    }
}
