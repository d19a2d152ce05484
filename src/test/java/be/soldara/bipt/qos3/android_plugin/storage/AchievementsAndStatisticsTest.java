/*
 * Drives achievements and statistics through the plugin actions, then through the storage classes
 * themselves. Achievements must be generated before they can be read or marked, and a result added
 * to statistics updates four entries, one per period, while achievements are granted by work in
 * the background, which is why the checks wait with eventually. The getAll and getToAnnounce
 * actions stream one result per achievement and end with an OK.
 */
package be.soldara.bipt.qos3.android_plugin.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import be.soldara.bipt.qos3.android_plugin.PluginTestBase;
import be.soldara.bipt.qos3.android_plugin.models.AccessNetwork;
import be.soldara.bipt.qos3.android_plugin.models.Measurement;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurement;
import be.soldara.bipt.qos3.example.PluginHost;

import java.util.Date;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class AchievementsAndStatisticsTest extends PluginTestBase {

    /**
     * Waits up to 10 s for the closing result, then returns everything the call sent, the closing
     * OK included.
     */
    private List<PluginResult> stream(String action) throws Exception {
        PluginHost.Call call = host.call(action);
        call.last(10);
        return call.results();
    }

    @Test
    public void achievementsAreSeededMarkedAndAnnounced() throws Exception {
        assertEquals("OK", ok("generateAchievements"));
        List<PluginResult> all = stream("getAllAchievements");
        // One result per achievement id plus the final OK.
        assertEquals(Achievement.IdEnum.values().length + 1, all.size());
        assertTrue(all.get(0).getKeepCallback());
        assertEquals("OK", PluginHost.message(all.get(all.size() - 1)));
        // Only the closing OK: nothing is obtained yet, so nothing is to announce.
        assertEquals(1, stream("getAchievementsToAnnounce").size());

        JSONObject obtained = new JSONObject(ok("markAchievementAsObtained", "TEN_MANUAL_TESTS"));
        assertTrue(obtained.getBoolean("obtained"));
        assertEquals("achievements.TEN_MANUAL_TESTS.name", obtained.getString("name"));
        List<PluginResult> toAnnounce = stream("getAchievementsToAnnounce");
        // The newly obtained achievement, then the OK.
        assertEquals(2, toAnnounce.size());
        assertEquals("TEN_MANUAL_TESTS", new JSONObject(PluginHost.message(toAnnounce.get(0))).getString("id"));

        JSONObject announced = new JSONObject(ok("markAchievementAsAnnounced", "TEN_MANUAL_TESTS"));
        assertTrue(announced.getBoolean("announced"));
        // Announcing takes it back off the list.
        assertEquals(1, stream("getAchievementsToAnnounce").size());
        assertTrue(new JSONObject(ok("getAchievement", "TEN_MANUAL_TESTS")).getBoolean("announced"));

        // seeding again leaves a table that has rows alone
        ok("generateAchievements");
        assertTrue(new JSONObject(ok("getAchievement", "TEN_MANUAL_TESTS")).getBoolean("obtained"));

        assertEquals("OK", ok("clearAchievements"));
        assertEquals(1, stream("getAllAchievements").size());
    }

    @Test
    public void unknownAndNotYetGeneratedAchievementsAreErrors() throws Exception {
        error("getAchievement", "NO_SUCH_ACHIEVEMENT");
        error("markAchievementAsObtained", "first_manual_test");
        // Nothing has been generated in this test, so even a known id is an error.
        error("getAchievement", "FIRST_MANUAL_TEST");
        error("markAchievementAsAnnounced", "FIRST_MANUAL_TEST");
    }

    @Test
    public void resultsAddUpInTheStatisticsOfTheirDate() throws Exception {
        ok("generateAchievements");
        // 2026-12-17T10:00:00Z, a manual result over Wi-Fi with one delay sample of one sequence
        assertEquals("OK", ok("addResultToStatistics", ResultsTest.resultJson("MANUAL", 1797501600000L)));
        // Statistics are written in the background; four entries mean DAY, WEEK, MONTH and TOTAL
        // all exist.
        eventually(10, () -> new JSONArray(ok("getAllStatistics")).length() == 4);

        // The date must carry milliseconds: the same instant without them is an error further
        // down.
        JSONArray byDate = new JSONArray(ok("getAllStatisticsByDate", "2026-12-17T10:00:00.000Z"));
        assertEquals(4, byDate.length());
        String[] periods = {"DAY", "WEEK", "MONTH", "TOTAL"};
        for (int i = 0; i < 4; i++) {
            JSONObject entry = byDate.getJSONObject(i);
            assertEquals(periods[i], entry.getString("period"));
            assertEquals(1, entry.getInt("numberOfTests"));
            assertEquals(1, entry.getInt("numberOfManualTests"));
            // 8000 for the one delay sample plus 200 for its one sequence.
            assertEquals(8200.0, entry.getDouble("transferred"), 0);
            // The result ran over Wi-Fi, so none of it counts as cellular.
            assertEquals(0.0, entry.getDouble("transferredOnCellular"), 0);
        }
        // the first manual test is an achievement
        eventually(10, () -> new JSONObject(ok("getAchievement", "FIRST_MANUAL_TEST")).getBoolean("obtained"));

        // another day of the same month: a new day and week, the same month and total
        JSONArray later = new JSONArray(ok("getAllStatisticsByDate", "2026-12-29T10:00:00.000Z"));
        assertEquals(0, later.getJSONObject(0).getInt("numberOfTests"));
        assertEquals(0, later.getJSONObject(1).getInt("numberOfTests"));
        assertEquals(1, later.getJSONObject(2).getInt("numberOfTests"));
        assertEquals(1, later.getJSONObject(3).getInt("numberOfTests"));

        error("getAllStatisticsByDate", "2026-12-17T10:00:00Z");
        // resetStatistics removes the entries themselves, not only their counts.
        assertEquals("OK", ok("resetStatistics"));
        assertEquals(0, new JSONArray(ok("getAllStatistics")).length());
    }

    @Test
    public void automaticAchievementsAreReachedAtTheirThresholds() throws Exception {
        // Seeds the table and blocks until done, so the lookups below find rows.
        new AchievementStorage(host.app).generateAchievementsIfNeeded().blockingAwait();
        StatisticsStorage statistics = new StatisticsStorage(host.app);
        AchievementStorage achievements = new AchievementStorage(host.app);
        for (int i = 1; i <= 10; i++) {
            Result result = new Result();
            result.setMode(Measurement.ModeEnum.AUTOMATIC);
            DelayMeasurement delay = new DelayMeasurement();
            delay.setAccessNetwork(new AccessNetwork());
            delay.getAccessNetwork().setTechnology(AccessNetwork.TechnologyEnum._4G);
            result.setDelay(delay);
            result.setDate(new Date());
            // Blocks until the statistics update for this result completes; the achievement state
            // is waited for separately.
            statistics.processResult(result).blockingLast();
            if (i == 9) {
                // Gives background work from the ninth result time to finish, so a false here
                // means nine is still below the threshold.
                Thread.sleep(300);
                assertFalse(achievements.getOneById(Achievement.IdEnum.TEN_AUTOMATIC_TESTS).blockingFirst().getObtained());
            }
        }
        eventually(10, () -> achievements.getOneById(Achievement.IdEnum.TEN_AUTOMATIC_TESTS).blockingFirst().getObtained());
        // Every result here is automatic.
        assertFalse(achievements.getOneById(Achievement.IdEnum.FIRST_MANUAL_TEST).blockingFirst().getObtained());
        StatisticsEntry total = statistics.getOneByDateAndPeriod(new Date(), StatisticsEntry.PeriodEnum.TOTAL).blockingFirst();
        assertEquals(Integer.valueOf(10), total.getNumberOfAutomaticTests());
        assertEquals(Integer.valueOf(0), total.getNumberOfManualTests());
    }
}
