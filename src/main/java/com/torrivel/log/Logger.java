package com.torrivel.log;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/**
 * The writers of a context: msg and dbg print to System.out, err to System.err. dbg is loggable
 * only when the context's log.debug is true; a writer that is not loggable prints nothing.
 */
public class Logger
{
	
	public final Channel msg;
	public final Channel dbg;
	public final Channel err;
	
	public Logger( boolean debug )
	{
		msg = new Channel( System.out, true );
		dbg = new Channel( System.out, debug );
		err = new Channel( System.err, true );
	}
	
	public static class Channel
	{
		
		private final PrintStream out;
		private final boolean loggable;
		
		Channel( PrintStream out, boolean loggable )
		{
			this.out = out;
			this.loggable = loggable;
		}
		
		public boolean loggable()
		{
			return loggable;
		}
		
		/**
		 * One line that names the source's class.
		 */
		public void println( Object source, String text )
		{
			if( loggable ) out.println( "[" + source.getClass().getName() + "] " + text );
		}
		
		public void println( Object source, Throwable e )
		{
			if( !loggable ) return;
			out.print( "[" + source.getClass().getName() + "] " );
			e.printStackTrace( out );
		}
		
		/**
		 * The bytes as ISO8859_1 text, one char a byte.
		 */
		public void println( byte[] data )
		{
			try
			{
				if( loggable ) out.println( new String( data, "ISO8859_1" ) );
			}
			catch( UnsupportedEncodingException e )
			{
				throw new IllegalStateException( e.toString() );
			}
		}
		
	}
	
}
