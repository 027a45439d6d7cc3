/*
 * Shows downloaded posts in a vertical RecyclerView with multi-selection keyed by post id, and
 * offers a menu toggle between compact and detailed rows. onCreate turns on the options menu.
 * onCreateView then builds the adapter and SelectionTracker, registers with MainActivity for
 * callbacks, and observes all download tasks through the view model. onCreateOptionsMenu reads
 * adapter.viewMode, so it depends on onCreateView having run first. Back presses and tab changes
 * relayed by the activity clear the selection or finish its action mode.
 */
package app.downloads;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.DownloadViewModel;
import app.task.BottomNavListener;

import com.syvatro.quista.MainActivity;
import com.syvatro.quista.R;

import androidx.recyclerview.selection.SelectionPredicates;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.selection.StorageStrategy;

public class DownloadFragment extends Fragment implements MainActivity.Callback, DownloadAdapter.MoreOptionsListener {

    public static final String TAG = DownloadFragment.class.getSimpleName();
    public RecyclerView recyclerView;
    public DownloadAdapter adapter;
    public TextView emptyMessage, footerText;
    public DownloadViewModel viewModel;
    public Context context;
    /**
     * Built in onCreateView and shared with the adapter, which reads it for the overlay.
     */
    public SelectionTracker<String> selectionTracker;
    /**
     * May be null. onTabSelected checks it before finishing it.
     */
    public ActionMode actionMode;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.download_fragment_menu, menu);
        // Shows the icon for the layout the toggle would switch to: mode 1 shows the detailed
        // icon, matching onOptionsItemSelected, which gives mode 2 the list icon. adapter must be set by
        // onCreateView.
        menu.findItem(R.id.action_toggle_download_layout).setIcon(adapter.viewMode == 1 ? R.drawable.ic_view_detailed : R.drawable.ic_view_list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = requireContext();
        // The view model is scoped to this fragment. The next line adds the fragment to
        // MainActivity's listeners, and that is how the back and tab callbacks below reach it.
        viewModel = new ViewModelProvider(this).get(DownloadViewModel.class);
        ((MainActivity) requireActivity()).listeners.add(this);
        View v = inflater.inflate(R.layout.fragment_download, container, false);

        recyclerView = v.findViewById(R.id.downloaded_post_recyclerview);
        emptyMessage = v.findViewById(R.id.empty_downloads_message);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new DownloadAdapter(context);
        // A non-null listener makes every row show its more-options button.
        adapter.listener = this;
        recyclerView.setAdapter(adapter);

        // DownloadKeyTracker maps post ids to and from positions in adapter.items, and
        // DownloadKeyProvider finds the row under a touch. String storage lets the selection be
        // kept in saved instance state under the id SavedPosts.
        SelectionTracker.Builder<String> builder = new SelectionTracker.Builder<>("SavedPosts", recyclerView, new DownloadKeyTracker(adapter), new DownloadKeyProvider(recyclerView), StorageStrategy.createStringStorage());

        // Any row may be selected, with no limit on how many.
        SelectionTracker.SelectionPredicate<String> predicate = SelectionPredicates.createSelectAnything();
        builder.withSelectionPredicate(predicate);

        // build selection tracker
        SelectionTracker<String> tracker = builder.build();

        selectionTracker = tracker;
        tracker.addObserver(new DownloadSelectionObserver(this));

        // Bound to the view lifecycle, so BottomNavListener stops getting task lists once the view
        // is destroyed.
        viewModel.repository.downloadTaskDao
                .observeAll()
                .observe(getViewLifecycleOwner(), new BottomNavListener(this));

        // Rows bound before this assignment show no overlay until they are rebound.
        adapter.selectionTracker = selectionTracker;

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_toggle_download_layout) {
            // Any value other than 2 becomes 2. For example, 1 becomes 2, and 2 goes back to 1.
            adapter.viewMode = adapter.viewMode == 2 ? 1 : 2;
            item.setIcon(adapter.viewMode == 2 ? R.drawable.ic_view_list : R.drawable.ic_view_detailed);
            // Rebinding every row makes getItemViewType return the new mode, so the other layout
            // is inflated.
            adapter.notifyDataSetChanged();
            return true;
        }
        // Returning false leaves other menu items to other handlers.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never called and the layout toggle does not
        // appear.
        setHasOptionsMenu(true);
    }

    /**
     * This fragment leaves these MainActivity.Callback methods empty.
     */
    @Override
    public void showDialog(boolean checked, DialogInterface.OnDismissListener dismissListener) {
    }

    @Override
    public void onPremiumActivated() {

    }

    @Override
    public void onClipboardText(String text) {
    }

    @Override
    public void onSharedText(String text) {
    }

    @Override
    public boolean onBackPressedHandled() {
        // Back is consumed only while posts are selected: it clears them and returns true, so
        // the activity does not also act on it.
        if (selectionTracker != null && selectionTracker.hasSelection()) {
            selectionTracker.clearSelection();
            return true;
        }
        return false;
    }

    @Override
    public void onTabSelected(int position) {
        // Tab 2 is ignored. For any other position, the action mode is finished only while posts are selected,
        // actionMode is set and the fragment is added.
        if (position != 2) {
            if (selectionTracker == null || !selectionTracker.hasSelection()) {
                return;
            }
            if (actionMode != null && isAdded()) {
                actionMode.finish();
            }
        }
    }
}
