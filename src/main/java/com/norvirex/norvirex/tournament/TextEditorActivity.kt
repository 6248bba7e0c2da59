/*
 * Hosts a rich-text editor screen that is configured from intent extras and hands the edited HTML
 * back to the caller. onCreate inflates the layout, wires the toolbar and editor callbacks in
 * bindListeners, and only then applies the extras in setupFromIntent. As the plain text changes,
 * the optional counter is refreshed against maxCharacterLimit. Done runs the length checks in
 * confirmEdit and, if they pass, returns the HTML as the result, while Cancel, back and the up
 * arrow just finish. The formatting actions live as private companion helpers that take the
 * activity explicitly and forward to mEditor.
 */
package com.norvirex.norvirex.tournament

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.RichEditor
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_text_editor.*

class TextEditorActivity : BaseActivity() {
    // Upper bound on plain-text length, where -1 means no limit; it is replaced only when
    // "extra_max_character" is present.
    var maxCharacterLimit = -1
    // Lower bound on plain-text length, where -1 means no minimum; confirmEdit enforces it only
    // when it is greater than zero.
    var minCharacterLimit = -1

    // Each extra is read only if present, so a missing one keeps the current title, editor
    // content, placeholder or the -1 limits.
    private fun setupFromIntent() {
        if (intent.hasExtra("activity_title")) {
            title = intent.extras!!.getString("activity_title", "")
        }
        // The content-change listener is hooked up through onEditorLoaded 900 ms after the HTML is
        // set, and only when initial text was supplied.
        if (intent.hasExtra("extra_editor_text")) {
            mEditor.html = intent.extras!!.getString("extra_editor_text", "")
            Handler().postDelayed({
                onEditorLoaded(this)
            }, 900)
        }

        if (intent.hasExtra("extra_editor_hint_text")) {
            mEditor.setPlaceholder(intent.extras!!.getString("extra_editor_hint_text", ""))
        }

        if (intent.hasExtra("extra_max_character")) {
            maxCharacterLimit = intent.extras!!.getInt("extra_max_character")
        }

        if (intent.hasExtra("extra_min_character")) {
            minCharacterLimit = intent.extras!!.getInt("extra_min_character")
        }

        // Throws if the activity has no support action bar, because of the non-null assertion.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        mEditor.setPadding(10, 10, 10, 10)

        // The counter starts at "0/limit" (for example "0/500"), even when initial text was
        // loaded, and stays that way until the first getPlainText callback updates it.
        if (maxCharacterLimit > 0) {
            tvDescriptionCharacterLimit.visibility = View.VISIBLE
            tvDescriptionCharacterLimit.text = "0/$maxCharacterLimit"
        }
    }

    // bindListeners runs before setupFromIntent, so the text-change listener is already registered
    // when mEditor.html is assigned.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_editor)
        bindListeners()
        setupFromIntent()
    }

    // The lint suppression covers the counter strings, which are built by concatenation instead of
    // string resources.
    @SuppressLint("SetTextI18n")
    private fun bindListeners() {
        //bind click listeners here
        btnCancel.setOnClickListener {
            cancelEditing(this)
        }
        btnDone.setOnClickListener {
            confirmEdit(this)
        }

        //setup other listeners
        mEditor.setOnTextChangeListener(object : RichEditor.OnTextChangeListener {
            override fun onTextChange(text: String) {
                Logger.e("HTMl Text $text")

            }

            // Receives the editor's plain text and refreshes the counter. With a limit of 10, a
            // length of 10 shows "10/10" in red_link because of the >= test, and 9 shows "9/10" in
            // sign_up_text_light. confirmEdit rejects only lengths above the limit, so 10 still
            // passes there.
            override fun getPlainText(plainText: String) {
                if(maxCharacterLimit != -1) {
                    tvDescriptionCharacterLimit.text = "" + plainText.length + "/" + maxCharacterLimit

                    if (plainText.length >= maxCharacterLimit) {
                        tvDescriptionCharacterLimit.setTextColor(
                            ContextCompat.getColor(
                                this@TextEditorActivity, R.color.red_link
                            )
                        )
                    } else
                        tvDescriptionCharacterLimit.setTextColor(
                            ContextCompat.getColor(
                                this@TextEditorActivity, R.color.sign_up_text_light
                            )
                        )
                }
                Logger.e("Plain Text $plainText")
            }
        })
        action_undo.setOnClickListener { undo(this) }
        action_redo.setOnClickListener { redo(this) }
        action_bold.setOnClickListener { applyBold(this) }
        action_italic.setOnClickListener { applyItalic(this) }
        action_subscript.setOnClickListener { applySubscript(this) }
        action_superscript.setOnClickListener { applySuperscript(this) }
        action_strikethrough.setOnClickListener { applyStrikeThrough(this) }
        action_underline.setOnClickListener { applyUnderline(this) }
        action_heading1.setOnClickListener { applyHeading1(this) }
        action_heading2.setOnClickListener { applyHeading2(this) }
        action_heading3.setOnClickListener { applyHeading3(this) }
        action_heading4.setOnClickListener { applyHeading4(this) }
        action_heading5.setOnClickListener { applyHeading5(this) }
        action_heading6.setOnClickListener { applyHeading6(this) }

        // Each tap flips this listener's own flag: the first tap sets red, the second sets black,
        // then red again. The flag does not follow the colour actually under the selection.
        action_txt_color.setOnClickListener(object : View.OnClickListener {
            private var isChanged: Boolean = false

            override fun onClick(v: View) {
                mEditor.setTextColor(if (isChanged) Color.BLACK else Color.RED)
                isChanged = !isChanged
            }
        })
        // Toggles in the same way between a yellow highlight on odd taps and transparent on even
        // taps.
        action_bg_color.setOnClickListener(object : View.OnClickListener {
            private var isChanged: Boolean = false

            override fun onClick(v: View) {
                mEditor.setTextBackgroundColor(if (isChanged) Color.TRANSPARENT else Color.YELLOW)
                isChanged = !isChanged
            }
        })

        action_indent.setOnClickListener { applyIndent(this) }
        action_outdent.setOnClickListener { applyOutdent(this) }
        action_align_left.setOnClickListener { alignLeft(this) }
        action_align_center.setOnClickListener { alignCenter(this) }
        action_align_right.setOnClickListener { alignRight(this) }
        action_blockquote.setOnClickListener { applyBlockquote(this) }
        action_insert_bullets.setOnClickListener { insertBullets(this) }
        action_insert_numbers.setOnClickListener { insertNumbers(this) }
        action_insert_image.setOnClickListener { insertImage(this) }
        action_insert_link.setOnClickListener { insertLink(this) }
        action_insert_checkbox.setOnClickListener { insertCheckbox(this) }
    }

    // When "extra_type" equals "MARKETPLACE", AppThemeMarketPlace is applied with force=true on
    // top of the base theme. This happens on every getTheme call, and the intent is null-checked
    // before it is read.
    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()

        if (intent != null && intent.hasExtra("extra_type")) {
            if (intent.extras?.get("extra_type")?.equals("MARKETPLACE")!!) {
                theme.applyStyle(R.style.AppThemeMarketPlace, true)
            }
        }
        return theme
    }

    // No result is set on this path, so the caller gets the default cancelled result, and the
    // slide transition runs after the finish.
    override fun onBackPressed() {
        super.onBackPressed()
        Utils.finishActivitySlide(this)
    }

    // The toolbar up arrow is routed through onBackPressed, so it finishes exactly the way back
    // does.
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    // Helpers receive the activity as a parameter rather than capturing it, so they hold no
    // reference between calls.
    companion object {

        /**
         * Called from the delayed post in setupFromIntent once the initial HTML has been assigned.
         */
        private fun onEditorLoaded(context: TextEditorActivity) {
            context.mEditor.loadContentTextChangeListener()
        }

        /**
         * Finishes without calling setResult, so edits are discarded.
         */
        private fun cancelEditing(context: TextEditorActivity) {
            Utils.finishActivitySlide(context)
        }

        /**
         * The checks run in order: max length, then empty when a minimum exists, then min length,
         * then return of the HTML. With max 100, a 120-character text shows the maximum error and
         * stays open. With min 20, empty text shows enter_description, and 5 characters shows the
         * minimum error. Lengths are measured on plainContents (a null counts as 0), while the
         * returned value is the HTML.
         */
        private fun confirmEdit(context: TextEditorActivity) {
            //validation before onDone
            Utils.hideSoftKeyboard(context)
            if (context.mEditor != null) {
                //check limits
                if (context.maxCharacterLimit > 0) {
                    if ((context.mEditor.plainContents?.length ?: 0) > context.maxCharacterLimit) {

                        showBottomErrorBar(
                            context,
                            context.getString(R.string.maximum_character_allowed, context.maxCharacterLimit.toString())
                        )
                        // Returning here keeps the screen open so the user can shorten the text.
                        return
                    }

                }
                // The empty-text check applies only when a positive minimum is set, so with no
                // minimum an empty text is returned successfully.
                if (context.minCharacterLimit > 0 && Utils.isEmptyString(context.mEditor.plainContents)) {
                    showBottomErrorBar(
                        context, "",
                        context.getString(R.string.enter_description)
                    )
                } else {
                    //check limits
                    if (context.minCharacterLimit > 0) {
                        // This test is strict: a length equal to minCharacterLimit passes.
                        if ((context.mEditor.plainContents?.length ?: 0) < context.minCharacterLimit) {
                            showBottomErrorBar(
                                context, "",
                                context.getString(R.string.minimum_character_allowed, context.minCharacterLimit)
                            )
                            return
                        }
                    }

                    // The HTML goes back under the same key that supplies the initial text, so a
                    // caller can feed the result straight back in.
                    val intent = Intent()
                    intent.putExtra("extra_editor_text", context.mEditor.html)
                    context.setResult(Activity.RESULT_OK, intent)
                    Utils.finishActivitySlide(context)
                }
            }
        }

        /**
         * Heading helpers 1 through 6 pass their level directly to setHeading.
         */
        private fun applyHeading1(context: TextEditorActivity) {
            context.mEditor.setHeading(1)
        }

        private fun applyHeading2(context: TextEditorActivity) {
            context.mEditor.setHeading(2)
        }

        private fun applyHeading3(context: TextEditorActivity) {
            context.mEditor.setHeading(3)
        }

        private fun applyHeading4(context: TextEditorActivity) {
            context.mEditor.setHeading(4)
        }

        private fun applyHeading5(context: TextEditorActivity) {
            context.mEditor.setHeading(5)
        }

        private fun applyHeading6(context: TextEditorActivity) {
            context.mEditor.setHeading(6)
        }

        /**
         * Indent and outdent forward to the editor's matching commands with no arguments.
         */
        private fun applyIndent(context: TextEditorActivity) {
            context.mEditor.setIndent()
        }

        private fun applyOutdent(context: TextEditorActivity) {
            context.mEditor.setOutdent()
        }

        /**
         * The alignment helpers each forward one fixed alignment to the editor.
         */
        private fun alignLeft(context: TextEditorActivity) {
            context.mEditor.setAlignLeft()
        }

        private fun alignCenter(context: TextEditorActivity) {
            context.mEditor.setAlignCenter()
        }

        private fun alignRight(context: TextEditorActivity) {
            context.mEditor.setAlignRight()
        }

        private fun applyBlockquote(context: TextEditorActivity) {
            context.mEditor.setBlockquote()
        }

        /**
         * Bullets and numbers forward to the editor's list commands.
         */
        private fun insertBullets(context: TextEditorActivity) {
            context.mEditor.setBullets()
        }

        private fun insertNumbers(context: TextEditorActivity) {
            context.mEditor.setNumbers()
        }

        /**
         * Inserts a fixed image URL with the alt text "dachshund", whatever the user's context.
         */
        private fun insertImage(context: TextEditorActivity) {
            context.mEditor.insertImage(
                "http://www.photos.example/dachshund/image/7.21/7.21_3_thumb.JPG",
                "dachshund"
            )
        }

        /**
         * Inserts a fixed link target and label, with no user input.
         */
        private fun insertLink(context: TextEditorActivity) {
            context.mEditor.insertLink("https://github.com/sample-user", "sample-user")
        }

        /**
         * The checkbox button maps to the editor's insertTodo.
         */
        private fun insertCheckbox(context: TextEditorActivity) {
            context.mEditor.insertTodo()
        }

        /**
         * Undo and redo delegate to the editor's own history, and the activity keeps no state for
         * them.
         */
        private fun undo(context: TextEditorActivity) {
            context.mEditor.undo()
        }

        private fun redo(context: TextEditorActivity) {
            context.mEditor.redo()
        }

        /**
         * The inline style helpers (bold, italic, subscript, superscript, strikethrough,
         * underline) each forward one command to the editor.
         */
        private fun applyBold(context: TextEditorActivity) {
            context.mEditor.setBold()
        }

        private fun applyItalic(context: TextEditorActivity) {
            context.mEditor.setItalic()
        }

        private fun applySubscript(context: TextEditorActivity) {
            context.mEditor.setSubscript()
        }

        private fun applySuperscript(context: TextEditorActivity) {
            context.mEditor.setSuperscript()
        }

        private fun applyStrikeThrough(context: TextEditorActivity) {
            context.mEditor.setStrikeThrough()
        }

        private fun applyUnderline(context: TextEditorActivity) {
            context.mEditor.setUnderline()
        }
    }
}
