// Stand-in for giil.xml.Attribute of the giil.xml DOM library (no registry serves it).
package giil.xml;

public class Attribute {

	private final String name;
	private final String value;

	Attribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
