/*
 * Drives ViewPostActivity and VideoActivity under Robolectric against posts stored through
 * DownloadsTabTest.save. It checks the position label, what the player receives, the caption popup
 * copies, deletion, and the share, repost and open intents. Each test saves posts first, then
 * opens a screen through viewer or video. Both build the activity, record its controller and wait
 * until the posts have loaded. setUp opens the test database and installs GalleryProvider before
 * any activity starts. tearDown destroys every recorded controller, drains background work and
 * only then closes the database, so no screen still loads against a closed database.
 */
package com.syvatro.quista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestRig.press;
import static support.TestRig.settle;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import app.downloads.DownloadsTabTest;
import app.model.SavedPost;
import support.GalleryProvider;
import support.TestRig;

/** The two viewers: images with the position label, the video, copy caption, delete, share, repost, open. */
@RunWith(RobolectricTestRunner.class)
public class PostViewersTest {
    Application app;
    /**
     * Every controller opened during a test, kept so tearDown can pause, stop and destroy them
     * all, including the second screen some tests open.
     */
    final java.util.List<ActivityController<?>> controllers = new java.util.ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestRig.openDatabase(app);
        GalleryProvider.install();
    }

    /** Later test classes get their own database and navigator. */
    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        // Queued background work is waited for after the activities are gone and before the
        // database closes, so any late write still finds it open.
        TestRig.drainBackground();
        TestRig.closeDatabase();
    }

    /**
     * Opens the image viewer for post id with the given type extra and returns it once loaded.
     * expected is the exact number of posts the viewer must hold, for example 2 for a post with
     * one child saved against it.
     */
    ViewPostActivity viewer(String id, int type, int expected) throws InterruptedException {
        Intent intent = new Intent(app, ViewPostActivity.class)
                .putExtra("com.syvatro.quista.postId", id).putExtra("com.syvatro.quista.postType", type);
        ActivityController<ViewPostActivity> controller = Robolectric.buildActivity(ViewPostActivity.class, intent).setup();
        controllers.add(controller);
        ViewPostActivity activity = controller.get();
        // Waits for the posts list and for the RecyclerView to have bound its first item.
        // Math.min(expected, 1) still waits for just one bound child when expected is 2, and for
        // none when expected is 0.
        settle(() -> activity.posts != null && activity.recyclerView.getChildCount() == Math.min(expected, 1));
        // After loading, the list size must match exactly, so an extra or missing child post fails
        // here rather than later.
        assertEquals(expected, activity.posts.size());
        return activity;
    }

    /**
     * Opens VideoActivity with the id extra and returns once its savedPost is set; unlike viewer
     * it checks no count.
     */
    VideoActivity video(String id) throws InterruptedException {
        Intent intent = new Intent(app, VideoActivity.class).putExtra("com.syvatro.quista.VideoActivity.id", id);
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        controllers.add(controller);
        VideoActivity activity = controller.get();
        settle(() -> activity.savedPost != null);
        return activity;
    }

    /**
     * Reads the first item of the primary clip as text. getPrimaryClip returns null if nothing was
     * copied, so each call must follow a copy action.
     */
    String clip() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Fires the click listener of the most recently shown PopupMenu for itemId directly, as if
     * that item were chosen. The popup must already have been opened, here by a copy caption
     * button.
     */
    void pick(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void imagePostShowsItsImagesWithThePositionLabel() throws Exception {
        // c1 is saved with a null last argument and c2 names c1 there. The viewer for c1 then
        // holds two posts, which the label shows as 1/2.
        DownloadsTabTest.save("c1", 3, 2000, null);
        DownloadsTabTest.save("c2", 2, 2000, "c1");
        ViewPostActivity activity = viewer("c1", 3, 2);
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.posts_count_label)).getText().toString());

        // A swipe to the second image settles on it and the snap helper moves the label.
        activity.recyclerView.smoothScrollToPosition(1);
        // Idles the main looper for two seconds of virtual time in 100 ms steps, so the smooth
        // scroll and the snap finish before the label is read.
        for (int i = 0; i < 20; i++) shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.posts_count_label)).getText().toString());
    }

    @Test
    public void videoPostIsHandedToThePlayer() throws Exception {
        SavedPost post = DownloadsTabTest.save("v", 4, 1000, null);
        VideoActivity activity = video("v");
        // The player must get the same MediaStore URI the saved post carries.
        assertEquals(Uri.parse(post.mediaStoreUri), activity.player.mediaItem.uri);
        assertEquals(3, activity.player.q());
        assertTrue(activity.player.s());
        // By the time savedPost is loaded and playback set up, the progress bar is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.video_activity_progressbar).getVisibility());
    }

    @Test
    public void copyCaptionCopiesAllHashtagsOrText() throws Exception {
        DownloadsTabTest.save("p", 2, 1000, null);
        ViewPostActivity activity = viewer("p", 2, 1);
        // The three picks below all act on this one popup, since no other popup is shown in
        // between.
        activity.findViewById(R.id.saved_post_copy_caption_btn).performClick();
        pick(R.id.copy_all);
        // Copy all gives the caption and the hashtags joined by a space; the next two picks split
        // that into its hashtag part and its text part.
        assertEquals("caption of p #tag", clip());
        pick(R.id.copy_hahstags_only);
        assertEquals("#tag", clip());
        pick(R.id.copy_caption_only);
        assertEquals("caption of p", clip());

        // The video screen has its own caption button and popup; only the hashtag pick is checked
        // there.
        DownloadsTabTest.save("v", 4, 2000, null);
        VideoActivity video = video("v");
        video.findViewById(R.id.saved_post_copy_caption_btn).performClick();
        pick(R.id.copy_hahstags_only);
        assertEquals("#tag", clip());
    }

    @Test
    public void deleteFromViewerRemovesThePostAndCloses() throws Exception {
        SavedPost post = DownloadsTabTest.save("p", 2, 1000, null);
        // A second post that stays in the gallery shows that deletion touches only the chosen
        // post.
        SavedPost kept = DownloadsTabTest.save("kept", 2, 500, null);
        ViewPostActivity activity = viewer("p", 2, 1);
        activity.findViewById(R.id.saved_post_delete_btn).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The database and gallery checks below run only after the viewer has begun finishing.
        settle(activity::isFinishing);
        assertNull(DownloadsTabTest.db(dao -> dao.getById("p")));
        DownloadsTabTest.assertInGallery(false, post);
        DownloadsTabTest.assertInGallery(true, kept);

        SavedPost clip = DownloadsTabTest.save("v", 4, 2000, null);
        VideoActivity video = video("v");
        video.findViewById(R.id.saved_post_delete_btn).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        settle(video::isFinishing);
        // VideoActivity reports the deletion to its caller through RESULT_OK and the
        // isVideoDeleted extra set to true.
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        assertTrue(shadowOf(video).getResultIntent().getBooleanExtra("com.syvatro.quista.VideoActivity.isVideoDeleted", false));
        assertNull(DownloadsTabTest.db(dao -> dao.getById("v")));
        DownloadsTabTest.assertInGallery(false, clip);
    }

    @Test
    public void shareRepostAndOpenFireTheirIntents() throws Exception {
        SavedPost post = DownloadsTabTest.save("p", 2, 1000, null);
        ViewPostActivity activity = viewer("p", 2, 1);

        activity.findViewById(R.id.saved_post_share_btn).performClick();
        // Sharing starts a chooser wrapping an ACTION_SEND intent with the image's MediaStore URI
        // and no fixed package, so any app can take it.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(Uri.parse(post.mediaStoreUri), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNull(share.getPackage());

        // Repost also starts a chooser, but its inner intent is bound to a fixed package while
        // carrying the same URI.
        activity.findViewById(R.id.saved_post_reshare_btn).performClick();
        share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", share.getPackage());
        assertEquals(Uri.parse(post.mediaStoreUri), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Open views the post's web URL, not the local MediaStore file.
        activity.findViewById(R.id.saved_post_launch_btn).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(post.postUrl), open.getData());
    }
}
