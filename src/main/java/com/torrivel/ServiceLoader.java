/*
 * Builds a TorrivelService for one servlet request, either by reusing a pooled handler or by
 * creating one. The handler is bound to the request's input stream, the response output, the
 * request method, the content length and the name taken from the last URI segment. A named context
 * lifecycle is started and attached, and request parameters are copied into a map of value arrays.
 * A license check runs on each call until one succeeds. Handlers return through restoreService to
 * a static pool that all loaders share, capped by the context's pool size; both pool paths lock on
 * the pool itself.
 */
package com.torrivel;

import com.torrivel.common.InvalidSerialException;
import com.torrivel.common.LicenseChecker;
import com.torrivel.common.OutofDateException;
import com.torrivel.common.SerialCheckFailedException;
import com.torrivel.engine.ContextLifeCycle;
import com.torrivel.engine.TorrivelServiceHandler;
import com.torrivel.engine.LifeCycleException;
import com.torrivel.engine.StandardContext;
import com.torrivel.log.Logger;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServiceLoader {

    private HttpServletRequest request;

    /**
     * Holds either the response OutputStream or a caller's Writer, depending on the constructor,
     * and is passed as-is to the handler's initialize.
     */
    private Object output;

    /**
     * Shared by every loader; newService casts each entry back to TorrivelServiceHandler, so only
     * handlers should be restored here.
     */
    private static final ArrayList pool = new ArrayList();

    /**
     * Static, so after one successful check no later loader checks again; a failed check leaves it
     * false and the next newService call retries.
     */
    private static boolean licenseChecked = false;

    public void restoreService(TorrivelService srvc) {
        synchronized (pool) {
            int pool_size = srvc.getContext().getPoolSize();
            // The size is compared before adding, so with a pool size of 2 a pool already holding
            // 2 still accepts a third; only at 3 is the handler dropped.
            if (pool.size() > pool_size) {
                srvc = null;
            } else {
                pool.add(srvc);
            }
        }
    }

    public static void main(String[] args) {
        ServiceLoader test_server = new ServiceLoader(null, (Writer) null);
        try {
            TorrivelService site_service = test_server.newService("default");
            TorrivelContext context = site_service.getContext();
            System.out.println(context.getRequestProtocol());
        } catch (Exception e) {
            System.out.println("this is test.......");
            e.printStackTrace();
        }
    }

    public TorrivelService newService() throws IOException, LifeCycleException {
        return newService("torrivel");
    }

    public TorrivelService newService(String context_name) throws IOException, LifeCycleException {
        TorrivelServiceHandler handler = null;

        // Taking the handler and initializing it happen under the pool lock, so no other thread
        // can take the same pooled handler.
        synchronized (pool) {
            if (pool.isEmpty()) {
                handler = new TorrivelServiceHandler();
            } else {
                handler = (TorrivelServiceHandler) pool.remove(0);
            }

            handler.initialize(this.request.getInputStream(), this.output, this.request.getMethod(),
                    this.request.getContentLength());

            String uri = this.request.getRequestURI();
            // Keeps the text after the last slash, e.g. "/app/order.do" gives "order.do"; a URI
            // with no slash gives lastIndexOf -1, so the whole URI is kept.
            handler.setServiceName(uri.substring(uri.lastIndexOf('/') + 1));

            ContextLifeCycle c = StandardContext.newLifeCycle(context_name);
            c.start();

            // The started lifecycle is cast to TorrivelContext, so StandardContext must return an
            // object of both types.
            handler.contextLoaded((TorrivelContext) c);
        }

        Enumeration enum_param = this.request.getParameterNames();
        HashMap map_params = null;
        String key = null;
        int i = 0;
        // The map is created only on the first parameter, so a request with none leaves it null
        // and setParams is never called; each value is the full String array for that name.
        while (enum_param.hasMoreElements()) {
            if (i == 0)
                map_params = new HashMap();

            key = (String) enum_param.nextElement();
            map_params.put(key, this.request.getParameterValues(key));
            ++i;
        }

        if (null != map_params) // i > 0
            handler.setParams(map_params);

        Logger logger = handler.getContext().getLogger();
        if (logger.dbg.loggable()) {
            logger.dbg.println(this, "TorrivelService is created and ready for service...");
        }

        // The check runs after the handler is fully built, so any failure is rethrown as
        // LifeCycleException and that handler is not returned.
        if (true != licenseChecked) {
            try {
                LicenseChecker.check();
                licenseChecked = true;

                logger.msg.println(this, LicenseChecker.getMessage());
            } catch (SerialCheckFailedException e) {
                logger.msg.println(this, e.getMessage());
                logger.err.println(this, e);
                throw new LifeCycleException("Failed to check license!", e);
            } catch (InvalidSerialException e) {
                logger.msg.println(this, e.getMessage());
                logger.err.println(this, e);
                throw new LifeCycleException("Serial number is invalid. Check serial number!", e);
            } catch (OutofDateException e) {
                logger.msg.println(this, e.getMessage());
                logger.err.println(this, e);
                throw new LifeCycleException("Due date is expired", e);
            }
        }

        return handler;
    }

    public ServiceLoader(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;

        // An IOException from the response becomes an unchecked RuntimeException carrying its
        // text.
        try {
            this.output = response.getOutputStream();
        } catch (java.io.IOException e) {
            throw new RuntimeException(
                    "Can not fetch OutputStream from HttpServletResponse!\r\n\t" + e.toString());
        }
    }

    public ServiceLoader(HttpServletRequest request, Writer writer) {
        this.request = request;
        this.output = writer;
    }
}
