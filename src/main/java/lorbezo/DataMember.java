/*
 * One argument or member: name (empty when unnamed), type with its '*'/'&' suffix, and qualifiers.
 */
package lorbezo;

import java.util.ArrayList;

public class DataMember
{
	public String name;
	public String type;
	public ArrayList<String> qualifiers = new ArrayList<String>();
	
	public DataMember(String name, String type)
	{
		this.name = name;
		this.type = type;
	}
}
