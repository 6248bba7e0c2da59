/*
 * Tests the registration's landing screen and its player-info form. The signed-in user's city, id
 * 11, is stored locally under state 4, and a states answer is registered. The landing fetches its
 * screen data, loads the page url in a WebView and labels its button from the answer. On a click
 * it routes by registration_progress_flag: 2 goes to the status screen, 5 to the QR pass, and 0 to
 * the form or an age message. The form prefills from the user or a saved registration, and finds
 * the state from the city before fetching that state's cities. It requires the terms, then posts a
 * JSON body and opens the video step.
 */
package com.norvirex.norvirex.cricketstar

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.norvirex.android.view.Button
import com.norvirex.android.view.EditText
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.database.NorviRexContract
import com.norvirex.norvirex.model.CricketStarLandingPageData
import com.norvirex.norvirex.model.CricketStarPlayerInfoData
import com.norvirex.norvirex.user.ViewQRActivityKt
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/** The landing's routing by registration state, and the player-info step of a registration. */
class CricketStarRegistrationTest : AppTest() {
    @Before
    fun signIn() {
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok", "name": "Ravi Kumar", "email": "ravi@example.com",
            "mobile": "9876543210", "dob": "1990-01-01", "gender": 0, "city_id": 11, "country_id": 1}""")
        // The local city rows lead from a city id to its state: 11 to 4, and 12 to 7.
        NorviRex.getApp().database.insert(NorviRexContract.CityMaster.TABLE, arrayOf(
            ContentValues().apply { put("pk_cityId", 11); put("cityName", "Pune"); put("fk_stateId", 4); put("fk_countryId", 1) },
            ContentValues().apply { put("pk_cityId", 12); put("cityName", "Mysuru"); put("fk_stateId", 7); put("fk_countryId", 1) }))
        StubServer.answer("getStates", """[{"state_id": 4, "state_name": "Maharashtra", "country_id": 1},
            {"state_id": 7, "state_name": "Karnataka", "country_id": 1}]""")
    }

    private fun landingData(json: String) = Gson().fromJson(json, CricketStarLandingPageData::class.java)

    /**
     * Retries through eventually until the activity has started another one, then returns that
     * intent.
     */
    private fun started(activity: Activity): Intent = eventually { shadowOf(activity).nextStartedActivity!! }

    @Test
    fun landingShowsTheRegistrationStateAndNextOpensItsStatus() {
        StubServer.answer("getCricStarScreenData", """{"web_page_url": "https://cricket-star.example/hunt", "web_page_screen_title": "Cricket Star hunt",
            "button_text": "View your application", "registration_progress_flag": 2, "cricket_star_id": 9}""")
        val landing = open(CricketStarLandingActivityKt::class.java)
        eventually { assertEquals("View your application", landing.findViewById<Button>(R.id.btnNext).text.toString()) }
        assertEquals("Cricket Star hunt", landing.supportActionBar!!.title.toString())
        assertEquals("https://cricket-star.example/hunt", shadowOf(landing.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)

        landing.findViewById<Button>(R.id.btnNext).performClick()
        val status = started(landing)
        assertEquals(CricketStarRegistrationCompletedActivityKt::class.java.name, status.component!!.className)
        // Flag 2 routes to the status screen, passing the landing data, id 9, as a parcelable
        // extra.
        assertEquals(9, status.getParcelableExtra<CricketStarLandingPageData>("cricket_star_data")!!.cricketStarId)
    }

    @Test
    fun landingStillLoadingWhenTheUserLeavesShowsWhenTheyReturn() {
        StubServer.answer("getCricStarScreenData", """{"web_page_screen_title": "Cricket Star", "button_text": "Join the hunt"}""")
        // Holds the answer, so the request is still open while the landing is paused and stopped.
        StubServer.hold("getCricStarScreenData")
        val landing = Robolectric.buildActivity(CricketStarLandingActivityKt::class.java,
            Intent().setClassName("com.norvirex.stpl", CricketStarLandingActivityKt::class.java.name)).setup()
        eventually { StubServer.requestsTo("getCricStarScreenData").single() }
        landing.pause().stop()
        StubServer.release("getCricStarScreenData")
        // The answer released while the landing was stopped must still reach the button after it
        // resumes.
        landing.restart().start().resume()
        eventually { assertEquals("Join the hunt", landing.get().findViewById<Button>(R.id.btnNext).text.toString()) }
    }

    @Test
    fun landingAnswersThePagesAlertAndPromptAndLeavesAMailLinkThatNoAppTakes() {
        StubServer.answer("getCricStarScreenData", """{"web_page_screen_title": "Cricket Star", "button_text": "Next"}""")
        val landing = open(CricketStarLandingActivityKt::class.java)
        val web = landing.findViewById<WebView>(R.id.webView)
        val answered = ArrayList<JsResult>()
        // The receiver lambda records each completion, so one entry means the client completed the
        // alert.
        shadowOf(web).webChromeClient.onJsAlert(web, "https://cricket-star.example", "Saved", JsResult { answered.add(it) })
        val prompt = JsPromptResult {}
        shadowOf(web).webChromeClient.onJsPrompt(web, "https://cricket-star.example", "Your name?", "", prompt)
        assertEquals(1, answered.size)
        // The prompt is cancelled rather than given a value.
        assertTrue(shadowOf(prompt).wasCancelled())

        // With checkActivities(true), starting an intent that no activity resolves fails, so the
        // mail link finds no app.
        shadowOf(landing.application).checkActivities(true)
        val mail = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("mailto:help@cricket-star.example")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The client returns true for the mail link, so the WebView does not load it. The call
        // returns without throwing even though no app takes the link.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, mail))
        assertEquals(null, shadowOf(landing).nextStartedActivity)
    }

    /** The landing with the stand-in's [data], once its button shows the data's text. */
    private fun landing(data: String): CricketStarLandingActivityKt {
        // data is spliced in after the fixed fields, so it must be comma-separated fields without
        // braces.
        StubServer.answer("getCricStarScreenData", """{"web_page_screen_title": "Cricket Star", "button_text": "Next", $data}""")
        val landing = open(CricketStarLandingActivityKt::class.java)
        // Waits for the screen data before clicking, because the click routes by that data.
        eventually { assertEquals("Next", landing.findViewById<Button>(R.id.btnNext).text.toString()) }
        landing.findViewById<Button>(R.id.btnNext).performClick()
        return landing
    }

    @Test
    fun landingSendsATrialPassToItsQrAndANewPlayerByAgeToTheForm() {
        val booked = landing(""""registration_progress_flag": 5, "cricket_star_id": 9, "qr_code_url": "https://cricket-star.example/pass/9",
            "qr_code_note": "Show this at the ground"""")
        val qr = started(booked)
        assertEquals(ViewQRActivityKt::class.java.name, qr.component!!.className)
        assertEquals("https://cricket-star.example/pass/9", qr.getStringExtra("barcodeScanURL"))

        // Not registered: older than min_age goes to the form, younger gets the age message.
        val young = landing(""""registration_progress_flag": 0, "min_age": 40""")
        // The user's birth date puts them under 40 but over 18, so min_age 40 gives the message
        // and no screen, while 18 opens the form.
        eventually { assertTrue(shownTexts(young).contains("Only players older than 40 years can register.")) }
        assertEquals(null, shadowOf(young).nextStartedActivity)
        val adult = landing(""""registration_progress_flag": 0, "min_age": 18""")
        assertEquals(CricketStarPlayerInfoActivityKt::class.java.name, started(adult).component!!.className)
    }

    @Test
    fun playerInfoNeedsTheTermsThenSendsTheFormAndOpensTheVideos() {
        // Cities for state 4; Pune, id 11, matches the user's city, so it is preselected.
        StubServer.answer("getCities", """[{"city_id": 10, "city_name": "Mumbai", "state_id": 4}, {"city_id": 11, "city_name": "Pune", "state_id": 4}]""")
        // Only BATTER and BOWLER are offered, so the all-rounder button is hidden below.
        val data = landingData("""{"cricket_star_id": 0, "terms_condition_url": "https://cricket-star.example/terms",
            "playing_role": [{"role": "BATTER"}, {"role": "BOWLER"}]}""")
        val form = open(CricketStarPlayerInfoActivityKt::class.java, Intent().putExtra("cricket_star_data", data))
        // The user's state, looked up from the user's city, then the state's cities.
        val city = form.findViewById<Spinner>(R.id.spinnerCity)
        eventually { assertEquals("Pune", (city.selectedView as TextView).text.toString()) }
        assertEquals("Maharashtra", (form.findViewById<Spinner>(R.id.spinnerState).selectedView as TextView).text.toString())
        val cities = StubServer.requestsTo("getCities").last()
        // The cities request names the state found from the user's city (4) and the user's country
        // (1).
        assertEquals(listOf("4", "1"), listOf(cities.param("state_id"), cities.param("country_id")))
        assertEquals("Ravi Kumar", form.findViewById<EditText>(R.id.edtName).text.toString())
        assertEquals("1990-01-01", form.findViewById<EditText>(R.id.tvDOB).text.toString())
        // gender 0 checks the male button.
        assertTrue(form.findViewById<RadioButton>(R.id.radioMale).isChecked)
        assertEquals(listOf(true, true, false), listOf(R.id.radioBatter, R.id.radioBowler, R.id.radioAllRounder).map { form.findViewById<RadioButton>(it).isShown })

        form.findViewById<RadioButton>(R.id.radioBatter).isChecked = true
        // Submitting with the terms unchecked shows the terms message and sends nothing.
        form.findViewById<Button>(R.id.btnUpdate).performClick()
        eventually { assertTrue(shownTexts(form).contains("Please accept the terms and conditions")) }
        assertEquals(0, StubServer.requestsTo("cricketStarUserRegistration").size)

        // The terms link opens the terms, and Accept checks the box.
        val terms = form.findViewById<TextView>(R.id.tvTermOfService)
        (terms.text as Spanned).getSpans(0, terms.text.length, ClickableSpan::class.java).single().onClick(terms)
        val dialog = eventually { form.supportFragmentManager.findFragmentByTag("fragment_alert") as CricketStarAcceptTermsFragmentKt }
        // The terms url gets isFinalSubmission=0 and a language parameter; the language value is
        // not checked.
        assertTrue(shadowOf(dialog.requireView().findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl!!
            .startsWith("https://cricket-star.example/terms?isFinalSubmission=0&language="))
        dialog.requireView().findViewById<Button>(R.id.btnAccept).performClick()
        assertTrue(form.findViewById<CheckBox>(R.id.cbTerms).isChecked)

        // The answer's cricket_star_id 9 is what the video step receives below.
        StubServer.answer("cricketStarUserRegistration", """{"cricket_star_id": 9, "playing_role": "BATTER", "videos": []}""")
        form.findViewById<Button>(R.id.btnUpdate).performClick()
        val videos = started(form)
        val sent = JsonParser.parseString(StubServer.requestsTo("cricketStarUserRegistration").single().body).asJsonObject
        // Every field is sent as a string. is_post_registration_communication is 0 because the
        // updates box is unchecked.
        assertEquals(mapOf("name" to "Ravi Kumar", "mobile" to "9876543210", "email" to "ravi@example.com", "gender" to "0",
            "dob" to "1990-01-01", "state_id" to "4", "city_id" to "11", "playing_role" to "BATTER", "is_post_registration_communication" to "0"),
            sent.entrySet().associate { it.key to it.value.asString })
        assertEquals(CricketStarChooseVideoActivityKt::class.java.name, videos.component!!.className)
        assertEquals(9, videos.getParcelableExtra<CricketStarPlayerInfoData>("cricket_star_user_data")!!.cricketStarId)
    }

    @Test
    fun aSavedRegistrationFillsTheFormAndLoadsItsStateAndCity() {
        // Its dob carries a time that the form drops, and gender 1 checks the female button.
        StubServer.answer("getUserRegistrationDetails", """{"cricket_star_id": 9, "name": "Asha Rao", "mobile": "9123456789",
            "email": "asha@example.com", "gender": 1, "dob": "2001-05-04T00:00:00", "city_id": 12, "playing_role": "BATTER",
            "is_post_registration_communication": 1, "videos": []}""")
        StubServer.answer("getCities", """[{"city_id": 12, "city_name": "Mysuru", "state_id": 7}]""")
        val form = open(CricketStarPlayerInfoActivityKt::class.java, Intent().putExtra("cricket_star_data",
            landingData("""{"cricket_star_id": 9, "playing_role": [{"role": "BATTER"}]}""")))
        val city = form.findViewById<Spinner>(R.id.spinnerCity)
        // City 12 leads to state 7 through the local rows, so the cities request asks for state 7.
        eventually { assertEquals("Mysuru", (city.selectedView as TextView).text.toString()) }
        assertEquals("9", StubServer.requestsTo("getUserRegistrationDetails").single().param("cricket_star_id"))
        assertEquals("Karnataka", (form.findViewById<Spinner>(R.id.spinnerState).selectedView as TextView).text.toString())
        assertEquals("7", StubServer.requestsTo("getCities").last().param("state_id"))
        assertEquals(listOf("Asha Rao", "9123456789", "2001-05-04"), listOf(R.id.edtName, R.id.edtMobile, R.id.tvDOB).map { form.findViewById<EditText>(it).text.toString() })
        // is_post_registration_communication 1 checks the updates box, and the saved registration
        // has the terms box checked.
        assertEquals(listOf(true, true, true, true), listOf(R.id.radioFemale, R.id.radioBatter, R.id.cbTerms, R.id.cbWhatsappUpdate)
            .map { form.findViewById<android.widget.CompoundButton>(it).isChecked })

        // An error keeps the user on the form with the server's message.
        StubServer.answerError("cricketStarUserRegistration", 422, "This mobile number is already registered")
        form.findViewById<Button>(R.id.btnUpdate).performClick()
        eventually { assertTrue(shownTexts(form).contains("This mobile number is already registered")) }
        // The failed request still carried the saved registration's id 9.
        assertEquals("9", JsonParser.parseString(StubServer.requestsTo("cricketStarUserRegistration").single().body).asJsonObject["cricket_star_id"].asString)
        assertEquals(null, shadowOf(form).nextStartedActivity)
    }

    @Test
    fun anAllRounderWithoutAMobileFromAStateWithoutCitiesIsSentWithTheirRole() {
        // The mobile field is locked, so a user without one registers without it.
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok", "name": "Ravi Kumar", "email": "ravi@example.com",
            "dob": "1990-01-01", "gender": 0, "city_id": 11, "country_id": 1}""")
        // An empty list leaves the city spinner with nothing to choose, and the submit still goes
        // out.
        StubServer.answer("getCities", "[]")
        StubServer.answer("cricketStarUserRegistration", """{"cricket_star_id": 9, "playing_role": "ALL_ROUNDER", "videos": []}""")
        val form = open(CricketStarPlayerInfoActivityKt::class.java, Intent().putExtra("cricket_star_data",
            landingData("""{"cricket_star_id": 0, "playing_role": [{"role": "BATTER"}, {"role": "ALL_ROUNDER"}]}""")))
        // The user's state is chosen, and its city list (empty) asked for.
        eventually { assertTrue(StubServer.requestsTo("getCities").isNotEmpty()) }
        form.findViewById<RadioButton>(R.id.radioAllRounder).isChecked = true
        // Checked directly, without the terms dialog.
        form.findViewById<CheckBox>(R.id.cbTerms).isChecked = true
        form.findViewById<Button>(R.id.btnUpdate).performClick()
        val sent = eventually { StubServer.requestsTo("cricketStarUserRegistration").single() }
        // The missing mobile is sent as an empty string, with the chosen role.
        assertEquals(listOf("ALL_ROUNDER", ""), JsonParser.parseString(sent.body).asJsonObject.let { listOf(it["playing_role"].asString, it["mobile"].asString) })
    }
}
