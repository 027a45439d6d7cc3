/*
 * One class serving three callback roles. Each constructor records a kind and a target, and each
 * callback casts target to the type of its own role. Only the callback that matches the
 * constructor used may fire, because any other would fail its cast.
 */
package app.task;

import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.navigation.NavigationBarView;
import com.syvatro.quista.MainActivity;
import com.syvatro.quista.R;

import java.util.List;

import app.core.BillingManager;
import app.downloads.DownloadFragment;
import app.model.FragmentRequest;
import app.model.SavedPost;

/**
 * The value of kind picks the job: 0 MainActivity's bottom navigation (switches the Home and
 * Downloads fragments and the title), 1 DownloadFragment's observer of the saved posts, 2
 * BillingManager's purchases listener.
 */
public final class BottomNavListener implements NavigationBarView.OnItemSelectedListener, Observer<List<SavedPost>>, PurchasesUpdatedListener {
    public final int kind;
    public final Object target;

    public BottomNavListener(MainActivity activity) {
        this.kind = 0;
        this.target = activity;
    }

    public BottomNavListener(DownloadFragment fragment) {
        this.kind = 1;
        this.target = fragment;
    }

    public BottomNavListener(BillingManager manager) {
        this.kind = 2;
        this.target = manager;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        MainActivity activity = (MainActivity) target;
        boolean home = item.getItemId() == R.id.navigation_home;
        FragmentRequest next = activity.fragmentNavigator.find(home ? "homeFragment" : "downloadFragment");
        FragmentRequest current = (FragmentRequest) activity.fragmentNavigator.current;
        // No transaction runs when the fragment is not found or is already shown, but the title
        // and the tab notice still run. Any item other than Home counts as Downloads.
        if (next != null && next != current) {
            // Hide and show, rather than replace, keep both fragments and their state alive.
            activity.fragmentManager.beginTransaction().hide(current.fragment).show(next.fragment).commit();
            activity.fragmentNavigator.current = next;
        }
        if (home) {
            activity.setTitle(R.string.app_name);
        } else {
            activity.setTitle("Images");
        }
        activity.notifyTabSelected(home ? 0 : 1);
        // Returning true lets the bar mark the item as selected.
        return true;
    }

    @Override
    public void onChanged(List<SavedPost> posts) {
        DownloadFragment fragment = (DownloadFragment) target;
        // The adapter gets the new list object itself plus a full refresh, and the empty message
        // appears only for an empty list.
        fragment.adapter.items = posts;
        fragment.adapter.notifyDataSetChanged();
        fragment.emptyMessage.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPurchasesUpdated(p2.d_2 result, List<Purchase> purchases) {
        BillingManager manager = (BillingManager) target;
        // Only a 0 in result.a together with a non-null list hands the purchases to the manager.
        // Anything else, including 0 with a null list, sends result.a to every listener, provided
        // listeners is not null.
        if (result.a == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                manager.handlePurchase(purchase);
            }
        } else if (manager.listeners != null) {
            for (BillingManager.BillingListener listener : manager.listeners) {
                listener.onResult(result.a);
            }
        }
    }
}
