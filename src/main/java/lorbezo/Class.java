/*
 * Class record: its name goes to Struct, parents stays null until set, plus member functions.
 */
package lorbezo;

import java.util.ArrayList;

public class Class extends Struct
{
	public ArrayList<String> parents = null;

	public ArrayList<Function> functions = new ArrayList<Function>();
	
	public Class(String name)
	{
		super(name);
	}
}
