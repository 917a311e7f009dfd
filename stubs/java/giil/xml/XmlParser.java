// Stand-in for giil.xml.XmlParser of the giil.xml DOM library (no registry serves it): builds the
// small giil.xml tree from a stream with the platform SAX parser (javax.xml.parsers), which keeps
// attributes in document order.
package giil.xml;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser {

	/** Returns the parsed document, or null when the stream cannot be read or is not XML. */
	public Document parse(InputStream is) {
		final Document doc = new Document();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(is, new DefaultHandler() {
				Element current;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attrs) {
					Element e = new Element(qName);
					for (int i = 0; i < attrs.getLength(); i++) {
						e.attributes.add(new Attribute(attrs.getQName(i), attrs.getValue(i)));
					}
					if (current == null) {
						doc.root = e;
					} else {
						current.children.add(e);
					}
					e.parent = current;
					current = e;
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					current = current.parent;
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					if (current != null) {
						current.text.append(ch, start, length);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return doc;
	}
}
