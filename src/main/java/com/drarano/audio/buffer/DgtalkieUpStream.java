/*
 * Opens a long-lived HTTPS POST to the camera's dgtalkie.cgi and streams talk-back audio over it,
 * sending a 40-byte WavHeader before each frame. configure first probes the endpoint with an empty
 * body to get the status and the Digest challenge. It then reconnects with an open-ended body, and
 * handleFrame may only run after that, since connection, encoder and context are set there. Header
 * fields and payload handling depend on the camera type: APPRO frames are encoded and carry a
 * running counter, while ALPHA and other types send the frame bytes unencoded.
 */
package com.drarano.audio.buffer;

import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;

import com.http.digest.DigestAuth;
import com.drarano.audio.codec.CodecConverter;
import com.drarano.audio.codec.CodecType;
import com.drarano.audio.metadata.MediaInfo;
import com.drarano.framework.log.Logger;
import com.drarano.framework.profile.CameraType;
import com.drarano.solsalix.net.HttpEngine;

/**
 * Pushes talk-back audio to the camera through dgtalkie.cgi.
 */
public final class DgtalkieUpStream extends Upstream {
	private WavHeader header;
	private CodecConverter encoder;
	private byte[] encodedBuffer;
	private ByteBuffer encodedView;
	private String url;
	private MediaInfo context;

	@Override
	public void configure(MediaInfo src) throws Exception {
		super.configure(src);
		HttpEngine.clearCaches();

		context = src;
		// The host part of the address is the logTag string.
		url = String.format("https://%s/dev2/dgtalkie.cgi", logTag);

		connection = new HttpEngine();
		connection.handshakeFirst = true;

		// A malformed URL is only printed, which leaves host, path and port unset; an address with
		// no explicit port, as here, makes getPort return -1.
		try {
			URL endpoint = new URL(url);
			connection.url = url;
			connection.host = endpoint.getHost();
			connection.path = endpoint.getFile();
			connection.port = endpoint.getPort();
		} catch (Exception e) {
			e.printStackTrace();
		}


		connection.method = "POST";
		connection.connectTimeout = 15000;
		connection.setContentLength(0);
		// This first request has a zero-length body; it is used only to read the status and the
		// WWW-Authenticate header.
		connection.connect(connection.url);
		int respCode = connection.getStatusCode();

		// Both 401 and 200 go on. Digest credentials are added only when genre is non-empty, with
		// genre as the user and album as the password, and the header is set before the second
		// connect so it goes with the streaming request.
		if (respCode == 401 || respCode == 200) {
			if (src.genre != null && src.genre.length() > 0) {
				DigestAuth authInfo = DigestAuth.fromChallenge(connection.getHeader("WWW-Authenticate"));
				authInfo.username(src.genre).password(src.album);
				String authString = authInfo.authorizationFor("POST", "/dev2/dgtalkie.cgi");
				connection.setHeader("Authorization", authString);
			}
		} else {
			if (respCode == 409) {
				throw new Exception("DO NOT interfere with Other clients");
			} else if (respCode == -1) {
				throw new Exception("responseCode is -1");
			} else {
				throw new Exception("responseCode exception");
			}
		}

		// The second connect declares a 2000000000-byte body and sets no effective read timeout,
		// so frames can keep being written to it for the whole session.
		connection.readTimeout = Integer.MAX_VALUE;
		connection.setHeader("Connection", "Keep-Alive");
		connection.setHeader("Content-Type", "audio/ACAS");
		connection.setContentLength(2000000000L);
		connection.useNio = false;
		connection.connect(url);

		encoder = new CodecConverter(CodecType.TALKBACK);
		// Holds one frame's converter output, up to 2048 bytes.
		encodedBuffer = new byte[2048];
		encodedView = ByteBuffer.wrap(encodedBuffer);
	}

	@Override
	public void handleFrame(Frame f) throws Exception {
		if (context.cameraType == CameraType.APPRO) {
			if (header == null) {
				Logger.debug("DgtalkieUpStream", "write", "Trace: Construct new pcm Audio header");
				header = new WavHeader();
				header.writeRiffTag();
				header.setSampleRate((short) 1);
				header.setMonoChannel();
				header.setBlockAlign(8000);
				header.setBitsPerSample();
			}

			int outputSz = encoder.convert(f.data.array(), f.data.position(), encodedBuffer);
			header.setDataSize(outputSz);
			// The int at offset 12 starts at 0 in the zeroed header and goes up by one on each
			// frame, so the first frame sends 1 and the second sends 2.
			header.buffer.putInt(12, header.buffer.getInt(12) + 1);

			encodedView.position(0);
			encodedView.limit(outputSz);

			// The same 40 header bytes go out before every frame. configure connects with
			// handshakeFirst, whose SSL socket has no channel: the bytes go to its stream, as on
			// the ALPHA path.
			connection.writeBytes(Arrays.copyOf(header.buffer.array(), header.buffer.limit()));
			connection.writeBytes(Arrays.copyOf(encodedBuffer, outputSz));

			return;
		}

		if (context.cameraType == CameraType.ALPHA) {
			if (header == null) {
				Logger.debug("DgtalkieUpStream", "write", "Trace: Construct new pcm Audio header");
				header = new WavHeader();
				header.writeRiffTag();
				header.setSampleRate((short) 16);
				header.setMonoChannel();
				header.setBlockAlign(16000);
				header.setBitsPerSample();
			}

			// The data size is the frame's position, read before f.data is flipped below.
			header.setDataSize(f.data.position());

			ByteBuffer buf = header.buffer;
			Logger.info("DgtalkieUpStream", "write", "Trace: Header positon is " + buf.position() + " Header limit is " + buf.limit());
			// Absolute puts leave the position at 0 for the first frame. After buf.get below reads
			// all 40 bytes, the position is 40, so on the next frame flip resets it to 0 with the
			// limit at 40.
			if (buf.position() != 0) {
				buf.flip();
			}
			Logger.info("DgtalkieUpStream", "write", "Trace: Header positon is " + buf.position() + " Header limit is " + buf.limit());

			if (connection.handshakeFirst) {
				byte[] bytes = new byte[buf.remaining()];
				buf.get(bytes);
				connection.writeBytes(bytes);
			} else {
				int headlen = connection.socket.getChannel().write(header.buffer);
				Logger.info("DgtalkieUpStream", "write", "Trace: Write audio header length is " + headlen);
			}

			buf = f.data;
			// flip sets the limit to the filled length and the position to 0, so remaining() is
			// the payload size; the frame's buffer is left flipped.
			buf.flip();

			if (connection.handshakeFirst) {
				byte[] bytes = new byte[buf.remaining()];

				buf.get(bytes);
				int endIndex = 4;

				// Send the payload as four 256-byte chunks.
				for (int j = 0; j < endIndex; ++j) {
					byte[] copyOfRange = Arrays.copyOfRange(bytes, j * 256, (j + 1) * 256);
					connection.writeBytes(copyOfRange);
				}
			} else {
				int count = connection.socket.getChannel().write(buf);
				Logger.info("DgtalkieUpStream", "write", "Trace: Write audio content length is " + count);
			}

			return;
		}

		// Other camera types send the header and then the raw, unencoded payload. configure
		// connects with handshakeFirst, whose SSL socket has no channel: the bytes go to its
		// stream, as on the other two paths.
		if (header == null) {
			Logger.debug("DgtalkieUpStream", "write", "Trace: Construct new pcm Audio header");
			header = new WavHeader();
			header.writeRiffTag();
			header.setSampleRate((short) 16);
			header.setMonoChannel();
			header.setBlockAlign(8000);
			header.setBitsPerSample();
		}

		Logger.info("DgtalkieUpStream", "write", "The socket is connected " + connection.socket.isConnected());
		// As on the ALPHA path, the size comes from the frame's position before the flip, and the
		// flip check rewinds the header for each frame after the first.
		header.setDataSize(f.data.position());

		ByteBuffer buf = header.buffer;
		Logger.info("DgtalkieUpStream", "write", "Header positon is " + buf.position() + " Header limit is " + buf.limit());
		if (buf.position() != 0) {
			buf.flip();
		}
		Logger.info("DgtalkieUpStream", "write", "Header positon is " + buf.position() + " Header limit is " + buf.limit());

		byte[] bytes = new byte[buf.remaining()];
		buf.get(bytes);
		connection.writeBytes(bytes);
		Logger.info("DgtalkieUpStream", "write", "Write audio header length is " + bytes.length);

		// Unlike APPRO, the payload is sent in full as read, without passing through the
		// converter.
		buf = f.data;
		buf.flip();

		bytes = new byte[buf.remaining()];
		buf.get(bytes);
		connection.writeBytes(bytes);
		Logger.info("DgtalkieUpStream", "write", "Write audio content length is " + bytes.length);
	}
}
