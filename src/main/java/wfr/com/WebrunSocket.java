/*
 * Opens a TCP connection as soon as it is built and lets rules send text and read it back, by line
 * or by single character. Both streams use Settings.CHARSET, and close() shuts the socket that
 * both streams depend on.
 */
package wfr.com;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

import wfr.util.Settings;

/**
 * A TCP client for rules (ebfTCPIP* functions): text is written and read in the runtime's charset.
 */
public class WebrunSocket implements Closeable {

	private final Socket socket;

	private final BufferedReader in;

	private final Writer out;

	public WebrunSocket(String host, int port) throws IOException {
		socket = new Socket(host, port);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), Settings.CHARSET));
		out = new OutputStreamWriter(socket.getOutputStream(), Settings.CHARSET);
	}

	/**
	 * Flushes after each write, so the peer gets the text at once rather than when a buffer fills.
	 */
	public void write(String data) throws IOException {
		out.write(data);
		out.flush();
	}

	public String readLine() throws IOException {
		return in.readLine();
	}

	/**
	 * Reads from the same buffered reader as readLine, so the two can be mixed in any order.
	 */
	public char readChar() throws IOException {
		int c = in.read();
		if (c == -1) {
			throw new EOFException();
		}
		return (char) c;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
