/*
 * Walks a directory tree, plus any extra directories named in a configuration file, collecting
 * every .h and .cpp file. Each file is stripped of comments, reshaped so braces stand on their own
 * lines, and handed to its Header or Source object to parse. TreatInformations then matches each
 * file's required names against what other headers define, recording warnings for missing direct
 * includes and for includes or class references nothing uses. All state lives in static fields, so
 * LoadConf must run before any PrepareTreatement, root_path must be set before it, and
 * TreatInformations runs only after every file is loaded.
 */
package lorbezo;

import lorbezo.warning.Warning;
import lorbezo.warning.WarningCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;

/*
 * Build a span tree starting at a specific directory
 * to check for each Header or Source file what file 
 * are required and the declared files used in each source
 *
 */
public class Main {
	
	/**
	 * Running totals over every scanned directory, printed once at the end of main.
	 */
	static int numberOfCpp = 0;
	static int numberOfHeader = 0;
	static int numberOfLines = 0;
	
	/**
	 * Filled by LoadConf; exclude_dir entries are compared with bare directory names, not paths,
	 * so an entry skips that name at any depth.
	 */
	static ArrayList<String> exclude_dir = new ArrayList<String>();
	static ArrayList<String> look_dir = new ArrayList<String>();
	static ArrayList<String> exclude_headers = new ArrayList<String>();
	
	/**
	 * Filled by PrepareTreatement and read only by TreatInformations.
	 */
	static ArrayList<Header> headerFiles = new ArrayList<Header>();
	static ArrayList<Source> sourceFiles = new ArrayList<Source>();
	
	static ArrayList<Warning> warningsList = new ArrayList<Warning>();
	
	/**
	 * Prefix replaced by "." to turn absolute file paths into paths relative to the checked
	 * directory.
	 */
	static String root_path;
	
	
	public static void main(String[] args) {
		
		if (args.length == 1 && (args[0].equals("-help") || args[0].equals("/help") || args[0].equals("/?"))) {
			System.out.println("Usage : java -jar ChkSum.jar Directory_to_Check Configuration_file");
			return;
		}
		if (args.length != 2) {
			System.out.println("Not enought arguments");
			System.out.println("Usage : java -jar ChkSum.jar Directory_to_Check Configuration_file");
			return;
		}
		root_path = args[0];
		File root = new File(root_path);
		if (root == null || !root.exists() || !root.isDirectory()){
			System.out.println(args[0] + "does not exist or is not a directory.\n");
			return;
		}
		File conf = new File(args[1]);
		if (conf == null || !conf.exists() || conf.isDirectory()) {
			System.out.println(args[1] + "does not exist or is a directory.\n");
			return;
		}
		
		// The configuration must be loaded first so exclusions apply during the walk and the
		// LOOK_DIR list is known.
		LoadConf(conf);
		PrepareTreatement(root);
		for (int i = 0; i < look_dir.size(); i++) {
			String look = look_dir.get(i);
			// Only the directory name of the root is compared, and each LOOK_DIR entry is resolved
			// against the working directory.
			if (!root.getName().contentEquals(look)) {
				File other_dir = new File(look);
				if (other_dir.exists() && other_dir.isDirectory()){
					PrepareTreatement(other_dir);
				}
			}
		}
		
		// Cross-file matching needs every header loaded, so this comes after all walks.
		TreatInformations();
		
		System.out.println(numberOfCpp + " treated .cpp files");
		System.out.println(numberOfHeader + " treated .h files");
		System.out.println(numberOfLines + " lines analysed");
			
		// warnings
		int nbWarnings = warningsList.size();
		System.out.println(nbWarnings + " warning found");
		for (int i = 0; i < nbWarnings; i++) {
			System.out.println("\t" + warningsList.get(i).text);
		}
	}
	
	/**
	 * Reads KEY=value lines, skipping lines that start with "#" after trimming; the value after
	 * the first "=" is split on single spaces and appended. For example "EXCLUDE_DIR=build test"
	 * adds "build" and "test", while "EXCLUDE_DIR= build" also adds an empty entry. On a read
	 * error the stack trace is printed and any entries already read are kept.
	 */
	private static void LoadConf(File conf) {
		
		try {
			LineNumberReader dis = new LineNumberReader(new FileReader(conf));
			String line = null;

			while((line = dis.readLine()) != null) 	{
				line = line.trim();	
				if(line.startsWith("#"))
					continue;
				if(line.startsWith("EXCLUDE_DIR")){
					int ind = line.indexOf("=");
					String[] directories = line.substring(ind + 1, line.length()).split(" ");
					int i;
					for (i = 0; i < directories.length; i++)
					{
						exclude_dir.add(directories[i]);
					}
				}
				if (line.startsWith("LOOK_DIR")) {
					int ind = line.indexOf("=");
					String[] directories = line.substring(ind + 1, line.length()).split(" ");
					int i;
					for (i = 0; i < directories.length; i++)
					{
						look_dir.add(directories[i]);
					}
				}
			}
			dis.close();
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Recurses depth first into every subdirectory not excluded by name and turns each .h or .cpp
	 * file into a parsed Header or Source appended to the shared lists.
	 */
	private static void PrepareTreatement(File root) {
		File[] files = root.listFiles();
		// unreadable directory
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory() && !exclude_dir.contains(files[i].getName())) {
				PrepareTreatement(files[i]);
			}
			else if (files[i].getName().endsWith(".h")) {
				String name = files[i].getName();
				// Drops the two-character ".h" suffix, so "foo.h" becomes "foo".
				name = name.substring(0, name.length() - 2);
				// With root_path "/src", "/src/a/foo.h" becomes "./a/foo.h" and then "./a/". A
				// file whose path does not contain root_path, such as one under a LOOK_DIR outside
				// the root, keeps its absolute directory.
				String path = files[i].getAbsolutePath().replace(root_path, ".");
				path = path.substring(0, path.lastIndexOf(File.separator) + 1);
				
				Header h = new Header(path, name);
				LoadInformation(files[i], h);
				numberOfHeader++;
				headerFiles.add(h);
			}
			else if (files[i].getName().endsWith(".cpp")) {
				String name = files[i].getName();
				// Drops the four-character ".cpp" suffix.
				name = name.substring(0, name.length() - 4);
				String path = files[i].getAbsolutePath().replace(root_path, ".");
				path = path.substring(0, path.lastIndexOf(File.separator) + 1);
				
				Source cpp = new Source(path, name);
				LoadInformation(files[i], cpp);
				numberOfCpp++;
				sourceFiles.add(cpp);
			}
		}
	}
	
	/**
	 * For each header, every other header whose definingObj holds one of its required names marks
	 * the matching forward class reference first, otherwise the matching include; if neither
	 * exists, a missing-include warning is added. Any include or class reference left unchecked is
	 * then reported as unused. Matching uses the bare file name, and each matching required name
	 * counts separately, so one header that defines two required names gives two warnings.
	 */
	private static void TreatInformations() {
		System.out.println("\nTreating Informations\n");
		
		int nbreq = 0;
		int nbfound = 0;
		
		//treat header files
		for (int i = 0; i < headerFiles.size(); i++) {
			Header h = headerFiles.get(i);
			ArrayList<String> req = h.getRequieredList();
			EntryList includes = h.getIncludeList();
			EntryList refClass = h.getRefClassList();
			nbreq+= req.size();
			for (int j = 0; j < headerFiles.size(); j++) {
				// Skips the header itself so its own definitions never satisfy its own
				// requirements.
				if (j==i)
					continue;
				Header h2 = headerFiles.get(j);
				ArrayList<String> def2 = h2.definingObj;
				for (int k = 0; k < req.size(); k++) 
				{
					if(def2.contains(req.get(k))) 
					{
						if (refClass.contains(h2.getName())) 
						{
							int ind = refClass.indexOf(h2.getName());
							refClass.get(ind).check = true;
						}
						else if (includes.contains(h2.getName())) 
						{
							int ind = includes.indexOf(h2.getName());
							includes.get(ind).check = true;
						}
						else
							warningsList.add(new Warning(WarningCode.MISSING_DIRECT_INCLUDE, "Missing direct include " + h2.getName() + ".h in " + h.getFullName() + ".h. It can increase build time."));
						nbfound++;
					}
					
				}
			}
			for (int j = 0; j < includes.size(); j++) 
			{	
				Entry entry = includes.get(j);
				if(!entry.check) 
					warningsList.add(new Warning(WarningCode.USELESS_INCLUDE, "Include " + entry.name + ".h in " + h.getFullName() + ".h is not used. It can increase build time."));
			}
			for (int j = 0; j < refClass.size(); j++) 
			{	
				Entry entry = refClass.get(j);
				if(!entry.check) 
					warningsList.add(new Warning(WarningCode.USELESS_CLASSREF, "Reference to class " + entry.name + " in " + h.getFullName() + ".h is not used. It can increase build time."));
			}
			
		}
		
		// treat source files
		for (int i = 0; i < sourceFiles.size(); i++) {
			Source cpp = sourceFiles.get(i);
			ArrayList<String> req = cpp.getRequieredList();
			EntryList includes = cpp.getIncludeList();
			nbreq+= req.size();
			for (int j = 0; j < headerFiles.size(); j++) {
				Header h2 = headerFiles.get(j);
				ArrayList<String> def2 = h2.definingObj;
				for (int k = 0; k < req.size(); k++)
				{
					if(def2.contains(req.get(k)))
					{
						if (includes.contains(h2.getName()))
						{
							int ind = includes.indexOf(h2.getName());
							includes.get(ind).check = true;
						}
						else
							warningsList.add(new Warning(WarningCode.MISSING_DIRECT_INCLUDE, "Missing direct include " + h2.getName() + ".h in " + cpp.getFullName() + ".cpp. It can increase build time."));
						nbfound++;
					}
						
				}
			}
			for (int j = 0; j < includes.size(); j++) 
			{	
				Entry entry = includes.get(j);
				if(!entry.check) 
					warningsList.add(new Warning(WarningCode.USELESS_INCLUDE, "Include " + entry.name + ".h in " + cpp.getFullName() + ".cpp is not used. It can increase build time."));
			}
		}
	}

	/**
	 * Builds a comment-free copy of the file line by line, normalises it, passes it to the
	 * object's parse and adds the line count parse returns to numberOfLines.
	 */
	private static void LoadInformation(File file, CPPFile cppfile) {
		
		try {
			LineNumberReader dis = new LineNumberReader(new FileReader(file));
			String line = null;
			boolean commentZone = false;
			String extractedFile = "";
			while((line = dis.readLine()) != null) {
				line = line.trim();
				
				// Blank lines and lines that are only a line comment are dropped before any other
				// handling.
				if(line.length() == 0 || line.startsWith("//"))
					continue;
				// remove line comments
				int ind = line.lastIndexOf("//");
				if (ind > -1) 
					line = line.substring(0, ind);
				// remove multiline comments
				ind = line.indexOf("*/");
				if(commentZone && ind == -1)
					continue;
				else if (commentZone && ind > -1) {
					commentZone = false;
					line = line.substring(ind + 2);
					if (line.trim().length() == 0) {
						continue;
					}
				}
				
				ind = line.lastIndexOf("/*");
				if (ind > -1){
					commentZone = line.indexOf("*/", ind) == -1;
					line = line.substring(0, ind);
					if (line.trim().length() == 0) {
						continue;
					}
				}
				
				extractedFile += line;
				extractedFile += "\n";
			}
			dis.close();
			
			//multiline preprocess directive
			extractedFile = extractedFile.replace("\\\n", "");
			extractedFile = extractedFile.replace(",\n", ", ");
			extractedFile = extractedFile.replace("(\n", ", ");
			//preprocess the paterns
			extractedFile = extractedFile.replace("{", "\n{\n");
			extractedFile = extractedFile.replace("}", "\n}");
			
			numberOfLines += cppfile.parse(extractedFile);
			
			
		} catch(FileNotFoundException e) { 
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
}
