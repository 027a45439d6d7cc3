/*
 * Exercises InstagramHttp and InstagramMediaParser against a local InstagramServer started on the
 * stub data, with LocalRoutes wiring it to the app context. Each test fetches instagram.com URLs
 * and checks the decoded or parsed result.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import app.config.ConfigStore;
import app.model.DownloadItem;
import app.model.ListDownloadItem;
import app.model.MediaListDownloadItem;
import okhttp3.ResponseBody;
import standin.InstagramServer;
import standin.LocalRoutes;

/** The network classes against the local Instagram stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private InstagramServer instagram;

    @Before
    public void startServer() throws Exception {
        instagram = InstagramServer.start(Paths.get("stubs/data/instagram"), 0);
        LocalRoutes.install(context, instagram.port(), 0);
    }

    @After
    public void stopServer() {
        instagram.stop();
    }

    @Test
    public void gzipReplyIsUnpackedWithItsLength() throws Exception {
        // openStream asks for gzip; the stand-in packs JSON replies when asked.
        ResponseBody body = InstagramHttp.openStream("https://www.instagram.com/alice/?__a=1");
        byte[] bytes = body.bytes();
        // After decoding, contentLength reports the unpacked byte count.
        assertEquals(bytes.length, body.contentLength());
        JSONObject user = new JSONObject(new String(bytes, StandardCharsets.UTF_8)).getJSONObject("graphql").getJSONObject("user");
        assertEquals("1001", user.getString("id"));
    }

    @Test
    public void storiesReplyIsParsedIntoItems() throws Exception {
        // Takes two requests: the stories page yields the reel's user id, which then goes into the
        // stories query built with the configured query hash.
        String reelId = InstagramMediaParser.getUserId(InstagramHttp.fetchPageBody(new URL("https://www.instagram.com/stories/alice/?__a=1")));
        String query = InstagramMediaParser.buildStoriesQueryUrl((String) ConfigStore.getInstance().storyQueryHash,
                new String[]{reelId}, new String[]{}, new String[]{}, new String[]{}, false, true, 50, "", false);
        String json = InstagramHttp.fetchPageBody(new URL(query));

        // parseItems gives one item per story: first an image list item of type 6 carrying the
        // owner and its shared post URL, then a video item of type 7 pointing at the server's
        // media.
        DownloadItem[] items = InstagramMediaParser.parseItems(json, "https://www.instagram.com/stories/alice/");
        assertEquals(2, items.length);
        ListDownloadItem image = (ListDownloadItem) items[0];
        assertEquals(6, image.type);
        assertEquals("alice", image.owner.username);
        assertEquals("https://www.instagram.com/p/CImg01", image.sharedPostUrls.get(0));
        MediaListDownloadItem video = (MediaListDownloadItem) items[1];
        assertEquals(7, video.type);
        assertTrue(video.url.endsWith("/media/story2.mp4"));
        // findItem looks up a single media id in the same JSON and returns null for an id that is
        // not in it.
        assertEquals("5002", InstagramMediaParser.findItem(json, "5002", "").id);
        assertNull(InstagramMediaParser.findItem(json, "9999", ""));
    }

}
