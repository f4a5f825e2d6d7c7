/*
 * Builds the fixture the tests share: one temporary folder, made on first use and set as the
 * TORRIVEL_HOME system property, into which properties files are written. Each handler call writes
 * a context's properties file, starts that context and attaches it to a fresh service handler.
 * respond drives a response into a byte array, packets splits that output into numbered packets,
 * and records or readBack parse a packet body again. The folder is static, so every test in the
 * JVM writes into the same one, and a context name written twice overwrites the earlier file.
 */
package com.torrivel;

import com.torrivel.common.CommonUtil;
import com.torrivel.engine.ContextLifeCycle;
import com.torrivel.engine.StandardContext;
import com.torrivel.engine.TorrivelServiceHandler;
import com.torrivel.io.TorrivelResponse;
import com.torrivel.io.csv.CSVParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A TORRIVEL_HOME in a temporary folder, and handlers built as ServiceLoader.newService builds
 * them, behind its licence check.
 */
public class TestHome {
    private static File home;

    /**
     * Synchronized so that only one temporary folder is made when callers race; the property value
     * is set with a trailing separator.
     */
    public static synchronized File home() throws IOException {
        if (home == null) {
            home = Files.createTempDirectory("torrivel").toFile();
            new File(home, "config").mkdirs();
            new File(home, "license").mkdirs();
            System.setProperty("TORRIVEL_HOME", home.getPath() + File.separator);
        }
        return home;
    }

    /**
     * Overwrites any earlier file at that path and stores the text as UTF-8; the parent folder
     * must already exist, as config and license do once home has run.
     */
    public static File write(String path, String text) throws IOException {
        File file = new File(home(), path);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /** Writes config/context.properties and starts that context. */
    public static StandardContext context(String context, String properties) throws Exception {
        write("config/" + context + ".properties", properties);
        // newLifeCycle and start read the properties file just written, so the write has to come
        // first.
        ContextLifeCycle c = StandardContext.newLifeCycle(context);
        c.start();
        return (StandardContext) c;
    }

    public static TorrivelServiceHandler handler(String context, String properties, String method, byte[] body,
            int length, Object target, Map params) throws Exception {
        TorrivelServiceHandler handler = new TorrivelServiceHandler();
        // A null body gives a null stream, the shape of a request without a body; length is passed
        // on as given, with -1 used by callers for an unknown length.
        handler.initialize(body == null ? null : new ByteArrayInputStream(body), target, method, length);
        handler.setServiceName("List.gau");
        handler.contextLoaded(context(context, properties));
        if (params != null)
            handler.setParams(params);
        return handler;
    }

    /** The packets of a response: {Integer number, byte[] body}. */
    public static List<Object[]> packets(byte[] out) {
        // Each packet is a ten-byte number, a four-byte length read by b2Int, then that many body
        // bytes; p moves past all three.
        List<Object[]> packets = new ArrayList<Object[]>();
        for (int p = 0; p < out.length;) {
            // The regex strips leading zeros but always keeps the last char, so "0000000042" gives
            // 42, "0000000000" gives 0, and "0000000-42" gives "-42", which parses as -42.
            String number = new String(out, p, 10).replaceFirst("^0+(?=.)", "");
            int length = CommonUtil.b2Int(Arrays.copyOfRange(out, p + 10, p + 14));
            packets.add(new Object[] { Integer.valueOf(number), Arrays.copyOfRange(out, p + 14, p + 14 + length) });
            p += 14 + length;
        }
        return packets;
    }

    /** A message body read back through a POST in the given protocol. */
    public static TorrivelDataSet readBack(byte[] body, int protocol, String name) throws Exception {
        // Posts the body with its full length to a context named readback with empty properties,
        // then parses it in the protocol given.
        return handler("readback", "", "POST", body, body.length, null, null).getTorrivelRequest(protocol)
                .getDataSet(name);
    }

    public static byte[] respond(String context, String properties, TorrivelDataSet ds) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null body and -1 length make a handler that only writes into out; close must run
        // before the bytes are taken.
        TorrivelResponse response = handler(context, properties, "POST", null, -1, out, null)
                .getTorrivelResponse();
        response.addDataSet(ds);
        response.close();
        return out.toByteArray();
    }

    public static String[][] records(byte[] body) throws Exception {
        // Packet bodies are decoded as EUC_KR before CSV parsing; each inner array is one record
        // whose first field is its kind, such as D, C, R or V.
        return new CSVParser(new InputStreamReader(new ByteArrayInputStream(body), "EUC_KR")).getAllValues();
    }
}
