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
		TorrivelDataRow ardr;
		int[] col_type_copy = new int[ds.getDataColCnt()];
		String[] col_copy = new String[ds.getDataColCnt()];
		TorrivelDataColumn[] dataColumns = ds.getDataColumns();

		// Column types and names are read once, before iterating the rows.
		for (int i = 0; i < ds.getDataColCnt(); i++) {
			col_type_copy[i] = dataColumns[i].getColType();
			col_copy[i] = dataColumns[i].getColName();
		}

		while (rs.next()) {
			ardr = ds.newDataRow();
			for (int i = 0; i < ds.getDataColCnt(); i++) {
				// TB_INT also matches TB_NUMBER. Values are fetched by column name, and SQL NULL
				// becomes 0 for numeric columns.
				switch (col_type_copy[i]) {
				case TorrivelDataColumn.TB_STRING:
					ardr.addColumnValue(rs.getString(col_copy[i]));
					break;
				case TorrivelDataColumn.TB_INT:
					ardr.addColumnValue(rs.getInt(col_copy[i]));
					break;
				case TorrivelDataColumn.TB_DECIMAL:
					ardr.addColumnValue(rs.getDouble(col_copy[i]));
					break;
				case TorrivelDataColumn.TB_URL:
					ardr.addColumnValue(rs.getString(col_copy[i]));
					break;
				default:
					ardr.addColumnValue(rs.getString(col_copy[i]));
					break;

				}
			}
			ds.addDataRow(ardr);
		}

		return ds;
	}
}
