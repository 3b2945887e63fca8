package lorbezo;

import java.util.ArrayList;

/*
 * List of Entry (includes, class references) found by the name of its entries
 */
public class EntryList extends ArrayList<Entry>
{
	/**
	 * Linear scan with exact, case-sensitive match on name; the first match wins, and -1 means
	 * absent.
	 */
	public int indexOf(String name)
	{
		for (int i = 0; i < size(); i++)
		{
			if (get(i).name.equals(name))
				return i;
		}
		return -1;
	}

	public boolean contains(String name)
	{
		return indexOf(name) > -1;
	}
}
