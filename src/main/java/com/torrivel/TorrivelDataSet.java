package com.torrivel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named table of <code>TorrivelDataColumn</code>s and <code>TorrivelDataRow</code>s, as a
 * client component sends it and as a response answers it.
 */
public class TorrivelDataSet implements Serializable {
    private String name;

    private List<TorrivelDataColumn> columns = new ArrayList<TorrivelDataColumn>();

    private List<TorrivelDataRow> rows = new ArrayList<TorrivelDataRow>();

    public TorrivelDataSet(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addDataColumn(TorrivelDataColumn column) {
        columns.add(column);
    }

    public TorrivelDataColumn[] getDataColumns() {
        return columns.toArray(new TorrivelDataColumn[columns.size()]);
    }

    public int getDataColCnt() {
        return columns.size();
    }

    /**
     * A normal row with room for every column; it is not added until addDataRow.
     */
    public TorrivelDataRow newDataRow() {
        return new TorrivelDataRow(columns.size());
    }

    public void addDataRow(TorrivelDataRow row) {
        rows.add(row);
    }

    public int getDataRowCnt() {
        return rows.size();
    }

    public TorrivelDataRow getDataRow(int index) {
        return rows.get(index);
    }
}
