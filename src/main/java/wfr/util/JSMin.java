/*
 * Minifies JavaScript from one stream into another through a two-character window: get and peek
 * read single characters with one of lookahead, next also skips comments, action writes or drops
 * characters and moves the window, and jsmin picks an action for each pair. The fields hold the
 * read state between these calls, so one instance serves one pass.
 */
package wfr.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * JavaScript minifier after Douglas Crockford's JSMin: removes comments and needless whitespace and line breaks.
 * An unterminated comment, string or regular expression ends it with an EOFException.
 */
public class JSMin {

	private static final int EOF = -1;

	private InputStream in;
	private OutputStream out;
	/**
	 * theA is the character to write next and theB the one after it; theY is what next returned
	 * before theB, used to keep a needed gap between operators.
	 */
	private int theA, theB, theLookahead = EOF, theX = EOF, theY = EOF;

	public JSMin(InputStream in, OutputStream out) {
		this.in = new BufferedInputStream(in);
		this.out = new BufferedOutputStream(out);
	}

	private static boolean isAlphanum(int c) {
		return (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || c == '_' || c == '$'
				|| c == '\\' || c > 126;
	}

	/**
	 * Control characters become a space, except '\r', which becomes '\n', so "\r\n" reads as two
	 * newlines.
	 */
	private int get() throws IOException {
		int c = theLookahead;
		theLookahead = EOF;
		if (c == EOF)
			c = in.read();
		if (c >= ' ' || c == '\n' || c == EOF)
			return c;
		return c == '\r' ? '\n' : ' ';
	}

	private int peek() throws IOException {
		theLookahead = get();
		return theLookahead;
	}

	// the next character, skipping a comment (a block comment counts as a space)
	private int next() throws IOException {
		int c = get();
		if (c == '/') {
			int p = peek();
			if (p == '/') {
				do
					c = get();
				while (c > '\n');
			} else if (p == '*') {
				get();
				while (c != ' ') {
					int d = get();
					if (d == '*') {
						if (peek() == '/') {
							get();
							c = ' ';
						}
					} else if (d == EOF)
						throw new EOFException();
				}
			}
		}
		theY = theX;
		theX = c;
		return c;
	}

	private static boolean isOperator(int c) {
		return c == '+' || c == '-' || c == '*' || c == '/';
	}

	// 1: output A, copy B to A, get the next B; 2: copy B to A, get the next B; 3: get the next B
	private void action(int d) throws IOException {
		if (d == 1) {
			out.write(theA);
			// Keeps the skipped space or newline between two operators, so "a - -b" does not
			// become "a--b".
			if ((theY == '\n' || theY == ' ') && isOperator(theA) && isOperator(theB))
				out.write(theY);
		}
		if (d <= 2) {
			theA = theB;
			if (theA == '\'' || theA == '"' || theA == '`') {
				for (;;) {
					out.write(theA);
					theA = get();
					if (theA == theB)
						break;
					if (theA == '\\') {
						out.write(theA);
						theA = get();
					}
					if (theA == EOF)
						throw new EOFException();
				}
			}
		}
		theB = next();
		// A '/' after one of these characters starts a regular expression rather than a division,
		// so it is copied as is up to its closing '/'.
		if (theB == '/' && "(,=:[!&|?+-~*/{};\n".indexOf(theA) >= 0) {
			out.write(theA);
			// The space stops the '/' of the expression from joining the preceding '/' or '*' into
			// a comment marker.
			if (theA == '/' || theA == '*')
				out.write(' ');
			out.write(theB);
			for (;;) {
				theA = get();
				// Inside a character class a '/' does not end the expression.
				if (theA == '[') {
					for (;;) {
						out.write(theA);
						theA = get();
						if (theA == ']')
							break;
						if (theA == '\\') {
							out.write(theA);
							theA = get();
						}
						if (theA == EOF)
							throw new EOFException();
					}
				} else if (theA == '/') {
					int p = peek();
					if (p == '/' || p == '*')
						throw new EOFException();
					break;
				} else if (theA == '\\') {
					out.write(theA);
					theA = get();
				}
				if (theA == EOF)
					throw new EOFException();
				out.write(theA);
			}
			theB = next();
		}
	}

	public void jsmin() throws IOException {
		// 0xEF is the first byte of a UTF-8 byte order mark; all three of its bytes are dropped.
		if (peek() == 0xEF) {
			get();
			get();
			get();
		}
		theA = '\n';
		action(3);
		while (theA != EOF) {
			if (theA == ' ')
				action(isAlphanum(theB) ? 1 : 2);
			else if (theA == '\n') {
				// A newline before these may end a statement, so it is kept.
				if ("{[(+-!~".indexOf(theB) >= 0)
					action(1);
				else if (theB == ' ')
					action(3);
				else
					action(isAlphanum(theB) ? 1 : 2);
			} else if (theB == ' ')
				action(isAlphanum(theA) ? 1 : 3);
			else if (theB == '\n')
				action("}])+-\"'`".indexOf(theA) >= 0 || isAlphanum(theA) ? 1 : 3);
			else
				action(1);
		}
		// The output is buffered, so it must be flushed; the stream is not closed here.
		out.flush();
	}
}
