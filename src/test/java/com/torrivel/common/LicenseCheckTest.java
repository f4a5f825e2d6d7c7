/*
 * Checks that LicenseChecker.check throws for a missing licence file and for malformed serials,
 * and that ServiceLoader.newService turns that failure into a LifeCycleException. Each case
 * rewrites license/license.conf in the shared home before checking.
 */
package com.torrivel.common;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrivel.ServiceLoader;
import com.torrivel.TestHome;
import com.torrivel.engine.LifeCycleException;

import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class LicenseCheckTest {

    /**
     * The earlier file is deleted first so that a null serial means no file at all. fail throws an
     * AssertionError, which catch(Exception) does not take, so a serial that passes still fails
     * the test.
     */
    private static void expect(String serial, Class<? extends Exception> expected) throws Exception {
        File conf = new File(TestHome.home(), "license/license.conf");
        conf.delete();
        if (serial != null)
            TestHome.write("license/license.conf", "torrivel.license.serial=" + serial + "\n");
        try {
            LicenseChecker.check();
            fail("serial " + serial + " passed");
        } catch (Exception e) {
            assertTrue(e.toString(), expected.isInstance(e));
        }
    }

    @Test
    public void badSerialsAreRefused() throws Exception {
        // The two dashed serials must throw InvalidSerialException, while a missing file and a
        // plain ten-digit string throw SerialCheckFailedException, so check tells the two cases
        // apart.
        expect(null, SerialCheckFailedException.class);
        expect("0123456789", SerialCheckFailedException.class);
        expect("Z1234567-9ABCD-EF012-34", InvalidSerialException.class);
        expect("01A34567-9ABCD-EF012-34", InvalidSerialException.class);
    }

    @Test
    public void newServiceWithoutLicenceFails() throws Exception {
        new File(TestHome.home(), "license/license.conf").delete();
        // The config file exists, though empty, when newService runs.
        TestHome.write("config/torrivel.properties", "");
        // A dynamic proxy implements HttpServletRequest as a GET of /app/List.gau with no body and
        // no parameters; every other method returns null.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getMethod":
                        return "GET";
                    case "getContentLength":
                        return -1;
                    case "getRequestURI":
                        return "/app/List.gau";
                    case "getParameterNames":
                        return Collections.emptyEnumeration();
                    default:
                        return null;
                    }
                });
        try {
            new ServiceLoader(request, new StringWriter()).newService();
            fail("a service without a licence");
        } catch (LifeCycleException e) {
            // Only the start of the message is checked, so text added after it does not matter.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to check license!"));
        }
    }
}
