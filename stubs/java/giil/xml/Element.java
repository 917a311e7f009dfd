// Stand-in for giil.xml.Element of the giil.xml DOM library (no registry serves it). JDOM-like:
// getChild(name) is the first child element of that name or null, getChildren() the child
// elements in order, getText() the element's own text, trimmed.
package giil.xml;

public class Element {

	final String name;
	Element parent;
	final ElemList children = new ElemList();
	final AttrList attributes = new AttrList();
	final StringBuilder text = new StringBuilder();

	Element(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Element getChild(String name) {
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i).name.equals(name)) {
				return children.get(i);
			}
		}
		return null;
	}

	public ElemList getChildren() {
		return children;
	}

	public String getChildText(String name) {
		Element child = getChild(name);
		return child == null ? null : child.getText();
	}

	public String getText() {
		return text.toString().trim();
	}

	public AttrList getAttributes() {
		return attributes;
	}

	public Attribute getAttribute(String name) {
		for (int i = 0; i < attributes.size(); i++) {
			if (attributes.get(i).getName().equals(name)) {
				return attributes.get(i);
			}
		}
		return null;
	}

	public String getAttributeValue(String name) {
		Attribute attr = getAttribute(name);
		return attr == null ? null : attr.getValue();
	}

	void write(StringBuilder sb) {
		sb.append('<').append(name);
		for (int i = 0; i < attributes.size(); i++) {
			sb.append(' ').append(attributes.get(i).getName()).append("=\"")
					.append(escape(attributes.get(i).getValue())).append('"');
		}
		sb.append('>').append(escape(getText()));
		for (int i = 0; i < children.size(); i++) {
			children.get(i).write(sb);
		}
		sb.append("</").append(name).append('>');
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
