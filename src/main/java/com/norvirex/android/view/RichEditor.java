/*
 * Keeps every setting that matters to the page in fields and sends it as a script through exec.
 * exec drops scripts until the page's first onPageFinished, which then replays the stored HTML,
 * placeholder, input state and height. Setters called before the page is ready are therefore kept,
 * but formatting commands and inserts made then are lost. Bridge calls from the page update html
 * on the main thread and then report to the listeners.
 */
package com.norvirex.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.text.HtmlCompat;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * A rich-text editor on a WebView: the page (assets/rich_editor.html) edits the text, formats it
 * with the browser's editing commands and reports each change through the "RichEditor" bridge.
 * The view keeps the last HTML the page reported (or that was set), so getHtml and
 * getPlainContents answer without asking the page.
 */
@SuppressLint("SetJavaScriptEnabled")
public class RichEditor extends WebView {

    public interface OnTextChangeListener {
        void onTextChange(String text);

        void getPlainText(String plainText);
    }

    public interface OnDecorationChangeListener {
        void onStateChangeListener(String text, List<String> types);
    }

    /**
     * Bridge methods run off the main thread, so they post here before touching fields or
     * listeners.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Never null: setHtml and Bridge.onTextChange both map null to "".
     */
    private String html = "";
    private String placeholder = "";
    private boolean inputEnabled = true;
    private int editorHeight = 0;
    /**
     * Set on the first onPageFinished and never cleared afterwards.
     */
    private boolean pageReady = false;
    private OnTextChangeListener textChangeListener;
    private OnDecorationChangeListener decorationChangeListener;

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // The name must match the object the page script calls; the page reaches Bridge's
        // annotated methods through it.
        addJavascriptInterface(new Bridge(), "RichEditor");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageReady = true;
                // JSONObject.quote yields a quoted and escaped JavaScript string literal, so
                // content with quotes or newlines cannot break the script. For example, a"b
                // becomes "a\"b".
                exec("RE.setHtml(" + JSONObject.quote(html) + ")");
                exec("RE.setPlaceholder(" + JSONObject.quote(placeholder) + ")");
                exec("RE.setInputEnabled(" + inputEnabled + ")");
                // A height of 0 means none was set, so it is not sent.
                if (editorHeight > 0) exec("RE.setHeight(" + editorHeight + ")");
            }
        });
        // Loading is asynchronous, so setters called right after construction only store their
        // values until onPageFinished replays them.
        loadUrl("file:///android_asset/rich_editor.html");
    }

    /** What the page calls, on its own thread; each call is handed to the main thread. */
    public class Bridge {
        @JavascriptInterface
        public void onTextChange(String text) {
            mainHandler.post(() -> {
                html = text == null ? "" : text;
                // The listener hears the new HTML only after the field is updated, so getHtml
                // inside the callback already returns it.
                loadContentTextChangeListener();
            });
        }

        @JavascriptInterface
        public void onDecorationChange(String text, String types) {
            mainHandler.post(() -> {
                if (decorationChangeListener != null) {
                    decorationChangeListener.onStateChangeListener(text,
                            TextUtils.isEmpty(types) ? java.util.Collections.emptyList() : Arrays.asList(types.split(",")));
                }
            });
        }
    }

    private void exec(String script) {
        // Scripts sent before the page is ready are dropped without notice; the null callback
        // discards any result.
        if (pageReady) evaluateJavascript(script, null);
    }

    private void command(String command, String value) {
        // For example, command("formatBlock", "<h2>") sends RE.exec('formatBlock', "<h2>"), and a
        // null value sends the command name alone. Only the value is quoted, so the command names
        // must be plain identifiers.
        exec("RE.exec('" + command + "'" + (value == null ? "" : ", " + JSONObject.quote(value)) + ")");
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        textChangeListener = listener;
    }

    public void setOnDecorationChangeListener(OnDecorationChangeListener listener) {
        decorationChangeListener = listener;
    }

    /** Reports the current content to the text-change listener (HTML, then its plain text). */
    public void loadContentTextChangeListener() {
        if (textChangeListener != null) {
            textChangeListener.onTextChange(html);
            // The plain text is computed again from the stored HTML on each call.
            textChangeListener.getPlainText(getPlainContents());
        }
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String contents) {
        html = contents == null ? "" : contents;
        // Does not call the text-change listener itself.
        exec("RE.setHtml(" + JSONObject.quote(html) + ")");
    }

    /** The text without its markup, as the user reads it. */
    public String getPlainContents() {
        // Legacy mode turns block tags into line breaks, and trim removes the ones at the ends.
        // For example, "<p>Hi</p>" gives "Hi".
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    public void setPlaceholder(String text) {
        placeholder = text == null ? "" : text;
        exec("RE.setPlaceholder(" + JSONObject.quote(placeholder) + ")");
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
        exec("RE.setInputEnabled(" + enabled + ")");
    }

    public void setEditorHeight(int px) {
        editorHeight = px;
        exec("RE.setHeight(" + px + ")");
    }

    private static String css(int color) {
        // Android's alpha of 0–255 becomes CSS's 0–1. For example, 0x80FF0000 gives
        // rgba(255,0,0,0.5019608).
        return "rgba(" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + ","
                + Color.alpha(color) / 255f + ")";
    }

    public void setTextColor(int color) {
        command("foreColor", css(color));
    }

    public void setTextBackgroundColor(int color) {
        command("hiliteColor", css(color));
    }

    public void setHeading(int level) {
        // The level goes into the tag unchecked; 2 sends "<h2>".
        command("formatBlock", "<h" + level + ">");
    }

    public void setBlockquote() {
        command("formatBlock", "<blockquote>");
    }

    public void setIndent() {
        command("indent", null);
    }

    public void setOutdent() {
        command("outdent", null);
    }

    public void setAlignLeft() {
        command("justifyLeft", null);
    }

    public void setAlignCenter() {
        command("justifyCenter", null);
    }

    public void setAlignRight() {
        command("justifyRight", null);
    }

    public void setBullets() {
        command("insertUnorderedList", null);
    }

    public void setNumbers() {
        command("insertOrderedList", null);
    }

    public void setBold() {
        command("bold", null);
    }

    public void setItalic() {
        command("italic", null);
    }

    public void setSubscript() {
        command("subscript", null);
    }

    public void setSuperscript() {
        command("superscript", null);
    }

    public void setStrikeThrough() {
        command("strikeThrough", null);
    }

    public void setUnderline() {
        command("underline", null);
    }

    public void undo() {
        command("undo", null);
    }

    public void redo() {
        command("redo", null);
    }

    public void insertImage(String url, String alt) {
        // htmlEncode escapes quotes, ampersands and angle brackets, so the values stay inside
        // their attributes and cannot add markup.
        command("insertHTML", "<img src=\"" + TextUtils.htmlEncode(url) + "\" alt=\"" + TextUtils.htmlEncode(alt)
                + "\" style=\"max-width:100%\">");
    }

    public void insertLink(String href, String title) {
        command("insertHTML", "<a href=\"" + TextUtils.htmlEncode(href) + "\">" + TextUtils.htmlEncode(title) + "</a>");
    }

    public void insertTodo() {
        command("insertHTML", "<input type=\"checkbox\">&nbsp;");
    }
}
