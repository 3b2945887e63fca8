/*
 * Pairs a warning code with its printed message, both publicly mutable.
 */
package lorbezo.warning;

public class Warning
{
	public WarningCode code;
	public String text;

	public Warning(WarningCode code, String text)
	{
		this.code = code;
		this.text = text;
	}
}
