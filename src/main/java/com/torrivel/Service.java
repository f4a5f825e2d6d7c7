/*
 * Gives a page its context and a pooled database connection.
 */
package com.torrivel;

import com.torrivel.db.TorrivelDBConnection;

import java.sql.SQLException;

public interface Service {

    public TorrivelContext getContext();

    public TorrivelDBConnection getDBConnection() throws SQLException;
}
