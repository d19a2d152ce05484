/*
 * Saves, lists, filters and deletes measurement results, first through the plugin actions and then
 * through ResultStorage itself. Every result comes from resultJson, a fixed Wi-Fi result with one
 * signal sample, one delay sample of one sequence and one comparison, varying only its mode and
 * date; the statistics tests reuse it. Results read back must match what was saved field by field,
 * while the partial automatic view writes only a few of them.
 */
package be.soldara.bipt.qos3.android_plugin.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import be.soldara.bipt.qos3.android_plugin.PluginTestBase;
import be.soldara.bipt.qos3.android_plugin.models.Measurement;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ResultsTest extends PluginTestBase {

    /**
     * The delay sample connects in 20 (100 to 120) and answers in 20 (130 to 150), which is why
     * its metrics say 40.
     */
    public static String resultJson(String mode, long date) {
        return "{\"mode\":\"" + mode + "\",\"date\":" + date + ","
                + "\"signal\":{\"mode\":\"" + mode + "\",\"accessNetwork\":{\"technology\":\"WIFI\",\"data\":{\"carrier\":\"Example\",\"signal\":{\"samples\":[{\"dbm\":-61}],\"metrics\":{\"dbm\":{\"min\":-61.0,\"max\":-61.0,\"avg\":-61.0}}}}}},"
                + "\"delay\":{\"mode\":\"" + mode + "\",\"accessNetwork\":{\"technology\":\"WIFI\"},\"data\":{\"samples\":[{\"sampleNumber\":0,\"connect\":{\"start\":100,\"stop\":120},"
                + "\"sequences\":[{\"number\":0,\"request\":{\"start\":130,\"payloadLength\":1},\"response\":{\"stop\":150,\"payloadLength\":1}}]}],"
                + "\"metrics\":{\"delay\":{\"min\":40.0,\"max\":40.0,\"avg\":40.0,\"stdev\":0.0},\"jitter\":0.0,\"messageLoss\":0.0}}},"
                + "\"comparisons\":[{\"type\":\"VIDEO_STREAMING\",\"rating\":3.5}]}";
    }

    private JSONObject save(String mode) throws Exception {
        // Every result saved here has the same date; tests tell them apart by id.
        return new JSONObject(ok("saveResult", resultJson(mode, 1797500000000L)));
    }

    @Test
    public void savedResultsAreListedWithTheirMeasurementsIntact() throws Exception {
        JSONObject saved = save("MANUAL");
        // The storage assigns the id on save; the JSON sent had none.
        assertTrue(saved.getInt("id") > 0);
        JSONArray all = new JSONArray(ok("getAllResults"));
        assertEquals(1, all.length());
        JSONObject read = all.getJSONObject(0);
        assertEquals(saved.getInt("id"), read.getInt("id"));
        assertEquals("MANUAL", read.getString("mode"));
        assertEquals(1797500000000L, read.getLong("date"));
        // A new result has not been sent.
        assertFalse(read.getBoolean("sent"));
        assertEquals(-61, read.getJSONObject("signal").getJSONObject("accessNetwork").getJSONObject("data")
                .getJSONObject("signal").getJSONArray("samples").getJSONObject(0).getInt("dbm"));
        JSONObject sequence = read.getJSONObject("delay").getJSONObject("data").getJSONArray("samples").getJSONObject(0)
                .getJSONArray("sequences").getJSONObject(0);
        // The request start and response stop come back as the numbers saved, with no shift
        // applied to them.
        assertEquals(130, sequence.getJSONObject("request").getLong("start"));
        assertEquals(150, sequence.getJSONObject("response").getLong("stop"));
        // Comparisons come back too, unlike in the partial view below.
        assertEquals(3.5, read.getJSONArray("comparisons").getJSONObject(0).getDouble("rating"), 0);
    }

    @Test
    public void resultsAreFilteredAndDeletedByMode() throws Exception {
        JSONObject manual = save("MANUAL");
        // Two automatic results against one manual, so the counts below show the filter working
        // both ways.
        save("AUTOMATIC");
        save("AUTOMATIC");
        JSONArray manuals = new JSONArray(ok("getAllResultsByMode", "MANUAL"));
        assertEquals(1, manuals.length());
        assertEquals(manual.getInt("id"), manuals.getJSONObject(0).getInt("id"));
        assertEquals(2, new JSONArray(ok("getAllResultsByMode", "AUTOMATIC")).length());

        // Deleting by mode leaves the other mode alone.
        assertEquals("OK", ok("deleteAllResultsByMode", "AUTOMATIC"));
        JSONArray left = new JSONArray(ok("getAllResults"));
        assertEquals(1, left.length());
        assertEquals("MANUAL", left.getJSONObject(0).getString("mode"));
    }

    @Test
    public void deleteResultRemovesThatOneAndDeleteAllEmpties() throws Exception {
        JSONObject first = save("MANUAL");
        JSONObject second = save("MANUAL");
        // The whole saved JSON, id included, is the argument.
        assertEquals("OK", ok("deleteResult", first.toString()));
        JSONArray left = new JSONArray(ok("getAllResults"));
        assertEquals(1, left.length());
        assertEquals(second.getInt("id"), left.getJSONObject(0).getInt("id"));
        assertEquals("OK", ok("deleteAllResults"));
        assertEquals(0, new JSONArray(ok("getAllResults")).length());
    }

    @Test
    public void partialAutomaticResultsHoldOnlyThePartialView() throws Exception {
        save("MANUAL");
        save("AUTOMATIC");
        // Only the automatic result appears.
        JSONArray partial = new JSONArray(ok("getPartialAutomaticResults"));
        assertEquals(1, partial.length());
        JSONObject result = partial.getJSONObject(0);
        // id, mode, sent, date and comparisons are not in the view
        assertEquals("[delay, signal]", keys(result));
        JSONObject delay = result.getJSONObject("delay");
        // Date and location are written although the saved delay had neither, while its mode is
        // left out.
        assertEquals("[accessNetwork, data, date, location]", keys(delay));
        assertEquals("[metrics]", keys(delay.getJSONObject("data")));
        assertEquals("[delay]", keys(delay.getJSONObject("data").getJSONObject("metrics")));
        // Only avg remains in the delay metrics, and the value 40.0 is written as 40.
        assertEquals("{\"avg\":40}", delay.getJSONObject("data").getJSONObject("metrics").getJSONObject("delay").toString());
        assertEquals("[data, technology]", keys(delay.getJSONObject("accessNetwork")));
        // and the full writer still writes every field
        assertTrue(new JSONArray(ok("getAllResults")).getJSONObject(0).has("comparisons"));
    }

    /**
     * Sorted so the comparison does not rest on the order in which JSONObject keeps its keys.
     */
    private static String keys(JSONObject object) {
        List<String> keys = new java.util.ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        java.util.Collections.sort(keys);
        return keys.toString();
    }

    @Test
    public void aSaveArgumentThatIsNoResultIsAnError() throws Exception {
        // Text that is not JSON fails the call and stores nothing.
        error("saveResult", "not a result");
        assertEquals(0, new JSONArray(ok("getAllResults")).length());
    }

    @Test
    public void storageRules() throws Exception {
        ResultStorage storage = new ResultStorage(host.app);
        // Jackson reads the same JSON straight into a Result, without going through the plugin.
        Result result = new com.fasterxml.jackson.databind.ObjectMapper().readValue(resultJson("MANUAL", 1700000000000L), Result.class);
        Result saved = storage.save(result).blockingFirst();
        int id = saved.getId();

        // an insert with an existing id replaces the row
        saved.setMode(Measurement.ModeEnum.AUTOMATIC);
        storage.save(saved).blockingFirst();
        List<Result> all = storage.getAll().blockingFirst();
        assertEquals(1, all.size());
        assertEquals(Measurement.ModeEnum.AUTOMATIC, all.get(0).getMode());
        // The replaced row no longer counts as manual.
        assertEquals(0, storage.getAllByMode(Measurement.ModeEnum.MANUAL).blockingFirst().size());

        // the sent flag: a marked result is no longer unsent, and clearSent removes it
        Result other = storage.save(new com.fasterxml.jackson.databind.ObjectMapper().readValue(resultJson("MANUAL", 1700000001000L), Result.class)).blockingFirst();
        // markAsSent returns the updated result.
        assertTrue(storage.markAsSent(saved).blockingFirst().isSent());
        List<Result> unsent = storage.getAllUnsent().blockingFirst();
        assertEquals(1, unsent.size());
        assertEquals(other.getId(), unsent.get(0).getId());
        storage.clearSent().blockingAwait();
        assertEquals(1, storage.getAll().blockingFirst().size());
        // The unsent result is still there and loads by its id.
        assertEquals(other.getId(), storage.load(other.getId()).blockingFirst().getId());

        // results older than a month go, whether sent or not
        storage.cleanOld().blockingAwait();
        assertEquals(0, storage.getAll().blockingFirst().size());
        assertTrue(id > 0);
        storage.onDestroy();
    }
}
