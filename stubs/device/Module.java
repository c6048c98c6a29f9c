/*
 * Stand-in for the Wi-Fi audio module the app drives: a hardware device, not rebuilt here.
 * UDP (udpPort): "SOUND STOP" / "SOUND START" -> SOUND OK; "SOUND LRCLK <rate>" -> SOUND OK for
 * 16000, 32000, 44100, 48000 (kept as the playback rate, 44100 at start), else SOUND NOK;
 * "GPIO <14|16|22> OUT <0|1>" -> GPIO OK, other GPIO text -> GPIO NOK.
 * "FFAA RELAY 0<1-6> ON|OFF BB" and "FFAA TIME 0<0-4> BB" are kept without a reply;
 * anything else is printed as unknown.
 * TCP (tcpPort music, wavPort WAV): reads each stream at the playback pace, rate * 4 bytes/s.
 * One line per event on stdout. Start: java stubs/device/Module.java [udpPort tcpPort wavPort]
 * (defaults 48899 48898 40000); stubs/device/start.sh runs it in a network namespace of its own.
 */
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Module {
	static final Set<String> RATES = Set.of("16000", "32000", "44100", "48000");
	static final int[] HOURS = {1, 2, 4, 8, 12};
	static final Pattern LRCLK = Pattern.compile("SOUND LRCLK (\\d+)");
	static final Pattern GPIO = Pattern.compile("GPIO (14|16|22) OUT ([01])");
	static final Pattern RELAY = Pattern.compile("FFAA RELAY (0[1-6]) (ON|OFF) BB");
	static final Pattern TIME = Pattern.compile("FFAA TIME 0([0-4]) BB");
	static final Map<String, String> pins = new ConcurrentHashMap<>();
	static final Map<String, String> relays = new ConcurrentHashMap<>();
	static volatile int rate = 44100;
	static volatile int timerHours;

	static synchronized void log(String line) {
		System.out.println(line);
		System.out.flush();
	}

	public static void main(String[] args) throws Exception {
		int udp = args.length > 0 ? Integer.parseInt(args[0]) : 48899;
		int tcp = args.length > 1 ? Integer.parseInt(args[1]) : 48898;
		int wav = args.length > 2 ? Integer.parseInt(args[2]) : 40000;
		DatagramSocket ds = new DatagramSocket(udp);
		for (int port : new int[] {tcp, wav}) {
			ServerSocket ss = new ServerSocket();
			ss.setReuseAddress(true);
			ss.setReceiveBufferSize(8192);
			ss.bind(new InetSocketAddress(port));
			new Thread(() -> serve(ss, port)).start();
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> log("STOPPED")));
		log("READY " + udp + " " + tcp + " " + wav);
		byte[] buf = new byte[2048];
		while (true) {
			DatagramPacket in = new DatagramPacket(buf, buf.length);
			ds.receive(in);
			String cmd = new String(buf, 0, in.getLength(), StandardCharsets.US_ASCII).strip();
			String reply = answer(cmd);
			if (reply != null) {
				// Logged before sending, so a client holding the reply finds the line already.
				log("UDP " + cmd + " -> " + reply);
				byte[] b = reply.getBytes(StandardCharsets.US_ASCII);
				ds.send(new DatagramPacket(b, b.length, in.getSocketAddress()));
			}
		}
	}

	/** Returns the reply datagram's text, or null for commands the module does not answer. */
	static String answer(String cmd) {
		Matcher m;
		if (cmd.equals("SOUND STOP") || cmd.equals("SOUND START")) {
			return "SOUND OK";
		}
		if ((m = LRCLK.matcher(cmd)).matches() && RATES.contains(m.group(1))) {
			rate = Integer.parseInt(m.group(1));
			return "SOUND OK";
		}
		if (cmd.startsWith("SOUND LRCLK")) {
			return "SOUND NOK";
		}
		if ((m = GPIO.matcher(cmd)).matches()) {
			pins.put(m.group(1), m.group(2));
			return "GPIO OK";
		}
		if (cmd.startsWith("GPIO")) {
			return "GPIO NOK";
		}
		if ((m = RELAY.matcher(cmd)).matches()) {
			relays.put(m.group(1), m.group(2));
			log("RELAY " + m.group(1) + " " + m.group(2));
		} else if ((m = TIME.matcher(cmd)).matches()) {
			timerHours = HOURS[Integer.parseInt(m.group(1))];
			log("TIMER 0" + m.group(1) + " " + timerHours + "h");
		} else {
			log("UNKNOWN " + cmd);
		}
		return null;
	}

	static void serve(ServerSocket ss, int port) {
		while (true) {
			try {
				Socket s = ss.accept();
				new Thread(() -> play(s, port)).start();
			} catch (Exception e) {
				log("TCP " + port + " accept failed: " + e);
			}
		}
	}

	/** Consumes one stream no faster than the current rate * 4 bytes per second. */
	static void play(Socket s, int port) {
		String peer = s.getInetAddress().getHostAddress() + ":" + s.getPort();
		log("TCP " + port + " " + peer + " open");
		long n = 0, t0 = System.nanoTime(), due = t0;
		String end = "";
		byte[] buf = new byte[4096];
		try {
			InputStream in = s.getInputStream();
			for (int r; (r = in.read(buf)) > 0; ) {
				n += r;
				due = Math.max(due, System.nanoTime()) + r * 1_000_000_000L / (rate * 4L);
				long wait = due - System.nanoTime();
				if (wait > 0) {
					Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
				}
			}
		} catch (Exception e) {
			end = " error " + e.getMessage();
		}
		log("TCP " + port + " " + peer + " bytes " + n + " ms "
				+ (System.nanoTime() - t0) / 1_000_000 + end);
		try {
			s.close();
		} catch (Exception e) {
		}
	}
}
