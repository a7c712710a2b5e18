/*
 * Supplies SSL sockets to Apache Commons HttpClient through its SecureProtocolSocketFactory
 * interface, using client keys and trusted certificates loaded from keystore files. The
 * constructor builds one SSLContext and installs its socket factory as the JVM-wide default for
 * HttpsURLConnection. It also sets two system properties, so constructing an instance changes
 * process-wide state. Every createSocket overload takes its sockets from that same context.
 */
package wfr.util;

import javax.net.ssl.HttpsURLConnection;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

import unnamed.a;

public class WebrunSSLSocketFactory implements SecureProtocolSocketFactory {

	private SSLContext sslContext=null;
	
	static {
		System.out.println(a.a(""));
	}
	
	public Socket createSocket(String host, int port,InetAddress localAddress,int localPort) throws IOException,UnknownHostException 
	{
		return sslContext.getSocketFactory().createSocket(host, port, localAddress, localPort);
	}

	public Socket createSocket(Socket socket, String host, int port,boolean autoClose) throws IOException, UnknownHostException {
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	/**
	 * Both stores use the same key store type. A null password is passed as null, and the key
	 * manager uses the store password for its keys. A missing file, wrong password or unknown
	 * algorithm throws before any global state changes.
	 */
	public WebrunSSLSocketFactory(String keystoreFile,String keystorePassword,String truststoreFile,String truststorePassword) throws Exception {
		
		InputStream keyStream=new FileInputStream(keystoreFile);

        KeyStore ksKeys=KeyStore.getInstance(a.a(""));
        ksKeys.load(keyStream,(keystorePassword==null ? null : keystorePassword.toCharArray()));
        KeyManagerFactory kmf=KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ksKeys,(keystorePassword==null ? null : keystorePassword.toCharArray()));
        KeyManager[] keyManagers=kmf.getKeyManagers();
        
		InputStream trustStream=new FileInputStream(truststoreFile);

        KeyStore ksTrust=KeyStore.getInstance(a.a(""));
        ksTrust.load(trustStream,(truststorePassword==null ? null : truststorePassword.toCharArray()));
        TrustManagerFactory tmf=TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ksTrust);
        TrustManager[] trustManagers=tmf.getTrustManagers();
        
        sslContext=SSLContext.getInstance(a.a(""));

        // A null SecureRandom makes the context use the provider's default source.
        sslContext.init(keyManagers,trustManagers,null);
        
        // Every HttpsURLConnection created afterwards in this JVM uses this context unless given
        // its own factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        
        System.setProperty(a.a(""),a.a(""));
        
        System.setProperty(a.a(""),"");

	}

	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		return sslContext.getSocketFactory().createSocket(host, port);
	}


	/**
	 * A zero connection timeout means no limit, so the plain connect is used. Otherwise an
	 * unconnected socket is bound to the local address and connected with the timeout, so an
	 * unreachable host fails after that many milliseconds instead of waiting.
	 */
	public Socket createSocket(final String host, final int port, final InetAddress localAddress, final int localPort, final HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
        if (params==null)
            throw new IllegalArgumentException(a.a("") );
        int timeout=params.getConnectionTimeout();
        SocketFactory socketfactory=sslContext.getSocketFactory();
        if (timeout==0)
            return socketfactory.createSocket(host, port, localAddress, localPort );

        Socket socket=socketfactory.createSocket();
        SocketAddress localaddr=new InetSocketAddress(localAddress,localPort);
        SocketAddress remoteaddr=new InetSocketAddress(host,port);
        socket.bind(localaddr);
        socket.connect(remoteaddr,timeout);
        return socket;
	}

}
