package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for com.facebook.Request of the Facebook Android SDK 3.x: only newMeRequest and
 * executeAsync, which LoginActivity2 uses. There is no Graph API here: the "me" request of an
 * open session answers with the person held in ME, a plain demo user unless the host or a test
 * puts other fields there (String values under the Graph API's names: id, name, first_name,
 * email...).
 */
public class Request {

    /** The signed-in person's fields, as the Graph API's /me would give them. */
    public static final Map<String, Object> ME = new HashMap<String, Object>();

    static {
        ME.put("id", "100000000000042");
        ME.put("name", "Demo User");
        ME.put("first_name", "Demo");
        ME.put("last_name", "User");
        ME.put("link", "http://facebook.example/demo.user");
        ME.put("username", "demo.user");
        ME.put("birthday", "03/07/1990");
        ME.put("email", "demo.user@example.com");
        ME.put("gender", "male");
        ME.put("locale", "en_US");
        ME.put("timezone", "10");
        ME.put("updated_time", "2014-01-01T00:00:00+0000");
        ME.put("verified", "true");
        ME.put("age_range", "{\"min\":21}");
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Answers on the main thread, as the SDK does; a session that is not open gets no user.
     */
    public void executeAsync() {
        final GraphUser user = (session != null && session.isOpened()) ? newUser(new HashMap<String, Object>(ME)) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onCompleted(user, new Response());
                }
            }
        });
    }

    private static GraphUser newUser(final Map<String, Object> fields) {
        return new GraphUser() {
            public String getId() { return (String) fields.get("id"); }
            public String getName() { return (String) fields.get("name"); }
            public String getFirstName() { return (String) fields.get("first_name"); }
            public String getLastName() { return (String) fields.get("last_name"); }
            public String getLink() { return (String) fields.get("link"); }
            public String getUsername() { return (String) fields.get("username"); }
            public String getBirthday() { return (String) fields.get("birthday"); }
            public Object getProperty(String propertyName) { return fields.get(propertyName); }
        };
    }
}
