import com.torrivel.ServiceLoader;
import com.torrivel.TorrivelDataColumn;
import com.torrivel.TorrivelDataRow;
import com.torrivel.TorrivelDataSet;
import com.torrivel.TorrivelService;
import com.torrivel.db.TorrivelDBConnection;
import com.torrivel.engine.LifeCycleException;
import com.torrivel.io.TorrivelResponse;
import com.torrivel.rescopy;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Example: an embedded Jetty on 127.0.0.1:8080 (port from -Dport=) whose one servlet does what a
 * user's page does. It saves the insert rows of the posted dataset EMP into table EMP and answers
 * the whole table as dataset EMP.
 */
public class ExampleServer extends HttpServlet {

    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        ServiceLoader loader = new ServiceLoader(req, res);
        TorrivelService service = null;
        TorrivelDBConnection db = null;
        try {
            service = loader.newService();
            db = service.getDBConnection();
            Connection conn = db.getConnection();

            TorrivelDataSet in = service.getTorrivelRequest().getDataSet("EMP");
            PreparedStatement insert = conn.prepareStatement("INSERT INTO EMP (ID, NAME, SALARY) VALUES (?, ?, ?)");
            // A message with no EMP dataset gives null here; then nothing is inserted, but the
            // table is still answered.
            for (int i = 0; in != null && i < in.getDataRowCnt(); i++) {
                TorrivelDataRow row = in.getDataRow(i);
                // Rows with any other job type are skipped.
                if (row.getJobType() != TorrivelDataRow.TB_JOB_INSERT)
                    continue;
                // Columns are read by position, so the client's columns must come in the order ID,
                // NAME, SALARY.
                insert.setInt(1, row.getInt(0));
                insert.setString(2, row.getString(1));
                insert.setDouble(3, row.getDouble(2));
                insert.executeUpdate();
            }
            insert.close();

            TorrivelDataSet out = new TorrivelDataSet("EMP");
            out.addDataColumn(new TorrivelDataColumn("ID", TorrivelDataColumn.TB_INT, 10));
            out.addDataColumn(new TorrivelDataColumn("NAME", TorrivelDataColumn.TB_STRING, 100));
            out.addDataColumn(new TorrivelDataColumn("SALARY", TorrivelDataColumn.TB_DECIMAL, 12, 2));
            // The select runs on the same connection, so rows just inserted are in the answer,
            // sorted by ID.
            ResultSet rs = conn.createStatement().executeQuery("SELECT ID, NAME, SALARY FROM EMP ORDER BY ID");
            rescopy.copydataset(rs, out);
            rs.close();

            TorrivelResponse response = service.getTorrivelResponse();
            response.addDataSet(out);
            response.close();
        } catch (LifeCycleException e) {
            // A LifeCycleException is answered as a 500 with its message as UTF-8 plain text,
            // while an SQLException propagates as a ServletException.
            res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            res.setContentType("text/plain; charset=UTF-8");
            res.getOutputStream().write(e.getMessage().getBytes("UTF-8"));
        } catch (SQLException e) {
            throw new ServletException(e);
        } finally {
            try {
                // db stays null when newService or getDBConnection failed; closing hands the
                // connection back to its pool while the pool has room, else closes it.
                if (db != null)
                    db.close();
            } catch (SQLException e) {
                log("Can not close the connection", e);
            }
            if (service != null)
                loader.restoreService(service);
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // The port comes from the system property port, as in -Dport=9090, else 8080.
        connector.setPort(Integer.getInteger("port", 8080));
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new ExampleServer()), "/*");
        server.setHandler(context);
        server.start();
        // Read after start, getLocalPort gives the port actually bound.
        System.out.println("Torrivel example listens on http://127.0.0.1:" + connector.getLocalPort() + "/");
        // join blocks the main thread until the server stops.
        server.join();
    }
}
