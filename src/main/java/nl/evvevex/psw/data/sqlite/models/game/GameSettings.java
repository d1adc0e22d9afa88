/*
 * Singleplayer tuning values that Jackson reads into the remote configuration and ORMLite stores
 * under id 1. Each field has a default, which stays in place when the JSON omits that key. The
 * helper methods turn null fields into 0.
 */
package nl.evvevex.psw.data.sqlite.models.game;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class GameSettings {

    @JsonProperty
    @DatabaseField(id = true)
    public Integer id = 1;

    @JsonProperty
    @DatabaseField
    public Integer sp_round_time = 150;

    @JsonProperty
    @DatabaseField
    public Integer sp_start_jokers = 1;

    @JsonProperty
    @DatabaseField
    public Integer sp_time_deduction_joker = 10;

    @JsonProperty
    @DatabaseField
    public Integer sp_round1_minimum_right = 3;

    @JsonProperty
    @DatabaseField
    public Integer sp_round2_minimum_right = 4;

    @JsonProperty
    @DatabaseField
    public Integer sp_round3_minimum_right = 6;

    @JsonProperty
    @DatabaseField
    public Integer sp_points_per_joker = 10;

    @JsonProperty
    @DatabaseField
    public Integer sp_jokers_per_round = 1;

    /**
     * Only rounds 1 to 3 have a minimum number of right answers. With the defaults, round 2
     * returns 4. Round 0, round 4, or a round whose field is null returns 0.
     */
    public int getSingleplayerRoundMinimumRight(int round) {
        return round == 1 && sp_round1_minimum_right != null ? sp_round1_minimum_right :
            round == 2 && sp_round2_minimum_right != null ? sp_round2_minimum_right :
            round == 3 && sp_round3_minimum_right != null ? sp_round3_minimum_right : 0;
    }

    /**
     * A null deduction becomes 0.
     */
    public int getJokerTimeDeductionSafe() {
        return sp_time_deduction_joker != null ? sp_time_deduction_joker : 0;
    }

}
