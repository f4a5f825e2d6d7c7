package com.torrivel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * <ul>
 * <li>컬럼값의 세트</li>
 * <li>TorrivelDataSet 의 한 ROW 에 대한 정보를 가진다.</li>
 * <li>Unsynchronized</li>
 * <li>다음의 기본 타입과 Object 타입을 알아서 저장한다.
 * <ul>
 * <li>int</li>
 * <li>long</li>
 * <li>float</li>
 * <li>double</li>
 * <li>String</li>
 * <li>Object</li>
 * <li>InputStream</li>
 * <li>byte[]</li>
 * </ul>
 * </li>
 * <li>JobType 을 가진다.</li>
 * <ul>
 * <li>TB_JOB_NORMAL</li>
 * <li>TB_JOB_INSERT</li>
 * <li>TB_JOB_UPDATE</li>
 * <li>TB_JOB_DELETE</li>
 * </ul>
 * </ul>
 */

public class TorrivelDataRow implements Serializable, Cloneable {
    /**
     * Capacity is set at construction and grows only through append. Slots never written hold
     * null.
     */
    private Object[] values;

    /**
     * count is the next append position, and size() caps it at values.length.
     */
    private int jobType, count;

    /** 일반 Row */
    public static final int TB_JOB_NORMAL = 1;

    /** 신규등록 Row */
    public static final int TB_JOB_INSERT = 2;

    /** 수정 Row */
    public static final int TB_JOB_UPDATE = 3;

    /** 삭제 Row */
    public static final int TB_JOB_DELETE = 4;

    /**
     * Returns the column count of underlying <code>TorrivelDataColumn</code>.
     */
    public int size() {
        // Example: a row built for 5 columns with 2 appended values reports 2. It never reports
        // more than the array length.
        return count < values.length ? count : values.length;
    }

    /**
     * 데이터 Row의 데이터가 추가/수정/삭제 중 어떤 것인지 Flag 값을 반환한다.
     *
     * @return jobType
     */
    public int getJobType() {
        return jobType;
    }

    /**
     * Creates a new instance of <code>TorrivelDataRow</code> with specified column count.
     */
    public TorrivelDataRow(int colCount) {
        this(TB_JOB_NORMAL, colCount);
    }

    /**
     * Creates a new instance of <code>TorrivelDataRow</code> with specified job type and column count.
     */
    public TorrivelDataRow(int type, int colCount) {
        jobType = type;
        // A colCount of 0 is allowed, and the first append then grows the array. A negative count
        // throws NegativeArraySizeException.
        values = new Object[colCount];
    }

    /**
     * When the index of column is beyond predefined size the array of values is to be resized.
     */
    private void append(Object val) {
        int oldSize = values.length;
        int newSize = count + 1;
        // The array grows only once count has reached capacity, and then by one slot at a time.
        // For example, length 3 with count 3 becomes length 4 after copying 3 values.
        if (newSize > oldSize) {
            Object[] tmp = values;
            newSize = oldSize + 1 < newSize ? newSize : oldSize + 1;
            values = new Object[newSize];
            System.arraycopy(tmp, 0, values, 0, count);
        }
        values[count++] = val;
    }

    public void addColumnValue(InputStream val) {
        append(val);
    }

    /**
     * Adds a number to this data row.
     *
     * @param value
     *            The value to be added.
     */
    public void addColumnValue(double value) {
        append(new Double(value));
    }

    public void addColumnValue(byte[] b) {
        // The bytes are stored as a ByteArrayInputStream, so they come back through
        // getInputStream, not as byte[]. A null array throws NullPointerException.
        addColumnValue(new ByteArrayInputStream(b));
    }

    public void addColumnValue(Object o) throws IllegalArgumentException {
        // checks first
        if (null != o) {
            // Null is stored as is. Any other type is rejected before append, leaving the row
            // unchanged.
            if (!(o instanceof String) && !(o instanceof Number) && !(o instanceof InputStream)) {
                throw new IllegalArgumentException(
                        "Specified argument is not supported type. "
                                + "Allowed type is String, InputStream, and instance of Number respectively[" + o
                                + "].\r\n\t");
            }
        }
        append(o);
    }

    public void addColumnValue(long val) {
        append(new Long(val));
    }

    public void addColumnValue(float value) {
        append(new Float(value));
    }

    public void addColumnValue(int val) {
        append(new Integer(val));
    }

    public void addColumnValue(String val) {
        append(val);
    }

    /**
     * Sets a InputStream to the position of the specified column index as newly supplied value of it.
     *
     * @param colIdx
     *            column index.
     * @param value
     *            The corresponding value.
     */
    public void setInputStream(int colIdx, InputStream value) {
        setValue(colIdx, value);
    }

    /**
     * Sets a int to the position of the specified column index as newly supplied value of it.
     *
     * @param colIdx
     *            column index.
     * @param value
     *            The corresponding value.
     */
    public void setInt(int colIdx, int value) {
        setValue(colIdx, new Integer(value));
    }

    /**
     * Sets a long to the position of the specified column index as newly supplied value of it.
     *
     * @param colIdx
     *            column index.
     * @param value
     *            The corresponding value.
     */
    public void setLong(int colIdx, long value) {
        setValue(colIdx, new Long(value));
    }

    /**
     * Sets a double to the position of the specified column index as newly supplied value of it.
     *
     * @param colIdx
     *            column index.
     * @param value
     *            The corresponding value.
     */
    public void setDouble(int colIdx, double value) {
        setValue(colIdx, new Double(value));
    }

    /**
     * Sets a float to the position of the specified column index as newly supplied value of it.
     *
     * @param colIdx
     *            column index.
     * @param value
     *            The corresponding value.
     */
    public void setFloat(int colIdx, float value) {
        setValue(colIdx, new Float(value));
    }

    /**
     * Sets a String to the position of the specified column index as newly supplied value of it.
     *
     * @param colIdx
     *            column index.
     * @param value
     *            The corresponding value.
     */
    public void setString(int colIdx, String value) {
        setValue(colIdx, value);
    }

    /**
     * Sets a value to the position of the specified column index as newly supplied value of it.
     *
     * @param colIdx
     *            column index.
     * @param value
     *            The value to be supplied.
     */
    private void setValue(int colIdx, Object value) throws IndexOutOfBoundsException {
        // Bounds are checked against capacity, not count, so any preallocated slot can be set in
        // any order. count then moves past the highest slot set, and setting a slot again keeps it.
        if (colIdx < 0 || colIdx >= values.length) {
            throw new IndexOutOfBoundsException("Column index[" + colIdx + "] is out of the range of the count["
                    + values.length + "] of TorrivelDataColumn!");
        }
        if (colIdx >= count)
            count = colIdx + 1;
        values[colIdx] = value;
    }

    /**
     * 해당 Column의 Object를 리턴한다.
     *
     * @param index
     *            The index of column.
     */
    public Object getColumnValue(int index) {
        return getValue(index);
    }

    /**
     * Gets a stream value of specific column of TorrivelDataRow.
     *
     * @param colIdx
     *            column index.
     * @throws IOException
     *             If the column value cannot be casted to InputStream.
     */
    public InputStream getInputStream(int colIdx) throws IOException {
        try {
            // A null value is returned as null. Only a non-stream value fails the cast and becomes
            // an IOException.
            return (InputStream) getValue(colIdx);
        } catch (ClassCastException ex) {
            throw new IOException("Column value of specified index[" + colIdx + "] can not be casted to InputStream. "
                    + "Check out the column type!\r\n\t" + ex.toString());
        }
    }

    /**
     * Returns the int value of the column specified by the column index.<br>
     *
     * @param idx
     *            The index of column.
     */
    public int getInt(int idx) throws NumberFormatException {
        // Narrowing follows Number.intValue, so a stored Double 3.9 gives 3. A String such as "12"
        // is not parsed and throws ClassCastException.
        return getNumber(idx).intValue();

    }

    /**
     * Returns the long value of the column specified by the column index.<br>
     *
     * @param idx
     *            The index of column.
     */
    public long getLong(int idx) throws NumberFormatException {
        return getNumber(idx).longValue();

    }

    /**
     * Returns the double value of the column specified by the column index.<br>
     *
     * @param idx
     *            The index of column.
     */
    public double getDouble(int idx) throws NumberFormatException {
        return getNumber(idx).doubleValue();

    }

    /**
     * Returns the float value of the column specified by the column index.<br>
     *
     * @param idx
     *            The index of column.
     */
    public float getFloat(int idx) throws NumberFormatException {
        return getNumber(idx).floatValue();
    }

    /**
     * Returns the String value of the column specified by the column index.<br>
     *
     * @param idx
     *            The index of column.
     */
    public String getString(int idx) {
        Object obj = getValue(idx);
        // Any stored type is converted with toString, so a Double 1 comes back as "1.0".
        return obj == null ? null : obj.toString();
    }

    /**
     * 해당 Object Expected a Number ex) Integer, BigDecimal, Float, ..
     * A null value is returned as zero.
     *
     * @param idx
     *            The index of column.
     * @throws ClassCastException
     *             If the column value is not a Number.
     */
    private final Number getNumber(int idx) throws ClassCastException {
        Object v = getValue(idx);
        if (null == v) {
            // Null maps to 0 for every numeric getter, so an unset column and a stored zero read
            // the same.
            return new Integer(0);
        } else if (v instanceof Number) {
            return (Number) v;
        } else {
            throw new ClassCastException("Column value of specified index[" + idx + "] is not number type!\r\n\t");
        }
    }

    /**
     * Returns the column value of the column specified by the column index.<br>
     *
     * @param idx
     *            The index of column.
     */
    private Object getValue(int idx) {
        // An index inside capacity that was never set returns null rather than throwing.
        if (idx < 0 || idx >= values.length) {
            throw new IndexOutOfBoundsException("Column index[" + idx + "] is out of the range of the count["
                    + values.length + "] of TorrivelDataColumn!");
        }
        return values[idx];
    }

    /**
     * The clone keeps jobType and capacity but none of the values. count restarts at 0, so appends
     * fill it from column 0.
     */
    public synchronized Object clone() {
        try {
            TorrivelDataRow obj = (TorrivelDataRow) super.clone();
            obj.values = new Object[this.values.length];
            obj.count = 0;
            return obj;
        } catch (CloneNotSupportedException e) {
            // This cannot happen, as this class implements Cloneable.
            throw new InternalError();
        }
    }

}
