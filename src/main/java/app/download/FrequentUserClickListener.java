/*
 * Builds the user's profile link from username and sends it through HomeFragment.download, so it
 * meets the same empty-link, permission and task checks as a typed link.
 */
package app.download;

import android.view.View;

import app.model.User;

/**
 * A frequent user's avatar on the home card: queues that user's profile picture.
 */
public final class FrequentUserClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final User user;

    public FrequentUserClickListener(HomeFragment fragment, User user) {
        this.fragment = fragment;
        this.user = user;
    }

    @Override
    public final void onClick(View view) {
        fragment.download("https://www.instagram.com/" + user.username);
    }
}
