/*
 * Parses one C++ source with Source.parse and checks the types it requires, the header includes it
 * keeps, and the warning for a repeated include. The functions cover qualified names, a do/while
 * body, const reference and pointer parameters, and return types.
 */
package lorbezo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

public class SourceTest
{
	@Test
	public void sourceRequiresTheTypesOfItsFunctionsAndRecordsItsIncludes()
	{
		Source cpp = new Source("./", "shape");
		cpp.parse(String.join("\n",
			"#include \"Shape.h\"",
			"#include <vector>",
			"#include \"Shape.h\"",
			"#include \"Shape.inl\"",
			"int Shape::area(Canvas* c)",
			"{",
			"do",
			"{",
			"c->draw();",
			"} while (c);",
			"}",
			"void helper(const Base& b, int n)",
			"{",
			"}",
			"const Length * Shape::grow(int n)",
			"{",
			"}",
			"Size Shape::size()",
			"{",
			"}"));

		// the function after the do/while is read too, and the return types
		assertEquals(Set.of("Shape", "Canvas", "Base", "Length", "Size"), new HashSet<String>(cpp.getRequieredList()));
		// Shape.inl is not a header
		assertEquals(1, cpp.getIncludeList().size());
		// The kept entry is named without the .h extension.
		assertEquals("Shape", cpp.getIncludeList().get(0).name);
		// Only the second Shape.h gives a warning; neither <vector> nor Shape.inl does.
		assertEquals(1, cpp.warnings.size());
		assertEquals("Warning : Shape.h is already included", cpp.warnings.get(0).text);
	}
}
