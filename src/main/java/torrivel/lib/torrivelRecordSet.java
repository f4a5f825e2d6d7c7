/*
 * Holds one data row's column values in a map keyed by upper-cased column name. Typed setters
 * store Strings, Numbers or InputStreams, and getters convert them back, with getNumber as the
 * shared numeric path. Column metadata from setCols changes how getString formats decimals.
 * mapRecordData copies the stored values into the parent row in column order. Each Sec, Xecure and
 * Bypass variant passes straight to the plain getString or setString.
 */
package torrivel.lib;

import com.torrivel.TorrivelDataColumn;
import com.torrivel.TorrivelDataRow;
import com.torrivel.common.CommonUtil;
import com.torrivel.common.TorrivelLocale;

import torrivel.exception.torrivelRecordSetException;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Set;

public class torrivelRecordSet extends TorrivelDataRow implements torrivelDefine
{
	/**
	 * Keys are upper-cased on every put and get, so "name" and "NAME" reach the same entry. The
	 * value may be a String, a Number or an InputStream, depending on which setter stored it.
	 */
	private HashMap values = new HashMap();
	/**
	 * Stays null until setCols runs; while it is null, getString skips the decimal formatting and
	 * returns plain toString text.
	 */
	private HashMap columns = null;

	/**
	 * The two extra parameters are not used; the result is exactly getString(aColName).
	 */
	public String getXecure(String aColName, String aXecureParam1, String aXecureParam2) throws torrivelRecordSetException { return getString(aColName); }
	/**
	 * The key argument is not used, so the text is stored as given.
	 */
	public void setString(String aColName, String aValue, String aSecureKey) { setString(aColName, aValue); }
	public void setInt(String aColName, int aValue) { values.put(aColName.toUpperCase(), new Integer(aValue)); }
	public String getSecInt(String aColName) throws torrivelRecordSetException { return getString(aColName); }
	public long getLong(String aColName) throws torrivelRecordSetException { return getNumber(aColName).longValue(); }
	public String getSecBlob(String aColName) throws torrivelRecordSetException { return getSecString(aColName); }
	public void setSecString(String aColName, String aValue, String aSecureKeyA, String aSecureKeyB) { setString(aColName, aValue); }
	public void setLong(String aColName, long aValue) { values.put(aColName.toUpperCase(), new Long(aValue)); }
	public void setStringBypass(String aColName, String aValue) { setString(aColName, aValue); }

	/**
	 * Merges into the existing map, so repeated calls add columns, and a name seen again replaces
	 * its earlier definition.
	 */
	public void setCols(TorrivelDataColumn[] aColumns)
	{
		if(columns==null)
			columns = new HashMap();
		final int l = aColumns.length;
		for (int i = 0; i < l; i++)
			columns.put(aColumns[i].getColName().toUpperCase(), aColumns[i]);
	}

	public void setXecure(String aColName, String aValue, String aXecureParam1, String aXecureParam2) { setString(aColName, aValue); }
	public void setSecString(String aColName, String aValue) { setString(aColName, aValue); }
	public void setBlob(String aColName, InputStream aInputStream) { values.put(aColName.toUpperCase(), aInputStream); }
	/**
	 * Wraps the array in a ByteArrayInputStream so that getBlob reads it back like any other
	 * stored stream.
	 */
	public void setBlob(String aColName, byte[] aBlob) { setBlob(aColName, new ByteArrayInputStream(aBlob)); }
	public String getSecDec(String aColName) throws torrivelRecordSetException { return getString(aColName); }
	public void setString(String aColName, String aValue, String aSecureKey1, String aSecureKey2) { setString(aColName, aValue); }
	/**
	 * Returns the HashMap's live key view, so the names appear upper-cased and later puts show up
	 * in it.
	 */
	public Set keySet() { return values.keySet(); }
	public void setSecUrl(String aColName, String aValue) { setString(aColName, aValue); }
	public void setSecInt(String aColName, String aValue) { setString(aColName, aValue); }
	public int getInt(String aColName) throws torrivelRecordSetException { return getNumber(aColName).intValue(); }
	public String getSecUrl(String aColName) throws torrivelRecordSetException { return getString(aColName); }

	/**
	 * Passes a start value of 10 to the parent row.
	 */
	public torrivelRecordSet(String aJobKey) throws torrivelRecordSetException {this(aJobKey, 10);}
	/**
	 * Null or blank text becomes 0. " 42 " is trimmed and stored as Integer 42, while "4.5" makes
	 * the Integer constructor throw NumberFormatException.
	 */
	public void setInt(String aColName, String aValue) { if(aValue==null) aValue="0"; else aValue = aValue.trim(); if("".equals(aValue)) aValue="0"; values.put(aColName.toUpperCase(), new Integer(aValue)); }
	public String getSecString(String aColName, String aSecureKey) throws torrivelRecordSetException { return getString(aColName); }
	/**
	 * Stored as ISO8859_1 bytes, one per char, the way getBlobString reads them back. A char above
	 * 255 becomes '?'.
	 */
	public void setBlobString(String aColName, String aValue) { if(aValue==null) setString(aColName, aValue); else setBlob(aColName, aValue.getBytes(StandardCharsets.ISO_8859_1)); }
	public void setString(String aColName, String aValue) { values.put(aColName.toUpperCase(), aValue); }
	
	/**
	 * Adds one value to the parent row for each column, in the order of aCols, with a missing name
	 * added as null. Text under TB_DECIMAL becomes a Double and text under TB_INT becomes an
	 * Integer, with blank text giving 0. Other value types and other column types pass through
	 * unchanged.
	 */
	public void mapRecordData(TorrivelDataColumn[] aCols)
	{
		final int l=aCols.length;

		for (int i = 0; i<l; i++)
		{
			Object tmp = values.get(aCols[i].getColName().toUpperCase());
			switch(aCols[i].getColType())
			{
				case TorrivelDataColumn.TB_DECIMAL :
				{
					if(tmp instanceof String)
					{
						String aValue = (String)tmp;
						if(aValue==null) aValue="0"; else aValue = aValue.trim();
						if("".equals(aValue)) aValue="0";
						tmp = new Double(aValue);
					}
					break;
				}
				case TorrivelDataColumn.TB_INT :
				{
					if(tmp instanceof String)
					{
						String aValue = (String)tmp;
						if(aValue==null) aValue="0"; else aValue = aValue.trim();
						if("".equals(aValue)) aValue="0";
						tmp = new Integer(aValue);
					}
					break;
				}
				default :
			}
			addColumnValue(tmp);
		}
	}
	
	public void setLong(String aColName, String aValue) { if(aValue==null) aValue="0"; else aValue = aValue.trim(); if("".equals(aValue)) aValue="0"; values.put(aColName.toUpperCase(), new Long(aValue)); }
	public void setObject(String aColName, Object aValue) { values.put(aColName.toUpperCase(), aValue); }
	public String getStringBypass(String aColName) throws torrivelRecordSetException { return getString(aColName); }
	/**
	 * Outside the zero-fraction decimal case, the stored object's toString is returned, so Integer
	 * 7 gives "7" and Double 7.0 gives "7.0".
	 */
	public String getString(String aColName) throws torrivelRecordSetException
	{
		aColName = aColName.toUpperCase();
		Object aValue =  values.get(aColName);
		if(columns!=null)
		{
			TorrivelDataColumn column = (TorrivelDataColumn)columns.get(aColName);
			// decimal columns without fraction digits are formatted without grouping
			if(aValue!=null && column.getColType() == TorrivelDataColumn.TB_DECIMAL && column.getDec()==0)
			{
				// This uses the default locale. With dec 0, a stored 1234567.0 comes back as
				// "1234567" instead of "1234567.0". Text and integers are read as numbers first.
				NumberFormat fm = NumberFormat.getNumberInstance();
				fm.setGroupingUsed(false);
				return fm.format(getNumber(aColName).doubleValue());
			}
		}
		
		return (aValue==null) ? null : aValue.toString() ;
	}
	public String getType() throws torrivelRecordSetException { return String.valueOf(getJobType()); }
	/**
	 * The job key must be a decimal integer string; otherwise Integer.parseInt throws
	 * NumberFormatException.
	 */
	public torrivelRecordSet(String aJobKey, int aStart) throws torrivelRecordSetException
	{
		this(Integer.parseInt(aJobKey), aStart);
	}
	/**
	 * The stored value must be an InputStream. It is drained with a single read of available()
	 * bytes, closed and replaced by a stream over the same bytes, so a later read gets them again.
	 * Each byte maps to one char through ISO8859_1.
	 */
	public char[] getBlob(String aColName) throws torrivelRecordSetException
	{
		InputStream blobIn = (InputStream)values.get(aColName.toUpperCase());
		byte[] b = new byte[0];
		try
		{
			b = new byte[blobIn.available()];
			blobIn.read(b);
			blobIn.close();
			values.put(aColName.toUpperCase(), new ByteArrayInputStream(b));
		}
		catch(IOException ie) { throw new torrivelRecordSetException("Can not read data from InputStream!"); }

		return CommonUtil.byte2Char(b, TorrivelLocale.ISO8859_1);
	}
	/**
	 * Blank handling is the same as in setInt(String), but the text is parsed as a Double: " 1.5 "
	 * stores 1.5, while "1,5" throws NumberFormatException.
	 */
	public void setDec(String aColName, String aValue) { if(aValue==null) aValue="0"; else aValue = aValue.trim(); if("".equals(aValue)) aValue="0"; values.put(aColName.toUpperCase(), new Double(aValue)); }

	/**
	 * Each char from getBlob is kept as it is, so the string has one char per stored byte.
	 */
	public String getBlobString(String aColName) throws torrivelRecordSetException
	{
		return new String(getBlob(aColName));
	}
	
	public void setSecDec(String aColName, String aValue) { setString(aColName, aValue); }
	public double getDec(String aColName) throws torrivelRecordSetException { return getNumber(aColName).doubleValue(); }
	public String getString(String aColName, String aStrSrc, String aStrDest) throws torrivelRecordSetException { return getString(aColName); }
	/**
	 * Every other constructor ends here, handing the job type and start value to the parent row.
	 */
	public torrivelRecordSet(int aJobType, int aStart) throws torrivelRecordSetException { super(aJobType, aStart); }

	public String getSecString(String aColName) throws torrivelRecordSetException { return getString(aColName); }
	public void setSecString(String aColName, String aValue, String aSecureKey) { setString(aColName, aValue); }
	public void setSecBlob(String aColName, String aValue) { setString(aColName, aValue); }
	/**
	 * Reads the file with a single read of available() bytes, stores the bytes through
	 * setBlob(byte[]) and returns that byte count.
	 */
	public int setBlob(String aColName, String aFullPath) throws Exception
	{
		FileInputStream aInputStream = new FileInputStream(aFullPath);
		int len =  aInputStream.available();
		byte[] b = new byte[len];
		aInputStream.read(b);
		aInputStream.close();
		setBlob(aColName, b);
		return len;
	}
	
	public String getString(String aColName, String aStrSrc) throws torrivelRecordSetException { return getString(aColName); }
	/**
	 * Stores a Double, so getInt later truncates through intValue: 3.9 comes back as 3, while
	 * getString returns "3.9".
	 */
	public void setInt(String aColName, double aValue) { values.put(aColName.toUpperCase(), new Double(aValue)); }

	/**
	 * A missing value counts as Integer 0, and so does blank text. Other text is parsed as a
	 * Double, so getInt on "12.5" yields 12. Text that does not parse, or a value that is neither
	 * a Number nor a String, raises the unchecked ClassCastException, which the callers'
	 * torrivelRecordSetException clauses do not declare.
	 */
	private Number getNumber(String aColName) throws java.lang.ClassCastException
	{
		Object o = values.get(aColName.toUpperCase());
		if(o==null) return new Integer(0);
		if(!(o instanceof Number))
		{
			if(o instanceof String)
			{
				String s = (String)o;
				try
				{
					if(s.trim().length()<1) return new Integer(0);
					return new Double(s);
				}
				catch(NumberFormatException nfe){ throw new java.lang.ClassCastException("Column value["+o+"] of specified column name["+aColName+"] which type is String doesn't have valid number format!"); }
			}
			else
				throw new java.lang.ClassCastException("Column value of specified column name["+aColName+"] is not number type!\r\n\t");
		}
			
		return (Number)o;
	}

	/**
	 * Stores the primitive boxed as a Double, the same form that setDec(String) produces from
	 * text.
	 */
	public void setDec(String aColName, double aValue){ values.put(aColName.toUpperCase(), new Double(aValue)); }
}
