// Stands in for the calls of the app's own server that PokitPalApi makes (one method per RES.* key
// of messages.properties): each one reads the request's form or query parameters, changes or reads
// State, and answers in the XML shape that the matching handler in com.belrorio.login.xml parses.
package appserver;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Api {

	/** Occurrence k (k >= 1) of repeating event s has the id OCCURRENCE + s * 1000 + k. */
	private static final int OCCURRENCE = 100000000;

	/** Frequency codes the app sends, and the texts the app's LoadEvent maps back to them. */
	private static final Map<Integer, String> FREQUENCY = new LinkedHashMap<Integer, String>();
	static {
		FREQUENCY.put(7, "+1 day");
		FREQUENCY.put(1, "+1 week");
		FREQUENCY.put(2, "+2 weeks");
		FREQUENCY.put(3, "+1 month");
		FREQUENCY.put(4, "+3 months");
		FREQUENCY.put(5, "+6 months");
		FREQUENCY.put(6, "+1 year");
	}

	static final class Fault extends RuntimeException {
		final String code;

		Fault(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** The parameters of one request (form body and query string; the first value of a name wins). */
	static final class Req {
		final Map<String, String> p;
		final boolean get;

		Req(Map<String, String> p, boolean get) {
			this.p = p;
			this.get = get;
		}

		String s(String name) {
			String v = p.get(name);
			return v == null ? "" : v.trim();
		}

		boolean has(String name) {
			return p.containsKey(name);
		}

		int i(String name, int def) {
			try {
				return Integer.parseInt(s(name));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		Double d(String name) {
			try {
				return Double.valueOf(s(name));
			} catch (NumberFormatException e) {
				return null;
			}
		}
	}

	/** One occurrence of an event: the event itself (k = 0) or a repeat of it. */
	private static final class Occ {
		final State.Event ev;
		final int id;
		final Date start, end;

		Occ(State.Event ev, int id, Date start, Date end) {
			this.ev = ev;
			this.id = id;
			this.start = start;
			this.end = end;
		}
	}

	private final State st;
	private final SecureRandom random = new SecureRandom();

	Api(State st) {
		this.st = st;
	}

	/** The reply to /PokitPalApi/key, or null when there is no such call. */
	String call(String key, Req r) {
		try {
			switch (key) {
			// account
			case "reg": return register(r);
			case "fbReg": return facebookRegister(r);
			case "forgetPass": return forgotPassword(r);
			case "login": return login(r);
			case "fbLogin": return facebookLogin(r);
			case "logout": return logout(r);
			case "getUserD": return getUserDetails(r);
			case "setUserD": return setUserDetails(r);
			case "setAndroidDetail": return setAndroidDetail(r);
			// campus and information
			case "getCamp": return getCampuses(r);
			case "getCampPins": return getCampusPins(r);
			case "about": return aboutUs(r);
			case "contacts": return contacts(r);
			case "getURLMapping": return urlMapping(r);
			// offers and vouchers
			case "getOffCat": return offerCategories(r);
			case "getOffLoc": return offersByLocation(r);
			case "getOff2": return offers(r);
			case "getOffById": return offerById(r);
			case "offerImpression": return offerImpression(r);
			case "offerClaim": return offerClaim(r);
			case "offerClaimOnce": return offerClaimOnce(r);
			case "setFaveOffer": return setFave(r);
			case "offerRating": return offerRating(r);
			case "getOfferComments": return offerComments(r);
			case "userSearch": return userSearch(r);
			case "offerTrack": return offerTrack(r);
			case "getOnlineOffer": return onlineVouchers(r);
			case "onlineOfferOpen": return voucherCount(r, false);
			case "onlineOfferLinkClick": return voucherCount(r, true);
			// ads
			case "getAds": return getAds(r);
			case "adImpression": return adCount(r, false);
			case "adClick": return adCount(r, true);
			// calendars and events
			case "listCal": return listCalendars(r);
			case "searchCal": return searchCalendars(r);
			case "subCal": return subscribe(r);
			case "unsubCal": return unsubscribe(r);
			case "getEvByDate": return eventsByDates(r);
			case "getEv": return getEvent(r);
			case "createEv": return saveEvent(r, false);
			case "editEv": return saveEvent(r, true);
			case "delEv": return deleteEvent(r);
			case "createRem": return createReminder(r);
			// news
			case "getNews2": return getNews(r);
			case "getNewsEv": return newsByEvent(r);
			case "createNews": return createNews(r);
			case "newsClick": return newsCount(r, false);
			case "newsLinkClick": return newsCount(r, true);
			default: return null;
			}
		} catch (Fault f) {
			return Xml.fault(f.code, f.getMessage());
		}
	}

	private static String done() {
		return Xml.ok(false).end();
	}

	// ---------------------------------------------------------------- account

	private State.User user(Req r) {
		String key = r.s("session_key");
		if (key.length() == 0)
			key = r.s("session_id");
		State.User u = st.sessions.get(key);
		if (u == null)
			throw new Fault("INVALID_SESSION", "Invalid Session Key");
		return u;
	}

	/** A value the app sends through AES256Cipher.Encrypt when encrypted=Y (or always, for fbLogin). */
	private static String secret(Req r, String name, boolean always) {
		String v = r.s(name);
		if (!always && !"Y".equalsIgnoreCase(r.s("encrypted")))
			return v;
		String plain = Cipher.decrypt(v);
		return plain == null ? v : plain.trim();
	}

	private State.User byEmail(String email) {
		for (State.User u : st.users.values())
			if (u.email.length() > 0 && u.email.equalsIgnoreCase(email))
				return u;
		return null;
	}

	/** The date of birth as yyyy-MM-dd, from that form, "07 March 1990" or Facebook's MM/dd/yyyy; "" if none. */
	private static String dob(String s) {
		for (String f : new String[] { "yyyy-MM-dd", "d MMMM yyyy", "MM/dd/yyyy" }) {
			SimpleDateFormat in = new SimpleDateFormat(f, Locale.ENGLISH);
			in.setLenient(false);
			try {
				return new SimpleDateFormat("yyyy-MM-dd").format(in.parse(s));
			} catch (ParseException e) {
				// try the next form
			}
		}
		return "";
	}

	private State.Campus campus(Req r) {
		State.Campus c = st.campuses.get(r.i("campus_id", 0));
		if (c == null)
			throw new Fault("BAD_CAMPUS", "Please select a valid campus.");
		return c;
	}

	/** A new user with a private calendar, subscribed to the default calendars. */
	private State.User newUser(String email) {
		State.User u = new State.User();
		u.id = st.nextUserId++;
		u.email = email;
		State.Cal c = new State.Cal();
		c.id = st.nextCalendarId++;
		c.ownerId = u.id;
		c.name = "My Calendar";
		c.summary = "Your own events";
		c.description = "Events you add yourself";
		c.author = email;
		c.isPrivate = true;
		c.isDefault = true;
		c.r = 46;
		c.g = 204;
		c.b = 113;
		st.calendars.put(c.id, c);
		u.privateCalendarId = c.id;
		for (State.Cal pub : st.calendars.values())
			if (pub.isDefault && !pub.isPrivate)
				u.subscriptions.add(pub.id);
		st.users.put(u.id, u);
		return u;
	}

	private String register(Req r) {
		String email = secret(r, "email", false);
		String password = secret(r, "password", false);
		if (email.indexOf('@') < 1)
			throw new Fault("BAD_EMAIL", "A valid email address is required.");
		if (password.length() == 0)
			throw new Fault("BAD_PASSWORD", "A password is required.");
		if (byEmail(email) != null)
			throw new Fault("EMAIL_TAKEN", "This email address is already registered.");
		State.Campus c = campus(r);
		State.User u = newUser(email);
		u.password = password;
		u.campusId = c.id;
		u.gender = r.s("gender");
		u.dob = dob(r.s("dob"));
		u.region = r.s("region");
		u.demographic = r.s("demographic");
		u.extra.put("latitude", r.s("latitude"));
		u.extra.put("longitude", r.s("longitude"));
		return done();
	}

	private String facebookRegister(Req r) {
		String fbId = secret(r, "facebook_id", true);
		if (fbId.length() == 0)
			throw new Fault("BAD_FACEBOOK_ID", "A Facebook id is required.");
		for (State.User u : st.users.values())
			if (fbId.equals(u.facebookId))
				throw new Fault("FACEBOOK_TAKEN", "This Facebook account is already registered.");
		String email = secret(r, "email", true);
		State.Campus c = campus(r);
		State.User u = email.length() > 0 ? byEmail(email) : null;
		if (u == null)
			u = newUser(email);
		u.facebookId = fbId;
		u.campusId = c.id;
		String name = r.s("name").length() > 0 ? r.s("name") : (r.s("first_name") + " " + r.s("last_name")).trim();
		if (name.length() > 0)
			u.name = name;
		if (dob(r.s("dob")).length() > 0)
			u.dob = dob(r.s("dob"));
		u.gender = r.s("gender").toLowerCase(Locale.ROOT);
		u.membership = r.s("membership");
		u.course = r.s("course");
		u.year = r.s("year");
		u.country = r.i("country", 0);
		u.region = r.s("region");
		u.demographic = r.s("demographic");
		u.extra.putAll(r.p);
		u.extra.put("facebook_id", fbId);
		u.extra.put("email", email);
		return done();
	}

	private String forgotPassword(Req r) {
		String email = secret(r, "email", false);
		State.User u = byEmail(email);
		if (u == null)
			throw new Fault("UNKNOWN_EMAIL", "No account is registered with this email address.");
		// no mail is sent: the request is only recorded
		st.log.add("password reset requested for " + u.email + " at " + State.format(new Date()));
		return done();
	}

	private String newSession(State.User u) {
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 32; i++)
			key.append(Character.forDigit(random.nextInt(16), 16));
		st.sessions.put(key.toString(), u);
		return Xml.ok(false).el("session_key", key).end();
	}

	private String login(Req r) {
		State.User u = byEmail(secret(r, "email", false));
		if (u == null || u.password.length() == 0 || !u.password.equals(secret(r, "password", false)))
			throw new Fault("LOGIN_FAILED", "Invalid email address or password.");
		return newSession(u);
	}

	private String facebookLogin(Req r) {
		String fbId = secret(r, "facebook_id", true);
		for (State.User u : st.users.values())
			if (fbId.length() > 0 && fbId.equals(u.facebookId))
				return newSession(u);
		// any text but "Login Failed!" makes the app offer a Facebook registration
		throw new Fault("FACEBOOK_NOT_REGISTERED", "Facebook account not registered.");
	}

	private String logout(Req r) {
		st.sessions.remove(r.s("session_key"));
		return done();
	}

	private String getUserDetails(Req r) {
		State.User u = user(r);
		return Xml.ok(false).open("data").open("user").el("email", u.email).el("name", u.name).el("dob", u.dob)
				.el("gender", u.gender).el("campus_id", u.campusId).el("region", u.region)
				.el("demographic", u.demographic).el("year", u.year).el("course", u.course)
				.el("membership", u.membership).el("country", u.country).close("user").close("data").end();
	}

	private String setUserDetails(Req r) {
		State.User u = user(r);
		if (r.has("campus_id"))
			u.campusId = campus(r).id;
		if (r.s("email").length() > 0 && !r.s("email").equalsIgnoreCase(u.email)) {
			if (r.s("email").indexOf('@') < 1)
				throw new Fault("BAD_EMAIL", "A valid email address is required.");
			if (byEmail(r.s("email")) != null)
				throw new Fault("EMAIL_TAKEN", "This email address is already registered.");
			u.email = r.s("email");
		}
		if (r.has("dob")) {
			if (r.s("dob").length() > 0 && dob(r.s("dob")).length() == 0)
				throw new Fault("BAD_DOB", "The date of birth must be yyyy-MM-dd.");
			u.dob = dob(r.s("dob"));
		}
		if (r.has("name"))
			u.name = r.s("name");
		if (r.has("gender"))
			u.gender = r.s("gender");
		if (r.has("membership"))
			u.membership = r.s("membership");
		if (r.has("region"))
			u.region = r.s("region");
		if (r.has("demographic"))
			u.demographic = r.s("demographic");
		if (r.has("year"))
			u.year = r.s("year");
		if (r.has("course"))
			u.course = r.s("course");
		if (r.has("country"))
			u.country = r.i("country", u.country);
		return done();
	}

	private String setAndroidDetail(Req r) {
		State.User u = user(r);
		Map<String, String> device = new LinkedHashMap<String, String>(r.p);
		device.remove("session_key");
		device.remove("session_id");
		u.devices.put(r.s("device_uid").length() > 0 ? r.s("device_uid") : r.s("device_token"), device);
		return done();
	}

	// ---------------------------------------------------------------- campus and information

	private String getCampuses(Req r) {
		Xml x = Xml.ok(r.get).open("data");
		for (State.Campus c : st.campuses.values())
			x.open("campus").el("id", c.id).el("name", c.name).el("latitude", c.lat).el("longitude", c.lng)
					.el("map_file", c.mapFile).el("map_option", c.mapOption).close("campus");
		return x.close("data").end();
	}

	private String getCampusPins(Req r) {
		Xml x = Xml.ok(r.get).open("data");
		int n = 0;
		for (State.Pin p : st.pins)
			if (p.campusId == r.i("campus_id", 0)) {
				x.open("campusPin").el("pin_id", p.id).el("latitude", p.lat).el("longitude", p.lng)
						.el("pin_name", p.name).el("category", p.category).el("secondary_name", p.secondary)
						.el("description", p.description).close("campusPin");
				n++;
			}
		if (n == 0)
			throw new Fault("NO_PINS", "No map pins for this campus.");
		return x.close("data").end();
	}

	private String aboutUs(Req r) {
		Map<String, String> a = st.about;
		return Xml.ok(r.get).open("data").open("AboutUs").el("aboutus", a.get("text"))
				.el("gallery_image1", a.get("gallery1")).el("gallery_image2", a.get("gallery2"))
				.el("gallery_image3", a.get("gallery3")).el("gallery_image4", a.get("gallery4"))
				.el("gallery_image5", a.get("gallery5")).el("facebook_url", a.get("facebook"))
				.el("website_url", a.get("website")).el("pricebook_type", a.get("pricebook")).close("AboutUs")
				.close("data").end();
	}

	private String contacts(Req r) {
		Xml x = Xml.ok(r.get).open("data");
		for (State.Contact c : st.contacts)
			x.open("UniContact").el("id", c.id).el("area", c.area).el("contact_name", c.name).el("phone", c.phone)
					.el("email", c.email).close("UniContact");
		return x.close("data").end();
	}

	private String urlMapping(Req r) {
		user(r);
		Xml x = Xml.ok(r.get).open("data");
		int n = 0;
		for (State.UrlMap m : st.urlMaps)
			if (m.section.equalsIgnoreCase(r.s("section"))) {
				x.open("UrlMap").el("id", m.id).el("key", m.key).el("value", m.value).close("UrlMap");
				n++;
			}
		if (n == 0)
			throw new Fault("NO_LINKS", "No links for this section.");
		return x.close("data").end();
	}

	// ---------------------------------------------------------------- offers

	private String offerCategories(Req r) {
		user(r);
		List<State.Category> list = new ArrayList<State.Category>(st.categories.values());
		Collections.sort(list, new Comparator<State.Category>() {
			public int compare(State.Category a, State.Category b) {
				return Integer.compare(a.order, b.order);
			}
		});
		Xml x = Xml.ok(r.get).open("data");
		for (State.Category c : list)
			x.open("OfferCategory").el("Id", c.id).el("Name", c.name).el("Order", c.order).el("IsSelected", 1)
					.close("OfferCategory");
		return x.close("data").end();
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6378.137 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static Set<Integer> ids(String list) {
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (String s : list.split(","))
			try {
				ids.add(Integer.valueOf(s.trim()));
			} catch (NumberFormatException e) {
				// blanks and junk are skipped
			}
		return ids;
	}

	private State.Offer offer(Req r) {
		State.Offer o = st.offers.get(r.i("offer_id", 0));
		if (o == null)
			throw new Fault("NO_OFFER", "Discount not found.");
		return o;
	}

	/** Offers in the chosen categories (all when none is given) that the user may still see. */
	private List<State.Offer> offersFor(State.User u, Req r) {
		Set<Integer> cats = ids(r.s("category_ids"));
		List<State.Offer> list = new ArrayList<State.Offer>();
		for (State.Offer o : st.offers.values())
			if ((cats.isEmpty() || cats.contains(o.categoryId)) && !(o.claimOnce && u.claimedOnce.contains(o.id)))
				list.add(o);
		return list;
	}

	private String offerAverage(State.Offer o) {
		int n = 0, sum = 0;
		for (State.Comment c : st.comments)
			if (c.offerId == o.id) {
				n++;
				sum += c.rating;
			}
		return n == 0 ? "0" : String.format(Locale.ROOT, "%.1f", (double) sum / n);
	}

	private void writeOffer(Xml x, State.Offer o) {
		State.Category cat = st.categories.get(o.categoryId);
		x.open("offer").el("id", o.id).el("is_pokitpal_offer", 1).el("offer_category_id", o.categoryId)
				.el("offer_category_name", cat == null ? "" : cat.name).el("campus", o.campusId)
				.el("company", o.company).el("name", o.name).el("content", o.content).el("terms", o.terms)
				.el("logo_url", o.logo).el("claim_url", o.claimUrl).el("cover_shot", o.cover)
				.el("barcode_image", o.barcode).el("barcode_data", o.barcodeData).el("created", o.created)
				.el("claim_once", o.claimOnce ? "true" : "false").el("rating_average", offerAverage(o))
				.el("hashtag", o.hashtag).el("feature_priority", o.feature).el("animation_url", o.animation)
				.open("locations");
		for (State.Location l : o.locations)
			x.open("location-id").open("Location").el("id", l.id).el("address", l.address).el("latitude", l.lat)
					.el("longitude", l.lng).el("offerLocationID", l.link).close("Location").close("location-id");
		x.close("locations").close("offer");
	}

	private String writeOffers(Req r, List<State.Offer> list, String none) {
		if (list.isEmpty())
			throw new Fault("NO_OFFERS", none);
		Xml x = Xml.ok(r.get).open("data");
		for (State.Offer o : list)
			writeOffer(x, o);
		return x.close("data").end();
	}

	private String offersByLocation(Req r) {
		State.User u = user(r);
		final Double lat = r.d("latitude"), lng = r.d("longitude");
		if (lat == null || lng == null)
			throw new Fault("NO_LOCATION", "A location is needed to find discounts.");
		Double within = r.d("distance");
		double radius = within == null ? 60 : within;
		final Map<State.Offer, Double> near = new LinkedHashMap<State.Offer, Double>();
		for (State.Offer o : offersFor(u, r)) {
			double best = Double.MAX_VALUE;
			for (State.Location l : o.locations)
				best = Math.min(best, km(lat, lng, l.lat, l.lng));
			if (best <= radius)
				near.put(o, best);
		}
		List<State.Offer> list = new ArrayList<State.Offer>(near.keySet());
		Collections.sort(list, new Comparator<State.Offer>() {
			public int compare(State.Offer a, State.Offer b) {
				return Double.compare(near.get(a), near.get(b));
			}
		});
		int max = r.i("max_results", 100);
		if (max > 0 && list.size() > max)
			list = list.subList(0, max);
		return writeOffers(r, list, "No discounts found within " + (int) radius + " km.");
	}

	private String offers(Req r) {
		List<State.Offer> list = offersFor(user(r), r);
		Collections.sort(list, new Comparator<State.Offer>() {
			public int compare(State.Offer a, State.Offer b) {
				int c = Integer.compare(b.feature, a.feature);
				return c != 0 ? c : a.company.compareToIgnoreCase(b.company);
			}
		});
		int max = r.i("max_results", 100);
		if (max > 0 && list.size() > max)
			list = list.subList(0, max);
		return writeOffers(r, list, "No discounts found.");
	}

	private String offerById(Req r) {
		user(r);
		List<State.Offer> list = new ArrayList<State.Offer>();
		list.add(offer(r));
		return writeOffers(r, list, "Discount not found.");
	}

	private String offerImpression(Req r) {
		State.User u = user(r);
		State.Offer o = offer(r);
		o.impressions++;
		u.readOffers.add(o.id);
		return done();
	}

	private String offerClaim(Req r) {
		State.User u = user(r);
		State.Offer o = offer(r);
		st.log.add("offer " + o.id + " claimed by " + u.email + " at " + r.s("latitude") + "," + r.s("longitude"));
		return done();
	}

	private String offerClaimOnce(Req r) {
		State.User u = user(r);
		State.Offer o = offer(r);
		if (!u.claimedOnce.add(o.id))
			throw new Fault("ALREADY_CLAIMED", "You have already claimed this discount.");
		st.log.add("offer " + o.id + " claimed once by " + u.email);
		return done();
	}

	private String setFave(Req r) {
		State.User u = user(r);
		u.faves.add(offer(r).id);
		return done();
	}

	private String offerRating(Req r) {
		State.User u = user(r);
		State.Offer o = offer(r);
		int rating = r.i("rating", -1);
		if (rating < 0 || rating > 5)
			throw new Fault("BAD_RATING", "The rating must be from 0 to 5.");
		State.Comment c = null;
		for (State.Comment old : st.comments)
			if (old.offerId == o.id && old.userId == u.id)
				c = old;
		if (c == null) {
			c = new State.Comment();
			c.id = st.nextCommentId++;
			c.offerId = o.id;
			c.userId = u.id;
			st.comments.add(c);
		}
		c.userName = r.s("username").length() > 0 ? r.s("username") : u.name;
		c.text = r.s("comment");
		c.rating = rating;
		c.created = new Date();
		return done();
	}

	private String offerComments(Req r) {
		user(r);
		State.Offer o = offer(r);
		List<State.Comment> list = new ArrayList<State.Comment>();
		for (State.Comment c : st.comments)
			if (c.offerId == o.id)
				list.add(c);
		if (list.isEmpty())
			throw new Fault("NO_REVIEWS", "No reviews yet.");
		Collections.sort(list, new Comparator<State.Comment>() {
			public int compare(State.Comment a, State.Comment b) {
				return b.created.compareTo(a.created);
			}
		});
		Xml x = Xml.ok(r.get).open("data");
		for (State.Comment c : list)
			x.open("comment").el("comment_id", c.id).el("user_id", c.userId).el("user_name", c.userName)
					.el("user_comment", c.text).el("rating", (float) c.rating)
					.el("created", new SimpleDateFormat("d/M/yyyy").format(c.created)).close("comment");
		return x.close("data").end();
	}

	private String userSearch(Req r) {
		State.User u = user(r);
		st.log.add("search by " + u.email + ": " + r.s("searchTerm"));
		return done();
	}

	private String offerTrack(Req r) {
		State.User u = user(r);
		st.log.add("track by " + u.email + ": " + new LinkedHashMap<String, String>(r.p));
		return done();
	}

	private String onlineVouchers(Req r) {
		user(r);
		if (st.vouchers.isEmpty())
			throw new Fault("NO_VOUCHERS", "No online vouchers.");
		Xml x = Xml.ok(r.get).open("data");
		for (State.Voucher v : st.vouchers.values())
			x.open("OnlineOffers").el("Id", v.id).el("Title", v.title).el("Category", v.category)
					.el("CoverArt", v.cover).el("PromoCode", v.promo).el("Url", v.url).el("TrackingUrl", v.tracking)
					.el("Description", v.description).el("Advertiser", v.advertiser)
					.el("TermsAndConditions", v.terms).close("OnlineOffers");
		return x.close("data").end();
	}

	private String voucherCount(Req r, boolean link) {
		user(r);
		State.Voucher v = st.vouchers.get(r.i("offer_id", 0));
		if (v == null)
			throw new Fault("NO_VOUCHER", "Voucher not found.");
		if (link)
			v.linkClicks++;
		else
			v.opens++;
		return done();
	}

	// ---------------------------------------------------------------- ads

	private String getAds(Req r) {
		user(r);
		Double lat = r.d("latitude"), lng = r.d("longitude");
		Xml x = Xml.ok(r.get).open("data");
		int n = 0;
		for (State.Ad a : st.ads.values())
			if (a.lat == null || lat == null || lng == null || km(lat, lng, a.lat, a.lng) <= 60) {
				x.open("ad").el("id", a.id).el("name", a.name).el("url", a.url).el("image", a.image)
						.el("media_file", a.media).el("plain_url", a.plainUrl).el("goto_site_url", a.gotoUrl)
						.close("ad");
				n++;
			}
		if (n == 0)
			throw new Fault("NO_ADS", "No ads available.");
		return x.close("data").end();
	}

	private String adCount(Req r, boolean click) {
		user(r);
		State.Ad a = st.ads.get(r.i("ad_id", 0));
		if (a == null)
			throw new Fault("NO_AD", "Ad not found.");
		if (click)
			a.clicks++;
		else
			a.impressions++;
		return done();
	}

	// ---------------------------------------------------------------- calendars

	private boolean visible(State.User u, State.Cal c) {
		return c != null && (!c.isPrivate || c.ownerId == u.id);
	}

	private List<State.Cal> myCalendars(State.User u) {
		List<State.Cal> list = new ArrayList<State.Cal>();
		list.add(st.calendars.get(u.privateCalendarId));
		for (int id : u.subscriptions)
			if (st.calendars.containsKey(id))
				list.add(st.calendars.get(id));
		return list;
	}

	/** The calendar ids the request names, or the user's own and subscribed ones when it names none. */
	private Set<Integer> calendarIds(State.User u, Req r) {
		Set<Integer> ids = ids(r.s("calendar_ids"));
		if (ids.isEmpty())
			for (State.Cal c : myCalendars(u))
				ids.add(c.id);
		return ids;
	}

	private String writeCalendars(Req r, List<State.Cal> list) {
		Xml x = Xml.ok(r.get).open("data");
		for (State.Cal c : list)
			x.open("calendar").el("id", c.id).el("name", c.name).el("summary", c.summary)
					.el("description", c.description).el("author", c.author)
					.el("last_updated", State.format(c.updated)).el("location", c.location)
					.el("default", c.isDefault ? 1 : 0).el("private", c.isPrivate ? 1 : 0).close("calendar");
		return x.close("data").end();
	}

	private String listCalendars(Req r) {
		return writeCalendars(r, myCalendars(user(r)));
	}

	private String searchCalendars(Req r) {
		user(r);
		String word = r.s("keyword").toLowerCase(Locale.ROOT);
		int max = r.i("max_results", 100);
		List<State.Cal> list = new ArrayList<State.Cal>();
		for (State.Cal c : st.calendars.values())
			if (!c.isPrivate && (max <= 0 || list.size() < max)
					&& (c.name + " " + c.summary + " " + c.description).toLowerCase(Locale.ROOT).contains(word))
				list.add(c);
		if (list.isEmpty())
			throw new Fault("NO_CALENDARS", "No calendars found.");
		return writeCalendars(r, list);
	}

	private String subscribe(Req r) {
		State.User u = user(r);
		State.Cal c = st.calendars.get(r.i("calendar_id", 0));
		if (c == null || c.isPrivate)
			throw new Fault("NO_CALENDAR", "Calendar not found.");
		u.subscriptions.add(c.id);
		return done();
	}

	private String unsubscribe(Req r) {
		State.User u = user(r);
		State.Cal c = st.calendars.get(r.i("calendar_id", 0));
		if (c == null || !u.subscriptions.contains(c.id))
			throw new Fault("NOT_SUBSCRIBED", "You are not subscribed to this calendar.");
		if (c.isDefault)
			throw new Fault("DEFAULT_CALENDAR", "This calendar cannot be removed.");
		u.subscriptions.remove(c.id);
		return done();
	}

	// ---------------------------------------------------------------- events

	private static Date shift(Date d, int frequency, int k) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		switch (frequency) {
		case 7: c.add(Calendar.DAY_OF_MONTH, k); break;
		case 1: c.add(Calendar.DAY_OF_MONTH, 7 * k); break;
		case 2: c.add(Calendar.DAY_OF_MONTH, 14 * k); break;
		case 3: c.add(Calendar.MONTH, k); break;
		case 4: c.add(Calendar.MONTH, 3 * k); break;
		case 5: c.add(Calendar.MONTH, 6 * k); break;
		case 6: c.add(Calendar.YEAR, k); break;
		default: break;
		}
		return c.getTime();
	}

	private static Occ occurrence(State.Event e, int k) {
		if (k == 0)
			return new Occ(e, e.id, e.start, e.end);
		if (e.frequency == 0 || k >= 1000)
			return null;
		Date start = shift(e.start, e.frequency, k);
		if (e.until != null && start.after(e.until))
			return null;
		return new Occ(e, OCCURRENCE + e.id * 1000 + k, start, new Date(start.getTime() + e.end.getTime() - e.start.getTime()));
	}

	/** The event or repeat with this id, as getEvByDate numbered it. */
	private Occ occurrence(int id) {
		if (id >= OCCURRENCE) {
			State.Event e = st.events.get((id - OCCURRENCE) / 1000);
			return e == null ? null : occurrence(e, id % 1000);
		}
		State.Event e = st.events.get(id);
		return e == null ? null : occurrence(e, 0);
	}

	private Occ visibleOccurrence(State.User u, int id) {
		Occ o = occurrence(id);
		if (o == null || !visible(u, st.calendars.get(o.ev.calendarId)))
			throw new Fault("NO_EVENT", "Event not found.");
		return o;
	}

	private void writeEvent(Xml x, State.User u, Occ o) {
		State.Event e = o.ev;
		State.Cal c = st.calendars.get(e.calendarId);
		x.open("event").el("id", o.id).el("calendar_id", e.calendarId).el("name", e.name).el("content", e.content)
				.el("description", e.content).el("location", e.location).el("start_datetime", State.format(o.start))
				.el("end_datetime", State.format(o.end));
		if (e.frequency != 0)
			x.el("recurring_type", 1).el("recurring_frequency", FREQUENCY.get(e.frequency))
					.el("recurring_end_date", State.format(e.until));
		x.el("has_reminder", u.reminders.contains(e.id) ? "1" : "0").el("latitude", e.lat).el("longitude", e.lng)
				.el("color_r", c.r).el("color_g", c.g).el("color_b", c.b).close("event");
	}

	private String eventsByDates(Req r) {
		State.User u = user(r);
		Date from = State.parse(r.s("start_datetime")), to = State.parse(r.s("end_datetime"));
		if (from == null || to == null)
			throw new Fault("BAD_DATES", "Dates must be given as yyyy-MM-dd HH:mm:ss.");
		Set<Integer> cals = calendarIds(u, r);
		List<Occ> list = new ArrayList<Occ>();
		for (State.Event e : st.events.values()) {
			if (!cals.contains(e.calendarId) || !visible(u, st.calendars.get(e.calendarId)))
				continue;
			for (int k = 0;; k++) {
				Occ o = occurrence(e, k);
				if (o == null || o.start.after(to))
					break;
				if (!o.end.before(from) || !o.start.before(from))
					list.add(o);
			}
		}
		Collections.sort(list, new Comparator<Occ>() {
			public int compare(Occ a, Occ b) {
				int c = a.start.compareTo(b.start);
				return c != 0 ? c : Integer.compare(a.id, b.id);
			}
		});
		Xml x = Xml.ok(r.get).open("data");
		for (Occ o : list)
			writeEvent(x, u, o);
		return x.close("data").end();
	}

	private String getEvent(Req r) {
		State.User u = user(r);
		Occ o = visibleOccurrence(u, r.i("event_id", 0));
		Xml x = Xml.ok(r.get).open("data");
		writeEvent(x, u, o);
		return x.close("data").end();
	}

	/** The user's own calendar that an event may be written to. */
	private State.Cal ownCalendar(State.User u, int id) {
		State.Cal c = st.calendars.get(id);
		if (c == null || !c.isPrivate || c.ownerId != u.id)
			throw new Fault("READ_ONLY", "Events can only be changed in your own calendar.");
		return c;
	}

	private static int frequency(String s) {
		for (Map.Entry<Integer, String> f : FREQUENCY.entrySet())
			if (f.getValue().equals(s) || String.valueOf(f.getKey()).equals(s))
				return f.getKey();
		return 0;
	}

	private String saveEvent(Req r, boolean edit) {
		State.User u = user(r);
		Date start = State.parse(r.s("event[start_datetime]")), end = State.parse(r.s("event[end_datetime]"));
		if (start == null || end == null)
			throw new Fault("BAD_DATES", "Dates must be given as yyyy-MM-dd HH:mm:ss.");
		State.Event e;
		Occ o = null;
		int replyId;
		if (edit) {
			replyId = r.i("event[id]", 0);
			o = visibleOccurrence(u, replyId);
			e = o.ev;
			ownCalendar(u, e.calendarId);
		} else {
			e = new State.Event();
			replyId = 0;
		}
		State.Cal c = ownCalendar(u, r.has("event[calendar_id]") ? r.i("event[calendar_id]", -1) : e.calendarId);
		if (edit) {
			// changing one repeat moves the whole series by the same amount
			long shift = start.getTime() - o.start.getTime(), length = end.getTime() - start.getTime();
			e.start = new Date(e.start.getTime() + shift);
			e.end = new Date(e.start.getTime() + length);
		} else {
			e.id = st.nextEventId++;
			replyId = e.id;
			e.start = start;
			e.end = end;
		}
		e.calendarId = c.id;
		e.name = r.s("event[name]");
		e.content = r.s("event[content]");
		e.location = r.s("event[location]");
		e.frequency = r.s("event[recurring_type]").length() > 0 ? frequency(r.s("event[recurring_frequency]")) : 0;
		e.until = null;
		if (e.frequency != 0) {
			e.until = State.parse(r.s("event[recurring_end_date]"));
			if (e.until == null)
				e.until = shift(e.start, 6, 1);
		}
		st.events.put(e.id, e);
		c.updated = new Date();
		if (occurrence(replyId) == null)
			replyId = e.id;
		return Xml.ok(false).el("event_id", replyId).end();
	}

	private String deleteEvent(Req r) {
		State.User u = user(r);
		// the app always sends mode=all: the whole series goes
		State.Event e = visibleOccurrence(u, r.i("event_id", 0)).ev;
		ownCalendar(u, e.calendarId).updated = new Date();
		st.events.remove(e.id);
		return done();
	}

	private String createReminder(Req r) {
		State.User u = user(r);
		u.reminders.add(visibleOccurrence(u, r.i("reminder[event_id]", 0)).ev.id);
		return done();
	}

	// ---------------------------------------------------------------- news

	private boolean visible(State.User u, State.News n) {
		if (!visible(u, st.calendars.get(n.calendarId)) || (n.expiry != null && n.expiry.before(new Date())))
			return false;
		State.Offer o = st.offers.get(n.offerId);
		return o == null || !(o.claimOnce && u.claimedOnce.contains(o.id));
	}

	private String writeNews(Req r, State.User u, List<State.News> list) {
		Collections.sort(list, new Comparator<State.News>() {
			public int compare(State.News a, State.News b) {
				return b.created.compareTo(a.created);
			}
		});
		int max = r.i("max_results", 100);
		if (max > 0 && list.size() > max)
			list = list.subList(0, max);
		Xml x = Xml.ok(r.get).open("data");
		for (State.News n : list) {
			x.open("news").el("id", n.id).el("title", n.title).el("subtitle", n.subtitle).el("name", n.name)
					.el("content", n.content).el("created", State.format(n.created))
					.el("modified", State.format(n.modified)).el("expiry", State.format(n.expiry))
					.el("event_id", n.eventId).el("calendar_id", n.calendarId).el("news_user_id", n.userId)
					.el("news_user_role", n.role).el("rss_feed_id", n.rssFeedId).el("prompt_setting", n.promptSetting)
					.el("url", n.url).el("image_file", n.image).el("offer_id", n.offerId);
			if (st.offers.containsKey(n.offerId))
				writeOffer(x, st.offers.get(n.offerId));
			x.close("news");
		}
		return x.close("data").end();
	}

	private String getNews(Req r) {
		State.User u = user(r);
		Set<Integer> cals = calendarIds(u, r);
		List<State.News> list = new ArrayList<State.News>();
		for (State.News n : st.news.values())
			if (cals.contains(n.calendarId) && visible(u, n))
				list.add(n);
		return writeNews(r, u, list);
	}

	private String newsByEvent(Req r) {
		State.User u = user(r);
		int eventId = visibleOccurrence(u, r.i("event_id", 0)).ev.id;
		List<State.News> list = new ArrayList<State.News>();
		for (State.News n : st.news.values())
			if (n.eventId == eventId && visible(u, n))
				list.add(n);
		return writeNews(r, u, list);
	}

	private String createNews(Req r) {
		State.User u = user(r);
		int eventId = r.i("news[event_id]", 0);
		State.Cal c = eventId > 0 ? ownCalendar(u, visibleOccurrence(u, eventId).ev.calendarId)
				: st.calendars.get(u.privateCalendarId);
		if (r.s("news[name]").length() == 0)
			throw new Fault("NO_TITLE", "A title is needed.");
		State.News n = new State.News();
		n.id = st.nextNewsId++;
		n.calendarId = c.id;
		n.eventId = eventId > 0 ? occurrence(eventId).ev.id : 0;
		n.userId = u.id;
		n.role = "user";
		n.title = r.s("news[name]");
		n.name = n.title;
		n.content = r.s("news[content]");
		n.created = State.parse(r.s("news[created]"));
		if (n.created == null)
			n.created = new Date();
		n.modified = State.parse(r.s("news[modified]"));
		if (n.modified == null)
			n.modified = n.created;
		n.promptSetting = r.i("news[prompt_setting]", 0);
		st.news.put(n.id, n);
		return done();
	}

	private String newsCount(Req r, boolean link) {
		State.User u = user(r);
		State.News n = st.news.get(r.i("news_id", 0));
		if (n == null || !visible(u, st.calendars.get(n.calendarId)))
			throw new Fault("NO_NEWS", "News item not found.");
		if (link)
			n.linkClicks++;
		else
			n.clicks++;
		st.log.add((link ? "news " + n.id + " link to " + r.s("urlToRedirect") : "news " + n.id + " opened")
				+ " by " + u.email);
		return done();
	}
}
