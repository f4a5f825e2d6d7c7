/*
 * Getters for one context's settings: logging, database profile and pool size, wire protocol
 * numbers, header, compression and first-row options, locale and variables.
 */
package com.torrivel;

import com.torrivel.common.TorrivelLocale;
import com.torrivel.common.TorrivelVariable;
import com.torrivel.db.DBProfile;
import com.torrivel.log.Logger;

/**
 * Read side of a context, filled from "<context>.properties" through ContextSetter.
 */
public interface TorrivelContext {

    public Logger getLogger();

    public DBProfile getDBProfile();

    public int getPoolSize();

    public int getRequestProtocol();

    public int getResponseProtocol();

    public boolean isSendHeader();

    public TorrivelLocale getLocale();

    public TorrivelVariable getTorrivelVariable();

    public int getFirstRowSize();

    public boolean enableCompress();
}
