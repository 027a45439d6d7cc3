/*
 * Draws or clears the drawer's account header from a picture URL and a user name, on the main
 * thread. A null name clears the header; any other name draws it.
 */
package app.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.syvatro.quista.MainActivity;
import com.syvatro.quista.R;

import app.listeners.MultiActionClickListener;

/**
 * Main thread: shows the signed-in Instagram user (picture and name) in the drawer header, with a
 * log-out control. The header is added on first use and reused after; with no user (logged out)
 * it is removed.
 */
public final class ProfileHeaderTask implements Runnable {
    public final MainActivity activity;
    public final String profilePicUrl;
    public final String username;

    public ProfileHeaderTask(MainActivity activity, String profilePicUrl, String username) {
        this.activity = activity;
        this.profilePicUrl = profilePicUrl;
        this.username = username;
    }

    @Override
    public void run() {
        // Glide.with refuses a destroyed activity, and a finishing one is about to go, so the
        // update is dropped.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        NavigationView navigationView = activity.findViewById(R.id.nav_drawer_view);
        if (username == null) {
            // Only header 0 is removed; a drawer with no headers is left as it is.
            if (navigationView.getHeaderCount() > 0) {
                navigationView.removeHeaderView(navigationView.getHeaderView(0));
            }
            return;
        }
        // Reusing header 0 keeps repeated calls from stacking headers. The click listener set
        // below replaces the earlier one on each call.
        View header = navigationView.getHeaderCount() > 0 ? navigationView.getHeaderView(0) : navigationView.inflateHeaderView(R.layout.nav_header);
        ((TextView) header.findViewById(R.id.nav_header_username)).setText(username);
        Glide.with(activity).load(profilePicUrl).into((ImageView) header.findViewById(R.id.nav_header_profile_image));
        header.findViewById(R.id.nav_header_logout_btn).setOnClickListener(new MultiActionClickListener(activity, navigationView, header));
    }
}
