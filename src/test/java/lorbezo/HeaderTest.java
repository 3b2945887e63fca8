/*
 * Feeds one header text to Header.parse and checks three results: the ordered warning and error
 * messages, the names the header defines, and the names it needs from elsewhere. The input mixes
 * duplicate includes, typedefs and enums, scope resolution, friends, structs and unnamed arguments
 * to cover each case in one pass.
 */
package lorbezo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

public class HeaderTest
{
	@Test
	public void headerReportsItsDefinitionsRequirementsAndWarnings()
	{
		Header h = new Header("./", "Shape");
		// sub/Base.h counts as a repeat of Base.h, so includes are matched by file name alone,
		// without their directory.
		h.parse(String.join("\n",
			"#pragma once",
			"#include \"Base.h\"",
			"#include \"sub/Base.h\"",
			"class Shape : public Base",
			"{",
			"public:",
			"void Shape::draw(Canvas* c);",
			"friend class Painter;",
			"private:",
			"Color m_color;",
			"};",
			"typedef int myint;",
			"typedef int myint;",
			"Volume total();",
			"enum Color",
			"{",
			"RED, GREEN",
			"};",
			"enum Color",
			"{",
			"BLUE",
			"};",
			"struct Point",
			"{",
			"Size s;",
			"};",
			"class Extra",
			"{",
			"public:",
			"Extra(Point p, Length* l);",
			"virtual const Width& width();",
			"void fill(Height, Depth*, Border&);",
			"std::string m_name;",
			"static const Margin s_margin;",
			"};"));

		// Only the texts are compared, not the codes, and in order: the second scope-resolution
		// warning comes from std::string in Extra, after the enum error.
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < h.warnings.size(); i++)
			texts.add(h.warnings.get(i).text);
		assertEquals(List.of(
			"Warning : The use of #pragma once is not recommended",
			"Warning : Base.h is already included",
			"Warning : Use of Scope Resolution Operator (::) is not recommended in class definition.",
			"Error : myint is already defined",
			"Error : enum Color is already defined",
			"Warning : Use of Scope Resolution Operator (::) is not recommended in class definition."), texts);
		// Compared as sets, so order is ignored, and myint and Color count once though each is
		// declared twice.
		assertEquals(Set.of("Shape", "Extra", "Point", "Color", "myint"), new HashSet<String>(h.definingObj));
		// Color and Point are defined here, so they are not required; return types and unnamed arguments are
		assertEquals(Set.of("Base", "Canvas", "Painter", "Size", "Length", "Width", "Height", "Depth", "Border", "string", "Margin", "Volume"),
			new HashSet<String>(h.getRequieredList()));
	}
}
