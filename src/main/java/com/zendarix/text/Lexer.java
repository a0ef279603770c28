package com.zendarix.text;

/**
 * Parses a line.
 */
public class Lexer {
	private String delimiters;
	private int startIndex;
	private char delimiter;
	private String text;

	/**
	 * Creates a Lexer with empty text to parse lines using the given delimiters.
	 * 
	 * @param delimiters are the delimiters to use to parse the text.
	 */
	public Lexer(String delimiters) {
		this("",delimiters);
	}
	
	/**
	 * Creates a Lexer to parse the given text using the given delimiters.
	 * 
	 * @param text is the text to parse.
	 * @param delimiters are the delimiters to use to parse the text.
	 */
	public Lexer(String text, String delimiters) {
		this(text, delimiters, 0);
	}
	
	public Lexer(String text, String delimiters, int startIndex) {
		this.text = text;
		this.delimiters = delimiters;
		this.startIndex = startIndex;
	}

	/**
	 * Records the matched character in delimiter. Past the end it records '\0', so the last token
	 * reports '\0'. A non-delimiter leaves delimiter unchanged.
	 */
	private boolean delimiterAtPosition(int position) {
		boolean isDelimiter = false;
		
		if ( position >= text.length() ) {
			delimiter = '\0';
		} else {
			char letter = text.charAt( position );
			
			int index = delimiters.indexOf( letter );
			
			if ( index != -1 ) {
				delimiter = letter;
			}
			
			isDelimiter = (index != -1);
		}

		return isDelimiter;
	}

	/**
	 * Returns the delimiter that was used in parsing the text line.
	 * 
	 * @return the delimiter that was used in parsing the text line.
	 */
	public char getDelimiterAtToken() {
		return delimiter;
	}
	
	/**
	 * Returns the delimiters.
	 * 
	 * @return the delimiters.
	 */
	final public String getDelimiters() {
		return delimiters;
	}

	/**
	 * Returns true if there are more tokens to process in the text line.
	 * 
	 * @return true if there are more tokens to process in the text line.
	 */
	public boolean hasNext() {
		// Always true before the first token, so empty text yields exactly one empty token.
		return startIndex < text.length() || startIndex == 0;
	}

	/**
	 * Returns the next token the text line.
	 * 
	 * @return the next token the text line.
	 */
	public String nextToken() {
		// Splitting "a,,b" on "," gives "a", "", "b", with ',' reported for the first two and '\0'
		// for "b". A trailing delimiter, as in "a,", yields no final empty token.
		String newText = "";
		
		// A leading delimiter produces one empty token and is skipped.
		if ( startIndex == 0 && delimiterAtPosition(0) ) {
			startIndex++;
		}
		else if (text.length() <= 1) {
			// Text of zero or one character is returned whole as a single token.
			newText = text;
			++startIndex;
		} else {
			int index = startIndex;
	
			while ( startIndex < text.length() && !delimiterAtPosition(startIndex) ) {
				++startIndex;
			}
		
			newText = text.substring(index, startIndex);
	
			// Steps past the delimiter so the next token starts after it.
			if ( delimiterAtPosition(startIndex) ) {
				startIndex++;
			}
		}
	
		return newText;
	}

	/**
	 * Restarts parsing of new text with the same delimiters.
	 */
	public void reset(String text) {
		this.text = text;
		this.startIndex = 0;
		this.delimiter = '\0';
	}
	
}
