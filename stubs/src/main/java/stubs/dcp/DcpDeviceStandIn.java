// Stand-in for a camera answering DCP over UDP on 127.0.0.1: discovery (class 1), pin/info (2), register flag (3), control (9) and the S command.
package stubs.dcp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Frames are [2-byte length][destination MAC][source MAC][payload], the payload "len,class;k=v;..."
 * in base64 over the DCP alphabet. Replies go to 127.0.0.1:replyPort (the app's receiver).
 * Start with {@code new DcpDeviceStandIn(replyPort).start()}; {@link #port()} is picked at run time.
 */
public final class DcpDeviceStandIn extends Thread {
	static final String STD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	static final String DCP = "qazwersdfxcvbgtyhnmjklpoiu5647382910+/POIKLMJUYTGHNBVFREWSDCXZAQ";
	public final String mac = "00:11:22:33:44:55";
	public String model = "DCS-8000LH";
	public boolean registered = true;
	/** Its serial (the class-2 reply's U), the device token it is bound with. */
	public String serial = "12345678";
	/** The camera's web server port, told in the class-3 reply (field 50). */
	public int httpPort = 80;
	public volatile String lastCommand = "";
	private final int replyPort;
	private final DatagramSocket socket;

	public DcpDeviceStandIn(int replyPort) throws Exception {
		this.replyPort = replyPort;
		socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void close() {
		socket.close();
	}

	@Override
	public void run() {
		byte[] buf = new byte[1500];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				if (p.getLength() < 14) continue;
				byte[] from = new byte[6];
				System.arraycopy(buf, 8, from, 0, 6);
				String text = decode(new String(buf, 14, p.getLength() - 14, StandardCharsets.ISO_8859_1));
				String cmd = text.substring(text.indexOf(',') + 1);
				Map<String, String> f = fields(cmd);
				String cls = cmd.split(";")[0];
				if (!f.containsKey("M") || !(f.get("M").equalsIgnoreCase(mac) || f.get("M").equalsIgnoreCase("FF:FF:FF:FF:FF:FF"))) continue;
				lastCommand = cmd;
				String reply;
				if (cls.equals("1")) {
					reply = "1;M=" + mac + ";D=" + model + ";I=127.0.0.1;P=2.0;C=1;G=" + (registered ? 1 : 0);
				} else if (cls.equals("2")) {
					reply = "2;M=" + mac + ";D=" + model + ";R=1;G=" + (registered ? 1 : 0) + ";U=" + serial;
				} else if (cls.equals("3")) {
					reply = "3;M=" + mac + ";D=" + model + ";R=1;0=" + f.getOrDefault("0", "0") + ";50=" + httpPort + ";51=443";
				} else if (cls.equals("9")) {
					reply = "9;M=" + mac + ";D=" + model + ";R=0";
				} else {
					reply = cls + ";M=" + mac + ";D=" + model + ";R=1";
				}
				send(reply, from);
			} catch (Exception e) {
				if (socket.isClosed()) return;
			}
		}
	}

	private void send(String reply, byte[] to) throws Exception {
		byte[] payload = encode(reply.length() + "," + reply).getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = new byte[14 + payload.length];
		data[0] = (byte) (payload.length >> 8);
		data[1] = (byte) payload.length;
		System.arraycopy(to, 0, data, 2, 6);
		String[] parts = mac.split(":");
		for (int i = 0; i < 6; i++) data[8 + i] = (byte) Integer.parseInt(parts[i], 16);
		System.arraycopy(payload, 0, data, 14, payload.length);
		socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), replyPort));
	}

	static Map<String, String> fields(String cmd) {
		Map<String, String> m = new HashMap<String, String>();
		for (String part : cmd.split(";")) {
			int i = part.indexOf('=');
			if (i > 0) m.put(part.substring(0, i), part.substring(i + 1));
		}
		return m;
	}

	static String encode(String text) {
		return map(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.ISO_8859_1)), STD + "=", DCP + "$");
	}

	static String decode(String text) {
		return new String(Base64.getDecoder().decode(map(text, DCP + "$", STD + "=")), StandardCharsets.ISO_8859_1);
	}

	private static String map(String s, String from, String to) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) sb.append(to.charAt(from.indexOf(c)));
		return sb.toString();
	}
}
