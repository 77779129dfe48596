/*
 * Unit tests of PureSoapInputStream over in-memory UTF-8 bytes, with no Android setup. One test
 * reads a bare envelope into a large buffer. The other reads at a buffer offset, with MIME
 * boundary lines around the envelope. The stream helper wraps each reply string in a
 * ByteArrayInputStream.
 */
package com.welvibex.eTool.webservices;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The FAQ and substitution replies pass through PureSoapInputStream: a read hands on the envelope,
 * with what comes before it turned into a comment, and ends at its close tag.
 */
public class PureSoapInputStreamTest {

	private static final String ENVELOPE = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Body><r>hello</r></soap:Body></soap:Envelope>";

	@Test
	public void aShortReplyInALargeBufferIsHandedOnWhole() throws IOException {
		PureSoapInputStream in = stream(ENVELOPE);
		byte[] buffer = new byte[8192];

		int count = in.read(buffer, 0, buffer.length);
		assertEquals(ENVELOPE, new String(buffer, 0, count, StandardCharsets.UTF_8));
		// Once the close tag has been handed on, the next read reports end of input with -1.
		assertEquals(-1, in.read(buffer, 0, buffer.length));
	}

	@Test
	public void aReplyReadAtAnOffsetLosesItsMimePartsAndEndsAtTheCloseTag() throws IOException {
		String reply = "--MIMEBoundary\r\n" + ENVELOPE + "\r\n--MIMEBoundary--";
		PureSoapInputStream in = stream(reply);
		// the reply fills the buffer to its end
		byte[] buffer = new byte[5 + reply.length()];

		int count = in.read(buffer, 5, reply.length());
		// The reply is read from offset 5. The expected text shows what preceded the envelope
		// turned into a comment plus newline, and no trailing boundary, because the read stops at
		// the close tag.
		assertEquals("<!--MEBounda-->\n" + ENVELOPE, new String(buffer, 5, count, StandardCharsets.UTF_8));
	}

	private static PureSoapInputStream stream(String reply) {
		return new PureSoapInputStream(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)));
	}
}
