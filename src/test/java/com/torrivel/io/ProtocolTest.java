/*
 * Checks the two other protocols against the same one-row EMP dataset: protocol 2, whose fields
 * carry length prefixes, and protocol 3, whose fields are tab-separated with backslash escapes.
 * Each body is parsed once as posted and once after a write and read through roundTrip. It also
 * checks a layout-only answer and that protocol 4 is refused for both requests and responses.
 */
package com.torrivel.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torrivel.TestHome;
import com.torrivel.TorrivelDataRow;
import com.torrivel.TorrivelDataSet;
import com.torrivel.common.CommonUtil;
import com.torrivel.engine.TorrivelServiceHandler;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ProtocolTest {

    /**
     * Two hundred chars, so the length of this field does not fit in a signed byte.
     */
    static final String LONG = String.join("", Collections.nCopies(200, "x"));

    /**
     * Columns S, B and N use type codes 1, 249 and 242; the row holds job type 2, LONG, Base64
     * AQID for the bytes 1, 2, 3, and -7.
     */
    static final String[][] RECORDS = { { "D", "EMP" }, { "C", "S", "1", "300", "-1", "0", "" },
            { "C", "B", "249", "0", "-1", "0", "" }, { "C", "N", "242", "10", "-1", "0", "" },
            { "R", "2", LONG, "AQID", "-7" } };

    static void check(TorrivelDataSet ds, String text) throws Exception {
        TorrivelDataRow row = ds.getDataRow(0);
        assertEquals(text, row.getColumnValue(0));
        byte[] blob = new byte[4];
        assertEquals(3, row.getInputStream(1).read(blob));
        assertArrayEquals(new byte[] { 1, 2, 3, 0 }, blob);
        assertEquals(Integer.valueOf(-7), row.getColumnValue(2));
    }

    /** Sends ds with a context whose response.protocol is given and reads the packet body back. */
    static TorrivelDataSet roundTrip(TorrivelDataSet ds, int protocol) throws Exception {
        byte[] body = (byte[]) TestHome.packets(TestHome.respond("protocol" + protocol,
                "response.protocol=" + protocol + "\n", ds)).get(0)[1];
        return TestHome.readBack(body, protocol, "EMP");
    }

    @Test
    public void binReadsAndWritesLengthPrefixedFields() throws Exception {
        // Each record is a four-byte field count, then for each field a four-byte length and its
        // bytes; field.length() equals the byte count only because every field here is ASCII.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String[] record : RECORDS) {
            body.write(CommonUtil.int2B(record.length));
            for (String field : record) {
                body.write(CommonUtil.int2B(field.length()));
                body.write(field.getBytes("EUC_KR"));
            }
        }
        check(CsvProtocolTest.post(body.toByteArray(), -1, 2), LONG);
        check(roundTrip(CsvProtocolTest.post(body.toByteArray(), -1, 2), 2), LONG);
    }

    @Test
    public void expReadsAndWritesEscapedFields() throws Exception {
        // In the R record, \t, \n and \\ stand for a tab, a line feed and a backslash, so the
        // field reads a, tab, b, LF, c, backslash, d.
        String body = "D\tEMP\nC\tS\t1\t300\t-1\t0\t\nC\tB\t249\t0\t-1\t0\t\nC\tN\t242\t10\t-1\t0\t\n"
                + "R\t2\ta\\tb\\nc\\\\d\tAQID\t-7\n";
        check(CsvProtocolTest.post(body.getBytes("EUC_KR"), -1, 3), "a\tb\nc\\d");
        check(roundTrip(CsvProtocolTest.post(body.getBytes("EUC_KR"), -1, 3), 3), "a\tb\nc\\d");
    }

    @Test
    public void builderAnswersTheLayoutWithoutRows() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With HeaderInfo set to 2 the answer carries only the layout: an S record with the
        // service name, the V record, D and the C record of ID, and none of the three rows, even
        // though send.header is false.
        TorrivelServiceHandler h = TestHome.handler("builder", "send.header=false\nvariable.X=1\n", "GET", null, -1,
                out, Collections.singletonMap("HeaderInfo", new String[] { "2" }));
        TorrivelResponse response = h.getTorrivelResponse();
        response.addDataSet(CsvProtocolTest.numbers(3));
        response.close();
        byte[] body = (byte[]) TestHome.packets(out.toByteArray()).get(0)[1];
        assertEquals(Arrays.deepToString(new String[][] { { "S", "List.gau" }, { "V", "X", "1" }, { "D", "N" },
                { "C", "ID", "2", "0", "-1", "0", "" } }), Arrays.deepToString(TestHome.records(body)));
    }

    @Test
    public void protocolFourIsRefused() throws Exception {
        TorrivelServiceHandler h = TestHome.handler("four", "", "GET", null, -1, null, null);
        // Both getTorrivelRequest and getTorrivelResponse must refuse 4 with the same message; the
        // AssertionError falls outside the catch, so a call that passes fails the test.
        for (int kind = 0; kind < 2; kind++) {
            try {
                if (kind == 0)
                    h.getTorrivelRequest(4);
                else
                    h.getTorrivelResponse(4);
                throw new AssertionError("protocol 4 passed");
            } catch (IllegalArgumentException e) {
                assertEquals("Invalid PROTOCOL type : [4]", e.getMessage());
            }
        }
    }
}
