/*
 * Checks that StandardContext takes every key of its properties file, uses defaults for keys left
 * out, and re-reads the file on start only when its modification time is later than the context's
 * creation time; a context with no file fails to start.
 */
package com.torrivel.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrivel.TestHome;

import java.io.File;

import org.junit.Test;

public class ContextTest {

    @Test
    public void contextCarriesEveryValueOfItsFile() throws Exception {
        // variable.B is listed before variable.A, yet getNames gives A then B, so the names come
        // back in name order, not file order.
        StandardContext c = TestHome.context("values", "log.debug=false\npool.size=3\nrequest.protocol=2\n"
                + "response.protocol=3\nsend.header=false\nfirst.row.size=7\ncompress=true\n"
                + "charset.default=UTF-8\ncharset.get=ISO8859_1\ncharset.post=EUC_KR\n"
                + "db.connector=x.Connector\ndb.driver=x.Driver\ndb.url=jdbc:x\ndb.user=u\ndb.password=p\n"
                + "db.pool.size=2\nvariable.B=2\nvariable.A=one\n");
        assertEquals(3, c.getPoolSize());
        assertEquals(2, c.getRequestProtocol());
        assertEquals(3, c.getResponseProtocol());
        assertFalse(c.isSendHeader());
        assertEquals(7, c.getFirstRowSize());
        assertTrue(c.enableCompress());
        assertEquals("UTF-8", c.getLocale().charsetDefault());
        assertEquals("ISO8859_1", c.getLocale().charsetGet());
        assertEquals("EUC_KR", c.getLocale().charsetPost());
        assertEquals("x.Connector", c.getDBProfile().getConnector());
        assertEquals("x.Driver", c.getDBProfile().getDriver());
        assertEquals("jdbc:x", c.getDBProfile().getUrl());
        assertEquals("u", c.getDBProfile().getUser());
        assertEquals("p", c.getDBProfile().getPassword());
        assertEquals(2, c.getDBProfile().getPoolSize());
        assertArrayEquals(new String[] { "A", "B" }, c.getTorrivelVariable().getNames());
        assertEquals("one", c.getTorrivelVariable().getValue("A"));
        // log.debug=false turns off only the dbg writer; msg stays loggable.
        assertFalse(c.getLogger().dbg.loggable());
        assertTrue(c.getLogger().msg.loggable());
    }

    @Test
    public void startReloadsOnlyAChangedFile() throws Exception {
        // Keys left out take their defaults: request protocol 1, header sent, EUC_KR for POST and
        // a database pool of 5.
        StandardContext c = TestHome.context("reload", "pool.size=4\n");
        assertEquals(4, c.getPoolSize());
        assertEquals(1, c.getRequestProtocol());
        assertTrue(c.isSendHeader());
        assertEquals("EUC_KR", c.getLocale().charsetPost());
        assertEquals(5, c.getDBProfile().getPoolSize());
        File file = TestHome.write("config/reload.properties", "pool.size=5\nlog.debug=true\n");
        // A file time equal to the creation time does not count as a change, so start keeps pool
        // size 4.
        file.setLastModified(c.getCreationTime());
        c.start();
        assertEquals(4, c.getPoolSize());

        // Five seconds past the creation time counts as a change; the reload takes both the new
        // pool size and log.debug, whose dbg writer becomes loggable.
        file.setLastModified(c.getCreationTime() + 5000);
        c.start();
        assertEquals(5, c.getPoolSize());
        assertTrue(c.getLogger().dbg.loggable());
    }

    @Test(expected = LifeCycleException.class)
    public void missingFileFails() throws Exception {
        // home runs first so TORRIVEL_HOME is set, and start fails because missing.properties does
        // not exist.
        TestHome.home();
        StandardContext.newLifeCycle("missing").start();
    }
}
