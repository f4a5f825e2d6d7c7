/*
 * Drives TorrivelServiceHandler.getDBConnection with contexts whose properties name a connector
 * class, the H2 driver and a pool size, and checks what comes back: an error naming the key for an
 * unknown class, one pool under two concurrent first callers, a pooled connection that is handed
 * out again, rows copied by rescopy, and torrivelRecordSet placing and reading fields by name. The
 * letter prefixes fix the run order the class comment relies on.
 */
package com.torrivel.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrivel.TestHome;
import com.torrivel.TorrivelDataColumn;
import com.torrivel.TorrivelDataSet;
import com.torrivel.engine.TorrivelServiceHandler;
import com.torrivel.rescopy;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import torrivel.lib.torrivelRecordSet;

/**
 * The connector is static for the JVM: the unknown connector runs first, then the slow one that
 * two handlers ask for at once, and no other test class asks for a connection.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DatabaseTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
     * data made by one test stays for the following ones.
     */
    static final String H2 = "db.connector=com.torrivel.db.DBConnector\ndb.driver=org.h2.Driver\n"
            + "db.url=jdbc:h2:mem:dbtest;DB_CLOSE_DELAY=-1\ndb.user=sa\ndb.pool.size=2\n";

    /**
     * Each call writes the named context's file again and starts it, with no body and an unknown
     * length.
     */
    static TorrivelServiceHandler handler(String context, String properties) throws Exception {
        return TestHome.handler(context, properties, "GET", null, -1, null, null);
    }

    @Test
    public void a_unknownConnectorIsReported() throws Exception {
        try {
            // The error comes from getDBConnection, not from building the handler.
            handler("nodb", "db.connector=com.torrivel.db.NoSuchConnector\n").getDBConnection();
            fail("no connector class");
        } catch (SQLException e) {
            // The message must name the [db.connector] key so the setting at fault can be found.
            assertTrue(e.getMessage(), e.getMessage().contains("[db.connector]"));
        }
    }

    /** Counts its pools, and is slow to open one, so that a second handler asks meanwhile. */
    public static class SlowConnector extends DBConnector {
        /**
         * Static so the count spans every SlowConnector made in the JVM; atomic because two
         * threads may increment it.
         */
        static final AtomicInteger pools = new AtomicInteger();

        public SlowConnector(DBProfile profile) {
            super(profile);
        }

        public void createPool() throws SQLException {
            // Counted before the sleep, so a second creation started within the 300 ms is counted
            // even if it would finish later.
            pools.incrementAndGet();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new SQLException(e);
            }
            super.createPool();
        }
    }

    @Test
    public void b_twoHandlersCreateOnePool() throws Exception {
        // The nested class name, with its $, replaces the connector class in the H2 properties.
        String slow = H2.replace(DBConnector.class.getName(), SlowConnector.class.getName());
        // Both handlers start the same db context before either asks for a connection.
        TorrivelServiceHandler first = handler("db", slow);
        final TorrivelServiceHandler second = handler("db", slow);
        Thread other = new Thread() {
            public void run() {
                try {
                    second.getDBConnection().close();
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        // The other thread asks for its connection while this one does; join waits for it before
        // the count is read.
        other.start();
        first.getDBConnection().close();
        other.join();
        // A count of 1 shows the second caller used the pool the first one was slowly creating
        // instead of making its own.
        assertEquals(1, SlowConnector.pools.get());
    }

    @Test
    public void c_pooledConnectionRunsAQueryAndComesBack() throws Exception {
        TorrivelServiceHandler h = handler("db", H2);
        TorrivelDBConnection db = h.getDBConnection();
        // SELECT 6 * 7 yields one row holding 42; next must run before it is read.
        ResultSet rs = db.getConnection().createStatement().executeQuery("SELECT 6 * 7");
        rs.next();
        assertEquals(42, rs.getInt(1));
        // After close the next handler gets the very same JDBC connection, so close returns it to
        // the pool rather than closing it.
        db.close();
        assertSame(db.getConnection(), h.getDBConnection().getConnection());
    }

    @Test
    public void d_rescopyCopiesRowsWithNullAsZero() throws Exception {
        // The table lives in the shared in-memory database, so this CREATE runs only once per JVM.
        Connection conn = handler("db", H2).getDBConnection().getConnection();
        Statement st = conn.createStatement();
        st.execute("CREATE TABLE PERSON(NAME VARCHAR(20), AGE INT, PAY DECIMAL(10,2))");
        st.execute("INSERT INTO PERSON VALUES ('Kim', 40, 1500.5), ('Lee', NULL, NULL)");
        TorrivelDataSet ds = new TorrivelDataSet("PERSON");
        ds.addDataColumn(new TorrivelDataColumn("NAME", TorrivelDataColumn.TB_STRING));
        ds.addDataColumn(new TorrivelDataColumn("AGE", TorrivelDataColumn.TB_INT));
        ds.addDataColumn(new TorrivelDataColumn("PAY", TorrivelDataColumn.TB_DECIMAL));
        // ORDER BY NAME puts Kim in row 0 and Lee in row 1; Lee's NULL AGE and PAY are then read
        // as 0.
        rescopy.copydataset(st.executeQuery("SELECT * FROM PERSON ORDER BY NAME"), ds);
        assertEquals(2, ds.getDataRowCnt());
        assertEquals("Kim", ds.getDataRow(0).getString(0));
        assertEquals(40, ds.getDataRow(0).getInt(1));
        assertEquals(1500.5, ds.getDataRow(0).getDouble(2), 0);
        assertEquals(0, ds.getDataRow(1).getInt(1));
        assertEquals(0, ds.getDataRow(1).getDouble(2), 0);
    }

    @Test
    public void e_recordSetMapsNamesIntoColumnOrder() throws Exception {
        TorrivelDataColumn[] columns = { new TorrivelDataColumn("ID", TorrivelDataColumn.TB_INT),
                new TorrivelDataColumn("NAME", TorrivelDataColumn.TB_STRING),
                new TorrivelDataColumn("PAY", TorrivelDataColumn.TB_DECIMAL),
                new TorrivelDataColumn("PIC", TorrivelDataColumn.TB_BLOB) };
        // The setters use lower-case names and run in reverse column order; mapRecordData must put
        // each value at its column, so the row comes out as ID, NAME, PAY, PIC. The "2" given here
        // is written as the row's second field, the value CsvProtocolTest reads as an insert.
        torrivelRecordSet record = new torrivelRecordSet("2");
        record.setBlob("pic", new byte[] { 1, 2 });
        record.setDec("pay", "12.5");
        record.setString("name", "Kim");
        record.setInt("id", "7");
        record.mapRecordData(columns);
        TorrivelDataSet ds = new TorrivelDataSet("REC");
        for (TorrivelDataColumn c : columns)
            ds.addDataColumn(c);
        ds.addDataRow(record);
        String[][] records = TestHome.records((byte[]) TestHome.packets(TestHome.respond("rec", "", ds)).get(0)[1]);
        // The last record is the data row; the decimal stays as the text 12.5 and the blob bytes 1
        // and 2 are written as Base64 "AQI=".
        assertArrayEquals(new String[] { "R", "2", "7", "Kim", "12.5", "AQI=" }, records[records.length - 1]);
    }

    @Test
    public void f_recordSetReadsBackTheTextItStores() throws Exception {
        torrivelRecordSet record = new torrivelRecordSet("1");
        // Set with "pay" and read with "PAY", the decimal column gives back the stored text "1500"
        // unchanged.
        record.setCols(new TorrivelDataColumn[] { new TorrivelDataColumn("PAY", TorrivelDataColumn.TB_DECIMAL, 12, 0) });
        record.setString("pay", "1500");
        assertEquals("1500", record.getString("PAY"));
        // "note" is not among the columns set, yet its text still reads back, here under "NOTE".
        record.setBlobString("note", "memo");
        assertEquals("memo", record.getBlobString("NOTE"));
    }
}
