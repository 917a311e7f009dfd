// Stand-in for giil.xml.Document of the giil.xml DOM library (no registry serves it).
package giil.xml;

public class Document {

	Element root;

	public Element getRootElement() {
		return root;
	}

	public String xmlToString() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		if (root != null) {
			root.write(sb);
		}
		return sb.toString();
	}
}
