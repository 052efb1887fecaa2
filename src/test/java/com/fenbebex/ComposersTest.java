/*
 * Drives the streams, suggests and user composers and TagType against the local backend on the
 * app's base URL. Each helper passes a callback to a composer, stores the first answer in an
 * AtomicReference and returns it through await, which runs the main looper where the answers
 * arrive. A failure is stored as the string "error", so a test can compare it with a result list.
 * Caching is shown by stopping the backend and receiving the very same object again (assertSame),
 * while a query that was never asked then fails.
 */
package com.fenbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.fenbebex.composers.StreamsComposer;
import com.fenbebex.composers.SuggestsComposer;
import com.fenbebex.composers.UserComposer;
import com.fenbebex.composers.api.RemoteServiceResults;
import com.fenbebex.composers.db.DBService;
import com.fenbebex.enums.TagType;
import com.fenbebex.events.HaveUser;
import com.fenbebex.events.NeedUser;
import com.fenbebex.models.CriteriaModel;
import com.fenbebex.models.StreamModel;
import com.fenbebex.models.UserModel;

import de.greenrobot.event.EventBus;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ComposersTest extends AppTestBase {

    /**
     * One CriteriaModel built from the given tags, with language "en"; the result is either the
     * List of streams or "error".
     */
    private static Object streams(String query, boolean needUpdate, String... tags) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        StreamsComposer.getInstance().getStreamListByQuery(List.of(new CriteriaModel(List.of(tags))), query, needUpdate, "en",
                new StreamsComposer.StreamsDataHandler() {
                    @Override
                    public void onHaveStreams(List<StreamModel> streamModels) {
                        answer.set(streamModels);
                    }

                    @Override
                    public void onError() {
                        answer.set("error");
                    }
                }, true);
        // await fails the test if neither callback fires within about 10 s, which is 1000 looper
        // runs with 10 ms sleeps.
        return await(answer);
    }

    private static Object suggests(String query) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        SuggestsComposer.getInstance().getSuggestsByQuery(query, new SuggestsComposer.SuggestsDataHandler() {
            @Override
            public void onHaveSuggests(List<String> suggests) {
                answer.set(suggests);
            }

            @Override
            public void onError() {
                answer.set("error");
            }
        });
        return await(answer);
    }

    /**
     * What UserComposer.populateUser answered: "ok:…", "api:…" or "network:…".
     */
    private static String populate() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        UserComposer.getInstance().populateUser(new RemoteServiceResults() {
            @Override
            public void onOk(String result) {
                answer.set("ok:" + result);
            }

            @Override
            public void onApiError(String result) {
                answer.set("api:" + result);
            }

            @Override
            public void onNetworkError(String result) {
                answer.set("network:" + result);
            }
        }, true);
        return await(answer);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void streamsMatchingTheCriteriaAreCachedPerTags() throws Exception {
        List<String> names = new ArrayList<>();
        // The backend returns every stream whose tags include all the criteria tags;
        // "season:winter" matches two streams, listed in the backend's own order.
        List<StreamModel> winter = (List<StreamModel>) streams("winter", true, "season:winter");
        for (StreamModel stream : winter) names.add(stream.getName());
        assertEquals(List.of("street", "runway"), names);
        // A query with no matching stream still answers with an empty list, not with onError.
        assertTrue(((List<?>) streams("autumn", false, "season:autumn")).isEmpty());
        assertTrue(((List<?>) streams("", false, "season:spring")).isEmpty());

        backend.stop();
        // With the server gone, the same tags answer with the cached list object itself.
        assertSame(winter, streams("winter", false, "season:winter"));
        // contains the earlier query "autumn", which had no streams
        assertTrue(((List<?>) streams("autumn coats", false, "season:autumn", "namedEntity:Coats")).isEmpty());
        // "summer" was never asked before, so nothing is cached for it and the error callback
        // fires.
        assertEquals("error", streams("summer", false, "season:summer"));
    }

    @Test
    public void streamIsReadFromTheDbOnceAndItsUriFromItsTag() {
        // The row goes straight into the app's own database file; its tags are a single column
        // split by newlines.
        SQLiteDatabase db = app.openOrCreateDatabase(DBService.DB_NAME, 0, null);
        ContentValues values = new ContentValues();
        values.put("name", "street");
        values.put("tags", "season:winter\nstreamUri:https://fashion.example/streams/street");
        db.insert("streams", null, values);

        StreamModel street = StreamsComposer.getInstance().getStream("street");
        // After the rows are deleted, the second lookup still returns the same object, so the
        // stream is not read from the table again.
        db.delete("streams", null, null);
        assertSame(street, StreamsComposer.getInstance().getStream("street"));
        // The URI is the value of the streamUri tag; a stream without such a tag gives an empty
        // string, not null.
        assertEquals("https://fashion.example/streams/street", StreamsComposer.getInstance().getStreamUri(street));
        assertEquals("", StreamsComposer.getInstance().getStreamUri(new StreamModel("plain", List.of("season:winter"))));
    }

    @Test
    public void suggestsForANamedEntityAreCachedPerTag() throws Exception {
        // An empty query answers with an empty list; the backend matches named-entity tags
        // case-insensitively and returns none for an empty search value.
        assertEquals(List.of(), suggests(""));
        Object fashion = suggests("fashion");
        assertEquals(List.of("Paris fashion week"), fashion);
        backend.stop();
        assertSame(fashion, suggests("fashion"));
        // "street" was not asked while the server was up, so it fails instead of coming from the
        // cache.
        assertEquals("error", suggests("street"));
    }

    /**
     * EventBus 2 delivers events to public methods named onEvent on a registered object, so this
     * public class counts each HaveUser event.
     */
    public static class HaveUsers {
        int count;

        public void onEvent(HaveUser event) {
            count++;
        }
    }

    @Test
    public void userIsRegisteredOnceThenLoggedInAndCleared() throws Exception {
        HaveUsers haveUsers = new HaveUsers();
        EventBus.getDefault().register(haveUsers);
        try {
            // With no stored user, the first populate registers one; the backend echoes the name
            // it receives, which the next line checks as "User".
            assertEquals("ok:ok", populate());
            UserModel user = DBService.getInstance().getUser();
            assertEquals("User", user.getName());
            assertEquals(user.getUid(), UserComposer.getInstance().getUserModel().getUid());
            // The second populate uses the stored uid, which the backend knows because it issued
            // that uid in this run.
            assertTrue(populate().startsWith("ok:"));
            // One HaveUser for each successful populate.
            assertEquals(2, haveUsers.count);

            UserComposer.getInstance().clearUser();
            assertNull(DBService.getInstance().getUser());
            // After clearUser, a NeedUser event is enough to have a user created again: a third
            // HaveUser and a new database row.
            EventBus.getDefault().post(new NeedUser());
            waitFor(() -> haveUsers.count == 3 && DBService.getInstance().getUser() != null);
        } finally {
            // Unregistering in finally keeps this subscriber off the default bus, which outlives
            // the test.
            EventBus.getDefault().unregister(haveUsers);
        }
    }

    @Test
    public void unknownUidGivesApiErrorAndAModeratorIsMarked() throws Exception {
        // The backend never issued this uid, so its login answers 404, which reaches onApiError.
        DBService.getInstance().createUser(new UserModel("unknown-uid", "olga.korvel"));
        assertEquals("api:error", populate());
        assertTrue(UserComposer.getInstance().getUserModel().isModerator());
        backend.stop();
        // With the server stopped, the same populate reaches onNetworkError instead.
        assertEquals("network:error", populate());
    }

    @Test
    public void tagsAreSplitAtTheirFirstColon() {
        assertNull(TagType.getType("plain"));
        // "season" is not a TagType, so even a tag with a colon can have no type.
        assertNull(TagType.getType("season:winter"));
        String uri = TagType.newTag(TagType.streamUri, "https://fashion.example:8080/s");
        assertEquals(TagType.streamUri, TagType.getType(uri));
        // The value keeps its own colons, the scheme's and the port's: only the first colon
        // separates type from value.
        assertEquals("https://fashion.example:8080/s", TagType.getValue(uri));
    }
}
