/*
 * An enum's name and its member names, kept in insertion order.
 */
package lorbezo;

import java.util.ArrayList;

public class Enum
{
	public String name;
	public ArrayList<String> members = new ArrayList<String>();

	public Enum(String name)
	{
		this.name = name;
	}
}
