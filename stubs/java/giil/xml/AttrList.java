// Stand-in for giil.xml.AttrList of the giil.xml DOM library (no registry serves it): attributes
// in document order.
package giil.xml;

import java.util.ArrayList;

public class AttrList {

	private final ArrayList<Attribute> list = new ArrayList<Attribute>();

	void add(Attribute a) {
		list.add(a);
	}

	public Attribute get(int index) {
		return list.get(index);
	}

	public int size() {
		return list.size();
	}
}
