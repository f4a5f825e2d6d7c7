package com.torrivel;

import com.torrivel.io.TorrivelRequest;
import com.torrivel.io.TorrivelResponse;

import java.io.IOException;

/**
 * What ServiceLoader.newService hands to a page: the datasets the client sent and the response
 * that answers them.
 */
public interface TorrivelService extends Service {

    public TorrivelRequest getTorrivelRequest() throws IOException;

    public TorrivelResponse getTorrivelResponse();
}
