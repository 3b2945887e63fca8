package lorbezo;

import lorbezo.utils.StringUtils;
import lorbezo.warning.Warning;
import lorbezo.warning.WarningCode;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base for a parsed C++ file. Subclasses implement parse and fill the include, macro,
 * required-type and external-function lists.
 */
public abstract class CPPFile
{
	public final static int HEADER = 1;
	public final static int SOURCE = 2;

    protected String m_name;
    protected String m_path;
    protected int m_type;
	
	protected EntryList m_includeList = new EntryList();

	protected ArrayList<String> m_innerMacros = new ArrayList<String>();

	protected ArrayList<String> m_requieredHeaders = new ArrayList<String>();

	public ArrayList<Warning> warnings = new ArrayList<Warning>();
	
	public ArrayList<Function> externalFunctions = new ArrayList<Function>();	
	
	public static String[] buildin = {"bool", "char", "double", "float", "int", "long", "short", "void"};
	/**
	 * Names in this list are never recorded as required types.
	 */
	public static ArrayList<String> BUILDIN_TYPES = new ArrayList<String>(Arrays.asList(buildin));	

	protected int m_nbLines = 0;

	public CPPFile(String path, String name, int type)
    {
		m_path = path;
        m_name = name;
        m_type = type;
    }

    /**
     * @return Le nom du fichier.
     */
	public String getName(){return m_name;}

    public String getPath(){return m_path;}

    /**
     * No separator is inserted, so m_path must already end with one.
     */
    public String getFullName(){return m_path + m_name;}
    
    /**
     * Analyse un texte contenu dans le fichier.
     * 
     * @param text Texte qui a été contenu dans le fichier.
     */
	public abstract int parse(String text);

    /**
     * @return Le type de fichier (HEADER ou SOURCE).
     */
	public int getType()
    {
        return m_type;
    }

    /**
     * @return La liste des types requis.
     */
	public ArrayList<String> getRequieredList()
    {
        return m_requieredHeaders;
    }

    public EntryList getIncludeList()
	{
		return m_includeList;
	}

    /**
     * Enregistre les types requis.
     *
     * @param type Type dont on extrait le nom du type requis.
     */
	protected void RegisterRequieredType(String type)
	{
		/* Contrôle du type afin de trouver le nom du type requis */
		int pos;
		// Cuts at the first '*', '&', '[', then '<', and keeps the last word, so "const
		// std::vector<int>*" gives "std::vector".
		if((pos = type.indexOf('*')) > -1)
			type = type.substring(0, pos);
		if((pos = type.indexOf('&')) > -1)
			type = type.substring(0, pos);	
		if((pos = type.indexOf('[')) > -1)
			type = type.substring(0, pos);	
		if((pos = type.indexOf('<')) > -1)
			type = type.substring(0, pos);	
		
		if((pos = type.lastIndexOf(' ')) > -1)
			type = type.substring(pos+1);
		
		/* Ajout du type requis */
		if(!CPPFile.BUILDIN_TYPES.contains(type) && !m_requieredHeaders.contains(type))
			m_requieredHeaders.add(type);
	}

    /**
     * Analyse une ligne de définition d'une fonction externe.
     *
     * @param line Ligne de définition de la fonction.
     */
	protected void TreatExternalFunctionLine(String line)
	{
		int pos;
		String className = "";
		
		if((pos = line.indexOf("::")) > -1)
		{
			// Spaces are removed only where they sit on both sides of "::".
			line = line.replaceAll("\\s+::\\s+", "::");		//On enleve les spaces bidons
			
			// A single ':' after the scope starts an initializer list, which is cut off: "A::A(int
			// x) : m(x)" keeps "A::A(int x)".
			int pos2 = line.indexOf(":", line.indexOf("::")+2);
			if(pos2 > -1){
				line = line.substring(0, pos2).trim();
			}
				
			pos = line.indexOf("::");
			
			// The class name starts after the last space before "::", skipping any '*' or '&'
			// glued to it, as in "double *foo::pouet".
			int pos3 = line.lastIndexOf(' ',pos)+1;	//we could have this situation:  double  * foo::pouet

			for(;line.charAt(pos3) == '*' || line.charAt(pos3)=='&'; pos3++);
				
			className = line.substring( pos3, pos);
				// Dropping the "Cls::" prefix leaves a plain declaration for the name and
				// return-type parsing below.
				line = line.replace(className+"::", "");

				if(!m_requieredHeaders.contains(className))
				m_requieredHeaders.add(className);
		}
		
		// The line must contain '(' and ')'. The arguments are the text between the first '(' and
		// the last ')'.
		int pos1 = line.indexOf("(");

			int pos4 = line.lastIndexOf(")");

			String argList = line.substring(pos1+1, pos4);
			
			pos4 = StringUtils.lastIndexNotOf(line, ' ',pos1);	//Position du dernier caractere qui n'est pas une space
			pos = Math.max(0,line.lastIndexOf(' ', pos4-1));

			for(;line.charAt(pos+1) == '*' || line.charAt(pos+1) == '&';pos+=2);
		
			String fctName = line.substring(pos, pos4+1).trim();
	
			Function fct = new Function(fctName, argList);
			
			// Without "::" the class name is empty, so the line is treated as GENERIC.
			if(fctName.equals(className))		//If constructor
			{
				fct.type =Function.CONSTRUCTOR;
			}
			else if(fctName.equals("~"+className))		//If destructor
			{
				fct.type = Function.DESTRUCTOR;
			}
			else						//If everything else
			{
				// The return type is everything before the name, with spaces before '*' and '&'
				// dropped: "const char *" becomes "const char*". An empty one keeps Function's
				// default "void".
				String returnType = line.substring(0, pos).trim();
				
				returnType = returnType.replaceAll("\\s+([*&])", "$1");	//WARNING: I remove the whitespaces before '*' and '&' from the retun type
				if (returnType.length() > 0)
					fct.setReturnType(returnType);
				
				fct.type = Function.GENERIC;
			}

			externalFunctions.add(fct);
		}

    /**
     * Analyse une ligne du préprocesseur (#pragma, #include, #define).
     *
     * @param line Ligne à analyser.
     * @return L'avertissement trouvé, ou null.
     */
	protected Warning AnalysePreproLine(String line)
	{
		if (line.startsWith("#pragma once"))					
			return new Warning(WarningCode.PRAGMA, "Warning : The use of #pragma once is not recommended");				
		else if (line.startsWith("#include") && !line.contains("<"))
		{
			// Backslashes become '/' so both path styles split the same way.
			line = line.replace('\\', '/');
			int ind2 = line.lastIndexOf(".h");
			if (ind2 == -1)		//not a header
				return null;
			// The name is the stem between the last '/' (or the opening quote) and the last ".h":
			// "core/vec.h" and "vec.h" both give "vec".
			int ind = line.lastIndexOf("/");
			if (ind > ind2 || ind == -1)
				ind = line.indexOf("\"");
			String incl = line.substring(ind + 1, ind2);
			// A repeated include returns ALREADY_INCLUDED and is not added again.
			if (m_includeList.contains(incl))
			{
				return new Warning(WarningCode.ALREADY_INCLUDED,  "Warning : " + incl + ".h is already included");
			}
			else
			{
				m_includeList.add(new Entry(incl));
			}
		} 
		else if (line.startsWith("#define"))
		{
			
			// The macro name is the word after the directive, recorded only when another space
			// follows: "#define MAX 10" records "MAX", while "#define GUARD" is skipped.
			int pos1 = line.indexOf(" ");			
			int pos2 = StringUtils.firstIndexNotOf(line, ' ',pos1+1);
			int pos3 = line.indexOf(" ",pos2+1);
			if (pos3 > -1)
			{
				String name = line.substring(pos2,pos3);
				if (!m_innerMacros.contains(name))
					m_innerMacros.add(name);					
			}	
			return null;
		}
		return null;
	}
}
