package com.norvirex.norvirex.database

/**
 * The local match database: its tables and their columns. Column names are the keys of the rows
 * that the server sends and takes back (get_syc_scoring_data, syc_scoring_data).
 */
object NorviRexContract {
    const val C_FK_MATCHID = "fk_matchID"
    const val C_FK_TEAMID = "fk_teamID"
    const val C_FK_PLAYERID = "fk_playerID"
    const val C_INNING = "inning"

    object MatchMaster {
        const val TABLE = "match_master"
        const val C_PK_MATCHID = "pk_matchID"
        const val C_FK_GROUNDID = "fk_groundID"
        val COLUMNS = arrayOf(C_PK_MATCHID, "fk_teamID_A", "fk_teamID_B", C_FK_GROUNDID, "overs")
    }

    object MatchScore {
        const val TABLE = "match_score"
        val COLUMNS = arrayOf(C_FK_MATCHID, C_FK_TEAMID, C_INNING, "total_run", "total_wicket", "overs_played")
    }

    object MatchPlayerBat {
        const val TABLE = "match_player_batting"
        val COLUMNS = arrayOf(C_FK_MATCHID, C_FK_TEAMID, C_FK_PLAYERID, C_INNING, "run", "ball", "fours", "sixes",
            "fk_dismiss_typeID", "fk_bowlerID")
    }

    object MatchPlayerBowl {
        const val TABLE = "match_player_bowling"
        val COLUMNS = arrayOf(C_FK_MATCHID, C_FK_TEAMID, C_FK_PLAYERID, C_INNING, "balls", "run", "wickets")
    }

    object BallByBallStatistic {
        const val TABLE = "ball_by_ball_statistics"
        const val C_PK_MATCH_BALLID = "pk_match_ballID"
        const val C_BOWLERID = "fk_bowlerID"
        const val C_STRIKERID = "fk_strikerID"
        const val C_NON_STRIKERID = "fk_non_strikerID"
        const val C_CURRENT_OVER = "current_over"
        val COLUMNS = arrayOf(C_PK_MATCH_BALLID, C_FK_MATCHID, C_FK_TEAMID, C_INNING, C_CURRENT_OVER, "ball",
            C_BOWLERID, C_STRIKERID, C_NON_STRIKERID, "run", "extra_run", "fk_extra_typeID", "extra_type_code",
            "is_boundry", "fk_dismiss_typeID", "fk_dismiss_playerID", "fk_dc_playerID", "missed_runs",
            "fk_rm_playerID", "saved_runs", "fk_rs_playerID")
    }

    object BattingDurations {
        const val TABLE = "batting_durations"
        val COLUMNS = arrayOf(C_FK_MATCHID, C_FK_PLAYERID, C_INNING, "start_time", "end_time")
    }

    object FallOfWicket {
        const val TABLE = "fall_of_wicket"
        val COLUMNS = arrayOf(C_FK_MATCHID, C_FK_TEAMID, C_FK_PLAYERID, C_INNING, "run", "ball")
    }

    object Partnership {
        const val TABLE = "partnership"
        val COLUMNS = arrayOf(C_FK_MATCHID, C_FK_TEAMID, C_INNING, "fk_player1ID", "fk_player2ID", "run", "ball")
    }

    object MatchNote {
        const val TABLE = "match_note"
        val COLUMNS = arrayOf(C_FK_MATCHID, C_INNING, "note", "created_date", "is_stumps")
    }

    object MatchOverSummary {
        const val TABLE = "match_over_summary"
        val COLUMNS = arrayOf(C_FK_MATCHID, C_FK_TEAMID, C_INNING, C_FK_PLAYERID, "over", "run", "wickets")
    }

    object MatchPlayingSquad {
        const val TABLE = "match_playing_squad"
        val COLUMNS = arrayOf(C_FK_MATCHID, C_FK_TEAMID, C_FK_PLAYERID, "is_captain", "is_wicket_keeper")
    }

    object BallByBallExtendedCommentary {
        const val TABLE = "ball_by_ball_extended_commentary"
        val COLUMNS = arrayOf(C_FK_MATCHID, BallByBallStatistic.C_PK_MATCH_BALLID, C_INNING, "commentary")
    }

    object UserMaster {
        const val TABLE = "user_master"
        const val C_PK_USERID = "pk_userID"
        const val C_NAME = "name"
        const val C_EMAIL = "email"
        const val C_MOBILE = "mobile"
        val COLUMNS = arrayOf(C_PK_USERID, C_NAME, "profile_photo", C_EMAIL, C_MOBILE)
    }

    object TeamMaster {
        const val TABLE = "team_master"
        val COLUMNS = arrayOf("pk_teamID", "team_name", "logo")
    }

    /** The players of each team (the user's own row marked), with their playing roles. */
    object TeamPlayerMapping {
        const val TABLE = "team_player_mapping"
        val COLUMNS = arrayOf(C_FK_TEAMID, C_FK_PLAYERID, "is_my_user", "player_skill")
    }

    /** The ways a batsman is out; the app ships them (seeded when the database is made). */
    object DismissTypeMaster {
        const val TABLE = "dismiss_type_master"
        val COLUMNS = arrayOf("pk_dismiss_typeID", "dismiss_type", "code")
        val ROWS = arrayOf(
            arrayOf("1", "Bowled", "B"), arrayOf("2", "Caught", "C"), arrayOf("3", "LBW", "LBW"),
            arrayOf("4", "Run out", "RO"), arrayOf("5", "Stumped", "ST"), arrayOf("6", "Hit wicket", "HW"),
            arrayOf("7", "Caught behind", "CB"), arrayOf("8", "Caught and bowled", "CAB"),
            arrayOf("9", "Retired hurt", "RH"), arrayOf("10", "Retired out", "RT"), arrayOf("11", "Obstructing the field", "OF"),
            arrayOf("12", "Timed out", "TO"), arrayOf("13", "Handled the ball", "HB"), arrayOf("14", "Absent hurt", "AH")
        )
    }

    /** The extras that a ball can be (wides and no balls are not legal balls); the app ships them (seeded when the database is made). */
    object ExtraTypeMaster {
        const val TABLE = "extra_type_master"
        val COLUMNS = arrayOf("pk_extra_typeID", "extra_type", "code")
        val ROWS = arrayOf(arrayOf("1", "Wide", "WD"), arrayOf("2", "No ball", "NB"), arrayOf("3", "Leg bye", "LB"), arrayOf("4", "Bye", "B"))
    }

    /** The cities cached from the server. */
    object CityMaster {
        const val TABLE = "city_master"
        const val C_PK_CITYID = "pk_cityId"
        const val C_CITYNAME = "cityName"
        val COLUMNS = arrayOf(C_PK_CITYID, C_CITYNAME, "fk_stateId", "fk_countryId")
    }

    /** The grounds cached from the server, by city. */
    object GroundMaster {
        const val TABLE = "ground_master"
        const val C_PK_GROUNDID = "pk_groundId"
        const val C_GROUNDNAME = "groundName"
        const val C_FK_CITYID = "fk_cityId"
        const val C_LATITUDE = "latitude"
        const val C_LONGITUDE = "longitude"
        val COLUMNS = arrayOf(C_PK_GROUNDID, C_GROUNDNAME, C_FK_CITYID, C_LATITUDE, C_LONGITUDE)
    }

    /** Every table with its columns; the primary key (when there is one) comes first. */
    val TABLES = mapOf(
        MatchMaster.TABLE to MatchMaster.COLUMNS, MatchScore.TABLE to MatchScore.COLUMNS,
        MatchPlayerBat.TABLE to MatchPlayerBat.COLUMNS, MatchPlayerBowl.TABLE to MatchPlayerBowl.COLUMNS,
        BallByBallStatistic.TABLE to BallByBallStatistic.COLUMNS, BattingDurations.TABLE to BattingDurations.COLUMNS,
        FallOfWicket.TABLE to FallOfWicket.COLUMNS, Partnership.TABLE to Partnership.COLUMNS,
        MatchNote.TABLE to MatchNote.COLUMNS, MatchOverSummary.TABLE to MatchOverSummary.COLUMNS,
        MatchPlayingSquad.TABLE to MatchPlayingSquad.COLUMNS,
        BallByBallExtendedCommentary.TABLE to BallByBallExtendedCommentary.COLUMNS,
        UserMaster.TABLE to UserMaster.COLUMNS, TeamMaster.TABLE to TeamMaster.COLUMNS,
        DismissTypeMaster.TABLE to DismissTypeMaster.COLUMNS,
        ExtraTypeMaster.TABLE to ExtraTypeMaster.COLUMNS,
        CityMaster.TABLE to CityMaster.COLUMNS,
        GroundMaster.TABLE to GroundMaster.COLUMNS,
        TeamPlayerMapping.TABLE to TeamPlayerMapping.COLUMNS,
        // Used by the wagon wheel
        ShotTypeMaster.TABLE to ShotTypeMaster.COLUMNS
    )

    /** Tables whose first column is their primary key (a row sent again replaces the stored one). */
    val KEYED = setOf(MatchMaster.TABLE, BallByBallStatistic.TABLE, UserMaster.TABLE, TeamMaster.TABLE, DismissTypeMaster.TABLE,
        ExtraTypeMaster.TABLE, CityMaster.TABLE, GroundMaster.TABLE)

    /** Columns of text, kept as written (a mobile number's leading zero, a code of digits) and never made numbers. */
    val TEXT = setOf(UserMaster.C_NAME, UserMaster.C_EMAIL, UserMaster.C_MOBILE, "profile_photo", "team_name", "logo", "player_skill",
        "dismiss_type", "extra_type", "code", "extra_type_code", "note", "commentary", CityMaster.C_CITYNAME, GroundMaster.C_GROUNDNAME, "shot_name")

    /** The row's values of the table's columns (keys the row lacks are left out). */
    fun rowValues(row: org.json.JSONObject, columns: Array<String>): android.content.ContentValues {
        val values = android.content.ContentValues()
        for (column in columns) {
            if (row.has(column) && !row.isNull(column)) values.put(column, row.get(column).toString())
        }
        return values
    }

    // Used by the wagon wheel
    /**
     * The batting shots by wagon-wheel area (1 to 8, clockwise from straight for a right-hander: long off,
     * cover, point, third man, fine leg, square leg, mid wicket, long on) and bowling type (1 pace,
     * 2 spin, 0 either); the app ships them (seeded when the database is made).
     */
    object ShotTypeMaster {
        const val TABLE = "shot_type_master"
        val COLUMNS = arrayOf("pk_shot_typeID", "shot_name", "wagon_part", "bowling_type")
        val ROWS = arrayOf(
            arrayOf("1", "Straight drive", "1", "0"), arrayOf("2", "Off drive", "1", "0"), arrayOf("3", "Lofted drive", "1", "0"),
            arrayOf("4", "Cover drive", "2", "0"), arrayOf("5", "Square drive", "2", "0"), arrayOf("6", "Inside-out shot", "2", "2"),
            arrayOf("7", "Square cut", "3", "0"), arrayOf("8", "Back-foot punch", "3", "0"), arrayOf("9", "Reverse sweep", "3", "2"),
            arrayOf("10", "Late cut", "4", "0"), arrayOf("11", "Outside edge", "4", "0"), arrayOf("12", "Upper cut", "4", "1"),
            arrayOf("13", "Leg glance", "5", "0"), arrayOf("14", "Inside edge", "5", "0"), arrayOf("15", "Paddle sweep", "5", "2"),
            arrayOf("16", "Pull", "6", "0"), arrayOf("17", "Hook", "6", "1"), arrayOf("18", "Sweep", "6", "2"),
            arrayOf("19", "Flick", "7", "0"), arrayOf("20", "Slog sweep", "7", "2"),
            arrayOf("21", "On drive", "8", "0"), arrayOf("22", "Slog", "8", "0")
        )
    }
}
