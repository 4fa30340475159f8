package com.mivorio.dev294540.app280451;

/**
 * A stream server's listener statistics, read from its plain stats page: seven comma-separated
 * values, current listeners, status, peak, max, unique listeners, bitrate and song title.
 */
final class ListenerStats {
	private static final ListenerStats EMPTY = new ListenerStats(new String[] {"0", "0", "0", "0", "0", "0", ""});

	private final String[] values;

	private ListenerStats(String[] values) {
		this.values = values;
	}

	static ListenerStats empty() {
		return EMPTY;
	}

	/**
	 * The stats in a page's text, markup left out; empty() when it holds none.
	 */
	static ListenerStats parse(String page) {
		String[] values = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		if (values.length < 7) {
			return EMPTY;
		}
		for (int i = 0; i < 6; i++) {
			if (!values[i].trim().matches("\\d+")) {
				return EMPTY;
			}
			values[i] = values[i].trim();
		}
		return new ListenerStats(values);
	}

	String getCurrentListeners() {
		return values[0];
	}

	int getStatus() {
		return Integer.parseInt(values[1]);
	}

	String getPeakListeners() {
		return values[2];
	}

	String getMaxListeners() {
		return values[3];
	}

	String getUniqueListeners() {
		return values[4];
	}

	String getBitrate() {
		return values[5];
	}

	String getStreamTitle() {
		return values[6];
	}
}
