/*
 * Copies every remaining row of a JDBC ResultSet into a TorrivelDataSet, reading each column by
 * name with the getter chosen by that column's declared type. Types and names are read once from
 * the data set's columns, then each row is filled in column order and appended.
 */
package com.torrivel;

import java.sql.ResultSet;
import java.sql.SQLException;

/*###################
##
##
##raw data 를 dataset으로 copy
###################
*/

public class rescopy {
	public static TorrivelDataSet copydataset(ResultSet rs, TorrivelDataSet ds) throws SQLException {
		TorrivelDataRow row;
		int[] col_types = new int[ds.getDataColCnt()];
		String[] col_names = new String[ds.getDataColCnt()];
		TorrivelDataColumn[] dataColumns = ds.getDataColumns();

		for (int i = 0; i < ds.getDataColCnt(); i++) {
			col_types[i] = dataColumns[i].getColType();
			col_names[i] = dataColumns[i].getColName();
		}

		while (rs.next()) {
			row = ds.newDataRow();
			for (int i = 0; i < ds.getDataColCnt(); i++) {
				// TB_INT and TB_NUMBER share value 2, so both are read as int; getInt and
				// getDouble return 0 for SQL NULL, so numeric NULLs are stored as zero, while
				// string reads keep null.
				switch (col_types[i]) {
				case TorrivelDataColumn.TB_STRING:
					row.addColumnValue(rs.getString(col_names[i]));
					break;
				case TorrivelDataColumn.TB_INT:
					row.addColumnValue(rs.getInt(col_names[i]));
					break;
				case TorrivelDataColumn.TB_DECIMAL:
					row.addColumnValue(rs.getDouble(col_names[i]));
					break;
				case TorrivelDataColumn.TB_URL:
					row.addColumnValue(rs.getString(col_names[i]));
					break;
				default:
					row.addColumnValue(rs.getString(col_names[i]));
					break;

				}
			}
			ds.addDataRow(row);
		}

		return ds;
	}
}
