/*
 * Tests the Room DAOs and DownloadViewModel on a database that TestRig opens for each test
 * instance and closes after each test. Writes and reads go through offMain, and LiveData results
 * are read by observing until a predicate holds.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.TestRig.offMain;
import static support.TestRig.settle;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.syvatro.quista.database.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import app.model.DownloadEntry;
import app.model.User;
import app.model.SavedPost;
import support.TestRig;

/** The data layer's jobs, with DAO calls off the main thread as the app makes them. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDatabase db = TestRig.openDatabase(app);

    @After
    public void closeDatabase() {
        TestRig.closeDatabase();
    }

    /**
     * observeForever keeps the latest emission, and settle waits until it is non-null and passes
     * until. Callers can therefore wait for a particular state of the list rather than the first
     * emission.
     */
    private static <T> T observe(LiveData<T> data, Predicate<T> until) throws InterruptedException {
        AtomicReference<T> last = new AtomicReference<>();
        data.observeForever(last::set);
        settle(() -> last.get() != null && until.test(last.get()));
        return last.get();
    }

    private static SavedPost post(String id, long savedTime, int type, String parentId) {
        // Builds a post whose name, paths, links and caption all derive from id; only savedTime,
        // type and parentId vary between rows.
        return new SavedPost(id, id + ".jpg", "/DCIM/Quista/" + id + ".jpg", "https://www.instagram.com/p/" + id + "/",
                10, savedTime, type, 2, "42", "someone", "pic", "content://media/" + id, parentId, "caption " + id);
    }

    @Test
    public void savedPostWithChildrenIsListedFetchedUpdatedAndDeleted() throws Exception {
        DownloadViewModel vm = new DownloadViewModel(app);
        offMain(() -> {
            db.postDao().insert(post("old", 100, 2, null));
            db.postDao().insert(post("car", 200, 3, null));
            db.postDao().insert(post("car_2", 201, 2, "car"));
            db.postDao().insert(post("car_3", 202, 2, "car"));
            return null;
        });
        // observeAll lists only top-level rows, newest savedTime first: car (200) comes before old
        // (100), and the children are left out.
        List<SavedPost> top = observe(vm.repository.downloadTaskDao.observeAll(), l -> l.size() == 2);
        assertEquals("car", top.get(0).id);
        assertEquals("old", top.get(1).id);
        // getWithChildren returns the parent plus its two children, three rows.
        assertEquals(3, offMain(() -> vm.repository.downloadTaskDao.getWithChildren("car")).size());
        assertEquals("caption car_2", offMain(() -> vm.getPost("car_2")).caption);

        // Deleting the carousel's first row regroups the rest: car_2 becomes the parent.
        SavedPost carousel = offMain(() -> vm.getPost("car"));
        // regroupChildren rewrites the carousel object it is given: its id becomes that of the
        // first remaining child, car_2. That row loses its parentPostId, takes type 3, and becomes
        // the parent that car_3 points to.
        offMain(() -> { vm.deletePost("car"); vm.regroupChildren(carousel); return null; });
        assertEquals("car_2", carousel.id);
        SavedPost newParent = offMain(() -> vm.getPost("car_2"));
        assertNull(newParent.parentPostId);
        assertEquals(3, newParent.type);
        assertEquals("car_2", offMain(() -> vm.getPost("car_3")).parentPostId);
        // The list now starts with car_2 because its savedTime, 201, is newer than old's 100.
        top = observe(vm.repository.downloadTaskDao.observeAll(), l -> l.size() == 2 && l.get(0).id.equals("car_2"));
        assertEquals("old", top.get(1).id);
        assertNull(offMain(() -> vm.getPost("car")));
    }

    @Test
    public void userDownloadCountsAreIncrementedAndFrequentUsersObserved() throws Exception {
        UserDao users = db.userDao();
        offMain(() -> {
            for (int i = 1; i <= 20; i++) users.insert(new User("User " + i, "user" + i, "pic" + i, "id" + i, i, i));
            // This row shares user3's id, so username and profile picture stay user3 and pic3, and
            // the increment takes the count from 3 to 4.
            users.insert(new User("Again", "again", "pic", "id3", 1, 0)); // ignored: user exists
            users.incrementDownloadingCount("id3"); // increments
            return null;
        });
        User third = offMain(() -> users.getById("id3"));
        assertEquals("user3", third.username);
        assertEquals("pic3", third.profilePicUrl);
        assertEquals(4, third.downloadingCount);
        assertNull(offMain(() -> users.getById("nobody")));

        // observeAll keeps the twelve highest counts in descending order, from id20 (20) down to
        // id9 (9).
        List<User> frequent = observe(users.observeAll(), l -> l.size() == 12);
        assertEquals("id20", frequent.get(0).userId);
        assertEquals(9, frequent.get(11).downloadingCount);
        // Two increments raise id9 to 11, so it climbs the list and id10 (10) becomes the twelfth
        // entry.
        offMain(() -> { users.incrementDownloadingCount("id9"); users.incrementDownloadingCount("id9"); return null; });
        frequent = observe(users.observeAll(), l -> l.get(11).userId.equals("id10"));
        assertTrue(frequent.stream().anyMatch(u -> u.userId.equals("id9") && u.downloadingCount == 11));
    }

    @Test
    public void unfinishedTasksAreStoredListedDeletedAndCleared() throws Exception {
        UnfinishedTaskDao tasks = new DownloadRepository(app).unfinishedTaskDao;
        List<DownloadEntry> listed = offMain(() -> {
            tasks.insert(new DownloadEntry("https://www.instagram.com/p/a/", 12, 7, false));
            tasks.insert(new DownloadEntry("https://www.instagram.com/p/a/", 12, 5, false)); // replaces
            tasks.insert(new DownloadEntry("https://www.instagram.com/p/b/", 12, 1, false));
            tasks.insert(new DownloadEntry("https://www.instagram.com/p/done/", 12, 4, true));
            return tasks.getAll();
        });
        // Four inserts leave two listed rows, the replaced a row and b; getAll leaves out the done
        // row whose last argument is true.
        assertEquals(2, listed.size());
        // The listing order is not relied on, so the a row is picked by its URL.
        DownloadEntry a = listed.get(0).url.endsWith("/a/") ? listed.get(0) : listed.get(1);
        assertEquals(5, a.state);
        // deleteByUrl through the database's DAO removes the row the repository's DAO lists, so
        // both reach the same table.
        assertEquals(1, offMain(() -> { db.unfinishedTaskDao().deleteByUrl("https://www.instagram.com/p/a/"); return tasks.getAll(); }).size());
        assertEquals(0, offMain(() -> { tasks.deleteAll(); return tasks.getAll(); }).size());
    }
}
