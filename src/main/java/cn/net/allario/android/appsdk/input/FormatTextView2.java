/*
 * Collects text segments in a list and renders them only once the view has a real size,
 * hard-wrapping each segment to the view's content width and turning a key substring into a
 * clickable, colored span. Each append method adds an entry, clears mShowed and calls show().
 * show() stays idle until onMeasure has seen a positive width and height, which sets mEnabled, and
 * it rebuilds the text whenever the width changes. Wrapping happens in autoSplitText before any
 * key is searched for, so appendClickSpan also handles keys that wrapping has broken across lines.
 */
package cn.net.allario.android.appsdk.input;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.net.allario.android.appsdk.R;
import cn.net.allario.android.appsdk.open.iface.OnTextClickListener;
import cn.net.allario.android.appsdk.popup.textdata.TextViewFormatData;
import cn.net.allario.android.appsdk.util.CommonUtils;

import java.util.ArrayList;

public class FormatTextView2 extends AppCompatTextView {
    /**
     * Set only by onMeasure, and true only while getWidth() and getHeight() are both positive;
     * show() waits for it because autoSplitText needs a real width.
     */
    private boolean mEnabled = false;
    /**
     * Width the current text was wrapped for; a different width clears mShowed so the text is
     * wrapped again.
     */
    private int tvWidth = 0;
    /**
     * True while the displayed text matches tfdList and tvWidth; every change to either clears it
     * so show() rebuilds.
     */
    private boolean mShowed = false;
    private ArrayList<TextViewFormatData> tfdList = new ArrayList<TextViewFormatData>();
    private Context mContext;

    public FormatTextView2(Context context) {
        super(context);
        this.mContext = context;
    }

    public FormatTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public FormatTextView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    protected FormatTextView2 clearFormatText() {
        super.setText("");
        tfdList.clear();
        mShowed = false;
        return this;
    }

    /**
     * Builds one SpannableStringBuilder from the entries in list order, wrapping each entry's text
     * and replacing the whole displayed text; an entry with empty text contributes only its
     * trailing newline.
     */
    private void show() {
        if (!mEnabled) return;
        if (mShowed) return;
        if (tfdList == null || tfdList.size() <= 0) return;

        SpannableStringBuilder sb = new SpannableStringBuilder();
        boolean bSpan = false;

        for (TextViewFormatData tfd : tfdList) {
            if (!tfd.text.isEmpty()) {
                if (tfd.key.isEmpty()) {
                    String txt = autoSplitText(this, tfd.text, tfd.indent);
                    sb.append(txt);
                } else {
                    // The key is checked against the raw text, before wrapping; if wrapping later
                    // splits the key, appendClickSpan's fallback path handles it.
                    if (tfd.text.contains(tfd.key)) {
                        appendClickSpan(sb, tfd.text, tfd.indent, tfd.key, tfd.keyColor, tfd.keyUnderLine, tfd.keyClickListener);
                        bSpan = true;
                    } else {
                        String txt = autoSplitText(this, tfd.text, tfd.indent);
                        sb.append(txt);
                    }
                }
            }
            if (tfd.newLine)
                sb.append("\n");
        }
        String s = sb.toString();

        setText(sb);
        // ClickableSpan.onClick only fires under LinkMovementMethod, so it is installed only when
        // at least one span was added.
        if (bSpan)
            setMovementMethod(LinkMovementMethod.getInstance());
        mShowed = true;
    }

    /**
     * Empty text adds no entry, but show() still runs and may render entries that were waiting for
     * a size.
     */
    protected FormatTextView2 appendFormatText(String text, String indent) {
        if (CommonUtils.notEmpty(text)) {
            tfdList.add(new TextViewFormatData(text, indent, false));
            mShowed = false;
        }
        show();
        return this;
    }

    protected FormatTextView2 appendFormatTextLine(String text, String indent) {
        if (CommonUtils.notEmpty(text)) {
            tfdList.add(new TextViewFormatData(text, indent, true));
            mShowed = false;
        }
        show();
        return this;
    }

    /**
     * The whole text serves as its own key, so the entire segment becomes clickable; without a
     * listener nothing is added.
     */
    protected FormatTextView2 appendFormatText(String text, int keyColor, boolean underline, OnTextClickListener listener) {
        if (CommonUtils.notEmpty(text) && listener != null) {
            tfdList.add(new TextViewFormatData(text, "", false, text, keyColor, underline, listener));
            mShowed = false;
        }
        show();
        return this;
    }

    protected FormatTextView2 appendFormatText(String text, OnTextClickListener listener) {
        int color = mContext.getResources().getColor(R.color.dark_blue);
        return appendFormatText(text, color, false, listener);
    }

    protected FormatTextView2 appendFormatTextLine(String text, String indent, String key, OnTextClickListener listener) {
        int color = mContext.getResources().getColor(R.color.dark_blue);
        return appendFormatTextLine(text, indent, key, color, false, listener);
    }

    /**
     * With an empty key or a null listener, the line is stored as plain text.
     */
    protected FormatTextView2 appendFormatTextLine(String text, String indent, String key, int keyColor, boolean underline, OnTextClickListener listener) {
        if (CommonUtils.notEmpty(text)) {
            if (CommonUtils.notEmpty(key) && listener != null) {
                tfdList.add(new TextViewFormatData(text, indent, true, key, keyColor, underline, listener));
            } else {
                tfdList.add(new TextViewFormatData(text, indent, true));
            }
            mShowed = false;
        }
        show();
        return this;
    }

    /**
     * Reads getWidth()/getHeight() from the previous layout pass rather than the measure specs, so
     * before the first layout both are 0 and rendering waits for a later measure pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        StringBuilder sb = new StringBuilder();
        sb.append("onMeasure[w=").append(getWidth()).append("][h=").append(getHeight()).append("]");
        sb.append("tfdlist:[").append(tfdList.size()).append("]");
        if (getWidth() > 0 && getHeight() > 0) {
            mEnabled = true;
            if (tvWidth != getWidth()) {
                tvWidth = getWidth();
                mShowed = false;
            }
            // Runs before super.onMeasure so the measured height reflects the newly set text.
            show();
        } else {
            mEnabled = false;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The returned SpannableString carries one ClickableSpan covering every character of key;
     * exceptions thrown by the listener or by paint calls are swallowed.
     */
    private SpannableString createClickSpan(String key, int color, boolean underline, final OnTextClickListener listener) {
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public final void onClick(View widget) {
                try {
                    listener.onClick(widget);
                } catch (Exception e) {
                }
            }

            @Override
            public final void updateDrawState(TextPaint ds) {
                // The superclass applies the default link color and underline first; these are
                // then overwritten with the entry's color and underline flag.
                super.updateDrawState(ds);
                try {
                    ds.setColor(color);
                    ds.setUnderlineText(underline);
                    ds.clearShadowLayer();
                } catch (Exception e) {
                }
            }
        };
        SpannableString clickSpanStr = new SpannableString(key);
        clickSpanStr.setSpan(clickSpan, 0, key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return clickSpanStr;
    }

    /**
     * Wraps text first, then searches the wrapped text; when the key survives intact, only its
     * first occurrence becomes a span and the rest is appended as plain text.
     */
    private void appendClickSpan(SpannableStringBuilder sb, String text, String indent, String key, int color, boolean underline, final OnTextClickListener listener) {
        String txt = autoSplitText(this, text, indent);
        int n = txt.indexOf(key);
        if (n >= 0) {
            String s = txt.substring(0, n);
            sb.append(s);

            SpannableString clickSpanStr = createClickSpan(key, color, underline, listener);
            sb.append(clickSpanStr);

            s = txt.substring(n + key.length());
            sb.append(s);
        } else {
            // Fallback for a split key: take the first occurrence of its first character from
            // which the rest of the key follows, with only spaces and newlines in between, up to its
            // last character. The key matches if that range equals the key
            // once spaces and newlines are removed. Example: key "ABCD" in "xAB\nCDy" gives p0=1,
            // p1=5 and pieces "AB" and "CD".
            int p0 = txt.indexOf(key.charAt(0));
            int p1 = splitKeyEnd(txt, p0, key);
            // Tries each later occurrence of the key's first character until splitKeyEnd finds a
            // full split match or no occurrence is left.
            while (p0 != -1 && p1 == -1) {
                p0 = txt.indexOf(key.charAt(0), p0 + 1);
                p1 = splitKeyEnd(txt, p0, key);
            }
            // When either this check or the one below fails, the entry appends nothing to sb.
            if (p0 != -1 && p1 != -1 && (p1 - p0 + 1 >= key.length())) {
                String tmp = txt.substring(p0, p1 + 1);
                if (key.equals(tmp.replaceAll("\n", "").replaceAll(" ", ""))) {
                    String sbStr = txt.substring(0, p0);
                    sb.append(sbStr);
                    // Splitting on runs of spaces and newlines gives the key pieces, for example
                    // "AB\nCD" becomes ["AB","CD"]; each piece becomes its own span and the
                    // separators stay plain.
                    String[] simpleKeys = tmp.split("[ \n]+");
                    // n marks the end of text already appended, starting just after the first
                    // piece.
                    n = p0 + simpleKeys[0].length();
                    for (int idx = 0; idx < simpleKeys.length; idx++) {
                        tmp = simpleKeys[idx];

                        int p2 = txt.indexOf(tmp, p0);

                        // Only pieces found inside the matched range p0..p1 are appended.
                        if(p2 < p1 + 1) {

                            // Before each later piece, the separator text between the previous
                            // piece and this one is appended plainly and n moves past the piece.
                            if (idx > 0) {
                                //append空格和换行符
                                String s = txt.substring(n, p2);
                                sb.append(s);
                                n = p2 + tmp.length();
                            }

                            SpannableString clickSpanStr = createClickSpan(tmp, color, underline, listener);
                            sb.append(clickSpanStr);
                        }
                    }

                    // Appends the rest of the wrapped text after the last piece.
                    sb.append(txt.substring(n));
                }
            }
        }
    }

    /**
     * Index of the key's last character when the key starts at start, with only spaces and
     * newlines allowed between its characters, or -1.
     */
    private static int splitKeyEnd(String txt, int start, String key) {
        if (start < 0) return -1;
        int k = 0;
        for (int i = start; i < txt.length(); i++) {
            char c = txt.charAt(i);
            // A space or newline counts as a separator only when it does not match the next key
            // character.
            if (c == key.charAt(k)) {
                if (++k == key.length()) return i;
            } else if (c != ' ' && c != '\n') {
                return -1;
            }
        }
        return -1;
    }

    @NonNull
    private String autoSplitText(TextView tv, String text, String indent) {
        final Paint tvPaint = tv.getPaint();

        final float widthTextView = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();

        if (widthTextView <= 0) return "";

        float widthIndet = 0;
        String space = "";
        if (CommonUtils.notEmpty(indent)) {
            widthIndet = tvPaint.measureText(indent);
            // The spaces string grows until it is at least as wide as indent; an indent as wide as
            // the view or wider leaves it empty.
            if (widthIndet < widthTextView) {
                while ((tvPaint.measureText(space)) < widthIndet)
                    space += " ";
            }
        }
        float widthSpace = tvPaint.measureText(space);

        //先按照回车划分，逐行判断每一行，若超过TextView宽度，进行补\n
        String[] rows = text.replaceAll("\r", "").split("\n");
        final StringBuilder sbText = new StringBuilder();
        float lineWidth = 0;
        for (String line : rows) {
            float len = tvPaint.measureText(line);
            if (len <= widthTextView) {
                sbText.append(line);
            } else {
                lineWidth = 0;
                for (int idx = 0, l = line.length(); idx != l; ++idx) {
                    String cs = line.substring(idx, idx + 1);
                    // A lineWidth near zero after the first character marks the start of a
                    // continuation line, which gets the indent spaces.
                    if (lineWidth < 0.1F && idx != 0) {
                        lineWidth += widthSpace;
                        sbText.append(space);
                    }

                    float charWidth = tvPaint.measureText(cs);
                    // A line holding at most the indent accepts the next character even if it
                    // overflows, so a single too-wide character cannot loop forever.
                    boolean lineEmpty = lineWidth <= widthSpace;

                    lineWidth += charWidth;//加上这个字符的宽度
                    if (lineWidth <= widthTextView || lineEmpty) {
                        sbText.append(cs);
                    } else {
                        // On overflow, a newline is inserted, the width is reset and idx is
                        // stepped back so the same character is retried on the new line after the
                        // indent.
                        sbText.append("\n");
                        lineWidth = 0;
                        --idx;
                    }
                }
            }
            sbText.append("\n");
        }
        // Every row got a trailing newline; the last one is removed unless the input ended with
        // one. Example: "a\n" splits to ["a"] and stays "a\n", while "a" gives "a".
        if (!text.endsWith("\n"))
            sbText.deleteCharAt(sbText.length() - 1);
        String str = sbText.toString();
        return str;
    }
}
