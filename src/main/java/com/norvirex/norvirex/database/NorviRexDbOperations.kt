package com.norvirex.norvirex.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.database.NorviRexContract.BallByBallStatistic
import com.norvirex.norvirex.database.NorviRexContract.C_FK_MATCHID
import com.norvirex.norvirex.database.NorviRexContract.C_FK_PLAYERID
import com.norvirex.norvirex.database.NorviRexContract.C_FK_TEAMID
import com.norvirex.norvirex.database.NorviRexContract.C_INNING
import com.norvirex.norvirex.database.NorviRexContract.CityMaster
import com.norvirex.norvirex.database.NorviRexContract.GroundMaster
import com.norvirex.norvirex.model.BallStatistics
import com.norvirex.norvirex.model.City
import com.norvirex.norvirex.model.Country
import com.norvirex.norvirex.model.Ground
import com.norvirex.norvirex.model.DismissType
import com.norvirex.norvirex.model.ExtraType
import com.norvirex.norvirex.model.MatchScore
import com.norvirex.norvirex.model.OverBall
import com.norvirex.norvirex.model.Player
import org.json.JSONArray
import org.json.JSONObject

/** The app's local match database (SQLite), behind NorviRex.database. */
class NorviRexDbOperations(context: Context) : SQLiteOpenHelper(context, "norvirex.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        for ((table, columns) in NorviRexContract.TABLES) {
            val key = if (table in NorviRexContract.KEYED) " PRIMARY KEY" else ""
            db.execSQL("CREATE TABLE $table (" + columns.mapIndexed { i, c -> "$c " + (if (c in NorviRexContract.TEXT) "TEXT" else "NUMERIC") + if (i == 0) key else "" }.joinToString() + ")")
        }
        for (row in NorviRexContract.DismissTypeMaster.ROWS) {
            db.execSQL("INSERT INTO ${NorviRexContract.DismissTypeMaster.TABLE} VALUES (?, ?, ?)", row)
        }
        for (row in NorviRexContract.ExtraTypeMaster.ROWS) {
            db.execSQL("INSERT INTO ${NorviRexContract.ExtraTypeMaster.TABLE} VALUES (?, ?, ?)", row)
        }
        // Used by the wagon wheel
        for (row in NorviRexContract.ShotTypeMaster.ROWS) {
            db.execSQL("INSERT INTO ${NorviRexContract.ShotTypeMaster.TABLE} VALUES (?, ?, ?, ?)", row)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Adds the rows to the table; a row with a stored key replaces the stored one. */
    fun insert(table: String, values: Array<ContentValues?>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            values.filterNotNull().forEach { db.insertWithOnConflict(table, null, it, SQLiteDatabase.CONFLICT_REPLACE) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun insert(table: String, values: ContentValues) = insert(table, arrayOf<ContentValues?>(values))

    fun update(table: String, values: ContentValues, where: String?, args: Array<String>?) =
        writableDatabase.update(table, values, where, args)

    fun deleteMatchdata(table: String, matchId: Int) {
        writableDatabase.delete(table, "$C_FK_MATCHID = ?", arrayOf(matchId.toString()))
    }

    fun updateMatch(matchId: Int, values: ContentValues) {
        writableDatabase.update(NorviRexContract.MatchMaster.TABLE, values, "${NorviRexContract.MatchMaster.C_PK_MATCHID} = ?", arrayOf(matchId.toString()))
    }

    fun getPlayerName(playerId: Int): String = rows(
        "SELECT ${NorviRexContract.UserMaster.C_NAME} FROM ${NorviRexContract.UserMaster.TABLE} WHERE ${NorviRexContract.UserMaster.C_PK_USERID} = ?", playerId
    ).optJSONObject(0)?.optString(NorviRexContract.UserMaster.C_NAME) ?: ""

    fun getDismissType(dismissTypeId: Int): DismissType {
        val row = rows("SELECT * FROM ${NorviRexContract.DismissTypeMaster.TABLE} WHERE pk_dismiss_typeID = ?", dismissTypeId).optJSONObject(0)
        return DismissType(dismissTypeId, row?.optString("dismiss_type") ?: "", row?.optString("code") ?: "")
    }

    fun getDismissTypeCode(dismissTypeId: Int): String = getDismissType(dismissTypeId).code

    /** The ways a batsman is out, as the app ships them. */
    val dismissTypes: List<DismissType>
        get() = types(NorviRexContract.DismissTypeMaster.TABLE).map { DismissType(it.optInt("pk_dismiss_typeID"), it.optString("dismiss_type"), it.optString("code")) }

    /** The extras that a ball can be, as the app ships them. */
    val extraTypes: List<ExtraType>
        get() = types(NorviRexContract.ExtraTypeMaster.TABLE).map { ExtraType(it.optInt("pk_extra_typeID"), it.optString("extra_type"), it.optString("code")) }

    /** The rows of a shipped types table, by id (its first column). */
    private fun types(table: String): List<JSONObject> = rows("SELECT * FROM $table ORDER BY 1").let { r -> (0 until r.length()).map { r.getJSONObject(it) } }

    /** The last ball stored for the match, or null when none is. */
    fun getLastBall(matchId: Int): BallStatistics? = rows(
        "SELECT * FROM ${BallByBallStatistic.TABLE} WHERE $C_FK_MATCHID = ? ORDER BY $C_INNING DESC, ${BallByBallStatistic.C_PK_MATCH_BALLID} DESC LIMIT 1", matchId
    ).optJSONObject(0)?.let { BallStatistics(it.toString()) }

    fun getCaptainPlayer(matchId: Int, teamId: Int): Player? = squadPlayer(matchId, teamId, "is_captain")

    fun getCurrentKeeper(teamId: Int, matchId: Int): Player? = squadPlayer(matchId, teamId, "is_wicket_keeper")

    /** Makes the players captainId and keeperId the team's captain and wicket keeper in the match (the others are neither). */
    fun setCaptainAndKeeper(matchId: Int, teamId: Int, captainId: Int, keeperId: Int) {
        writableDatabase.execSQL(
            "UPDATE ${NorviRexContract.MatchPlayingSquad.TABLE} SET is_captain = ($C_FK_PLAYERID = ?), is_wicket_keeper = ($C_FK_PLAYERID = ?) " +
                "WHERE $C_FK_MATCHID = ? AND $C_FK_TEAMID = ?", arrayOf(captainId, keeperId, matchId, teamId)
        )
    }

    /** The players of the team's playing squad in the match. */
    fun getPlayingSquad(matchId: Int, teamId: Int): ArrayList<Player> {
        val squad = rows(squadSql(""), matchId, teamId)
        return ArrayList((0 until squad.length()).map { Player(squad.getJSONObject(it)) })
    }

    private fun squadSql(flag: String) = "SELECT u.* FROM ${NorviRexContract.MatchPlayingSquad.TABLE} s JOIN ${NorviRexContract.UserMaster.TABLE} u " +
            "ON u.${NorviRexContract.UserMaster.C_PK_USERID} = s.$C_FK_PLAYERID WHERE s.$C_FK_MATCHID = ? AND s.$C_FK_TEAMID = ?" +
            if (flag.isEmpty()) "" else " AND s.$flag = 1"

    private fun squadPlayer(matchId: Int, teamId: Int, flag: String): Player? =
        rows(squadSql(flag), matchId, teamId).optJSONObject(0)?.let { Player(it) }

    /** In the innings' balls of the team, the batsman fromId (striker, non-striker or dismissed) becomes toId. */
    fun swapBatsman(matchId: Int, teamId: Int, fromId: Int, toId: Int, inning: Int) {
        for (column in arrayOf(BallByBallStatistic.C_STRIKERID, BallByBallStatistic.C_NON_STRIKERID, "fk_dismiss_playerID")) {
            writableDatabase.execSQL(
                "UPDATE ${BallByBallStatistic.TABLE} SET $column = ? WHERE $C_FK_MATCHID = ? AND $C_FK_TEAMID = ? AND $C_INNING = ? AND $column = ?",
                arrayOf(toId, matchId, teamId, inning, fromId)
            )
        }
    }

    fun changeBowlerForOver(matchId: Int, inning: Int, over: Int, newPlayer: Player?) {
        writableDatabase.execSQL(
            "UPDATE ${BallByBallStatistic.TABLE} SET ${BallByBallStatistic.C_BOWLERID} = ? WHERE $C_FK_MATCHID = ? AND $C_INNING = ? AND ${BallByBallStatistic.C_CURRENT_OVER} = ?",
            arrayOf(newPlayer?.pkPlayerId ?: 0, matchId, inning, over)
        )
    }

    fun changeBowlerForInning(matchId: Int, inning: Int, oldPlayer: Player?, newPlayer: Player?) {
        writableDatabase.execSQL(
            "UPDATE ${BallByBallStatistic.TABLE} SET ${BallByBallStatistic.C_BOWLERID} = ? WHERE $C_FK_MATCHID = ? AND $C_INNING = ? AND ${BallByBallStatistic.C_BOWLERID} = ?",
            arrayOf(newPlayer?.pkPlayerId ?: 0, matchId, inning, oldPlayer?.pkPlayerId ?: 0)
        )
    }

    /** Stores the edited ball over the stored one (same match ball id). */
    fun updateBallAfterChanges(ball: OverBall?) {
        if (ball == null) return
        val values = NorviRexContract.rowValues(JSONObject(Gson().toJson(ball)), BallByBallStatistic.COLUMNS)
        writableDatabase.update(BallByBallStatistic.TABLE, values, "${BallByBallStatistic.C_PK_MATCH_BALLID} = ?", arrayOf(ball.matchBallId.toString()))
    }

    /** Marks the batsman that the ball dismissed as out (dismiss type and bowler) in the innings' batting. */
    fun updateMatchPlayerBat(ball: OverBall?, matchId: Int, inning: Int) {
        if (ball == null) return
        writableDatabase.execSQL(
            "UPDATE ${NorviRexContract.MatchPlayerBat.TABLE} SET fk_dismiss_typeID = ?, fk_bowlerID = ? WHERE $C_FK_MATCHID = ? AND $C_INNING = ? AND $C_FK_PLAYERID = ?",
            arrayOf(ball.dismissTypeId ?: 0, ball.bowlerPlayerID ?: 0, matchId, inning, ball.dismissPlayerId)
        )
    }

    fun deleteBallStatics(matchBallId: Int) {
        writableDatabase.delete(BallByBallStatistic.TABLE, "${BallByBallStatistic.C_PK_MATCH_BALLID} = ?", arrayOf(matchBallId.toString()))
    }

    /** The innings scores of the match, in innings order. */
    fun getScoreDataOfMatchDetail(matchId: Int): ArrayList<MatchScore> {
        val scores = getSyncDataOfMatchDetail(matchId)
        return ArrayList((0 until scores.length()).map { MatchScore(scores.getJSONObject(it)) })
    }

    fun getSyncDataOfMatch(matchId: Int): JSONArray =
        rows("SELECT * FROM ${NorviRexContract.MatchMaster.TABLE} WHERE ${NorviRexContract.MatchMaster.C_PK_MATCHID} = ?", matchId)

    fun getSyncDataOfMatchDetail(matchId: Int): JSONArray = inningRows(NorviRexContract.MatchScore.TABLE, matchId, 0)

    fun getSyncDataOfMatchPlayerBat(matchId: Int, inning: Int) = inningRows(NorviRexContract.MatchPlayerBat.TABLE, matchId, inning)

    fun getSyncDataOfMatchPlayerBowl(matchId: Int, inning: Int) = inningRows(NorviRexContract.MatchPlayerBowl.TABLE, matchId, inning)

    fun getSyncDataOfBallStatistics(matchId: Int, inning: Int) = inningRows(BallByBallStatistic.TABLE, matchId, inning)

    fun getSyncDataOfBattingDuration(matchId: Int, inning: Int) = inningRows(NorviRexContract.BattingDurations.TABLE, matchId, inning)

    fun getSyncDataOfFallOfWicket(matchId: Int, inning: Int) = inningRows(NorviRexContract.FallOfWicket.TABLE, matchId, inning)

    fun getSyncDataOfPartnership(matchId: Int, inning: Int) = inningRows(NorviRexContract.Partnership.TABLE, matchId, inning)

    fun getSyncDataOfMatchNotes(matchId: Int, inning: Int) = inningRows(NorviRexContract.MatchNote.TABLE, matchId, inning)

    fun getSyncDataOfOverSummary(matchId: Int, inning: Int) = inningRows(NorviRexContract.MatchOverSummary.TABLE, matchId, inning)

    fun getSyncDataOfPlayingSquad(matchId: Int, inning: Int): JSONArray =
        rows("SELECT * FROM ${NorviRexContract.MatchPlayingSquad.TABLE} WHERE $C_FK_MATCHID = ?", matchId)

    /** Notes an interval of the match (isStumps 1: the day's end) in its latest innings, dated [dateTime]. */
    fun insertMatchNoteOfInterval(matchId: Int, dateTime: String?, note: String, isStumps: Int) {
        writableDatabase.execSQL("INSERT INTO ${NorviRexContract.MatchNote.TABLE} ($C_FK_MATCHID, $C_INNING, note, created_date, is_stumps) " +
            "SELECT ?, IFNULL(MAX($C_INNING), 1), ?, ?, ? FROM ${NorviRexContract.MatchScore.TABLE} WHERE $C_FK_MATCHID = ?",
            arrayOf<Any?>(matchId, note, dateTime, isStumps, matchId))
    }

    fun getSyncDataOfBallByBallExtendedCommentary(matchId: Int) = inningRows(NorviRexContract.BallByBallExtendedCommentary.TABLE, matchId, 0)

    /** The match's rows of the table, of one innings (0: of all), in the order they were stored. */
    private fun inningRows(table: String, matchId: Int, inning: Int): JSONArray = if (inning == 0)
        rows("SELECT * FROM $table WHERE $C_FK_MATCHID = ? ORDER BY $C_INNING, rowid", matchId)
    else rows("SELECT * FROM $table WHERE $C_FK_MATCHID = ? AND $C_INNING = ? ORDER BY rowid", matchId, inning)

    /** The cached cities, by name. */
    val cities: ArrayList<City>
        get() {
            val rows = rows("SELECT * FROM ${CityMaster.TABLE} ORDER BY ${CityMaster.C_CITYNAME}")
            return ArrayList((0 until rows.length()).map { City(rows.getJSONObject(it).optInt(CityMaster.C_PK_CITYID), rows.getJSONObject(it).optString(CityMaster.C_CITYNAME)) })
        }

    /** The cached grounds of the city, by name. */
    fun getGrounds(cityId: Int): ArrayList<Ground> {
        val rows = rows("SELECT * FROM ${GroundMaster.TABLE} WHERE ${GroundMaster.C_FK_CITYID} = ? ORDER BY ${GroundMaster.C_GROUNDNAME}", cityId)
        return ArrayList((0 until rows.length()).map {
            val row = rows.getJSONObject(it)
            Ground(row.optInt(GroundMaster.C_PK_GROUNDID), row.optString(GroundMaster.C_GROUNDNAME), cityId).apply {
                latitude = row.optDouble(GroundMaster.C_LATITUDE, 0.0)
                longitude = row.optDouble(GroundMaster.C_LONGITUDE, 0.0)
            }
        })
    }

    /** The query's rows as JSON objects (column name to value). */
    fun rows(sql: String, vararg args: Any): JSONArray {
        val result = JSONArray()
        readableDatabase.rawQuery(sql, args.map { it.toString() }.toTypedArray()).use { cursor ->
            while (cursor.moveToNext()) {
                val row = JSONObject()
                for (i in 0 until cursor.columnCount) {
                    when (cursor.getType(i)) {
                        Cursor.FIELD_TYPE_INTEGER -> row.put(cursor.getColumnName(i), cursor.getLong(i))
                        Cursor.FIELD_TYPE_FLOAT -> row.put(cursor.getColumnName(i), cursor.getDouble(i))
                        Cursor.FIELD_TYPE_STRING -> row.put(cursor.getColumnName(i), cursor.getString(i))
                    }
                }
                result.put(row)
            }
        }
        return result
    }

    /** The countries that the app serves (assets/countries.json). */
    private val countries: List<Country> by lazy {
        NorviRex.getApp().assets.open("countries.json").reader().use {
            Gson().fromJson<List<Country>>(it, object : TypeToken<List<Country>>() {}.type)
        }
    }

    fun getCountryFromId(countryId: Int): Country? = countries.firstOrNull { it.countryId == countryId }

    /** The country of the cached city; 0 when the city is not cached. */
    fun getCountryIdFromCityId(cityId: Int): Int =
        rows("SELECT fk_countryId FROM ${CityMaster.TABLE} WHERE ${CityMaster.C_PK_CITYID} = ?", cityId).optJSONObject(0)?.optInt("fk_countryId") ?: 0

    /** The id of the cached city of that name (any case); 0 when no such city is cached. */
    fun getCityIdFromCity(cityName: String): Int =
        rows("SELECT ${CityMaster.C_PK_CITYID} FROM ${CityMaster.TABLE} WHERE ${CityMaster.C_CITYNAME} = ? COLLATE NOCASE", cityName)
            .optJSONObject(0)?.optInt(CityMaster.C_PK_CITYID) ?: 0

    /** The mobile number lengths of the country (null when the app does not serve it). */
    fun getMobileMaxLengthBaseOnCountry(countryId: Int): Country? = getCountryFromId(countryId)

    /** The playing roles (the app ships them). */
    val playerSkill: List<com.norvirex.norvirex.model.PlayerSkill>
        get() = listOf("Batsman", "Bowler", "All-rounder", "Wicket keeper", "Wicket keeper batsman")
            .mapIndexed { i, role -> com.norvirex.norvirex.model.PlayerSkill(i + 1, role) }

    /** The bowling styles (the app ships them); withNone: with a last "None" (id 0) for one who does not bowl. */
    fun getBowlingStyle(withNone: Boolean): List<com.norvirex.norvirex.model.BowlingStyle> =
        listOf("Right-arm fast", "Right-arm medium", "Right-arm off spin", "Right-arm leg spin", "Left-arm fast",
            "Left-arm medium", "Left-arm orthodox", "Left-arm chinaman")
            .mapIndexed { i, type -> com.norvirex.norvirex.model.BowlingStyle(i + 1, type) } +
            if (withNone) listOf(com.norvirex.norvirex.model.BowlingStyle(0, "None")) else emptyList()

    /** The name of the cached city; "" when the city is not cached. */
    fun getCityFromId(cityId: Int): String =
        rows("SELECT ${CityMaster.C_CITYNAME} FROM ${CityMaster.TABLE} WHERE ${CityMaster.C_PK_CITYID} = ?", cityId)
            .optJSONObject(0)?.optString(CityMaster.C_CITYNAME) ?: ""

    /** The signed-in user's country. */
    @get:JvmName("currentUserCountryIdValue")
    val currentUserCountryId: Int
        get() = NorviRex.getApp().currentUser.countryId

    fun getCurrentUserCountryId(): Int = currentUserCountryId

    /** The currency sign of the signed-in user's country. */
    val currentUserCurrency: String
        get() = getCountryFromId(NorviRex.getApp().currentUser.countryId)?.currency ?: ""

    /** The state of the cached city; 0 when the city is not cached. */
    fun getStateIdFromCity(cityId: Int): Int =
        rows("SELECT fk_stateId FROM ${CityMaster.TABLE} WHERE ${CityMaster.C_PK_CITYID} = ?", cityId).optJSONObject(0)?.optInt("fk_stateId") ?: 0

    // Used by the tournament schedule
    /** The cached ground of that name (any case); null when no such ground is cached. */
    fun getGroundFromName(groundName: String): Ground? =
        rows("SELECT * FROM ${GroundMaster.TABLE} WHERE ${GroundMaster.C_GROUNDNAME} = ? COLLATE NOCASE", groundName).optJSONObject(0)?.let {
            Ground(it.optInt(GroundMaster.C_PK_GROUNDID), it.optString(GroundMaster.C_GROUNDNAME), it.optInt(GroundMaster.C_FK_CITYID))
        }
    // Used by the wagon wheel
    /** The shots that go to the wagon-wheel area (1 to 8) off the bowling type (1 pace, 2 spin; 0: off any). */
    fun getShotTypesOfWagonArea(wagonPart: Int, bowlingTypeId: Int): ArrayList<com.norvirex.norvirex.model.ShotType> {
        val rows = rows("SELECT * FROM ${NorviRexContract.ShotTypeMaster.TABLE} WHERE wagon_part = ? AND (bowling_type = 0 OR CAST(? AS INTEGER) = 0 OR bowling_type = ?) ORDER BY pk_shot_typeID",
            wagonPart, bowlingTypeId, bowlingTypeId)
        return ArrayList((0 until rows.length()).map {
            com.norvirex.norvirex.model.ShotType(rows.getJSONObject(it).optInt("pk_shot_typeID"), rows.getJSONObject(it).optString("shot_name"))
        })
    }
    // Used by the tournament teams
    /** The cached cities by name, as a cursor of _id and cityName (for a suggestion list). */
    val allCitiesCursor: Cursor
        get() = getCitiesCursorByKeyword("")

    /** The cached cities whose name holds the keyword (any case), as allCitiesCursor gives them. */
    fun getCitiesCursorByKeyword(keyword: String): Cursor = readableDatabase.rawQuery(
        "SELECT ${CityMaster.C_PK_CITYID} AS _id, ${CityMaster.C_CITYNAME} FROM ${CityMaster.TABLE} " +
            "WHERE ${CityMaster.C_CITYNAME} LIKE ? ORDER BY ${CityMaster.C_CITYNAME}", arrayOf("%$keyword%"))
}
