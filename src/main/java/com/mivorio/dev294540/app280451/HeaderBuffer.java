package com.mivorio.dev294540.app280451;

/**
 * Holds the last capacity characters appended: the in-body headers of a stream.
 */
final class HeaderBuffer {
	private final StringBuilder text = new StringBuilder();
	private final int capacity;

	HeaderBuffer(int capacity) {
		this.capacity = capacity;
	}

	void append(char c) {
		if (text.length() == capacity) {
			text.deleteCharAt(0);
		}
		text.append(c);
	}

	boolean endsWith(String suffix) {
		int start = text.length() - suffix.length();
		return start >= 0 && text.indexOf(suffix, start) == start;
	}

	@Override
	public String toString() {
		return text.toString();
	}
}
