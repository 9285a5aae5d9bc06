/*
 * Stand-in for the platform's session of form views: the views open in it, by page id.
 */
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new ConcurrentHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public IFormView getView(String pageId) {
        return views.get(pageId);
    }

    public void addView(String pageId, IFormView view) {
        views.put(pageId, view);
    }
}
