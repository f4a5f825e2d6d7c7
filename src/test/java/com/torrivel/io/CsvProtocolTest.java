/*
 * Checks protocol 1, the comma-separated form: BODY is posted and parsed into the EMP dataset, a
 * response is split into packets and parsed back, and context settings for header, first rows,
 * compression and charsets change what is written or read. checkEmp holds every expectation on
 * BODY, so the same checks apply whether the dataset came straight from a POST or went through a
 * response and back.
 */
package com.torrivel.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torrivel.TestHome;
import com.torrivel.TorrivelDataColumn;
import com.torrivel.TorrivelDataRow;
import com.torrivel.TorrivelDataSet;
import com.torrivel.common.CommonUtil;
import com.torrivel.engine.TorrivelServiceHandler;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class CsvProtocolTest {

    /**
     * D names the dataset, each C gives a column's name, a type code, three numbers and a round
     * mode, and each R gives a job type then one field a column. The first row's NOTE is quoted,
     * holds a comma, doubled quotes and a bare LF, and the row itself ends with LF, not CRLF; the
     * second row leaves PAY and PIC empty; the third carries Korean text.
     */
    static final String BODY = "D,EMP\r\nC,ID,2,10,-1,0,\r\nC,PAY,4,12,2,0,R\r\nC,NOTE,1,100,-1,0,\r\nC,PIC,9,0,-1,0,\r\n"
            + "R,2,1,1500.5,\"a,b \"\"q\"\"\nline\",AQIDyA==\n" + "R,3,2,,plain,\r\n" + "R,4,-3,0.25,한글,\r\n";

    /** The dataset of BODY, whatever protocol carried it. */
    static void checkEmp(TorrivelDataSet ds) throws Exception {
        assertEquals(4, ds.getDataColCnt());
        // PAY's round mode comes back as the char 'R'.
        assertEquals('R', ds.getDataColumns()[1].getRoundMode());
        assertEquals(3, ds.getDataRowCnt());
        TorrivelDataRow r = ds.getDataRow(0);
        assertEquals(TorrivelDataRow.TB_JOB_INSERT, r.getJobType());
        // Type code 2 reads as Integer and type code 4 as Double.
        assertEquals(Integer.valueOf(1), r.getColumnValue(0));
        assertEquals(Double.valueOf(1500.5), r.getColumnValue(1));
        assertEquals("a,b \"q\"\nline", r.getColumnValue(2));
        // AQIDyA== is Base64 for the bytes 1, 2, 3 and 200; a five-byte buffer shows the stream
        // holds exactly four, the fifth staying 0.
        byte[] pic = new byte[5];
        assertEquals(4, r.getInputStream(3).read(pic));
        assertArrayEquals(new byte[] { 1, 2, 3, (byte) 200, 0 }, pic);
        r = ds.getDataRow(1);
        assertEquals(TorrivelDataRow.TB_JOB_UPDATE, r.getJobType());
        // The empty PAY and PIC fields of the update row both become null.
        assertNull(r.getColumnValue(1));
        assertNull(r.getColumnValue(3));
        assertEquals(TorrivelDataRow.TB_JOB_DELETE, ds.getDataRow(2).getJobType());
        assertEquals(Integer.valueOf(-3), ds.getDataRow(2).getColumnValue(0));
        assertEquals("한글", ds.getDataRow(2).getColumnValue(2));
    }

    /**
     * The context here has no properties, so the protocol used is the one passed in.
     */
    static TorrivelDataSet post(byte[] body, int length, int protocol) throws Exception {
        TorrivelServiceHandler h = TestHome.handler("post", "", "POST", body, length, null, null);
        return h.getTorrivelRequest(protocol).getDataSet("EMP");
    }

    /**
     * Dataset N with one int column and rows holding 1 to rows; 0 gives the column with no rows.
     */
    static TorrivelDataSet numbers(int rows) {
        TorrivelDataSet ds = new TorrivelDataSet("N");
        ds.addDataColumn(new TorrivelDataColumn("ID", TorrivelDataColumn.TB_INT));
        for (int i = 1; i <= rows; i++) {
            TorrivelDataRow row = ds.newDataRow();
            row.addColumnValue(i);
            ds.addDataRow(row);
        }
        return ds;
    }

    @Test
    public void postBodyGivesDataset() throws Exception {
        byte[] body = BODY.getBytes("EUC_KR");
        // The body is read once with its length and once with -1, as for a request whose length is
        // unknown.
        checkEmp(post(body, body.length, 1));
        checkEmp(post(body, -1, 1));
    }

    @Test
    public void responseIsOnePacketThatParsesBack() throws Exception {
        byte[] body = BODY.getBytes("EUC_KR");
        // The whole response fits in one packet, numbered -1; with more packets below the last one
        // is also negative.
        List<Object[]> packets = TestHome.packets(TestHome.respond("csv1", "variable.SITE=web\n", post(body, -1, 1)));
        assertEquals(1, packets.size());
        assertEquals(-1, packets.get(0)[0]);
        byte[] message = (byte[]) packets.get(0)[1];
        // With the header sent by default, the first record is the V record of the context
        // variable SITE.
        assertArrayEquals(new String[] { "V", "SITE", "web" }, TestHome.records(message)[0]);
        checkEmp(TestHome.readBack(message, 1, "EMP"));
    }

    @Test
    public void headerFirstRowsAndCompressionShapeThePackets() throws Exception {
        // send.header=false leaves only the D record and the row.
        byte[] headless = (byte[]) TestHome.packets(TestHome.respond("csv2", "send.header=false\n", numbers(1))).get(0)[1];
        assertArrayEquals(new String[][] { { "D", "N" }, { "R", "1", "1" } }, TestHome.records(headless));

        // first.row.size=2 puts two rows in packet 1 and the other three in packet -2. The first
        // packet has four records, two before its rows; the second starts again at D N, so it
        // holds that record and three rows, without the leading records.
        List<Object[]> packets = TestHome.packets(TestHome.respond("csv3", "first.row.size=2\n", numbers(5)));
        assertEquals(2, packets.size());
        assertEquals(1, packets.get(0)[0]);
        assertEquals(-2, packets.get(1)[0]);
        String[][] first = TestHome.records((byte[]) packets.get(0)[1]);
        String[][] rest = TestHome.records((byte[]) packets.get(1)[1]);
        assertArrayEquals(new String[] { "R", "1", "2" }, first[first.length - 1]);
        assertEquals(4, first.length);
        assertArrayEquals(new String[] { "D", "N" }, rest[0]);
        assertEquals(4, rest.length);
        assertArrayEquals(new String[] { "R", "1", "5" }, rest[3]);

        // compress=true deflates the packet body; decompressed, it reads back as an ordinary
        // protocol 1 message of three rows.
        byte[] deflated = (byte[]) TestHome.packets(TestHome.respond("csv4", "compress=true\n", numbers(3))).get(0)[1];
        assertEquals(3, TestHome.readBack(CommonUtil.deCompress(deflated), 1, "N").getDataRowCnt());
    }

    @Test
    public void rowSetAndThenAppendedKeepsItsColumns() throws Exception {
        // numbers(0) gives one column and no rows, and NAME is added as a second column.
        TorrivelDataSet ds = numbers(0);
        ds.addDataColumn(new TorrivelDataColumn("NAME", TorrivelDataColumn.TB_STRING));
        TorrivelDataRow row = ds.newDataRow();
        // Two setInt calls on column 0 leave the last value, and addColumnValue then fills column
        // 1, so the row reads 2, Kim.
        row.setInt(0, 1);
        row.setInt(0, 2);
        row.addColumnValue("Kim");
        ds.addDataRow(row);
        byte[] message = (byte[]) TestHome.packets(TestHome.respond("csv7", "send.header=false\n", ds)).get(0)[1];
        assertArrayEquals(new String[] { "R", "1", "2", "Kim" }, TestHome.records(message)[1]);
    }

    @Test
    public void writerTargetGetsOneCharPerByte() throws Exception {
        // A Writer target gets each output byte as one char, so encoding its text as ISO8859_1
        // must give the same bytes an OutputStream target receives.
        StringWriter writer = new StringWriter();
        TorrivelResponse response = TestHome.handler("csv5", "", "POST", null, -1, writer, null).getTorrivelResponse();
        response.addDataSet(numbers(2));
        response.close();
        assertArrayEquals(TestHome.respond("csv6", "", numbers(2)), writer.toString().getBytes("ISO8859_1"));
    }

    @Test
    public void getParameterIsDecodedWithTheGetCharset() throws Exception {
        // The parameter arrives as EUC_KR bytes read one char a byte, as ISO8859_1 gives them;
        // charset.get=EUC_KR makes getParameter decode it back to the Korean text.
        String sent = new String("한글 검색".getBytes("EUC_KR"), "ISO8859_1");
        TorrivelRequest request = TestHome.handler("get", "charset.get=EUC_KR\n", "GET", null, -1, null,
                Collections.singletonMap("q", new String[] { sent })).getTorrivelRequest();
        assertEquals("한글 검색", request.getParameter("q"));
    }

    @Test
    public void loadCSVReadsAQuotedFieldOverTwoLines() throws Exception {
        // A CRLF inside quotes stays in the field, and a bare LF ends the last record.
        String[][] values = CommonUtil.loadCSV(new ByteArrayInputStream("a,\"b\r\nc\"\r\nd,e\n".getBytes("ISO8859_1")));
        assertArrayEquals(new String[][] { { "a", "b\r\nc" }, { "d", "e" } }, values);
    }
}
