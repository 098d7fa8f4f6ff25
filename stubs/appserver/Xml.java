// Stands in for the reply writer of the app's own server: compact XML (no white space between
// tags) in the <Return> envelope that the app's xml handlers read, with faults as
// <faultcode>..</faultcode><faultstring>..</faultstring> placed first.
package appserver;

final class Xml {

	private final StringBuilder sb = new StringBuilder();
	private final boolean get;

	/**
	 * get: the reply answers a GET, which the app parses without first turning "&amp;amp;" into its
	 * marker, so text holding '&amp;' goes in a CDATA section (one SAX chunk) instead.
	 */
	Xml(boolean get) {
		this.get = get;
	}

	Xml open(String tag) {
		sb.append('<').append(tag).append('>');
		return this;
	}

	Xml close(String tag) {
		sb.append("</").append(tag).append('>');
		return this;
	}

	/** One element with text; a null value writes nothing (numbers are never sent empty). */
	Xml el(String tag, Object value) {
		if (value == null)
			return this;
		open(tag);
		text(String.valueOf(value));
		return close(tag);
	}

	private void text(String s) {
		StringBuilder t = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= 0x20 || c == '\n' || c == '\t')
				t.append(c);
		}
		s = t.toString();
		boolean amp = s.indexOf('&') >= 0, angle = s.indexOf('<') >= 0 || s.indexOf('>') >= 0;
		if (!amp && !angle)
			sb.append(s);
		else if (!get && !angle)
			sb.append(s.replace("&", "&amp;"));
		else
			sb.append("<![CDATA[").append(s.replace("]]>", "]]]]><![CDATA[>")).append("]]>");
	}

	/** The start of a successful reply; the caller adds its elements and calls end(). */
	static Xml ok(boolean get) {
		Xml x = new Xml(get);
		x.open("Return").el("status", "true");
		return x;
	}

	String end() {
		return close("Return").sb.toString();
	}

	static String fault(String code, String message) {
		return new Xml(false).open("Return").el("faultcode", code).el("faultstring", message)
				.el("status", "false").end();
	}
}
