/*
 * Drives ShowHelper end to end under Robolectric against a StubServer seeded with three rooms. For
 * each call, the tests check both the callback result and the ordered info codes the call reports.
 * Every test resets the helper singleton and installs a listener that appends each info code and
 * its first parameter to two parallel lists. Each test then waits for a callback by polling while
 * it runs the main looper. Because tests compare whole code lists, an added or reordered report
 * anywhere in a flow breaks them, so infos is cleared between steps.
 */
package com.tortatix.show.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.robolectric.RuntimeEnvironment;

import com.tortatix.show.sdk.http.HttpCallBackListener;
import com.tortatix.show.sdk.model.Artist;
import com.tortatix.show.sdk.model.LoginInfo;
import com.tortatix.show.sdk.model.Result;
import com.tortatix.show.sdk.model.Rooms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShowHelperTest {
    private StubServer server;
    private ShowHelper helper;
    /**
     * Runs parallel to infoParams: index i of both lists comes from the same onInfo call, which is
     * how the tests pair a code with its parameter.
     */
    private final List<Integer> infos = new ArrayList<>();
    private final List<Object> infoParams = new ArrayList<>();

    /** Records what a callback was given: the success value, or the fail code. */
    static class Outcome<T> implements HttpCallBackListener<T> {
        T value;
        Integer failCode;

        public void success(T t) {
            value = t;
        }

        public void fail(int code, Throwable throwable) {
            failCode = code;
        }

        /**
         * A success carrying null does not count as done, so await would time out and fail with
         * "no answer" for such a callback.
         */
        boolean done() {
            return value != null || failCode != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.reset();
        // Clearing the singleton's static field makes getInstance build a fresh helper, so the
        // listener and state from an earlier test do not carry over.
        Field field = ShowHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        helper = ShowHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.setInfoListener(new InfoListener() {
            @Override
            public void onInfo(int what, Object... param) {
                infos.add(what);
                // A code reported without parameters stores null, so both lists stay the same
                // length and keep their indexes aligned.
                infoParams.add(param.length > 0 ? param[0] : null);
            }
        });
        // Insertion order matters. r1 is the first dance room and the one doStart ends up playing.
        // r2 has no nick, artist or stream, and r3 lacks only the stream.
        server.addRoom("10356", "r1", "Room 1", "dance", "Lily", "artist-1", "rtmp://127.0.0.1/live/r1");
        server.addRoom("10356", "r2", "Empty", "dance", "", "", "");
        server.addRoom("10356", "r3", "No stream", "dance", "Mia", "artist-3", "");
    }

    private void await(Outcome<?> outcome) throws InterruptedException {
        // Polls at most 1000 times with 10 ms sleeps, about ten seconds, idling the main looper
        // each round so callbacks posted there get to run.
        for (int i = 0; i < 1000 && !outcome.done(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", outcome.done());
    }

    private void awaitInfo(int code) throws InterruptedException {
        for (int i = 0; i < 1000 && !infos.contains(code); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no info " + code + " in " + infos, infos.contains(code));
    }

    @Test
    public void roomListIsPagedAndFilteredByGameAndTheme() throws Exception {
        // Together with the rooms from setUp, this gives twelve dance rooms for game 10356. The
        // song room and the game 99 room must stay out of them.
        for (int i = 0; i < 9; i++) {
            server.addRoom("10356", "p" + i, "Paged " + i, "dance", "Nick" + i, "u" + i, "");
        }
        server.addRoom("10356", "s1", "Song", "song", "Ann", "u-song", "");
        server.addRoom("99", "o1", "Other game", "dance", "Bob", "u-other", "");
        Outcome<Rooms> first = new Outcome<>();
        helper.getRoomList("10356", "1", "dance", first);
        await(first);
        // Pages hold ten rooms. Page 1 is r1, r2, r3 and p0 to p6, and page 2 holds the remaining
        // p7 and p8, so index 1 of page 2 is p8.
        assertEquals(10, first.value.getRooms().size());
        assertEquals("r1", first.value.getRooms().get(0).getRoomid());
        assertEquals("Lily", first.value.getRooms().get(0).getNick());
        Outcome<Rooms> second = new Outcome<>();
        helper.getRoomList("10356", "2", "dance", second);
        await(second);
        assertEquals(2, second.value.getRooms().size());
        assertEquals("p8", second.value.getRooms().get(1).getRoomid());
        Outcome<Rooms> song = new Outcome<>();
        helper.getRoomList("10356", "1", "song", song);
        await(song);
        assertEquals("u-song", song.value.getRooms().get(0).getUuid());
        // Each of the three list requests reports 1020 then 1021, giving six entries.
        assertEquals(Arrays.asList(1020, 1021, 1020, 1021, 1020, 1021), infos);
    }

    @Test
    public void watchingARoomLogsInFetchesTheArtistAndPlaysUntilStopped() throws Exception {
        Outcome<String> start = new Outcome<>();
        helper.doStart("10356", "hero", "token-1", start);
        await(start);
        assertEquals("rtmp://127.0.0.1/live/r1", start.value);
        // Parameters at indexes 1, 3 and 4 belong to codes 1002, 1005 and 1008 in this list.
        assertEquals(Arrays.asList(1000, 1002, 1004, 1005, 1008, 1009), infos);
        assertEquals(server.logins.get("hero"), ((LoginInfo) infoParams.get(1)).getUuid());
        assertEquals("Lily", ((Artist) infoParams.get(3)).getData().getNick());
        assertEquals("rtmp://127.0.0.1/live/r1", infoParams.get(4));
        // The stop report is awaited by polling rather than read right after doStop returns.
        helper.doStop();
        awaitInfo(1010);
    }

    @Test
    public void watchingFailsForBadLoginMissingArtistOrStream() throws Exception {
        Outcome<String> login = new Outcome<>();
        // With an empty token the flow ends at 1001 and never reaches 1004, the code every
        // doStartByRoomId case below begins with.
        helper.doStart("10356", "hero", "", login);
        await(login);
        assertEquals(Arrays.asList(1000, 1001), infos);

        infos.clear();
        Outcome<String> empty = new Outcome<>();
        // Each room-id case starts with 1004 and ends differently: r2 ends with 1007, an unknown
        // id with 1006, and r3 with 1005 then 1011.
        helper.doStartByRoomId("r2", empty);
        await(empty);
        assertEquals(Arrays.asList(1004, 1007), infos);

        infos.clear();
        Outcome<String> unknown = new Outcome<>();
        helper.doStartByRoomId("nowhere", unknown);
        await(unknown);
        assertEquals(Arrays.asList(1004, 1006), infos);

        infos.clear();
        Outcome<String> noStream = new Outcome<>();
        helper.doStartByRoomId("r3", noStream);
        await(noStream);
        assertEquals(Arrays.asList(1004, 1005, 1011), infos);

        infos.clear();
        helper.doStop();
        Outcome<Result> chat = new Outcome<>();
        // After doStop, chat still answers its callback, reporting 1012 then 1014.
        helper.sendChat("hello", chat);
        await(chat);
        assertEquals(Arrays.asList(1012, 1014), infos);
    }

    @Test
    public void chatAndGiftsReachTheRoom() throws Exception {
        Outcome<String> start = new Outcome<>();
        helper.doStart("10356", "hero", "token-1", start);
        await(start);
        infos.clear();

        Outcome<Result> chat = new Outcome<>();
        helper.sendChat("hello", chat);
        await(chat);
        assertEquals(0, chat.value.getCode());
        assertEquals("hello", server.messages.get(0).get("text").getAsString());
        assertEquals("r1", server.messages.get(0).get("roomid").getAsString());
        assertEquals(server.logins.get("hero"), server.messages.get(0).get("uuid").getAsString());

        Outcome<Result> gift = new Outcome<>();
        // The server stores a gift sent with a non-empty sign. The same gift with an empty sign
        // gets fail code 1 and is not stored, so one gift remains.
        helper.sendGift("token-1", "hero", "r1", "7", "2", "100", "rand-1", "signed", gift);
        await(gift);
        assertEquals(0, gift.value.getCode());
        assertEquals("signed", server.gifts.get(0).get("sign").getAsString());
        assertEquals("2", server.gifts.get(0).get("giftnum").getAsString());

        Outcome<Result> unsigned = new Outcome<>();
        helper.sendGift("token-1", "hero", "r1", "7", "2", "100", "rand-2", "", unsigned);
        await(unsigned);
        assertEquals(Integer.valueOf(1), unsigned.failCode);
        // Chat reports 1012 and 1013. Each gift reports 1015, followed by 1016 on success or 1017
        // on failure.
        assertEquals(Arrays.asList(1012, 1013, 1015, 1016, 1015, 1017), infos);
        assertEquals(1, server.gifts.size());
    }
}
