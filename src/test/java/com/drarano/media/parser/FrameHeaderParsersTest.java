package com.drarano.media.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FrameHeaderParsersTest {

	private static byte[] bytes(Object... parts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object p : parts)
			out.write(p instanceof String ? ((String) p).getBytes(StandardCharsets.US_ASCII) : (byte[]) p);
		return out.toByteArray();
	}

	private static final byte[] JPEG = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3, (byte) 0xff, (byte) 0xd9};

	@Test
	public void jpegFrameStartsAtStartOfImageWithHeaderLength() throws Exception {
		byte[] data = bytes("--boundary\r\nContent-Type: image/jpeg\r\nContent-Length: 9\r\n\r\n", JPEG);
		StreamBuffer sb = new StreamBuffer();
		new JpegParser().parse(sb, data);
		assertEquals(9, sb.length);
		assertEquals(data.length - 9, sb.headerEnd);
	}

	@Test
	public void jpegHeaderWithoutImageYetIsNoFrame() throws Exception {
		StreamBuffer sb = new StreamBuffer();
		new JpegParser().parse(sb, bytes("--boundary\r\nContent-Length: 9\r\n\r\n"));
		assertEquals(-1, sb.length);
		new JpegParser().parse(sb, bytes("--boundary\r\nContent-Length: x9\r\n\r\n", JPEG));
		assertEquals(-1, sb.length);
	}

	@Test
	public void h264HeaderGivesLengthTimestampAndStartCode() throws Exception {
		byte[] au = {0, 0, 0, 1, 0x65, 9, 9};
		byte[] data = bytes("--b\r\nContent-Length: 7\r\nX-Time-sec: 1700000000\r\nX-Time-usec: 250000\r\n\r\n", au);
		StreamBuffer sb = new StreamBuffer();
		new H264TimestampHeaderParser().parse(sb, data);
		assertEquals(7, sb.length);
		assertEquals(data.length - 7, sb.headerEnd);
		assertEquals(1700000000, sb.seconds);
		assertEquals(250000, sb.useconds);
	}

	@Test
	public void startCodeHeaderKeepsBytesOfNextFrame() {
		byte[] data = new byte[60];
		data[2] = 1;
		data[3] = (byte) 0xf5;
		data[8] = 12; // frame size, little endian
		data[16] = 5; // seconds
		StreamBuffer sb = new StreamBuffer();
		FrameConfig config = new FrameConfig();
		config.width = 320;
		config.height = 240;
		new StartCodeHeaderParser().parse(sb, data, config);
		assertEquals(40, sb.headerEnd);
		assertEquals(12, sb.length);
		assertEquals(5, sb.seconds);
		assertEquals(8, sb.extraLength);

		data[10] = 0x7f; // larger than a frame of this size can be
		new StartCodeHeaderParser().parse(sb, data, config);
		assertEquals(-1, sb.length);
		assertEquals(0, sb.extraLength);
	}
}
