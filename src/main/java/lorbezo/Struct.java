/*
 * Holds one struct's name and its data members keyed by member name. The caller appends raw
 * declaration lines to memberLines, then parseMemberLines turns them into DataMember entries with
 * type, array/pointer suffix and qualifiers, and clears the buffer. A line not ending in ";"
 * continues the previous declaration, reusing its type and qualifiers.
 */
package lorbezo;

import lorbezo.utils.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public class Struct
{
	public String name;
	/**
	 * A repeated member name replaces the earlier entry.
	 */
	public Hashtable<String, DataMember> members = new Hashtable<String, DataMember>();
	
	public ArrayList<String> memberLines = new ArrayList<String>();
	
	public Struct(String name)
	{
		this.name = name;
	}
	
	/**
	 * The passed qualifier is added to every member. "static const int a, b[4], *c;" gives type
	 * "int" and members a as "int", b as "int[4]" and c as "int*", all sharing the qualifiers
	 * static and const.
	 */
	public void parseMemberLines(String qualifier)
	{
		// parse the line
		DataMember dm = null;
		//qualifiers
		ArrayList<String> qualifiers = new ArrayList<String>();
		if(qualifier.length() > 0)
			qualifiers.add(qualifier);
		boolean unterminatedLine = false;
		String currentType = "";
		for (int i = 0; i < memberLines.size(); i++) 
		{
			String s = memberLines.get(i);
			
			int pos = 0;
			if (!unterminatedLine) {//initialise currentType and qualifiers
				int posStatic = 0;
				// Prefixes are recognised only in the order static, const, volatile, struct;
				// "const static" would not be detected as static.
				if(s.startsWith("static")) {
					posStatic = StringUtils.firstIndexNotOf(s, ' ', 6);
					qualifiers.add("static");
				}
				if(s.startsWith("const", posStatic)) {
					posStatic = StringUtils.firstIndexNotOf(s, ' ', posStatic + 5);
					qualifiers.add("const");
				}
				if(s.startsWith("volatile", posStatic)) {
					posStatic = StringUtils.firstIndexNotOf(s, ' ', posStatic + 8);
					qualifiers.add("volatile");
				}
				if(s.startsWith("struct", posStatic)) {
					posStatic = StringUtils.firstIndexNotOf(s, ' ', posStatic + 6);
					qualifiers.add("struct");
				}
				pos = s.indexOf(" ", posStatic);
				currentType = s.substring(posStatic, pos);
				// Extends the type over the next word, so "unsigned int x;" gives type "unsigned
				// int".
				if(currentType.equals("unsigned")) {
					pos = StringUtils.firstIndexNotOf(s, ' ', pos + 1);
					pos = s.indexOf(" ", pos + 1);
					currentType = s.substring(posStatic, pos);
				}
			}
			// On a continuation line pos stays 0, so the whole line is read as names of the
			// previous type.
			String s2 = s.substring(pos);
			String[] elems = s2.split(",");
			
			for (int j = 0; j < elems.length; j++)
			{
				elems[j] = elems[j].trim();
				
				// String postioning
				int pos2 = elems[j].indexOf(";"); // lineending;
				if(pos2 == -1) 
					pos2 = elems[j].length();
				int pos3 = elems[j].indexOf("["); // table declaration;
				int pos4 = elems[j].indexOf("]"); // table declaration;
				String tab = "" ;
				// The bracket part becomes part of the type, and the name ends before "[".
				if(pos3 > -1) 
				{
					tab = elems[j].substring(pos3, pos4 + 1);
					pos2 = pos3;
				}
					
				String sub = elems[j];
				int posStar = 0;
				// manage type*
				if(sub.contains("&")) {
					posStar = sub.indexOf("&") + 1;
					tab = "&" + tab;
				}
				if(sub.contains("*")) {
					posStar = sub.lastIndexOf("*") + 1;
					int posFirstStar = sub.indexOf("*");
					for(int k = 0; k < posStar - posFirstStar; k++)
						tab = "*" + tab;
				}
				
				String name = elems[j].substring(posStar, pos2).trim();
				
				dm = new DataMember(name, currentType+tab);

				// Every member from one declaration shares this same list; a new one is created
				// only after ";".
				dm.qualifiers = qualifiers;
				members.put(name, dm);
			}
			
			// prepare next iteration
			if(s.endsWith(";")) // end of struct member declaration
			{
				qualifiers = new ArrayList<String>();
				if(qualifier.length() > 0)
					qualifiers.add(qualifier);
				unterminatedLine = false;
			}
			else
				unterminatedLine = true;			
		}
		// Empties the buffer so the next batch of lines starts fresh.
		memberLines.clear();
	}
	
}
