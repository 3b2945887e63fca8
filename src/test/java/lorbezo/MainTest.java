/*
 * Runs Main in a fresh JVM for each case and checks its console output: the usage text, the
 * refusal of bad arguments, how a configuration file's EXCLUDE_DIR and LOOK_DIR change the set of
 * files read, and the cross-file report of includes and class references over the sample tree.
 */
package lorbezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/*
 * Main keeps its lists in static fields: each run is a java process of its own
 */
public class MainTest
{
	static final String USAGE = "Usage : java -jar ChkSum.jar Directory_to_Check Configuration_file\n";
	/**
	 * Absolute, so the refusal messages below can embed it verbatim.
	 */
	static final String SAMPLE = new File("src/test/resources/sample").getAbsolutePath();

	/**
	 * JUnit gives each test its own empty directory and removes it afterwards.
	 */
	@TempDir
	Path tmp;

	/**
	 * Uses the test JVM's own java binary and classpath. Stderr is merged into the output, which
	 * is read fully before waitFor so a full pipe cannot stall the child. Exit code 0 is expected
	 * even for refused arguments, so Main reports errors only as text.
	 */
	private static String run(String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java",
			"-cp", System.getProperty("java.class.path"), "lorbezo.Main"));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor());
		return out;
	}

	@Test
	public void helpPrintsTheUsage() throws Exception
	{
		assertEquals(USAGE, run("-help"));
	}

	@Test
	public void badArgumentsAreRefused() throws Exception
	{
		// With one argument Main prints the complaint followed by the usage.
		assertEquals("Not enought arguments\n" + USAGE, run(SAMPLE));
		String conf = new File("ChkSum.conf").getAbsolutePath();
		// The path and message are joined without a space. A first argument that is a file is
		// refused.
		assertEquals(conf + "does not exist or is not a directory.\n\n", run(conf, conf));
		// The second argument must be a file, not a directory.
		assertEquals(SAMPLE + "does not exist or is a directory.\n\n", run(SAMPLE, SAMPLE));
		// A configuration path that does not exist gets the same message as a directory.
		assertEquals(tmp + "/none.conf" + "does not exist or is a directory.\n\n", run(SAMPLE, tmp + "/none.conf"));
	}

	@Test
	public void configurationExcludesAndAddsDirectories() throws Exception
	{
		Path conf = Files.writeString(tmp.resolve("test.conf"), "# sub is scanned as the root only\nEXCLUDE_DIR=sub\nLOOK_DIR=src/test/resources/sample\n");
		String out = run(SAMPLE + "/sub", conf.toString());
		// Canvas.h once, as the root's, and the three headers of the look directory
		assertTrue(out.contains("4 treated .h files\n"), out);
		assertTrue(out.contains("1 treated .cpp files\n"), out);
	}

	@Test
	public void crossFileReportWarnsOfIncludesAndClassReferences() throws Exception
	{
		// Resolved against the working directory, which the child inherits.
		String out = run(SAMPLE, "ChkSum.conf");
		// Each file's block gives its path from the root with a ./ prefix, its warning count, and
		// each defined object on a tab-indented line.
		assertTrue(out.contains("\n./sub/Canvas.h\n0 warnings found.\n1 obj defined.\n\tCanvas\n"), out);
		// The six warnings counted here are the six lines checked below.
		assertTrue(out.contains("1 treated .cpp files\n4 treated .h files\n47 lines analysed\n6 warning found\n"), out);
		// the order of the files is the file system's
		for (String warning : List.of("Missing direct include Canvas.h in ./Shape.h.",
			"Include Unused.h in ./Shape.h is not used.",
			"Reference to class Ghost in ./Shape.h is not used.",
			"Missing direct include Base.h in ./shape.cpp.",
			"Missing direct include Canvas.h in ./shape.cpp.",
			"Include Unused.h in ./shape.cpp is not used."))
			assertTrue(out.contains("\t" + warning + " It can increase build time.\n"), warning);
	}
}
