// Stand-in for giil.xml.ElemList of the giil.xml DOM library (no registry serves it).
package giil.xml;

import java.util.ArrayList;

public class ElemList {

	private final ArrayList<Element> list = new ArrayList<Element>();

	void add(Element e) {
		list.add(e);
	}

	public Element get(int index) {
		return list.get(index);
	}

	public int size() {
		return list.size();
	}
}
