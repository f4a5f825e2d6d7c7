/*
 * Carries one request/response exchange for a service. initialize records the input stream, output
 * target, method name and body length, and setParams supplies the query parameters. The
 * getTorrivelRequest and getTorrivelResponse calls then build protocol-specific objects from that
 * state. Request and response objects are kept between exchanges and replaced only when the
 * requested protocol differs from theirs. Response settings come from the context delivered
 * through contextLoaded, which must happen first.
 */
package com.torrivel.engine;

import com.torrivel.TorrivelService;
import com.torrivel.common.CommonUtil;
import com.torrivel.common.TorrivelLocale;
import com.torrivel.io.CommonRequest;
import com.torrivel.io.CommonResponse;
import com.torrivel.io.TorrivelDataInputStream;
import com.torrivel.io.TorrivelRequest;
import com.torrivel.io.TorrivelResponse;
import com.torrivel.io.bin.BINRequest;
import com.torrivel.io.bin.BINResponse;
import com.torrivel.io.builder.BuilderResponse;
import com.torrivel.io.csv.CSVRequest;
import com.torrivel.io.csv.CSVResponse;
import com.torrivel.io.exp.EXPRequest;
import com.torrivel.io.exp.EXPResponse;
import com.torrivel.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class TorrivelServiceHandler extends ServiceHandler implements TorrivelService
{

	private Map params;
	private InputStream inputStream;
	private Object responseTarget;
	private String method;
	/**
	 * Marks whether the current response has been set up for this exchange; initialize clears it,
	 * and the first getTorrivelResponse sets it.
	 */
	private boolean initialized;
	private int protocol;
	private int contentLength;
	private CommonRequest request;
	private CommonResponse response;
	
	public void setParams( Map p )
	{
		params = p;
	}
	
	public void initialize( InputStream src, Object target, String method )
	{
		initialize( src, target, method, -1 );
	}

	public static void main( String args[] )
	{
		CommonUtil.copy( TorrivelServiceHandler.class.getResourceAsStream("/com/torrivel/engine/history.cfg"), System.out );
	}
	
	public TorrivelResponse getTorrivelResponse( int protocol )
	{
		
		// 1 = CSV, 2 = BIN, 3 = EXP
		if( protocol != 1 && protocol != 2 && protocol != 3 )
			throw new IllegalArgumentException( "Invalid PROTOCOL type : [" + protocol + "]" );
		
		if( this.protocol != protocol ) this.protocol = protocol;
		
		// First-row mode is on only when the context's first-row size is positive, e.g. 0 turns it
		// off.
		boolean firstRowEnable = m_torrivelContext.getFirstRowSize() > 0;
		
		// a GET request with HeaderInfo "2" is answered by the builder response
		if(    "GET".equalsIgnoreCase( method ) && params != null
			&& params.get("HeaderInfo") != null
			&& "2".equals( ( (String[]) params.get("HeaderInfo") )[0] ) )
				protocol = 9;
		
		// Type 9 can only come from the override above, since callers asking for 9 directly are
		// rejected by the check at the top.
		switch( protocol )
		{
			case 1:
				if( response == null || response.identity() != 1 )
					response = new CSVResponse();
				break;
			case 2:
				if( response == null || response.identity() != 2 )
					response = new BINResponse();
				break;
			case 3:
				if( response == null || response.identity() != 3 )
					response = new EXPResponse();
				break;
			case 9:
				if( response == null || response.identity() != 9 )
					response = new BuilderResponse();
				( (BuilderResponse) response ).setServiceName( getServiceName() );
				break;
		}
		
		// Setup runs once per exchange, on the first call, using the response object chosen at
		// that time.
		if( !initialized )
		{
			response.initialize( responseTarget, m_torrivelContext.enableCompress(), firstRowEnable, m_torrivelContext.getTorrivelVariable() );
			response.setSendColumn( m_torrivelContext.isSendHeader() );
			response.setFirstRowSize( getFirstRowSize() );
			TorrivelLocale locale = m_torrivelContext.getLocale();
			response.setEncoding( locale.charsetDefault() );
			
			initialized = true;
		}
	
		return response;
	}
	
	public TorrivelRequest getTorrivelRequest( int protocol ) throws IOException
	{
	
		// 1 = CSV, 2 = BIN, 3 = EXP
		if( protocol != 1 && protocol != 2 && protocol != 3 )
			throw new IllegalArgumentException( "Invalid PROTOCOL type : [" + protocol + "]" );
		
		switch( protocol )
		{
			case 1:
				if( request == null || request.identity() != 1 )
					request = new CSVRequest();
				break;
			case 2:
				if( request == null || request.identity() != 2 )
					request = new BINRequest();
				break;
			case 3:
				if( request == null || request.identity() != 3 )
					request = new EXPRequest();
				break;
		}
		
		// The reused request object is reset on every call before new input is applied.
		request.initialize();
		
		TorrivelLocale locale = m_torrivelContext.getLocale();

		// Query parameters are decoded with the locale's GET charset; with params null, a GET
		// request is left as reset above.
		if( "GET".equalsIgnoreCase(method) && params != null )
			request.resolveQueryString( params, locale.charsetGet() );
		
		if( "POST".equalsIgnoreCase( method ) )
		{
			byte[] data = new byte[0];

			// An unknown length (-1) reads to end of stream and reallocates the array for each
			// chunk, e.g. 5000 bytes arrive as 2048, 2048 and 904.
			if( contentLength == -1 )
			{
				byte[] tmp = new byte[2048];
				int len = 0;
				while( ( len = inputStream.read( tmp ) ) != -1 )
				{
					byte[] download = new byte[ data.length + len ];
					
					if( data.length != 0 ) System.arraycopy( data, 0, download, 0, data.length );
					System.arraycopy( tmp, 0, download, data.length, len );
					
					data = download;
				}
			}
			else
			{
				// A known length reads at most that many bytes and stops early at end of stream,
				// e.g. 3000 reads 2048 then 952; a negative length other than -1 reads nothing and
				// gives an empty body.
				ByteArrayOutputStream buffer = new ByteArrayOutputStream( Math.max( 0, Math.min( contentLength, 2048 ) ) );
				byte[] tmp = new byte[2048];
				int remaining = contentLength;
				int len = 0;
				while(    remaining > 0
						&& ( len = inputStream.read( tmp, 0, Math.min( tmp.length, remaining ) ) ) != -1 )
				{
					buffer.write( tmp, 0, len );
					remaining = remaining - len;
				}
				data = buffer.toByteArray();
			}
			
			Logger logger = m_torrivelContext.getLogger();
			// The logger is used without a null check, so a POST needs one set in the context.
			if( logger.dbg.loggable() )
			{
				logger.dbg.println( this, "TorrivelRequest read " + data.length + "bytes from componet" );
				logger.dbg.println( data );
			}
			
			TorrivelDataInputStream torrivelIn = new TorrivelDataInputStream( new ByteArrayInputStream( data ) );
			torrivelIn.setEncoding( locale.charsetPost() );
			
			request.parse( torrivelIn );
		}
		
		// close stream
		if( inputStream != null ) inputStream.close();

		// The input stream is closed for every method, so the exchange's body can be read only
		// once.
		return request;
	}
	
	public TorrivelRequest getTorrivelRequest() throws IOException
	{
		// Uses the context's configured request protocol, which must be 1, 2 or 3.
		return getTorrivelRequest( m_torrivelContext.getRequestProtocol() );
	}

	/**
	 * Starts a new exchange. params is cleared, so setParams has to follow this call. The response
	 * is set up again on the next getTorrivelResponse.
	 */
	public void initialize( InputStream src, Object target, String method,
			int contentLength )
	{
		inputStream = src;
		responseTarget = target;
		this.method = method;
		if( params != null ) params = null;
		
		if( initialized ) initialized = false;
		
		this.contentLength = contentLength;
	}

	public TorrivelResponse getTorrivelResponse()
	{
		return getTorrivelResponse( m_torrivelContext.getResponseProtocol() );
	}

}
