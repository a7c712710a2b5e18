/*
 * Sends commands to a capture server by fetching the content of a URL built from its IP and port
 * with the command appended, and reads each reply as an integer. Network failures turn into an
 * empty reply, which add reports as -1 and query as -2.
 */
package wfr.com;

import java.io.Serializable;

import unnamed.a;

import wfr.util.Functions;
import wfr.util.Logger;

/**
 *
 * Sends commands to a digital capture server.
 *
 */
public class WFRDigitalCapture implements Serializable
{
    private static final long serialVersionUID = -8926334146214558820L;
    private String url;
    private static Logger logger = Logger.getLogger( WFRDigitalCapture.class );

   /*
    * IP, port
    */
   public WFRDigitalCapture( String ip, int port )
   {
       // Built once here; each command is appended to it.
       url = a.a("") + ip + "" + port + a.a("");
   }

   /*
    * Retrieves server datas
    */
   private String getServer( String cmd )
   {
       try
       {
           // Any exception is logged at debug level only and becomes an empty reply.
           return Functions.getURLContent( url + cmd );
       }
       catch( Exception ex )
       {
           logger.debug( "", "", ex );
       }
       return "";
   }

   /*
    * Adds template
    */
   public int add( String template )
   {
       String ret = getServer( a.a("") + template );
       // An empty or blank reply gives -1; a reply that is not a number makes Integer.parseInt
       // throw NumberFormatException.
       if( ret.trim().length() == 0 )
           return -1;
       return Integer.parseInt( ret );
   }

   /*
    * Queries
    */
   public int query( String query )
   {
       String ret = getServer( a.a("") + query );
       // Uses -2 rather than add's -1, so callers can tell which call got no reply.
       if( ret.trim().length() == 0 )
           return -2;
       return Integer.parseInt( ret );
   }

}
