/*
 * Tests the static rules of the unnamed package directly: origin normalising and classification in
 * OriginChecker, permission filtering in PermissionMapper, CollectionUtils.distinctOf, LazyValue
 * and StringSearch. It runs under Robolectric because the permission filter is given a
 * ResourceProvider built around a MainActivity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.zenlato.app.MainActivity;

import android.Manifest;
import android.webkit.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void normalizeOriginKeepsSchemeAndHostOnly() {
        // The scheme and host are lowercased, and the default port (443 for https, 80 for http) is
        // dropped along with any path, query or fragment. A non-default port is kept, and a scheme
        // containing '+' is accepted.
        assertEquals("https://service.example", OriginChecker.normalizeOrigin("HTTPS://Service.Example:443/a?b#c"));
        assertEquals("http://a.example", OriginChecker.normalizeOrigin("http://a.example:80?x"));
        assertEquals("https://a.example:8443", OriginChecker.normalizeOrigin("https://a.example:8443/"));
        assertEquals("web+x://a", OriginChecker.normalizeOrigin("web+x://a"));
        // Each of these gives null: no scheme, an empty or underscored scheme, an empty host,
        // userinfo, a space or a backslash.
        for (String bad : new String[] {"service.example", "://a.example", "ht_tp://a", "https://",
                "https:///path", "https://user@a.example", "https://a b.example", "https://a\\b"}) {
            assertNull(bad, OriginChecker.normalizeOrigin(bad));
        }
    }

    @Test
    public void classifyOriginSeparatesTrustedWebAndOtherSchemes() {
        String home = "https://home.example/app";
        assertEquals(1, OriginChecker.classifyOrigin("https://home.example/x", home));
        assertEquals(1, OriginChecker.classifyOrigin("http://home.example", "http://home.example:80/"));
        assertEquals(1, OriginChecker.classifyOrigin("https://www.short-org.example/", null));
        assertEquals(1, OriginChecker.classifyOrigin("https://m.service.example/", null));
        assertEquals(2, OriginChecker.classifyOrigin("https://home.example/x", null));
        assertEquals(2, OriginChecker.classifyOrigin("https://service.example:8443/", null));
        assertEquals(2, OriginChecker.classifyOrigin("http://service.example/", null));
        assertEquals(2, OriginChecker.classifyOrigin("https://evilservice.example/", null));
        assertEquals(3, OriginChecker.classifyOrigin("ftp://service.example/", null));
        assertEquals(3, OriginChecker.classifyOrigin("javascript:alert(1)", null));
    }

    @Test
    public void isTrustedOriginTakesOnlyTheServiceAndHomeOrigins() {
        assertTrue(OriginChecker.isTrustedOrigin("https://service.example/x", null));
        assertTrue(OriginChecker.isTrustedOrigin("https://home.example", "https://home.example/app"));
        assertFalse(OriginChecker.isTrustedOrigin("https://www.short.example", null));
        assertFalse(OriginChecker.isTrustedOrigin("http://service.example", null));
        assertFalse(OriginChecker.isTrustedOrigin("not a url", "https://home.example"));
        assertFalse(OriginChecker.isTrustedOrigin(null, null));
    }

    @Test
    public void filterGrantedPermissionsKeepsGrantedResourcesInOrder() {
        // The activity is built but not set up; it only serves as the context for
        // ResourceProvider.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String video = PermissionRequest.RESOURCE_VIDEO_CAPTURE;
        List<String> requested = List.of(video, PermissionRequest.RESOURCE_AUDIO_CAPTURE,
            PermissionRequest.RESOURCE_MIDI_SYSEX, video);
        // With only CAMERA held, both video entries survive in order while the audio and MIDI
        // entries are dropped. The result must be the same for code 0 and code 5.
        for (byte code : new byte[] {0, 5}) {
            assertEquals(List.of(video, video), List.of(
                PermissionMapper.filterGrantedPermissions(requested, new ResourceProvider(activity, code))));
        }
    }

    @Test
    public void distinctOfKeepsFirstOccurrences() {
        // First occurrences keep their order. Empty input returns the shared EMPTY instance
        // itself. The result rejects add, as the single-element case shows.
        assertEquals(List.of("b", "a"), CollectionUtils.distinctOf(new ArrayList<>(List.of("b", "a", "b"))));
        assertSame(EmptyLists.EMPTY, CollectionUtils.distinctOf(new ArrayList<>()));
        List single = CollectionUtils.distinctOf(new ArrayList<>(List.of("a", "a")));
        assertEquals(List.of("a"), single);
        assertThrows(UnsupportedOperationException.class, () -> single.add("b"));
    }

    @Test
    public void lazyValueComputesOnceAndRetriesAfterAThrow() {
        // The first provide() throws, and the throw leaves the value unset, so the next getValue
        // calls provide again. Null is then kept as a real result: calls stays at 2 after a third
        // getValue. toString reports the uninitialized state before that, and "null" after.
        int[] calls = {0};
        LazyValue value = new LazyValue(() -> {
            if (++calls[0] == 1) {
                throw new IllegalStateException("first");
            }
            return null;
        });
        assertEquals("Lazy value not initialized yet.", value.toString());
        assertThrows(IllegalStateException.class, value::getValue);
        assertNull(value.getValue());
        assertNull(value.getValue());
        assertEquals(2, calls[0]);
        assertEquals("null", value.toString());
    }

    @Test
    public void stringSearch() {
        // indexOfAny returns the first index holding any of the chars, or -1 for an empty input.
        // With the flag true, 'A' matches 'a'. substringBeforeColon returns the whole string when
        // there is no colon.
        char[] ends = {'/', '?', '#'};
        assertEquals(3, StringSearch.indexOfAny("a.b/c?d", ends, false));
        assertEquals(3, StringSearch.indexOfAny(new StringBuilder("a.b?c/d"), ends, false));
        assertEquals(-1, StringSearch.indexOfAny("", ends, false));
        assertEquals(1, StringSearch.indexOfAny(new StringBuilder("xAb"), new char[] {'a'}, true));
        assertEquals(-1, StringSearch.indexOfAny(new StringBuilder("xAb"), new char[] {'a'}, false));
        assertEquals(2, StringSearch.indexOfChar(new StringBuilder("ab:c"), ':'));
        assertEquals("host", StringSearch.substringBeforeColon("host:8080"));
        assertEquals("host", StringSearch.substringBeforeColon("host"));
    }
}
