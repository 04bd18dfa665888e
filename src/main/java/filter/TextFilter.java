package filter;

/**
 * Filters plain text against a pattern.
 */
public abstract class TextFilter {
	/**
	 * Held exactly as passed in; the constructor neither checks nor copies it, so it may be null.
	 */
	protected String text;

	/**
	 * The text that you want to filter
	 * @param text the text
	 */
	public TextFilter(String text) {
		this.text = text;
	}

	/** Get the text to filter */
	public String getText() {
		return text;
	}

	/**
	 * Check if the text matches the wanted pattern
	 * @param pattern The pattern to search for
	 * @return true if the text matches the pattern
	 */
	public abstract boolean matches(CharSequence pattern, boolean matchAllSubstrings);
}
