/*
 * Room entity for one achievement: the primary key is an IdEnum value, and two Boolean flags,
 * obtained and announced, start false. Name and description are not stored but built from the id
 * as lookup keys.
 */
package be.soldara.bipt.qos3.android_plugin.storage;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * The obtained and (obtained, announced) indexes match the filters of the obtained and to-announce
 * queries.
 */
@Entity(indices = {@Index("id"),
        @Index(value = "obtained"),
        @Index(value = {"obtained", "announced"})})
public class Achievement {

    @NonNull
    @PrimaryKey
    private IdEnum id;

    // Boxed so a NULL read back from the database can stay null; the false defaults hold only
    // until a setter runs.
    private Boolean obtained = false;
    private Boolean announced = false;

    Achievement(@NonNull IdEnum id) {
        this.id = id;
    }

    /*
      Getters
     */
    public String getName() {
        // Returns a key, not text: TEN_MANUAL_TESTS gives achievements.TEN_MANUAL_TESTS.name.
        return "achievements." + this.id + ".name";
    }

    public String getDescription() {
        return "achievements." + this.id + ".description";
    }

    public Boolean getAnnounced() {
        return this.announced;
    }

    @NonNull
    public IdEnum getId() {
        return this.id;
    }

    public Boolean getObtained() {
        return this.obtained;
    }

    /*
      Setters
     */

    public void setId(@NonNull IdEnum id) {
        this.id = id;
    }

    public void setObtained(Boolean obtained) {
        this.obtained = obtained;
    }

    public void setAnnounced(Boolean announced) {
        this.announced = announced;
    }

    public enum IdEnum {
        FIRST_MANUAL_TEST,
        TEN_MANUAL_TESTS,
        FIFTY_MANUAL_TESTS,
        ONE_HUNDRED_MANUAL_TESTS,
        TEN_AUTOMATIC_TESTS,
        ONE_HUNDRED_AUTOMATIC_TESTS,
        ONE_THOUSAND_AUTOMATIC_TESTS,
        INSTALLED_FOR_ONE_MONTH,
        INSTALLED_FOR_SIX_MONTHS,
        INSTALLED_FOR_ONE_YEAR
    }

}
