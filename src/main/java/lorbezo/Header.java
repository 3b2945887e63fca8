/*
 * Parses the text of a C++ header one trimmed line at a time and records the classes, structs,
 * enums, typedef names and forward class references it declares. Each line is sorted into one
 * kind: preprocessor directive, lone brace, closing brace, friend, using, class head, struct head,
 * enum head, or a line inside one of those blocks. A brace counter, plus a flag and saved depth
 * for each block kind, decides which block a line belongs to. Class and struct member lines are
 * buffered and parsed together when an access label or the closing brace arrives. After the loop,
 * parse gathers the types used by members, returns and arguments, lists the names this header
 * defines, removes those from the required list, and prints warnings and both lists.
 */
package lorbezo;

import lorbezo.utils.StringUtils;
import lorbezo.warning.Warning;
import lorbezo.warning.WarningCode;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Fields such as warnings, m_nbLines, m_requieredHeaders and externalFunctions are not declared
 * here, so they come from CPPFile; the HEADER kind is passed up in the constructor.
 */
public class Header extends CPPFile
{		
	//A header contain only declarations of enums, structs, (template) classes, functions, typedefs and preprocessor directives
	//The classes, structs, functions definitions can be found in the associated source file
	private ArrayList<Enum> m_innerEnum = new ArrayList<Enum>();
	/**
	 * The last element is the class being parsed; the handlers reach it with get(size()-1) and
	 * rely on a class head having been seen first.
	 */
	private ArrayList<Class> m_innerClass = new ArrayList<Class>();
	/**
	 * Holds names from forward declarations such as "class Foo;", with no duplicates, and is
	 * returned by getRefClassList.
	 */
	private EntryList m_classRef = new EntryList();	
	/**
	 * Typedef names, both from single-line typedefs and from a typedef struct's closing line.
	 */
	private ArrayList<String> m_innerTypes = new ArrayList<String>();
	private ArrayList<Struct> m_innerStruct = new ArrayList<Struct>();
	
	/**
	 * Filled by BuildDefiningObj at the end of parse; it is never cleared, so a second parse
	 * appends the names again.
	 */
	public ArrayList<String> definingObj=new ArrayList<String>();	
	
	public Header(String path,String name) 
	{		
		super(path,name,HEADER);
	}
	@Override
	public int parse(String str)
	{
		String[] strList = str.split("\n");
		// Only a line that is exactly "{" raises the count, while any line containing "}" lowers
		// it. For "class A" / "{" / "int x;" / "};" the head is seen at depth 0, "int x;" at depth
		// 1 becomes a member line, and "};" brings the count back to 0 and ends the block.
		int bracketCount=0;

		boolean classBlock = false;
		int classBlockCount=0;		
		boolean structBlock = false;
		int blockStructCount = 0;		
		boolean enumBlock = false;
		int enumBlockCount=0;
		boolean typedefBlock = false;

		int pos;
		// Access label of the current class section; it is passed to parseMemberLines whenever
		// buffered member lines are flushed.
		String qualifier="public";
		for (int i=0;i<strList.length;i++)
		{
			strList[i] = strList[i].trim();
			if (strList[i].length()==0) continue;
			// Counts every non-empty trimmed line, including braces and directives.
			m_nbLines++;
			if (strList[i].startsWith("#"))
			{
				Warning warn = AnalysePreproLine(strList[i]);
				if (warn != null)				
					warnings.add(warn);				
			}
			else if (strList[i].equals("{"))
			{
				bracketCount++;
			}
			else if (strList[i].contains("}"))
			{
				// The decrement runs before the comparison on every closing line, so the struct
				// and enum checks below see the already lowered depth.
				if (--bracketCount == classBlockCount && classBlock)
				{
					Class currentClass = m_innerClass.get(m_innerClass.size()-1);					
					if (currentClass.memberLines.size() > 0)
						currentClass.parseMemberLines(qualifier);
					classBlock = false;
				}

				if (bracketCount == blockStructCount && structBlock)
				{
					//We look for the struct name
					pos = strList[i].indexOf("}");
					pos = StringUtils.firstIndexNotOf(strList[i], ' ',pos+1);
					int pos2 = strList[i].indexOf(";");						
					pos2 =StringUtils.lastIndexNotOf(strList[i], ' ',pos2);
					String name;
					if (pos+1 < pos2)
					{
						name = strList[i].substring(pos, pos2+1);
						if (typedefBlock)
							m_innerTypes.add(name);
						else
							m_innerStruct.get(m_innerStruct.size()-1).name = name;
					}					
					// Struct members are always parsed with an empty qualifier, whether or not a
					// name was found on the closing line.
					m_innerStruct.get(m_innerStruct.size()-1).parseMemberLines("");
					structBlock = false;
				}

				if (bracketCount == enumBlockCount && enumBlock)
					enumBlock = false;
				
			}
			else if(strList[i].startsWith("friend"))
				TreatFriendLine(strList[i]);			
			else
			{
				// Drops everything up to the first '>'. For "template<typename T> class Stack"
				// this leaves " class Stack", which then reaches the class branch; a line holding
				// only "template <class T>" becomes empty and is skipped.
				pos = strList[i].indexOf("template");
				if (pos > -1)
				{
					//Only simple template are supported at this moment
					strList[i] = strList[i].substring(strList[i].indexOf(">")+1);
					if (strList[i].length()==0)
						continue;
				}
				if (strList[i].startsWith("extern"))
				{
					// Skips past the linkage string. For `extern "C" void f();` the "C" is at
					// index 8, so the text from index 10, " void f();", remains; a bare `extern
					// "C"` becomes empty and is skipped.
					strList[i] = strList[i].substring(strList[i].indexOf("C")+2);
					if (strList[i].length()==0)
						continue;
				}						
				if (strList[i].startsWith("using"))
				{					
					TreatUsingLine(strList[i]);
				}
				else
				{
					// The order of these tests matters: any line containing "class" is taken as a
					// class head before the struct and enum tests run.
					pos = strList[i].indexOf("class");
					if (pos > -1)
					{
						TreatClassLine(strList[i]);
						classBlock = true;
						// Saving the depth of the head lets the closing brace that returns to it
						// end the class block.
						classBlockCount = bracketCount;
						qualifier="public";
					}			
					else
					{
						pos = strList[i].indexOf("struct");
						// Lines with "(" are excluded so that functions taking or returning a
						// struct are not taken as struct heads.
						if (pos > -1 && !strList[i].contains("("))
						{
							//is there a typedef attached to this struct?
							typedefBlock = TreatStructLine(strList[i]);
							structBlock = true;
							blockStructCount=bracketCount;
						}						
						else
						{
							pos = strList[i].indexOf("enum");
							if (pos > -1)
							{
								Warning warn = TreatEnumLine(strList[i], pos);
								if (warn != null)
									warnings.add(warn);
								enumBlock = true;
								enumBlockCount=bracketCount;
							}
							else if (classBlock)
							{
								// Only lines at depth 1 are examined, so lines inside deeper
								// braces, such as inline function bodies, are ignored.
								if (bracketCount == 1)
								{
									int pos2 = strList[i].indexOf("::");	
									if (pos2 > -1)
									{
										warnings.add(new Warning(WarningCode.SCOPE_OP_IN_CLASS,"Warning : Use of Scope Resolution Operator (::) is not recommended in class definition."));
										// Removes the qualifier before "::". In "void A::f();" the
										// text between the space and the end of "::" is "A::", and
										// replacing it leaves "void f();". This happens before the
										// label test below, so "::" is not read as a label.
										int pos3 = strList[i].lastIndexOf(" ",pos2);
										strList[i] = strList[i].replace(strList[i].substring(pos3+1,pos2+2), "");
									}	
									// A ':' is taken as an access label such as "public:". Pending
									// members are first flushed under the old qualifier, then the
									// new label applies, and any text after the colon is still
									// processed.
									pos2 = strList[i].indexOf(":");
									if (pos2 > -1)
									{
										Class currentClass = m_innerClass.get(m_innerClass.size()-1);
										if ( currentClass.memberLines.size() > 0)
											currentClass.parseMemberLines(qualifier);
										qualifier = strList[i].substring(0,pos2);
										strList[i] = strList[i].substring(pos2+1);
										if (strList[i].length() ==0) continue;
									}
									// A line with "(" is a method; any other line at body depth is
									// buffered as a data member.
									pos2 = strList[i].indexOf("(");
									if (pos2 > -1)
										TreatInternalFunctionLine(strList[i]);									
									else if (bracketCount==classBlockCount+1)									
										TreatMemberLine(strList[i]);									
									else
									{
										System.out.println("This line is core header function :  "+strList[i]);
									}
									
								}
							}
							else if (enumBlock)							
								TreatEnumBlockLine(strList[i]);
							else if (structBlock)
								TreatStructBlockLine(strList[i]);
							else if (bracketCount == 0)
							{
								// Outside every block, a line with "(" is a free function;
								// anything else is checked for a typedef.
								pos = strList[i].indexOf("(");
								if (pos > -1)
									TreatExternalFunctionLine(strList[i]);
								else
								{
									Warning warn = TreatRemainingLine(strList[i]);
									if (warn != null)
										warnings.add(warn);
								}
							}
						}
					}
				}		
			}
		}
		
		System.out.println("\n"+m_path + m_name + ".h");
		// This order is needed: CleanRequieredList compares the required list against definingObj,
		// so both must be built first.
		BuildRequieredHeaderList();		
		BuildDefiningObj();
		CleanRequieredList();
                int nb = warnings.size();
		System.out.println(nb + " warnings found.");
		if (nb > 0)
		{
			for (int i = 0; i < nb; i++)
			{
				System.out.println("\t" + warnings.get(i).text);
			}
		}

                nb = definingObj.size();
		System.out.println(nb + " obj defined.");
		if (nb > 0)
		{
			for (int i = 0; i < nb; i++)
			{
				System.out.println("\t" + definingObj.get(i));
			}
		}
		nb = m_requieredHeaders.size();
		System.out.println(nb + " obj required.");
		if (nb > 0)
		{
			for (int i = 0; i < nb; i++)
			{
				System.out.println("\t" + m_requieredHeaders.get(i));
			}
		}

		return m_nbLines;
	}
	/**
	 * Appends names in this order: classes, structs, enums, then typedef names. Structs and enums
	 * with no name found appear as "UNNAMED".
	 */
	private void BuildDefiningObj()
	{
		for (int i = 0; i < m_innerClass.size(); i++)
		{
			Class c = m_innerClass.get(i);			
			definingObj.add(c.name);
		}
		for (int i = 0; i < m_innerStruct.size(); i++)
		{
			Struct s = m_innerStruct.get(i);
			definingObj.add(s.name);
		}
		for (int i = 0; i < m_innerEnum.size(); i++)
		{
			Enum e = m_innerEnum.get(i);			
			definingObj.add(e.name);
		}
		for (int i=0;i<m_innerTypes.size();i++)
		{
			definingObj.add(m_innerTypes.get(i));			
		}
	}
	/**
	 * Passes to RegisterRequieredType each class member type, method return and argument type,
	 * each struct member type, and each external function's return and argument types. Struct
	 * functions are not visited.
	 */
	private void BuildRequieredHeaderList()
	{
		for (int i = 0; i < m_innerClass.size(); i++)
		{
			Class c = m_innerClass.get(i);
			if (c.members.size() != 0)
			{
				Enumeration<DataMember> coll = c.members.elements();
				DataMember dm;
				while (coll.hasMoreElements())
				{
					dm = coll.nextElement();
					RegisterRequieredType(dm.type);
				}
			}
			Function f;
			for (int j = 0; j < c.functions.size(); j++)
			{
				f = c.functions.get(j);
				RegisterRequieredType(f.getReturnType());
				if (f.getArgList().size() != 0)
				{
					Enumeration<DataMember> coll2 = f.getArgList().elements();
					DataMember dm1;
					while (coll2.hasMoreElements())
					{
						dm1 = coll2.nextElement();
						RegisterRequieredType(dm1.type);
					}
				}
			}
		}
		for (int i = 0; i < m_innerStruct.size(); i++)
		{
			Struct c = m_innerStruct.get(i);
			if (c.members.size() != 0)
			{
				Enumeration<DataMember> coll = c.members.elements();
				DataMember dm;
				while (coll.hasMoreElements())
				{
					dm = coll.nextElement();
					RegisterRequieredType(dm.type);
				}
			}
		}
		Function f;
		for (int i = 0; i < externalFunctions.size(); i++)
		{
			f = externalFunctions.get(i);
			RegisterRequieredType(f.getReturnType());
			if (f.getArgList().size() != 0)
			{
				Enumeration<DataMember> coll = f.getArgList().elements();
				DataMember dm;
				while (coll.hasMoreElements())
				{
					dm = coll.nextElement();
					RegisterRequieredType(dm.type);
				}
			}
		}		
	}
	/**
	 * Removes every name this header defines itself, so a type used and declared in the same
	 * header is not reported as required.
	 */
	private void CleanRequieredList()
	{
		//If t during analysis has been found to be required type is now in the definingObj list 
		//Then we remove it from requiredList
		String name;
		for (int i = 0; i < definingObj.size(); i++)
		{
			name = definingObj.get(i);
			if (m_requieredHeaders.contains(name))
				m_requieredHeaders.remove(name);
		}
	}

	/**
	 * Struct body lines are stored raw and parsed when the struct's closing line is reached.
	 */
	private void TreatStructBlockLine(String line)
	{				
		Struct struct = m_innerStruct.get(m_innerStruct.size()-1);
		struct.memberLines.add(line);
	}
	/**
	 * Splits on commas and drops initializers; Java's split discards a trailing empty piece. For
	 * "RED = 1, GREEN," the members become "RED " (the space before '=' is kept) and "GREEN".
	 */
	private void TreatEnumBlockLine(String line)
	{				
		Enum enumItem = m_innerEnum.get(m_innerEnum.size()-1);
		String[] elems = line.split(",");		
		int pos;
		String elemName;
		for (int i=0;i<elems.length;i++)
		{
			elems[i] = elems[i].trim();
			pos = elems[i].indexOf("="); 
			if (pos > -1)									
				elemName = elems[i].substring(0,pos);			
			else
				elemName = elems[i];
			enumItem.members.add(elemName);			
		}		
	}
	/**
	 * Using lines are only printed; nothing is recorded.
	 */
	private void TreatUsingLine(String line)
	{	
		System.out.println("Using line : " + line);
	}
	/**
	 * Returns whether the head begins with "typedef", so the closing line's name goes to
	 * m_innerTypes. For "typedef struct" the text ends right after "struct" (8 + 6 = 14
	 * characters), so the struct is stored as "UNNAMED" and true is returned.
	 */
	private boolean TreatStructLine(String line)
	{
		boolean typedef=false;
		if (line.startsWith("typedef"))
			typedef = true;
		int pos = line.indexOf("struct");
		//Should test properly this case (and not test by length)
		String name;

		if (line.length() == pos + 6)		
			name = "UNNAMED";		
		else
			name = line.substring(pos + 6).trim();			
		m_innerStruct.add(new Struct(name));

		return typedef;
	}
	/**
	 * For a line containing "typedef" and ending in ";", the type name is cut from the end after
	 * the last space. A name already in m_innerTypes produces an ALREADY_DEFINED warning and is
	 * not added again.
	 */
	private Warning TreatRemainingLine(String line)
	{
		int pos,pos2;
		String type;

		if (line.contains("typedef") && line.endsWith(";"))
		{
			pos = StringUtils.lastIndexNotOf(line, ' ',line.length()-1);
			pos2 = line.lastIndexOf(' ',pos - 1);
			type = line.substring(pos2, pos + 1).trim();
			if (m_innerTypes.contains(type))
				return new Warning(WarningCode.ALREADY_DEFINED,  "Error : " + type + " is already defined");
			else
				m_innerTypes.add(type);
		}
		else
			System.out.println("Untreated line : " + line);
		return null;
	}
	/**
	 * pos is the index of "enum" found by the caller. A bare "enum" line becomes "UNNAMED";
	 * otherwise the trimmed text after "enum" is the name, and a name already used by another enum
	 * returns a warning instead of adding it.
	 */
	private Warning TreatEnumLine(String line, int pos)
	{
		int pos2;
		String name;
		if (line.length() == 4)			
		{
			m_innerEnum.add(new Enum( "UNNAMED"));
			return null;
		}
		pos2 = StringUtils.firstIndexNotOf(line, ' ',pos+4);
		name = line.substring(pos2).trim();
		if (m_innerEnum.stream().anyMatch(e -> e.name.equals(name)))
		{
			return new Warning(WarningCode.ALREADY_DEFINED, "Error : enum " + name + " is already defined");
		}
		else
		{
			m_innerEnum.add(new Enum(name));	
		}
		return null;
	}
	/**
	 * Handles three forms. A line ending in ";" is a forward reference. A line with ':' is a
	 * derived class: for "class B : public A" the name is "B", and each parent's last word, here
	 * "A", is recorded as a parent and as required. Otherwise the name is the last word before any
	 * '{'.
	 */
	private void TreatClassLine(String line)
	{

		int pos2;
		String className;

		if (line.endsWith(";"))
		{	
			String name = line.substring(line.indexOf(" "), line.indexOf(";"));

			name = name.trim();
			if (!m_classRef.contains(name))
				m_classRef.add(new Entry(name));			
			return;
		}
		pos2 = line.indexOf(":");
		if (pos2 > -1)
		{
		
			int pos3 = StringUtils.lastIndexNotOf(line, ' ', pos2);
			int pos4 = line.lastIndexOf(" ", pos3);
			className = line.substring(pos4, pos3 + 1).trim();
			Class currentClass = new Class(className);
			currentClass.parents = new ArrayList<String>();
			String[] parents = line.substring(pos2+1).replace("{", "").split(",");
			int pos;
			String name;
			for (int i=0;i<parents.length;i++)
			{
				name = parents[i].trim();
				pos = name.lastIndexOf(" ");
				name = name.substring(pos+1);
				if (!m_requieredHeaders.contains(name))
					m_requieredHeaders.add(name);
				currentClass.parents.add(name);
			}
			m_innerClass.add(currentClass);
		}
		else
		{
			int pos3 = line.replace("{", "").trim().lastIndexOf(" ");
			int pos4 = line.lastIndexOf("{");
			if (pos4 == -1) pos4 = line.length();
			className = line.substring(pos3, pos4).trim();
			m_innerClass.add(new Class(className));
		}
	}
	private void TreatMemberLine(String line)
	{
		Class currentClass = m_innerClass.get(m_innerClass.size() - 1);		
		currentClass.memberLines.add(line);
	}
	/**
	 * The argument text lies between the first '(' and the last ')', and the name is the word
	 * before '('. A name equal to the class name, or to the class name with '~' in front, marks a
	 * constructor or destructor, which get no return type. For other methods the text before the
	 * name is the return type, with spaces before '*' or '&' removed, so "const Foo &" becomes
	 * "const Foo&".
	 */
	private void TreatInternalFunctionLine(String line)
	{
		int pos = line.indexOf("(");
		int pos2 = line.lastIndexOf(")");
		String argList = line.substring(pos + 1, pos2);

		pos2 = StringUtils.lastIndexNotOf(line, ' ',pos);
		pos = Math.max(0, line.lastIndexOf(' ', pos2 - 1));
		while (line.charAt(pos + 1) == '*' || line.charAt(pos + 1) == '&')
			pos = pos + 2;
		String fctName = line.substring(pos, pos2+1).trim();

		Class currentClass = m_innerClass.get(m_innerClass.size() - 1);
		Function fct = new Function(fctName, argList);		
		if (fctName.equals(currentClass.name))
		{			
			fct.type = Function.CONSTRUCTOR;				
		}
		else if (fctName.equals("~" + currentClass.name))
		{	
			fct.type = Function.DESTRUCTOR;					
		}
		else
		{
			String returnType = line.substring(0, pos).trim();
			returnType = returnType.replaceAll("\\s+([*&])", "$1");
			if (returnType.length() > 0)
				fct.setReturnType(returnType);
			fct.type = Function.GENERIC;						
		}		
		currentClass.functions.add(fct);
	}
	/**
	 * Only friend class lines are used. In "friend class Helper;" no '<' is present, so the cut
	 * runs from the last space to the end, and after ';' is removed "Helper" is added to the
	 * required list if absent.
	 */
	private void TreatFriendLine(String line)
	{
		if (line.contains("class"))
		{
			int pos = line.lastIndexOf("<");
			if (pos == -1) pos = line.length();
			if (line.charAt(pos-1)==' ')
				pos = StringUtils.lastIndexNotOf(line, ' ', pos-1);
			int pos2 = line.lastIndexOf(' ',pos-1);
			
			String name = line.substring(pos2,pos).replace(";", "").trim();			
			if (!m_requieredHeaders.contains(name))
				m_requieredHeaders.add(name);
		}
	}
        /*
         * Returns the list of class references declared in this header
         */
	public EntryList getRefClassList()
	{
		// The list itself is returned, not a copy, so changes made by callers are shared with this
		// header.
		return m_classRef;
	}
	
}
