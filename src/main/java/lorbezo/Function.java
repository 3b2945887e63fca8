package lorbezo;

import lorbezo.utils.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Parsed function signature. The argument text is parsed once, in the constructor.
 */
public class Function
{
	public final static int GENERIC = 0;
	public final static int CONSTRUCTOR = 1;
	public final static int DESTRUCTOR = 2;
	public final static int OPERATOR = 3;
		
	/**
	 * Keyed by argument name, or by the argument text when unnamed. Order is lost, and "(int,
	 * int)" leaves a single entry.
	 */
	private Hashtable<String, DataMember> m_args = new Hashtable<String, DataMember>();

	private String m_memberLine;
	private String m_name;
	/**
	 * Stays "void" for constructors, destructors and whenever no return type is set.
	 */
	private String m_returnType = "void";
	
	public int type;
	
	public Function(String name, String line)
	{
		m_name = name;
		m_memberLine = line;
		
		parseMemberLines();
	}
	
	private void parseMemberLines()
	{
		// A blank argument list leaves the table empty.
		if(m_memberLine.trim().length() == 0)	return ;
		
		String[] elems = m_memberLine.split(",");	
		
		for(int j=0; j < elems.length; j++)
		{
			elems[j] = elems[j].trim();
					
				
				int posStar = 0;	//Position apres le dernier '*' ou '&'
				
				ArrayList<String> qualifiers = new ArrayList<String>();
	
				/* Parsing du type */
				String type;
				
				// Default values are dropped: "int x = 3" becomes "int x".
				if(elems[j].contains("="))		//supprime les InitValues
				{
					elems[j] =elems[j].substring(0, elems[j].indexOf("=")).trim();
				}
				// Each prefix is checked once, in the order const, volatile, struct, and is stored
				// as a qualifier rather than in the type.
				if(elems[j].startsWith("const"))	//supprime les const (const truc toto;)
				{
					elems[j] = elems[j].substring(5).trim();
					qualifiers.add("const");
				}
				
				if(elems[j].startsWith("volatile"))	//supprime les volatile (volatile truc toto;)
				{
					elems[j] = elems[j].substring(8).trim();
					qualifiers.add("volatile");
				}
				
				if(elems[j].startsWith("struct"))
				{
					elems[j] = elems[j].substring(6).trim();
					qualifiers.add("struct");
				}
				
				// The type ends at the first space, else at '&' or '*'. With none of these, as in
				// "float", the argument has no name.
				int pos = elems[j].indexOf(" ");
				if(pos==-1)	pos = elems[j].indexOf("&");
				if(pos==-1)	pos = elems[j].indexOf("*");
						
				if(pos == -1)	//Une data member SANS NOM (ex.: "float ;")
				{
					DataMember dm = new DataMember("", elems[j]);
					dm.qualifiers = qualifiers;
					this.getArgList().put(elems[j], dm);	//Sans nom: le texte de l'argument sert de clé
				}
				else
				{
					type = elems[j].substring(0,pos).trim();
					
					//	WARNING: les proprietés sont déclarées ainsi:    unsigned int  uifoo;
					if(type.equals("unsigned"))	//supprime les unsigned
					{
						// "unsigned" takes the next word as well: "unsigned int x" gives type
						// "unsigned int" and name "x".
						pos = StringUtils.firstIndexNotOf(elems[j], ' ', pos+1);	//On a enleve les espaces
										
						pos = elems[j].indexOf(" ", pos + 1);
						if(pos == -1)	//Il n'y avait qu'un seul espace apres le unsigned
							pos = elems[j].length()-1;
						
						if(elems[j].charAt(pos) == '*' || elems[j].charAt(pos) == '&')
							pos--;
						
						type = elems[j].substring(0, pos).trim();
					}
					
					String tab = "";
					//	TODO:	déclaration simulatanée: float toto, tata;
					
					/*	Si le type est un pointeur (ou une réference): 
						on concatène les * et & au type. */
					
					String sub = elems[j].substring(pos).trim();
					// Pointer and reference marks move onto the type: "char ** argv" gives type
					// "char**" and name "argv".
					if(sub.contains("&")){
						posStar = sub.indexOf("&")+1;
						tab = "&"+tab;
					}
					
					if(sub.contains("*")){
						posStar = sub.lastIndexOf("*")+1;
						int posFirstStar = sub.indexOf("*");
						
						for(int i=0 ; i < (posStar-posFirstStar); i++)
							tab = "*" + tab;
					}

					
					String name;
					
					//	TODO: 	a gérer: déclaration concaténée de pointeurs: 	double bar, *foo []={NULL,NULL};
					name = sub.substring(posStar).trim();
					
					DataMember dm = new DataMember(name, type+tab);
					dm.qualifiers = qualifiers;
					
					// An empty name falls back to the full argument text as the key.
					this.getArgList().put(name.length() > 0 ? name : elems[j], dm);
				}
		}
		
		// m_memberLine is null from here on, so this method must not run a second time.
		m_memberLine = null;	//On libère la mémoire, le parsing est terminé.
	}
	
	public String getName()		{ return m_name;}
	public Hashtable<String, DataMember> getArgList()
	{
		return m_args; 
	}
	
	public String getReturnType(){return m_returnType;}
	
	public void setReturnType(String type){ m_returnType = type; }
	
	
}
