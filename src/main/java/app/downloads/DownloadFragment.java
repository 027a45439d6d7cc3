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

import androidx.fragment.app.o_2;
import androidx.lifecycle.a0_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.DownloadTaskDao;
import app.data.DownloadViewModel;
import app.task.BottomNavListener;

import com.syvatro.quista.MainActivity;
import com.syvatro.quista.R;

import e1.b_2;
import e1.c0_2;
import e1.c_2;
import e1.d0_2;
import e1.d_2;
import e1.e0_2;
import e1.e_2;
import e1.g0_2;
import e1.g_2;
import e1.h0_2;
import e1.h_2;
import e1.i0_2;
import e1.i_2;
import e1.j0_2;
import e1.k0_2;
import e1.l0_2;
import e1.l_2;
import e1.m0_2;
import e1.m_2;
import e1.n_2;
import e1.o0_2;
import e1.r_2;
import e1.x_2;
import e1.z_2;

/**
 * Lists downloaded posts and adds itself to MainActivity's listeners each time its view is
 * created. Selection keys are post ids, as Strings.
 */
public class DownloadFragment extends o_2 implements MainActivity.Callback, DownloadAdapter.MoreOptionsListener {

    public static final String TAG = DownloadFragment.class.getSimpleName();
    public RecyclerView recyclerView;
    public DownloadAdapter adapter;
    public TextView emptyMessage, footerText;
    public DownloadViewModel viewModel;
    public Context context;
    public k0_2<String> selectionTracker;
    public ActionMode actionMode;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.download_fragment_menu, menu);
        // Shows the icon for the layout the toggle would switch to: mode 1 shows the detailed
        // icon, matching m0, which gives mode 2 the list icon. adapter must already be set by
        // onCreateView.
        menu.findItem(R.id.action_toggle_download_layout).setIcon(adapter.viewMode == 1 ? R.drawable.ic_view_detailed : R.drawable.ic_view_list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = C0();
        viewModel = new a0_2(this).a(DownloadViewModel.class);
        ((MainActivity) B0()).listeners.add(this);
        View v = inflater.inflate(R.layout.fragment_download, container, false);

        recyclerView = v.findViewById(R.id.downloaded_post_recyclerview);
        emptyMessage = v.findViewById(R.id.empty_downloads_message);

        recyclerView.setLayoutManager(new LinearLayoutManager(1, false));
        adapter = new DownloadAdapter(context);
        adapter.listener = this;
        recyclerView.setAdapter(adapter);

        // DownloadKeyTracker maps positions to post ids and back. DownloadKeyProvider maps a touch
        // to the row under it.
        k0_2.a_2 builder = new k0_2.a_2<>("SavedPosts", recyclerView, new DownloadKeyTracker(adapter), new DownloadKeyProvider(recyclerView), new l0_2.a_2());

        c0_2 predicate = new c0_2();
        builder.f = predicate;

        // build selection tracker
        d_2 tracker = new d_2<>(builder.d, builder.h, predicate, builder.e);
        new h_2<>(tracker, builder.h, builder.b, (l0.a_2<Runnable>) builder.a::post);
        builder.b.a.registerObserver(tracker.f);

        // Touch handling attached to the recycler view
        o0_2 autoScroller = new o0_2(new o0_2.a_2(builder.a));
        m_2 gestureListener = new m_2<>();
        GestureDetector gestureDetector = new GestureDetector(builder.c, gestureListener);
        n_2 selectionHelper = new n_2(tracker, builder.f, new n_2.a_2(builder.a), autoScroller, builder.g);
        i_2 touchRouter = new i_2();
        l_2 detectorListener = new l_2(gestureDetector);
        i_2 dragRouter = new i_2();
        g_2 backstop = new g_2();
        e_2 backstopListener = new e_2(backstop);
        dragRouter.f(1, backstopListener);
        builder.a.D.add(touchRouter);
        builder.a.D.add(detectorListener);
        builder.a.D.add(dragRouter);

        // Everything that has to be reset together with the selection
        z_2 resetManager = new z_2<>();
        tracker.b(resetManager.c);
        touchRouter.f(0, resetManager.b);
        resetManager.a.add(tracker);
        resetManager.a.add(builder.g.b);
        resetManager.a.add(selectionHelper);
        resetManager.a.add(detectorListener);
        resetManager.a.add(touchRouter);
        resetManager.a.add(dragRouter);
        resetManager.a.add(backstop);
        resetManager.a.add(backstopListener);

        // Fall back to default listeners where none were set
        builder.l = builder.l == null ? new g0_2(builder) : builder.l;
        builder.k = builder.k == null ? new h0_2(builder) : builder.k;
        builder.m = builder.m == null ? new i0_2(builder) : builder.m;

        m0_2 touchHandler = new m0_2<>(tracker, builder.h, builder.i, builder.f, new d0_2(selectionHelper), builder.l, builder.k, builder.j, new j0_2(builder), new e0_2(backstop));
        for (int toolType : builder.p) {
            gestureListener.n.i(toolType, touchHandler);
            touchRouter.f(toolType, selectionHelper);
        }

        r_2 pointerHandler = new r_2<>(tracker, builder.h, builder.i, builder.m, builder.k, builder.j);
        for (int toolType : builder.q) {
            gestureListener.n.i(toolType, pointerHandler);
        }

        b_2 bandHelper = null;
        // bandHelper stays null unless builder.h.isViewType(0) holds. x_2 then receives that null.
        if (builder.h.isViewType(0)) {
            c_2 bandHost = new c_2<>(builder.a, builder.o, builder.h, builder.f);
            bandHelper = new b_2<>(bandHost, autoScroller, builder.h, tracker, builder.n, builder.j, builder.g);
            resetManager.a.add(bandHelper);
        }
        touchRouter.f(3, new x_2(builder.i, builder.l, bandHelper));

        // The field is set only after all wiring is done. The adapter gets it last, and until then
        // its null checks skip every selection call while binding.
        selectionTracker = tracker;
        tracker.b(new DownloadSelectionObserver(this));

        ((DownloadTaskDao) viewModel.database.downloadTaskDao)
                .getAll()
                .d(V(), new BottomNavListener(this));

        adapter.selectionTracker = selectionTracker;

        return v;
    }

    @Override
    public boolean m0(MenuItem item) {
        if (item.getItemId() == R.id.action_toggle_download_layout) {
            // Flips between 2 and 1. getItemViewType returns viewMode for every row, so all rows
            // must be created again to switch to the other layout.
            adapter.viewMode = adapter.viewMode == 2 ? 1 : 2;
            item.setIcon(adapter.viewMode == 2 ? R.drawable.ic_view_list : R.drawable.ic_view_detailed);
            adapter.a.b();
            return true;
        }
        // Returning false leaves every other menu item to other handlers.
        return false;
    }

    @Override
    public void e0(Bundle savedInstanceState) {
        super.e0(savedInstanceState);
        K0(true);
    }

    @Override
    public void showDialog(boolean fullInfo, DialogInterface.OnDismissListener dismissListener) {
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
        // Back is consumed only while g() holds on the tracker. It calls e() and returns true, so
        // the activity does not also act on it.
        if (selectionTracker != null && selectionTracker.g()) {
            selectionTracker.e();
            return true;
        }
        return false;
    }

    @Override
    public void onRequestResult(int requestID) {
        // Request 2 is ignored. For any other id, the action mode is finished only if g() holds,
        // actionMode is set and a0() is true.
        if (requestID != 2) {
            if (selectionTracker == null || !selectionTracker.g()) {
                return;
            }
            if (actionMode != null && a0()) {
                actionMode.finish();
            }
        }
    }
}
