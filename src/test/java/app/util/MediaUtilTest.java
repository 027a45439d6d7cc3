/*
 * Checks MediaUtil's link helpers on plain strings. It covers whether text is a link to the
 * expected host, which link to take from shared text, which media-type code a link maps to, and
 * how story and highlight ids are cut out of a link.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilTest {
    /**
     * Ends in a slash, so appended paths form full links.
     */
    private static final String IG = "https://www.instagram.com/";

    @Test
    public void recognisesInstagramLinks() {
        // Links count without a scheme or with plain http.
        assertTrue(MediaUtil.isInstagramLink("instagram.com/p/abc/"));
        assertTrue(MediaUtil.isInstagramLink("http://www.instagram.com/reel/abc/"));
        assertFalse(MediaUtil.isInstagramLink("https://example.com/p/abc/"));
    }

    @Test
    public void extractsTheFirstLinkOfSharedText() {
        // Only the first link is kept, with its query intact; the words around it and later links
        // are dropped. Text without a link comes back trimmed.
        assertEquals(IG + "p/abc/?igshid=1", MediaUtil.extractUrl("See this " + IG + "p/abc/?igshid=1 now " + IG + "p/x/"));
        assertEquals(IG + "p/abc/#Thumbnail", MediaUtil.extractUrl(IG + "p/abc/#Thumbnail"));
        assertEquals("no link here", MediaUtil.extractUrl("  no link here "));
    }

    @Test
    public void mapsLinksToMediaTypes() {
        // Post, reel and user-prefixed post links share code 1. tv, story, highlight and profile
        // links each get their own code, and other hosts get -1.
        assertEquals(1, MediaUtil.getMediaType(IG + "p/abc/"));
        assertEquals(1, MediaUtil.getMediaType(IG + "reel/abc/"));
        assertEquals(1, MediaUtil.getMediaType(IG + "someone/p/abc/"));
        assertEquals(11, MediaUtil.getMediaType(IG + "tv/abc/"));
        assertEquals(5, MediaUtil.getMediaType(IG + "stories/someone/2955/"));
        assertEquals(8, MediaUtil.getMediaType(IG + "stories/highlights/1791/"));
        assertEquals(8, MediaUtil.getMediaType("https://instagram.com/s/aGk?story_media_id=1_2"));
        assertEquals(12, MediaUtil.getMediaType(IG + "someone/"));
        assertEquals(-1, MediaUtil.getMediaType("https://example.com/p/abc/"));
        // a bare host or a bare /stories no longer throws
        assertEquals(0, MediaUtil.getMediaType(IG));
        // A bare host maps to 0, and a bare stories path maps to the same code as a story link.
        assertEquals(5, MediaUtil.getMediaType(IG + "stories"));
    }

    @Test
    public void cutsStoryAndHighlightIds() {
        // The id is the path segment after the user, cut before the slash and the query.
        assertEquals("2955", MediaUtil.getStoryMediaId(IG + "stories/someone/2955/?utm=x"));
        // For highlights the id is the story_media_id value up to its underscore, so 123_45 gives
        // 123. The result is empty when the parameter is missing.
        assertEquals("123", MediaUtil.getHighlightMediaId("https://instagram.com/s/aGk?story_media_id=123_45&utm=x"));
        assertEquals("", MediaUtil.getHighlightMediaId("https://instagram.com/s/aGk?utm=x"));
    }
}
