package lorbezo.utils;

public class StringUtils
{
	/**
	 * @return The first index at or after from whose char is not c, -1 if none.
	 */
	public static int firstIndexNotOf(String s, char c, int from)
	{
		// A negative from starts at 0; a from at or past the end gives -1.
		for (int i = Math.max(0, from); i < s.length(); i++)
		{
			if (s.charAt(i) != c)
				return i;
		}
		return -1;
	}

	/**
	 * @return The last index before from whose char is not c, -1 if none.
	 */
	public static int lastIndexNotOf(String s, char c, int from)
	{
		// from is exclusive and clamped to the length; a from of 0 or less scans nothing.
		for (int i = Math.min(from, s.length()) - 1; i >= 0; i--)
		{
			if (s.charAt(i) != c)
				return i;
		}
		return -1;
	}
}
