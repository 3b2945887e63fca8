/*
 * Include-list item: the header name without its ".h", plus a check flag starting false.
 */
package lorbezo;

public class Entry
{
	public String name;
	public boolean check = false;

	public Entry(String name)
	{
		this.name = name;
	}
}
