/*
 * Holds two strings that may be null and compares them by value; equals and hashCode treat null as
 * an ordinary element.
 */
package pair;

/**
 * An object structure intended to hold a pairing of encapsulated strings in a
 * robust manner
 *
 */
public class StringPair
{
	private String first;
	private String second;
	
	private int hashOf(String string)
	{
		// Null maps to 1, so a pair of two nulls hashes to 1 + 31 * 1 = 32.
		return string == null ? 1 : string.hashCode();
	}
	
	private boolean equalStrings(String s0, String s1)
	{
	  // The identity check also covers the case where both are null.
	  if (s0 == s1) return true;
	  if (s0 == null || s1 == null) return false;
	  return s0.equals(s1);
	}
	

	public String getFirst() { return this.first; }
	
	public String getSecond() { return this.second; }

	public boolean equals(Object other)
	{
		if (!(other instanceof StringPair))
			return false;
		
		StringPair c = (StringPair)other;
		return (c == this ||
				(equalStrings(this.first, c.first) &&
				 equalStrings(this.second, c.second)));
	}
	
	public int hashCode()
	{
		int hc = hashOf(this.first) + 31 * hashOf(this.second);
		return hc;
	}
}
