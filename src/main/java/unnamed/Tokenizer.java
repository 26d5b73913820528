package unnamed;

import java.util.NoSuchElementException;

/**
 * Splits a string into tokens separated by any of the delimiter characters; runs of delimiters
 * count as one and give no empty tokens.
 */
public final class Tokenizer
{
	private final String text;
	private final String delimiters;
	private int position;

	public Tokenizer(String text, String delimiters)
	{
		this.text = text;
		this.delimiters = delimiters;
		this.position = 0;
	}

	private void skipDelimiters()
	{
		while(this.position < this.text.length() && this.delimiters.indexOf(this.text.charAt(this.position)) >= 0) {
			++this.position;
		}
	}

	public final boolean hasMoreTokens()
	{
		this.skipDelimiters();
		return this.position < this.text.length();
	}

	public final String nextToken()
	{
		this.skipDelimiters();
		if(this.position >= this.text.length()) {
			throw new NoSuchElementException();
		}
		int start = this.position;
		while(this.position < this.text.length() && this.delimiters.indexOf(this.text.charAt(this.position)) < 0) {
			++this.position;
		}
		return this.text.substring(start, this.position);
	}
}
