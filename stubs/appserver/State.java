// Stands in for the data store of the app's own server (the one behind PokitPalApi): users,
// sessions, campuses and pins, offer categories, offers and their locations, favourites, claims,
// ratings and comments, online vouchers, ads, calendars, subscriptions, events, news, contacts,
// about-us, URL mappings and device details. It starts from seed.xml and lives in memory only.
package appserver;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds the in-memory store once through load, which walks only the root's direct child elements
 * of the seed resource and dispatches on each tag name: image and page entries become generated
 * PNG or HTML bytes in files with a content type, the other tags fill the insertion-ordered maps
 * and lists, and an unknown tag throws. The a and text helpers replace "{files}" with the URL
 * given to the constructor. i reads a missing attribute as 0, while d parses the attribute's text
 * whether or not it is present. Seed dates pass through relative, which counts whole days from
 * today's local midnight, so "-1 18:30" gives yesterday at 18:30. Comment ids come from
 * nextCommentId, and load leaves the other next counters unchanged.
 */
final class State {

	static final class User {
		int id;
		String email, password = "", facebookId = "", name = "", dob = "", gender = "", region = "",
				demographic = "", year = "", course = "", membership = "";
		int campusId, country;
		int privateCalendarId;
		final Set<Integer> subscriptions = new LinkedHashSet<Integer>();
		final Set<Integer> faves = new LinkedHashSet<Integer>();
		final Set<Integer> readOffers = new HashSet<Integer>();
		final Set<Integer> claimedOnce = new HashSet<Integer>();
		final Set<Integer> reminders = new HashSet<Integer>();
		final Map<String, String> extra = new LinkedHashMap<String, String>();
		final Map<String, Map<String, String>> devices = new LinkedHashMap<String, Map<String, String>>();
	}

	static final class Campus {
		int id, mapOption;
		String name, mapFile;
		double lat, lng;
	}

	static final class Pin {
		int id, campusId;
		String name, secondary, category, description;
		double lat, lng;
	}

	static final class Category {
		int id, order;
		String name;
	}

	static final class Location {
		int id, link;
		String address;
		double lat, lng;
	}

	static final class Offer {
		int id, categoryId, campusId, feature;
		String company, name, content, terms, logo, cover, barcode, barcodeData, animation, claimUrl,
				hashtag, created;
		boolean claimOnce;
		final List<Location> locations = new ArrayList<Location>();
		int impressions;
	}

	static final class Comment {
		int id, offerId, userId;
		String userName, text;
		int rating;
		Date created;
	}

	static final class Cal {
		int id, ownerId;
		String name, summary = "", description = "", author = "", location = "";
		boolean isDefault, isPrivate;
		int r = 52, g = 152, b = 219;
		Date updated = new Date();
	}

	static final class Event {
		int id, calendarId;
		String name = "", content = "", location = "";
		Date start, end, until;
		int frequency;
		Double lat, lng;
	}

	static final class News {
		int id, calendarId, eventId, offerId, rssFeedId, userId, promptSetting;
		String title = "", subtitle = "", name = "", content = "", url = "", image = "", role = "";
		Date created, modified, expiry;
		int clicks, linkClicks;
	}

	static final class Contact {
		int id;
		String area, name, phone, email;
	}

	static final class Ad {
		int id;
		String name, url, image, media, plainUrl, gotoUrl;
		Double lat, lng;
		int impressions, clicks;
	}

	static final class Voucher {
		int id;
		String title, category, cover, promo, url, tracking, description, advertiser, terms;
		int opens, linkClicks;
	}

	static final class UrlMap {
		int id;
		String section, key, value;
	}

	final String filesUrl;
	final Map<Integer, Campus> campuses = new LinkedHashMap<Integer, Campus>();
	final List<Pin> pins = new ArrayList<Pin>();
	final Map<Integer, Category> categories = new LinkedHashMap<Integer, Category>();
	final Map<Integer, Offer> offers = new LinkedHashMap<Integer, Offer>();
	final List<Comment> comments = new ArrayList<Comment>();
	final Map<Integer, Cal> calendars = new LinkedHashMap<Integer, Cal>();
	final Map<Integer, Event> events = new LinkedHashMap<Integer, Event>();
	final Map<Integer, News> news = new LinkedHashMap<Integer, News>();
	final List<Contact> contacts = new ArrayList<Contact>();
	final Map<String, String> about = new LinkedHashMap<String, String>();
	final Map<Integer, Ad> ads = new LinkedHashMap<Integer, Ad>();
	final Map<Integer, Voucher> vouchers = new LinkedHashMap<Integer, Voucher>();
	final List<UrlMap> urlMaps = new ArrayList<UrlMap>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, String> fileTypes = new HashMap<String, String>();

	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<String, User> sessions = new HashMap<String, User>();
	/** Things the server only records: password-reset requests, searches, tracking, claims, news clicks. */
	final List<String> log = new ArrayList<String>();

	int nextUserId = 1, nextCalendarId = 100, nextEventId = 5000, nextNewsId = 7000, nextCommentId = 1;

	State(String filesUrl) {
		this.filesUrl = filesUrl;
	}

	/** Reads the seed file from the class path; dates in it are relative to today. */
	void load(String resource) throws Exception {
		Element root;
		try (InputStream in = State.class.getResourceAsStream(resource)) {
			if (in == null)
				throw new IllegalStateException("missing " + resource);
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		}
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			switch (e.getTagName()) {
			case "image":
				String[] size = a(e, "size").split("x");
				files.put(a(e, "name"), Png.solid(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
						Integer.parseInt(a(e, "color").substring(1), 16)));
				fileTypes.put(a(e, "name"), "image/png");
				break;
			case "page":
				String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + a(e, "title")
						+ "</title></head><body><h1>" + a(e, "title") + "</h1><p>" + text(e) + "</p></body></html>";
				files.put(a(e, "name"), html.getBytes("UTF-8"));
				fileTypes.put(a(e, "name"), "text/html; charset=UTF-8");
				break;
			case "campus":
				Campus c = new Campus();
				c.id = i(e, "id");
				c.name = a(e, "name");
				c.lat = d(e, "lat");
				c.lng = d(e, "lng");
				c.mapFile = a(e, "map");
				c.mapOption = i(e, "option");
				campuses.put(c.id, c);
				break;
			case "pin":
				Pin p = new Pin();
				p.id = i(e, "id");
				p.campusId = i(e, "campus");
				p.name = a(e, "name");
				p.secondary = a(e, "secondary");
				p.category = a(e, "category");
				p.lat = d(e, "lat");
				p.lng = d(e, "lng");
				p.description = text(e);
				pins.add(p);
				break;
			case "category":
				Category cat = new Category();
				cat.id = i(e, "id");
				cat.name = a(e, "name");
				cat.order = i(e, "order");
				categories.put(cat.id, cat);
				break;
			case "offer":
				Offer o = new Offer();
				o.id = i(e, "id");
				o.categoryId = i(e, "category");
				o.campusId = i(e, "campus");
				o.feature = i(e, "feature");
				o.company = a(e, "company");
				o.name = a(e, "name");
				o.content = text(child(e, "content"));
				o.terms = text(child(e, "terms"));
				o.logo = a(e, "logo");
				o.cover = a(e, "cover");
				o.barcode = a(e, "barcode");
				o.barcodeData = a(e, "barcodeData");
				o.animation = a(e, "animation");
				o.claimUrl = a(e, "claimUrl");
				o.hashtag = a(e, "hashtag");
				o.claimOnce = "true".equals(a(e, "claimOnce"));
				o.created = new SimpleDateFormat("dd/MM/yyyy").format(relative(a(e, "created")));
				for (Node m = e.getFirstChild(); m != null; m = m.getNextSibling()) {
					if (m instanceof Element && ((Element) m).getTagName().equals("location")) {
						Element le = (Element) m;
						Location l = new Location();
						l.id = i(le, "id");
						l.link = i(le, "link");
						l.lat = d(le, "lat");
						l.lng = d(le, "lng");
						l.address = text(le);
						o.locations.add(l);
					}
				}
				offers.put(o.id, o);
				break;
			case "comment":
				Comment cm = new Comment();
				cm.id = nextCommentId++;
				cm.offerId = i(e, "offer");
				cm.userName = a(e, "user");
				cm.rating = i(e, "rating");
				cm.created = relative(a(e, "created"));
				cm.text = text(e);
				comments.add(cm);
				break;
			case "calendar":
				Cal cal = new Cal();
				cal.id = i(e, "id");
				cal.name = a(e, "name");
				cal.author = a(e, "author");
				cal.location = a(e, "location");
				cal.summary = text(child(e, "summary"));
				cal.description = text(child(e, "description"));
				cal.isDefault = "1".equals(a(e, "default"));
				String[] rgb = a(e, "color").split(",");
				cal.r = Integer.parseInt(rgb[0].trim());
				cal.g = Integer.parseInt(rgb[1].trim());
				cal.b = Integer.parseInt(rgb[2].trim());
				calendars.put(cal.id, cal);
				break;
			case "event":
				Event ev = new Event();
				ev.id = i(e, "id");
				ev.calendarId = i(e, "calendar");
				ev.name = a(e, "name");
				ev.location = a(e, "location");
				ev.content = text(e);
				ev.start = relative(a(e, "start"));
				ev.end = relative(a(e, "end"));
				if (e.hasAttribute("repeat")) {
					ev.frequency = i(e, "repeat");
					ev.until = relative(a(e, "until") + " 23:59:59");
				}
				if (e.hasAttribute("lat")) {
					ev.lat = d(e, "lat");
					ev.lng = d(e, "lng");
				}
				events.put(ev.id, ev);
				break;
			case "news":
				News nw = new News();
				nw.id = i(e, "id");
				nw.calendarId = i(e, "calendar");
				nw.eventId = e.hasAttribute("event") ? i(e, "event") : 0;
				nw.offerId = e.hasAttribute("offer") ? i(e, "offer") : 0;
				nw.rssFeedId = e.hasAttribute("rss") ? i(e, "rss") : 0;
				nw.title = a(e, "title");
				nw.subtitle = a(e, "subtitle");
				nw.name = a(e, "title");
				nw.url = a(e, "url");
				nw.image = a(e, "image");
				nw.role = "admin";
				nw.content = text(e);
				nw.created = relative(a(e, "created"));
				nw.modified = nw.created;
				nw.expiry = relative(a(e, "expiry"));
				news.put(nw.id, nw);
				break;
			case "contact":
				Contact ct = new Contact();
				ct.id = i(e, "id");
				ct.area = a(e, "area");
				ct.name = a(e, "name");
				ct.phone = a(e, "phone");
				ct.email = a(e, "email");
				contacts.add(ct);
				break;
			case "about":
				for (String k : new String[] { "gallery1", "gallery2", "gallery3", "gallery4", "gallery5",
						"facebook", "website", "pricebook" })
					about.put(k, a(e, k));
				about.put("text", text(e));
				break;
			case "ad":
				Ad ad = new Ad();
				ad.id = i(e, "id");
				ad.name = a(e, "name");
				ad.url = a(e, "url");
				ad.image = a(e, "image");
				ad.media = a(e, "media");
				ad.plainUrl = a(e, "plain");
				ad.gotoUrl = a(e, "goto");
				if (e.hasAttribute("lat")) {
					ad.lat = d(e, "lat");
					ad.lng = d(e, "lng");
				}
				ads.put(ad.id, ad);
				break;
			case "voucher":
				Voucher v = new Voucher();
				v.id = i(e, "id");
				v.title = a(e, "title");
				v.category = a(e, "category");
				v.cover = a(e, "cover");
				v.promo = a(e, "promo");
				v.url = a(e, "url");
				v.tracking = a(e, "tracking");
				v.advertiser = a(e, "advertiser");
				v.description = text(child(e, "description"));
				v.terms = text(child(e, "terms"));
				vouchers.put(v.id, v);
				break;
			case "urlmap":
				UrlMap u = new UrlMap();
				u.id = i(e, "id");
				u.section = a(e, "section");
				u.key = a(e, "key");
				u.value = a(e, "value");
				urlMaps.add(u);
				break;
			default:
				throw new IllegalStateException("unknown seed element " + e.getTagName());
			}
		}
	}

	private String a(Element e, String name) {
		return e.getAttribute(name).replace("{files}", filesUrl);
	}

	private static int i(Element e, String name) {
		return e.hasAttribute(name) ? Integer.parseInt(e.getAttribute(name)) : 0;
	}

	private static double d(Element e, String name) {
		return Double.parseDouble(e.getAttribute(name));
	}

	private static Element child(Element e, String tag) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).getTagName().equals(tag))
				return (Element) n;
		return null;
	}

	/** The element's own text (not that of child elements), with runs of white space made one space. */
	private String text(Element e) {
		if (e == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
				sb.append(n.getNodeValue());
		return sb.toString().trim().replaceAll("\\s+", " ").replace("{files}", filesUrl);
	}

	/** "+2 10:00" is two days from today at 10:00; "-3" is three days ago at midnight. */
	static Date relative(String spec) {
		String[] parts = spec.trim().split(" ");
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[0].replace("+", "")));
		if (parts.length > 1) {
			String[] t = parts[1].split(":");
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[0]));
			c.set(Calendar.MINUTE, Integer.parseInt(t[1]));
			if (t.length > 2)
				c.set(Calendar.SECOND, Integer.parseInt(t[2]));
		}
		return c.getTime();
	}

	static String format(Date d) {
		return d == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	/** Parses "yyyy-MM-dd HH:mm:ss" (or a bare date); lenient as the app's pickers can send 24:mm. */
	static Date parse(String s) {
		if (s == null || s.trim().length() == 0)
			return null;
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s.trim());
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd").parse(s.trim());
			} catch (ParseException e2) {
				return null;
			}
		}
	}
}
