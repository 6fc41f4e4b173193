/*
 * Static helpers that join array items, Base64-encode and decode strings, and test array
 * membership.
 */
package unnamed;

import org.apache.commons.codec.binary.Base64;

public class StringUtils2 {

	public static String join(final Object[] objects,
			final char separatorCharacter) {
		if (objects == null) {
			return null;
		} else {
			if (objects.length == 0) {
				return "";
			}

			if (objects.length == 1) {
				if (objects[0] == null) {
					return "";
				} else {
					return objects[0].toString();
				}
			}

			// Null items are skipped without leaving a gap: {"a", null, "b"} with ',' gives "a,b",
			// and a single null gives "".
			boolean firstElement = true;
			StringBuilder stringBuilder = new StringBuilder();

			for (int i = 0; i < objects.length; i++) {
				if (objects[i] != null) {
					if (firstElement) {
						firstElement = false;
					} else {
						stringBuilder.append(separatorCharacter);
					}

					stringBuilder.append(objects[i]);
				}
			}

			return stringBuilder.toString();
		}
	}

	public static String encodeString(String provider) {
		if (provider == null) {
			return provider;
		}
		final Base64 base64 = new Base64();
		// getBytes and new String use the platform default charset, so encoding and decoding must
		// use the same charset for non-ASCII text to round-trip.
		final byte[] enc = base64.encode(provider.getBytes());
		return new String(enc);
	}

	public static String decodeString(String provider) {
		if (provider == null) {
			return null;
		}
		final Base64 base64 = new Base64();
		final byte[] enc = base64.decode(provider.getBytes());
		return new String(enc);
	}

	public static boolean contains(final Object[] array, final Object valueToFind) {
		// The array must not be null; null elements never match, so a null valueToFind is not
		// found.
		for (final Object arrayElement : array) {
			if (arrayElement != null && arrayElement.equals(valueToFind)) {
				return true;
			}
		}
		return false;
	}
}
