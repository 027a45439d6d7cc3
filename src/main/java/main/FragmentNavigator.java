/*
 * Keeps one shared, lazily created list of fragment requests and the object currently shown;
 * callers add requests once and later look them up by tag.
 */
package main;

import java.util.ArrayList;
import java.util.List;

import app.model.FragmentRequest;

/**
 * Registry of MainActivity's two tab fragments and of the one shown (current). It outlives a
 * recreation of the activity and is cleared in MainActivity.onDestroy.
 */
public class FragmentNavigator {
    public static FragmentNavigator instance;

    public List<FragmentRequest> requests = new ArrayList<>();
    public Object current;

    /**
     * Synchronized so two threads calling this first at the same moment cannot each create their
     * own navigator.
     */
    public static synchronized FragmentNavigator getInstance() {
        if (instance == null) {
            instance = new FragmentNavigator();
        }
        return instance;
    }

    public void add(FragmentRequest request) {
        requests.add(request);
    }

    /** The request with this tag, or null. */
    public FragmentRequest find(String tag) {
        for (FragmentRequest request : requests) {
            // Scans in insertion order, so when two requests share a tag the one added first is
            // returned.
            if (request.tag.equals(tag)) {
                return request;
            }
        }
        return null;
    }
}
