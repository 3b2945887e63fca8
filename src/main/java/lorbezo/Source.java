/*
 * Parses the normalised text of a .cpp file by counting non-empty lines, handing "#" lines to
 * AnalysePreproLine and tracking brace depth. Top-level lines containing "(" go to
 * TreatExternalFunctionLine. Afterwards the return and argument types of the collected
 * externalFunctions are registered as required types, and the file's own warnings are printed.
 */
package lorbezo;

import lorbezo.warning.Warning;

import java.util.ArrayList;
import java.util.Enumeration;

public class Source extends CPPFile
{
	private ArrayList<String> m_innerEnum = new ArrayList<String>();
	private ArrayList<String> m_innerClass = new ArrayList<String>();
	private ArrayList<String> m_innerTypes = new ArrayList<String>();
	private ArrayList<String> m_innerStruct = new ArrayList<String>();
	
	public Source(String path, String name) 
	{
		super(path, name, SOURCE);
	}

	@Override
	public int parse(String extractedFile) {
		String[] lines = extractedFile.split("\n");
		// Depth relies on Main having put each "{" on its own line; any line containing "}" closes
		// one level, so "};" counts too.
		int bracketCount = 0;
		
		for (int i = 0; i < lines.length; i++)
		{
			lines[i] = lines[i].trim();
			if(lines[i].length() == 0) 
				continue;
			m_nbLines++;
			if(lines[i].startsWith("#")) 
			{
				Warning warn = AnalysePreproLine(lines[i]);
				if (warn != null)
					warnings.add(warn);
				continue;
			}
			//count bracket
			if (lines[i].equals("{")) 
			{
				bracketCount++;
				continue;
			}
			else if (lines[i].contains("}")) 
			{
				bracketCount--;
				continue;
			}
			else if (bracketCount ==  0) //parse top level lines
			{
				int pos2 = lines[i].indexOf("(");
				if(pos2 > -1) {
					TreatExternalFunctionLine(lines[i]);
				}
			}
		}
		BuildRequieredHeaderList();
		
		System.out.println("\n" + m_name + ".cpp");
		int nb = warnings.size();
		System.out.println(nb + " warnings found.");
		if(nb >0)
			for (int i = 0; i < nb; i++) {
				System.out.println("\t" + warnings.get(i).text);
			}
		return m_nbLines;
	}

	/**
	 * Registers every function's return type and each argument type. The first argument is fetched
	 * before the loop, and each pass registers the current one and then advances, so the last one
	 * is registered after the loop; with three arguments, the loop handles the first two. The
	 * empty-list check keeps nextElement from being called on nothing.
	 */
	private void BuildRequieredHeaderList() 
	{
		for (int i=0; i < externalFunctions.size(); i++) 
		{
			Function f = externalFunctions.get(i);
			// return type
			RegisterRequieredType(f.getReturnType());
			if (f.getArgList().size() == 0) 
				continue;
			Enumeration<DataMember> coll = f.getArgList().elements();
			DataMember dm = coll.nextElement();
			// argument list
			while(coll.hasMoreElements()) 
			{
				RegisterRequieredType(dm.type);
				dm = coll.nextElement();
			}
			RegisterRequieredType(dm.type);
		}
	}
}
