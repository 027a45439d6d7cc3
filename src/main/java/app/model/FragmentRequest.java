/*
 * Pairs an AndroidX Fragment with a tag string, both public and mutable.
 */
package app.model;

public class FragmentRequest {
    public androidx.fragment.app.Fragment fragment;
    public String tag;

    public FragmentRequest(androidx.fragment.app.Fragment fragment, String tag) {
        this.fragment = fragment;
        this.tag = tag;
    }
}
