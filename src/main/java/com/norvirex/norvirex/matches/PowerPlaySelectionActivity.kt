/*
 * Lets the user assign the overs of an innings to up to three power plays, each shown as a grid of
 * over tiles, and then returns or saves that choice. The starting state comes from the server when
 * a match id is supplied, or otherwise from a JSON string passed in the launching intent. It is
 * expanded into three parallel lists, where index k holds over k+1 in every row. Tap handlers on
 * each grid keep selections in blocks, clear and disable an over in the other rows once one row
 * takes it, and require rows to be filled in order. On Done, the selections are validated and
 * serialised to the same JSON shape, then either handed back through setResult or posted to the
 * server before the screen finishes.
 */
package com.norvirex.norvirex.matches

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.dragselectrecyclerview.DragSelectReceiver
import com.afollestad.dragselectrecyclerview.DragSelectTouchListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.flashbar.Flashbar
import com.norvirex.android.util.Utils
import com.norvirex.android.view.Button
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.PowerPlayOver
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PowerPlaySelectionActivity : MultiLingualBaseActivity() {

    /**
     * Decides the mode: above zero, the selection is loaded from and submitted to the server; zero
     * or less means it travels only through intent extras and the activity result.
     */
    private var matchId: Int = 0
    /**
     * Sent as the inning in both the detail request and the submit payload.
     */
    private var currentInning: Int = 1
    /**
     * Number of tiles built per row; when it is zero, every row is empty.
     */
    private var matchOvers: Int = 0
    private var teamId: Int = 0
    private var adapterPowerPlay1: PowerPlayOversAdapter? = null
    private var adapterPowerPlay2: PowerPlayOversAdapter? = null
    private var adapterPowerPlay3: PowerPlayOversAdapter? = null
    /**
     * Three parallel lists, one per power play row, where position k is over k+1. They are
     * refilled by the load paths and then wrapped in fresh adapters by setData.
     */
    var listOvers1: ArrayList<PowerPlayOver> = arrayListOf()
    var listOvers2: ArrayList<PowerPlayOver> = arrayListOf()
    var listOvers3: ArrayList<PowerPlayOver> = arrayListOf()
    /**
     * Caller-supplied JSON used only when matchId is not positive; it has the same shape that
     * submitPowerPlayData returns in its result.
     */
    var powerPlayData: String? = ""

    var receiver: DragSelectReceiver? = null
    var touchListener: DragSelectTouchListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseHelper.getInstance(this@PowerPlaySelectionActivity)
        // The layout must be set before setupClickListeners and loadIntentData, because both look
        // up the RecyclerViews by id.
        setContentView(R.layout.activity_power_play_selection)

        // Setup ActionBar with back button
        supportActionBar!!.elevation = 0F
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.title_select_power_play)

        // The listeners are attached before any adapter exists; they dereference the adapters with
        // !! only when a tile is tapped, so they depend on setData having already run.
        setupClickListeners()

        loadIntentData()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow behaves like Back, and no result is set on this path.
        return if (item.itemId == android.R.id.home) {
            onBackPressed() // Handle back button click
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun setupClickListeners() {
        // Submission runs only when the row-ordering checks in validateSelections pass.
        findViewById<Button>(R.id.btnDone).setOnClickListener {
            if (validateSelections()) {
                submitPowerPlayData()
            }
        }

        // Row 1 tap rules: ignore disabled tiles, refuse taps that would break the selection into
        // separate pieces, otherwise toggle the tile and release or block the same over in rows 2
        // and 3.
        findViewById<RecyclerView>(R.id.recyclePowerPlay1).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemLongClick(adapter, view, position)
                Logger.d("on long click ")
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                Logger.d(" simple click")
                // A disabled tile means that over already belongs to another row, so the tap is
                // ignored.
                if (adapterPowerPlay1!!.data[position]?.isDisable() == 1) {
                    return
                }

                // Refuses to start a new block away from the current one. Example: indices 0..2
                // are selected and the user taps index 5 while 4 and 6 are empty, so the error is
                // shown. The check needs both neighbours to exist, so the last tile in the row
                // never matches here.
                if (position > 0 &&
                    adapterPowerPlay1!!.data[position]?.isPowerPlay() == 0 &&
                    countSelectedOvers(adapterPowerPlay1!!.data) > 0 &&
                    adapterPowerPlay1!!.data[position - 1]?.isPowerPlay() == 0 &&
                    position < adapterPowerPlay1!!.data.size - 1 &&
                    adapterPowerPlay1!!.data[position + 1]?.isPowerPlay() == 0
                ) {
                    Utils.showSnackBar(
                        this@PowerPlaySelectionActivity,
                        Flashbar.Gravity.BOTTOM,
                        3000,
                        "",
                        getString(
                            R.string.error_select_powerplay_overs
                        ),
                        1, true, "", null, "", null
                    )
                    return
                } else if (position < adapterPowerPlay1!!.data.size - 1 &&
                    adapterPowerPlay1!!.data[position]?.isPowerPlay() == 1 &&
                    adapterPowerPlay1!!.data[position + 1]?.isPowerPlay() == 1 &&
                    position > 0 && adapterPowerPlay1!!.data[position - 1]?.isPowerPlay() == 1
                ) {
                    Utils.showSnackBar(
                        this@PowerPlaySelectionActivity,
                        Flashbar.Gravity.BOTTOM,
                        3000,
                        "",
                        getString(
                            R.string.error_unselect_powerplay_overs
                        ),
                        1, true, "", null, "", null
                    )
                    return
                } else if (position == 0 && position < adapterPowerPlay1!!.data.size - 1 &&
                    adapterPowerPlay1!!.data[position]?.isPowerPlay() == 0 &&
                    countSelectedOvers(adapterPowerPlay1!!.data) > 0 &&
                    adapterPowerPlay1!!.data[position + 1]?.isPowerPlay() == 0
                ) {
                    Utils.showSnackBar(
                        this@PowerPlaySelectionActivity,
                        Flashbar.Gravity.BOTTOM,
                        3000,
                        "",
                        getString(R.string.error_unselect_powerplay_overs),
                        1, true, "", null, "", null
                    )
                    return
                } else {
                    // Flips the flag between 0 and 1.
                    adapterPowerPlay1!!.data[position]?.run {
                        setPowerPlay(
                            if (isPowerPlay() == 1) {
                                0
                            } else {
                                1
                            }
                        )
                    }

                    // When an over joins row 1, the same over is cleared and disabled in rows 2
                    // and 3; when it leaves, those tiles become tappable again.
                    if (adapterPowerPlay1!!.data[position]?.isPowerPlay() == 1) {
                        adapterPowerPlay2!!.data[position]?.setDisable(1)
                        adapterPowerPlay2!!.data[position]?.setPowerPlay(0)

                        adapterPowerPlay3!!.data[position]?.setDisable(1)
                        adapterPowerPlay3!!.data[position]?.setPowerPlay(0)
                    } else {
                        adapterPowerPlay2!!.data[position]?.setDisable(0)
                        adapterPowerPlay3!!.data[position]?.setDisable(0)
                    }

                    // All three rows are refreshed because the change also alters the tiles at
                    // this position in the other two rows.
                    adapterPowerPlay1!!.notifyItemChanged(position)
                    adapterPowerPlay2!!.notifyItemChanged(position)
                    adapterPowerPlay3!!.notifyItemChanged(position)
                }
            }
        })

        // Row 2 tap rules: the same two block checks as row 1, plus row 1 must already have a
        // selection, and the tap must not be before row 1's last selected over.
        findViewById<RecyclerView>(R.id.recyclePowerPlay2).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemLongClick(adapter, view, position)
                Logger.d("on long click ")
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                Logger.d(" simple click")
                if (adapterPowerPlay2!!.data[position]?.isDisable() == 1) {
                    return
                }

                if (position > 0 &&
                    adapterPowerPlay2!!.data[position]?.isPowerPlay() == 0 &&
                    countSelectedOvers(adapterPowerPlay2!!.data) > 0 &&
                    adapterPowerPlay2!!.data[position - 1]?.isPowerPlay() == 0 &&
                    position < adapterPowerPlay2!!.data.size - 1 &&
                    adapterPowerPlay2!!.data[position + 1]?.isPowerPlay() == 0
                ) {
                    Utils.showSnackBar(
                        this@PowerPlaySelectionActivity,
                        Flashbar.Gravity.BOTTOM,
                        3000,
                        "",
                        getString(
                            R.string.error_select_powerplay_overs
                        ),
                        1, true, "", null, "", null
                    )
                    return
                } else if (position < adapterPowerPlay2!!.data.size - 1 &&
                    adapterPowerPlay2!!.data[position]?.isPowerPlay() == 1 &&
                    adapterPowerPlay2!!.data[position + 1]?.isPowerPlay() == 1 &&
                    position > 0 && adapterPowerPlay2!!.data[position - 1]?.isPowerPlay() == 1
                ) {
                    Utils.showSnackBar(
                        this@PowerPlaySelectionActivity,
                        Flashbar.Gravity.BOTTOM,
                        3000,
                        "",
                        getString(
                            R.string.error_unselect_powerplay_overs
                        ),
                        1, true, "", null, "", null
                    )
                    return
                } else if (countSelectedOvers(adapterPowerPlay1!!.data) == 0) {
                    Utils.showSnackBar(
                        this@PowerPlaySelectionActivity,
                        Flashbar.Gravity.BOTTOM,
                        3000,
                        "",
                        getString(
                            R.string.error_select_power_play1
                        ),
                        1, true, "", null, "", null
                    )
                    return
                }

                // Taps before row 1's last selected index are dropped silently. Example: row 1
                // holds indices 2..5, so a tap at index 3 in row 2 returns here, and index 6 or
                // later is accepted.
                if (position < getLastPowerPlayIndex(adapterPowerPlay1!!.data)) {
                    return
                }


                adapterPowerPlay2!!.data[position]?.run {
                    setPowerPlay(
                        if (isPowerPlay() == 1) {
                            0
                        } else {
                            1
                        }
                    )
                }

                // Same exclusivity as row 1: selecting here clears and disables the over in rows 1
                // and 3, and deselecting re-enables it.
                if (adapterPowerPlay2!!.data[position]?.isPowerPlay() == 1) {
                    adapterPowerPlay1!!.data[position]?.setDisable(1)
                    adapterPowerPlay1!!.data[position]?.setPowerPlay(0)

                    adapterPowerPlay3!!.data[position]?.setDisable(1)
                    adapterPowerPlay3!!.data[position]?.setPowerPlay(0)

                    adapterPowerPlay1!!.notifyItemChanged(position)
                    adapterPowerPlay3!!.notifyItemChanged(position)
                } else {
                    adapterPowerPlay1!!.data[position]?.setDisable(0)
                    adapterPowerPlay3!!.data[position]?.setDisable(0)
                }

                adapterPowerPlay1!!.notifyItemChanged(position)
                adapterPowerPlay3!!.notifyItemChanged(position)
                adapterPowerPlay2!!.notifyItemChanged(position)
            }
        })


        // Row 3 tap rules mirror row 2's, except that both rows 1 and 2 must have selections, and
        // the tap must not be before row 2's last selected over.
        findViewById<RecyclerView>(R.id.recyclePowerPlay3).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemLongClick(adapter, view, position)
                Logger.d("on long click ")
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                Logger.d(" simple click")
                if (adapterPowerPlay3!!.data[position]?.isDisable() == 1) {
                    return
                }

                val totalPowerOvers = countSelectedOvers(adapterPowerPlay3!!.data)
                // Same block rules as the other rows; totalPowerOvers counts only row 3's selected
                // overs.
                if (position > 0 &&
                    adapterPowerPlay3!!.data[position]?.isPowerPlay() == 0 &&
                    totalPowerOvers > 0 &&
                    adapterPowerPlay3!!.data[position - 1]?.isPowerPlay() == 0 &&
                    position < adapterPowerPlay3!!.data.size - 1 &&
                    adapterPowerPlay3!!.data[position + 1]?.isPowerPlay() == 0
                ) {
                    Utils.showSnackBar(
                        this@PowerPlaySelectionActivity,
                        Flashbar.Gravity.BOTTOM,
                        3000,
                        "",
                        getString(R.string.error_select_powerplay_overs),
                        1, true, "", null, "", null
                    )
                    return
                } else if (position < adapterPowerPlay3!!.data.size - 1 &&
                    adapterPowerPlay3!!.data[position]?.isPowerPlay() == 1 &&
                    adapterPowerPlay3!!.data[position + 1]?.isPowerPlay() == 1 &&
                    position > 0 && adapterPowerPlay3!!.data[position - 1]?.isPowerPlay() == 1
                ) {
                    Utils.showSnackBar(
                        this@PowerPlaySelectionActivity,
                        Flashbar.Gravity.BOTTOM,
                        3000,
                        "",
                        getString(
                            R.string.error_unselect_powerplay_overs
                        ),
                        1, true, "", null, "", null
                    )
                    return
                } else if (countSelectedOvers(adapterPowerPlay1!!.data) == 0) {
                    Utils.showSnackBar(
                        this@PowerPlaySelectionActivity,
                        Flashbar.Gravity.BOTTOM,
                        3000,
                        "",
                        getString(R.string.error_select_power_play1),
                        1, true, "", null, "", null
                    )
                    return
                } else if (countSelectedOvers(adapterPowerPlay2!!.data) == 0) {
                    Utils.showSnackBar(
                        this@PowerPlaySelectionActivity,
                        Flashbar.Gravity.BOTTOM,
                        3000,
                        "",
                        getString(R.string.error_select_power_play2),
                        1, true, "", null, "", null
                    )
                    return
                }

                // Keeps row 3 at or after row 2's last selected over, the same way row 2 follows
                // row 1.
                if (position < getLastPowerPlayIndex(adapterPowerPlay2!!.data)) {
                    return
                }

                adapterPowerPlay3!!.data[position]?.run {
                    setPowerPlay(
                        if (isPowerPlay() == 1) {
                            0
                        } else {
                            1
                        }
                    )
                }

                // Selecting in row 3 clears and disables the over in rows 1 and 2; deselecting
                // re-enables those tiles.
                if (adapterPowerPlay3!!.data[position]?.isPowerPlay() == 1) {
                    adapterPowerPlay1!!.data[position]?.setDisable(1)
                    adapterPowerPlay1!!.data[position]?.setPowerPlay(0)

                    adapterPowerPlay2!!.data[position]?.setDisable(1)
                    adapterPowerPlay2!!.data[position]?.setPowerPlay(0)

                } else {
                    adapterPowerPlay1!!.data[position]?.setDisable(0)
                    adapterPowerPlay2!!.data[position]?.setDisable(0)
                }

                adapterPowerPlay1!!.notifyItemChanged(position)
                adapterPowerPlay2!!.notifyItemChanged(position)
                adapterPowerPlay3!!.notifyItemChanged(position)
            }
        })
    }

    /**
     * Scans every entry and keeps the index of the last one whose flag is 1. Example: flags
     * [0,1,1,0] return 2. When nothing is selected the result is 0, the same as when only index 0
     * is selected.
     */
    fun getLastPowerPlayIndex(list: MutableList<PowerPlayOver>): Int {
        var data = 0
        list.forEachIndexed { index, powerPlayOver ->
            if (powerPlayOver.isPowerPlay() == 1) {
                data = index
            }
        }

        Logger.d("data index $data")

        return data
    }

    /**
     * Resets all three rows to matchOvers unselected, enabled entries and rebinds them; this is
     * the fallback when server data cannot be parsed.
     */
    private fun setEmptyOvers() {
        listOvers1.clear()
        listOvers2.clear()
        listOvers3.clear()
        for (i in 1..matchOvers) {
            listOvers1.add(PowerPlayOver(i, 0))
            listOvers2.add(PowerPlayOver(i, 0))
            listOvers3.add(PowerPlayOver(i, 0))
        }
        setData()
    }

    /**
     * Fetches the saved power plays for matchId and currentInning and builds the three rows from
     * them. Any request error or parse failure leaves the rows with every over unselected.
     */
    private fun loadPowerPlayDetail() {
        val dialog = Utils.showProgress(this, true)

        ApiCallManager.enqueue(
            "getPowerPlayDetail",
            NorviRex.apiClient.getPowerPlayDataNew(
                Utils.udid(this@PowerPlaySelectionActivity), NorviRex.getApp().getAccessToken(),
                matchId, currentInning
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // When the activity is already closing, the response is dropped without
                    // touching the views.
                    if (isFinishing) {
                        return
                    }
                    Utils.hideProgress(dialog)
                    // On a request error, the rows are built with every over unselected so the
                    // user can still pick.
                    if (err != null) {
                        Logger.d("getPowerPlayDetail err $err")

                        listOvers1.clear()
                        for (i in 1..matchOvers) {
                            val powerPlayOver1 = PowerPlayOver(i, 0)
                            val powerPlayOver2 = PowerPlayOver(i, 0)
                            val powerPlayOver3 = PowerPlayOver(i, 0)
                            listOvers1.add(powerPlayOver1)
                            listOvers2.add(powerPlayOver2)
                            listOvers3.add(powerPlayOver3)
                        }
                        setData()
                        return
                    }

                    Logger.d("getPowerPlayDetail JSON $response!!.data")

                    // The response data is expected to be a JSON array of per-over records
                    // carrying an over number, a power play number and the selection flag.
                    val element: JsonElement = response!!.data as JsonArray

                    try {
                        val jsonArray = JSONArray(element.toString())
                        val gson = Gson()
                        listOvers1.clear()
                        listOvers2.clear()
                        listOvers3.clear()
                        // Merges the records into the rows over by over. Example: a record with
                        // over 4, powerPlayNumber 2 and flag 1 sets the flag on listOvers2[3] and
                        // disables listOvers1[3] and listOvers3[3]. The other rows are disabled
                        // whatever the record's flag says.
                        for (i in 1..matchOvers) {
                            val powerPlayOver1 = PowerPlayOver(i, 0)
                            val powerPlayOver2 = PowerPlayOver(i, 0)
                            val powerPlayOver3 = PowerPlayOver(i, 0)

                            for (j in 0 until jsonArray.length()) {
                                // Each record is parsed again by Gson for every over, so the work
                                // grows as overs times records.
                                val data = gson.fromJson(jsonArray.get(j).toString(), PowerPlayOver::class.java)
                                if (data.over == i) {
                                    if (data.powerPlayNumber == 1) {
                                        powerPlayOver1.setPowerPlay(data.isPowerPlay())
                                        powerPlayOver2.setDisable(1)
                                        powerPlayOver3.setDisable(1)
                                    } else if (data.powerPlayNumber == 2) {
                                        powerPlayOver2.setPowerPlay(data.isPowerPlay())
                                        powerPlayOver1.setDisable(1)
                                        powerPlayOver3.setDisable(1)
                                    } else if (data.powerPlayNumber == 3) {
                                        powerPlayOver3.setPowerPlay(data.isPowerPlay())
                                        powerPlayOver1.setDisable(1)
                                        powerPlayOver2.setDisable(1)
                                    }
                                    // Only the first record that matches an over is used; later
                                    // records for the same over are ignored.
                                    break
                                }
                            }

                            listOvers1.add(powerPlayOver1)
                            listOvers2.add(powerPlayOver2)
                            listOvers3.add(powerPlayOver3)
                        }

                        setData()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        setEmptyOvers()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        setEmptyOvers()
                    }
                }
            }
        )
    }

    /**
     * count selected overs
     * */
    fun countSelectedOvers(list: MutableList<PowerPlayOver>): Int {
        // Counts the entries whose flag is 1. Every caller only compares the result with zero, to
        // ask whether a row has any selection.
        var data = 0
        list.forEach { powerPlayOver ->
            if (powerPlayOver.isPowerPlay() == 1) {
                data++
            }
        }

        Logger.d("data selected $data")

        return data
    }

    private fun loadIntentData() {
        // Missing extras give 0 for the ids and overs. When extras exist but lack
        // "current_inning", getInt returns 0, so the default of 1 applies only when there are no
        // extras at all.
        matchId = if (intent.extras == null) 0 else intent.extras!!.getInt("match_id")
        currentInning = if (intent.extras == null) 1 else intent.extras!!.getInt("current_inning")
        matchOvers = if (intent.extras == null) 0 else intent.extras!!.getInt("match_overs")
        teamId = if (intent.extras == null) 0 else intent.extras!!.getInt("teamId", 0)
        // This is null when the intent has no extras; the isEmptyString check below handles that
        // before parsing.
        powerPlayData = intent?.extras?.getString("extra_power_play_data", "")

        // Each row is an 8-column grid, so 20 overs show as lines of 8, 8 and 4 tiles.
        findViewById<RecyclerView>(R.id.recyclePowerPlay1).layoutManager = GridLayoutManager(this, 8)
        findViewById<RecyclerView>(R.id.recyclePowerPlay2).layoutManager = GridLayoutManager(this, 8)
        findViewById<RecyclerView>(R.id.recyclePowerPlay3).layoutManager = GridLayoutManager(this, 8)

        // With a positive match id the server is the source; otherwise the rows come from the JSON
        // passed by the caller.
        if (matchId > 0) {
            loadPowerPlayDetail()
        } else {

            listOvers1.clear()

            var power1 = JSONArray()
            var power2 = JSONArray()
            var power3 = JSONArray()

            // Array entries map to rows by position (first, second, third), not by their
            // power_play_no value. Entries after the third are ignored.
            if (!Utils.isEmptyString(powerPlayData)) {
                val overJson = JSONObject(powerPlayData!!)
                val jsonArray = overJson.optJSONArray("power_play_data")
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (i in 0 until jsonArray.length()) {
                        if (i == 0) {
                            power1 = jsonArray.getJSONObject(i).optJSONArray("overs")
                        } else if (i == 1) {
                            power2 = jsonArray.getJSONObject(i).optJSONArray("overs")
                        } else if (i == 2) {
                            power3 = jsonArray.getJSONObject(i).optJSONArray("overs")
                        }
                    }
                }
            }

            // An over is marked in a row when that row's "overs" array contains its number. The
            // matching power play number is also recorded on the entry.
            for (i in 1..matchOvers) {
                val powerPlayOver1 = PowerPlayOver(i, 0)
                val powerPlayOver2 = PowerPlayOver(i, 0)
                val powerPlayOver3 = PowerPlayOver(i, 0)

                for (j in 0 until power1.length()) {
                    if (power1.get(j) == powerPlayOver1.over) {
                        powerPlayOver1.setPowerPlay(1)
                        powerPlayOver1.powerPlayNumber = 1
                        break
                    }
                }

                for (j in 0 until power2.length()) {
                    if (power2.get(j) == powerPlayOver2.over) {
                        powerPlayOver2.setPowerPlay(1)
                        powerPlayOver2.powerPlayNumber = 2
                        break
                    }
                }

                for (j in 0 until power3.length()) {
                    if (power3.get(j) == powerPlayOver3.over) {
                        powerPlayOver3.setPowerPlay(1)
                        powerPlayOver3.powerPlayNumber = 3
                        break
                    }
                }

                // Disabling follows a fixed order: a row 1 mark wins over row 2, and row 2 over
                // row 3, when choosing which other rows to block for this over.
                if (powerPlayOver1.isPowerPlay() == 1) {
                    powerPlayOver2.setDisable(1)
                    powerPlayOver3.setDisable(1)
                } else if (powerPlayOver2.isPowerPlay() == 1) {
                    powerPlayOver1.setDisable(1)
                    powerPlayOver3.setDisable(1)
                } else if (powerPlayOver3.isPowerPlay() == 1) {
                    powerPlayOver1.setDisable(1)
                    powerPlayOver2.setDisable(1)
                }
                listOvers1.add(powerPlayOver1)
                listOvers2.add(powerPlayOver2)
                listOvers3.add(powerPlayOver3)
            }

            setData()

        }
    }

    /**
     * Builds {"power_play_data":[{"overs":[...],"power_play_no":1}, ...2, ...3]}, always with
     * three entries even when a row is empty, collecting over numbers from the rows in display
     * order.
     */
    private fun submitPowerPlayData() {
        val jsonObject = JsonObject()
        val powerPlay1 = JsonObject()
        val powerPlayArray = JsonArray()
        val array1 = JsonArray()
        val array2 = JsonArray()
        val array3 = JsonArray()
        // Ends up as the highest row with any selection, because each non-empty row overwrites it.
        // Example: rows 1 and 2 filled and row 3 empty gives 2, and nothing selected gives 0.
        var selectPowerPlayNumber = 0

        adapterPowerPlay1!!.data.forEach {
            if (it?.isPowerPlay() == 1) {
                array1.add(it?.over)
            }
        }

        if (array1.size() > 0) {
            selectPowerPlayNumber = 1
        }

        powerPlay1.add("overs", array1)
        powerPlay1.addProperty("power_play_no", 1)
        powerPlayArray.add(powerPlay1)

        val powerPlay2 = JsonObject()
        adapterPowerPlay2!!.data.forEach {
            if (it?.isPowerPlay() == 1) {
                array2.add(it?.over)
            }
        }

        if (array2.size() > 0) {
            selectPowerPlayNumber = 2
        }
        powerPlay2.add("overs", array2)
        powerPlay2.addProperty("power_play_no", 2)
        powerPlayArray.add(powerPlay2)

        adapterPowerPlay3!!.data.forEach {
            if (it?.isPowerPlay() == 1) {
                array3.add(it?.over)
            }
        }

        if (array3.size() > 0) {
            selectPowerPlayNumber = 3
        }

        val powerPlay3 = JsonObject()
        powerPlay3.add("overs", array3)
        powerPlay3.addProperty("power_play_no", 3)
        powerPlayArray.add(powerPlay3)

        jsonObject.add("power_play_data", powerPlayArray)
        // In local mode the JSON and the row count go straight back to the caller, and that JSON
        // is what loadIntentData parses on the next visit.
        if (matchId <= 0) {
            Logger.d("Submit data $jsonObject")

            val intent = Intent()
            intent.putExtra("extra_power_play_data", jsonObject.toString())
            intent.putExtra("extra_power_play_number", selectPowerPlayNumber)
            setResult(Activity.RESULT_OK, intent)
            finish()
            return
        }

        // Server mode adds the match and inning to the same payload before posting it.
        jsonObject.addProperty("match_id", matchId)
        jsonObject.addProperty("inning", currentInning)
        Logger.d("Submit data $jsonObject")

        val dialog = Utils.showProgress(this, true)

        ApiCallManager.enqueue(
            "submitPowerPlayDetail",
            NorviRex.apiClient.submitPowerPlayDataNew(
                Utils.udid(this@PowerPlaySelectionActivity),
                NorviRex.getApp().getAccessToken(), jsonObject
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (isFinishing) {
                        return
                    }

                    Utils.hideProgress(dialog)
                    // On failure the screen stays open after a toast, so the selection is kept and
                    // Done can be pressed again.
                    if (err != null) {
                        Logger.d("submitPowerPlayDetail err $err")
                        Utils.showToast(this@PowerPlaySelectionActivity, err.message, 1, false)
                        return
                    }

                    Logger.d("submitPowerPlayDetail JSON $response!!.data")

                    // After a successful save, only the highest filled row number is returned; the
                    // overs stay on the server.
                    val resultIntent = Intent()
                    resultIntent.putExtra("extra_power_play_number", selectPowerPlayNumber)
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                }
            }
        )
    }

    /**
     * Enforces fill order only: row 2 needs row 1, and row 3 needs row 2. Leaving every row empty
     * passes. Example: rows 1 and 3 filled with row 2 empty fails on the second check.
     */
    private fun validateSelections(): Boolean {
        val power2Count = countSelectedOvers(adapterPowerPlay2!!.data)

        if (power2Count > 0 && countSelectedOvers(adapterPowerPlay1!!.data) == 0) {
            Utils.showSnackBar(
                this@PowerPlaySelectionActivity,
                Flashbar.Gravity.BOTTOM,
                3000,
                "",
                getString(R.string.error_select_power_play1),
                1, true, "", null, "", null
            )
            return false
        }

        if (countSelectedOvers(adapterPowerPlay3!!.data) > 0 && countSelectedOvers(adapterPowerPlay2!!.data) == 0) {
            Utils.showSnackBar(
                this@PowerPlaySelectionActivity,
                Flashbar.Gravity.BOTTOM,
                3000,
                "",
                getString(R.string.error_select_power_play2),
                1, true, "", null, "", null
            )
            return false
        }
        return true
    }

    /**
     * Creates new adapters over the current lists on each call and swaps them into the grids. The
     * tap handlers read the adapter fields at tap time, so they always act on the latest set.
     */
    fun setData() {
        adapterPowerPlay1 = PowerPlayOversAdapter(
            this,
            R.layout.raw_power_play_over,
            listOvers1
        )

        adapterPowerPlay2 = PowerPlayOversAdapter(
            this,
            R.layout.raw_power_play_over,
            listOvers2
        )

        adapterPowerPlay3 = PowerPlayOversAdapter(
            this,
            R.layout.raw_power_play_over,
            listOvers3
        )

        findViewById<RecyclerView>(R.id.recyclePowerPlay1).adapter = adapterPowerPlay1
        findViewById<RecyclerView>(R.id.recyclePowerPlay2).adapter = adapterPowerPlay2
        findViewById<RecyclerView>(R.id.recyclePowerPlay3).adapter = adapterPowerPlay3
    }

    /**
     * A drag-select receiver that reads and writes only row 1's selection flags; it does not
     * change the disable flags on rows 2 and 3.
     */
    inner class MyReceiver : DragSelectReceiver {
        override fun isSelected(index: Int): Boolean {
            Logger.d(" isSelected $index")
            // An index with no item counts as not selected.
            return adapterPowerPlay1?.getItem(index)?.run {
                isPowerPlay() == 1
            } ?: false
        }

        override fun setSelected(index: Int, selected: Boolean) {
            Logger.d(" sel ind $index is selc $selected")
            // Sets the flag directly from the drag state and refreshes only that tile in row 1.
            adapterPowerPlay1!!.getItem(index)?.run {
                setPowerPlay(
                    if (selected) {
                        1
                    } else {
                        0
                    }
                )
            }
            adapterPowerPlay1!!.notifyItemChanged(index)
        }

        override fun getItemCount(): Int {
            return 0
        }

        override fun isIndexSelectable(index: Int): Boolean {
            return true
        }
    }

}
