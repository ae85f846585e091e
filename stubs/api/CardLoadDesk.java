package stubs.api;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;
import java.util.function.ObjLongConsumer;
import java.util.function.ToLongFunction;

/**
 * The API stand-in's answers to the three card-load (IC) paths, in step with the native NFC
 * stand-in (stubs/nfc/jft_nfc_stub.c, whose head describes the bytes). The content is the hex of
 * the chip's message: T(1) counter(2) balance(4) amount(4) mac(4) card number; the answer (base.rv)
 * is hex of t(1) amount(4) mac(4) [+ the card's serial after a query]. A refused request gets null.
 * The waiting amount comes off the card when the chip reports a written load (icSaveResultNotify).
 */
public final class CardLoadDesk {

	private final Function<String, String> serialOf;
	private final ToLongFunction<String> pendingLoad;
	private final ObjLongConsumer<String> takeLoad;

	/**
	 * @param serialOf    card number -> the card's serial (cardSeriNo), null if no such card
	 * @param pendingLoad card number -> fen waiting to be loaded (wallet top-ups)
	 * @param takeLoad    (card number, fen) takes a loaded amount off what is waiting
	 */
	public CardLoadDesk(Function<String, String> serialOf, ToLongFunction<String> pendingLoad, ObjLongConsumer<String> takeLoad) {
		this.serialOf = serialOf;
		this.pendingLoad = pendingLoad;
		this.takeLoad = takeLoad;
	}

	/** The rv hex for path ("" for an accepted notify), or null to refuse. */
	public String handle(String path, String hexContent) {
		byte[] m = hex(hexContent);
		if (m == null || m.length < 16) return null;
		int counter = (m[1] & 0xFF) << 8 | m[2] & 0xFF;
		int amount = int32(m, 7);
		String cardNo = new String(m, 15, m.length - 15, StandardCharsets.US_ASCII);
		String serial = serialOf.apply(cardNo);
		if (serial == null || int32(m, 11) != mac(m[0], counter, amount, cardNo)) return null;
		long pending = pendingLoad.applyAsLong(cardNo);
		switch (path) {
			case "/open/icAmountQuery":
				return m[0] == 'Q' ? answer('q', counter, (int) Math.min(pending, Integer.MAX_VALUE), cardNo) + hex(serial.getBytes(StandardCharsets.US_ASCII)) : null;
			case "/open/icSaveReqest":
				return m[0] == 'L' && amount > 0 && amount <= pending ? answer('l', counter, amount, cardNo) : null;
			case "/open/icSaveResultNotify":
				if (m[0] == 'W') takeLoad.accept(cardNo, Math.min(amount, pending));
				return m[0] == 'W' || m[0] == 'F' ? "" : null;
			default:
				return null;
		}
	}

	private static String answer(char t, int counter, int amount, String cardNo) {
		int mac = mac((byte) t, counter, amount, cardNo);
		return hex(new byte[]{(byte) t, (byte) (amount >> 24), (byte) (amount >> 16), (byte) (amount >> 8), (byte) amount,
				(byte) (mac >> 24), (byte) (mac >> 16), (byte) (mac >> 8), (byte) mac});
	}

	/** FNV-1a 32 over t, counter(2), amount(4) and the card number, as the chip computes it. */
	static int mac(byte t, int counter, int amount, String cardNo) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(t);
		b.write(counter >> 8);
		b.write(counter);
		for (int s = 24; s >= 0; s -= 8) b.write(amount >> s);
		b.writeBytes(cardNo.getBytes(StandardCharsets.US_ASCII));
		int h = 0x811C9DC5;
		for (byte x : b.toByteArray()) h = (h ^ (x & 0xFF)) * 0x01000193;
		return h;
	}

	private static int int32(byte[] m, int at) {
		return (m[at] & 0xFF) << 24 | (m[at + 1] & 0xFF) << 16 | (m[at + 2] & 0xFF) << 8 | m[at + 3] & 0xFF;
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02X", x));
		return s.toString();
	}

	private static byte[] hex(String s) {
		if (s == null || !s.matches("([0-9A-Fa-f]{2})*")) return null;
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
