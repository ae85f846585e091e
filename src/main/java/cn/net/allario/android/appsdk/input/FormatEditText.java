/*
 * An abstract EditText that shows a clear icon on its right while it is focused and not empty,
 * limits typing according to a named input mode, and returns a cleaned value. A subclass supplies
 * the icon through getClearDrawable, which is used only when the layout set no right drawable.
 * setInputMode attaches at most one mode-specific TextWatcher and records minLen, maxLen and
 * inputMode. getValue later reads those fields to check the trimmed text and to remove characters
 * at fixed positions. The focus listener and the built-in watcher share hasFoucs, so the icon and
 * the change listener react only while the field has focus.
 */
package cn.net.allario.android.appsdk.input;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.net.allario.android.appsdk.popup.inputfilter.CardNumberWatcher;
import cn.net.allario.android.appsdk.popup.inputfilter.DecimalWatcher;
import cn.net.allario.android.appsdk.popup.inputfilter.GroupSeparatorWatcher;
import cn.net.allario.android.appsdk.popup.inputfilter.MobileNumberWatcher;
import cn.net.allario.android.appsdk.popup.inputfilter.PersonIdWatcher;
import cn.net.allario.android.appsdk.popup.inputfilter.PhoneNumberWatcher;
import cn.net.allario.android.appsdk.popup.inputfilter.PrefixCharWatcher;
import cn.net.allario.android.appsdk.util.CommonUtils;
import cn.net.allario.android.appsdk.open.iface.OnFormatTextChangedListener;

public abstract class FormatEditText extends AppCompatEditText
        implements View.OnFocusChangeListener {

    /**
     * Set up in init with its bounds, because setCompoundDrawables draws only drawables whose
     * bounds are already set.
     */
    private Drawable mClearDrawable;
    /**
     * An empty string is the default mode, in which getValue applies only the length checks.
     */
    private String inputMode = "";
    /**
     * Zero turns off the maximum: no LengthFilter is installed and getValue skips the max check. A
     * zero minLen likewise turns off the minimum.
     */
    private int maxLen = 0;
    private int minLen = 0;
    /**
     * Holds the watcher added by the last setInputMode call, so the next call can detach it before
     * adding another.
     */
    private TextWatcher twCustom = null;
    /**
     * Receives the new text on each change made while the field is focused. It is protected so
     * subclasses can set it.
     */
    protected OnFormatTextChangedListener formatTextChangedListener = null;

    /**
     * Mirrors the last focus change and starts false. Text set before the field is first focused
     * neither shows the icon nor reaches the listener.
     */
    private boolean hasFoucs;

    public FormatEditText(Context context) {
        this(context, null);
    }

    public FormatEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public FormatEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // init runs after super returns and after the field initializers, so myTextWatcher is
        // already built when it is registered.
        init();
    }

    private void init() {
        // Index 2 of getCompoundDrawables is the right drawable, in the order left, top, right,
        // bottom.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getClearDrawable();
        }
        if (mClearDrawable != null) {
            mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        }
        // The icon starts hidden and is shown only by a later focus or text change.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(myTextWatcher);
    }

    protected abstract Drawable getClearDrawable();

    // Clear the text when the clear icon on the right is tapped
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The right drawable is present only while the icon is visible, so a hidden icon
            // cannot be tapped.
            if (getCompoundDrawables()[2] != null) {
                // A tap counts when x lies inside the right padding area but left of the plain
                // padding, which is the icon itself. For example, with width 300,
                // totalPaddingRight 60 and paddingRight 10, x must be between 240 and 290.
                boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight()))
                        && (event.getX() < (getWidth() - getPaddingRight()));
                if (isInnerWidth) {
                    this.setText("");
                }
            }
        }
        // The event still goes to the superclass, so cursor placement and focus handling continue
        // after a clear.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFoucs) {
        this.hasFoucs = hasFoucs;
        if (hasFoucs) {
            // On regaining focus the icon reappears only if there is text to clear.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable drawableRight = visible ? mClearDrawable : null;
        // Only the right slot changes; the left, top and bottom drawables are passed back
        // unchanged.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], drawableRight, getCompoundDrawables()[3]);
    }

    // Shows the clear icon and forwards changes while the field has focus
    private TextWatcher myTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Changes made while unfocused, such as programmatic setText, update neither the icon
            // nor the listener.
            if (hasFoucs) {
                setClearIconVisible(s.length() > 0);
                if (formatTextChangedListener != null) {
                    formatTextChangedListener.onChanged(s);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public void setInputMode(String inputMode, int minLen, int maxLen) {
        // Detaching the previous mode's watcher keeps repeated calls from stacking watchers on the
        // same text.
        if (this.twCustom != null) {
            this.removeTextChangedListener(this.twCustom);
        }
        this.twCustom = null;

        // Each branch sets its own key listener or input type. Fixed-format modes ignore the
        // minLen and maxLen arguments and use their own bounds.
        if ("group_no".equals(inputMode)) {
            this.minLen = minLen;
            this.maxLen = maxLen;
            // A maximum below the minimum is raised to it. For example, min 8 and max 4 become
            // 8..8.
            if (this.maxLen < this.minLen) {
                this.maxLen = this.minLen;
            }
            this.inputMode = inputMode;
            // DigitsKeyListener limits typed characters to the listed set, here digits and space.
            this.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
            this.twCustom = new GroupSeparatorWatcher(this.maxLen, this.minLen);
        } else if ("card_no".equals(inputMode)) {
            this.minLen = 14;
            this.maxLen = 14;
            this.inputMode = inputMode;
            this.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
            this.twCustom = new PhoneNumberWatcher();
        } else if ("card_pwd".equals(inputMode)) {
            this.minLen = 6;
            this.maxLen = 6;
            this.inputMode = inputMode;
            this.setTransformationMethod(PasswordTransformationMethod.getInstance());
            this.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            this.twCustom = new PrefixCharWatcher("0123456789", this.maxLen);
        } else if ("user_pwd".equals(inputMode)) {
            // Bounds are clamped to 6..30 and max is then raised to min. For example, 4 and 50
            // give 6..30, while 40 and 50 give min 40, max 30, and max is then raised to 40.
            this.minLen = minLen;
            if (this.minLen < 6) {
                this.minLen = 6;
            }
            this.maxLen = maxLen;
            if (this.maxLen > 30) {
                this.maxLen = 30;
            }
            if (this.maxLen < this.minLen) {
                this.maxLen = this.minLen;
            }
            this.inputMode = inputMode;
            this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            this.setTransformationMethod(PasswordTransformationMethod.getInstance());
            if (this.maxLen > 0) {
                // In this mode length is capped by a LengthFilter rather than by a custom watcher.
                this.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                        this.maxLen)});
            }
        } else if ("mobile_no".equals(inputMode)) {
            this.inputMode = inputMode;
            this.minLen = 13;
            this.maxLen = 13;
            this.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
            this.twCustom = new MobileNumberWatcher();
        } else if ("english_number".equals(inputMode)) {
            this.inputMode = inputMode;
            this.minLen = minLen;
            this.maxLen = maxLen;
            if (this.maxLen < this.minLen) {
                this.maxLen = this.minLen;
            }
            this.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            this.twCustom = new PrefixCharWatcher("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz", this.maxLen);
        } else if ("char".equals(inputMode)) {
            this.inputMode = inputMode;
            this.minLen = minLen;
            this.maxLen = maxLen;
            if (this.maxLen < this.minLen) {
                this.maxLen = this.minLen;
            }
            this.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            this.twCustom = new PrefixCharWatcher("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_-.@", this.maxLen);
        } else if ("login_id".equals(inputMode)) {
            this.inputMode = inputMode;
            this.minLen = minLen;
            this.maxLen = maxLen;
            if (this.maxLen < this.minLen) {
                this.maxLen = this.minLen;
            }
            this.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            this.twCustom = new PrefixCharWatcher("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_-.@*", this.maxLen);
        } else if ("english".equals(inputMode)) {
            this.inputMode = inputMode;
            this.minLen = minLen;
            this.maxLen = maxLen;
            if (this.maxLen < this.minLen) {
                this.maxLen = this.minLen;
            }
            this.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            this.twCustom = new PrefixCharWatcher("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz", this.maxLen);
        } else if ("number".equals(inputMode)) {
            this.inputMode = inputMode;
            this.minLen = minLen;
            this.maxLen = maxLen;
            if (this.maxLen < this.minLen) {
                this.maxLen = this.minLen;
            }
            this.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            this.twCustom = new PrefixCharWatcher("0123456789", this.maxLen);
        } else if ("person_id".equals(inputMode)) {
            this.inputMode = inputMode;
            this.minLen = 21;
            this.maxLen = 21;
            this.setKeyListener(DigitsKeyListener.getInstance("0123456789X "));
            this.twCustom = new PersonIdWatcher();
        } else if ("email".equals(inputMode)) {
            this.inputMode = inputMode;
            this.minLen = 5;
            // Email uses fixed bounds of 5..40 whatever arguments are passed.
            this.maxLen = 40;
            this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            if (this.maxLen > 0) {
                this.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                        this.maxLen)});
            }
        } else if ("money0".equals(inputMode)) {
            this.inputMode = inputMode;
            this.minLen = minLen;
            this.maxLen = maxLen;
            if (this.maxLen < this.minLen) {
                this.maxLen = this.minLen;
            }
            this.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            this.twCustom = new PrefixCharWatcher("0123456789", this.maxLen, "0");
        } else if ("money".equals(inputMode)) {
            this.inputMode = inputMode;
            this.minLen = 1;
            this.maxLen = 10;
            this.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            this.twCustom = new DecimalWatcher(this.maxLen);
        } else if ("bank_no".equals(inputMode)) {
            this.minLen = 14;
            this.maxLen = 23;
            this.inputMode = inputMode;
            this.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
            this.twCustom = new CardNumberWatcher();
        } else {
            // An unknown mode falls back to plain text with only the caller's length bounds, and
            // inputMode is cleared so getValue does no reformatting.
            this.minLen = minLen;
            this.maxLen = maxLen;
            if (this.maxLen < this.minLen) {
                this.maxLen = this.minLen;
            }
            this.inputMode = "";
            this.setInputType(InputType.TYPE_CLASS_TEXT);
            if (this.maxLen > 0) {
                this.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLen)});
            }
        }
        // Modes that rely only on filters or input type leave twCustom null, so nothing is
        // attached for them.
        if (this.twCustom != null) {
            this.addTextChangedListener(this.twCustom);
        }
    }

    /**
     * Returns the trimmed text reduced to what the current mode accepts, or an empty string when
     * it fails. The length checks run first, so when min and max are set, later branches see a
     * length within them.
     */
    public String getValue() {
        String value = this.getText().toString().trim();
        if (this.maxLen > 0 && value.length() > this.maxLen) {
            value = "";
        } else if (this.minLen > 0 && value.length() < this.minLen) {
            value = "";
        } else if ("group_no".equals(this.inputMode)) {
            value = value.replaceAll(" ", "");
        } else if ("card_no".equals(this.inputMode)) {
            // Drops the characters at indices 4 and 9; at the fixed length 14 the result has 12
            // characters.
            value = value.substring(0, 4) + value.substring(5, 9) + value.substring(10);
        } else if ("card_pwd".equals(this.inputMode)) {
            if (value.length() != 6 && value.length() != 8) {
                value = "";
            }
        } else if ("mobile_no".equals(this.inputMode)) {
            // Requires a leading 1, then drops indices 3 and 8, so 13 characters become 11.
            if (value.substring(0, 1).equals("1")) {
                value = value.substring(0, 3) + value.substring(4, 8) + value.substring(9);
            } else {
                value = "";
            }
        } else if ("person_id".equals(this.inputMode)) {
            // Drops indices 6, 15 and 19, so 21 characters become 18, which are then checked digit
            // by digit and by their embedded date.
            value = value.substring(0, 6) + value.substring(7, 15) + value.substring(16, 19) + value.substring(20);
            if (!CommonUtils.isValidIdCard(value)) {
                value = "";
            }
        } else if ("email".equals(this.inputMode)) {
            // Accepts letters, digits, underscore, dot or hyphen before the @. After it come
            // either dotted labels or a bracketed three-number prefix, ending with 2 to 4 letters
            // or 1 to 3 digits.
            if (!value.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
                value = "";
            }
        } else if ("money".equals(this.inputMode)) {
            try {
                // The parse only tests that the text is a number; the trimmed text itself is
                // returned, not the parsed value.
                Double.parseDouble(value);
            } catch (Exception e) {
                value = "";
            }
        } else if ("bank_no".equals(this.inputMode)) {
            // Each accepted length drops one character after every group of four. 14 becomes 12,
            // 19 becomes 16 and 23 becomes 19; any other length is rejected.
            switch (value.length()) {
                case 14:
                    value = value.substring(0, 4) + value.substring(5, 9) + value.substring(10);
                    break;
                case 19:
                    value = value.substring(0, 4) + value.substring(5, 9) + value.substring(10, 14) + value.substring(15);
                    break;
                case 23:
                    value = value.substring(0, 4) + value.substring(5, 9) + value.substring(10, 14) + value.substring(15, 19) + value.substring(20);
                    break;
                default:
                    value = "";
                    break;
            }
        }
        return value;
    }

    public void setReadOnly(boolean readonly) {
        // Without focusability the field cannot take focus or typing; setFocus or
        // setReadOnly(false) restores it.
        if (readonly) {
            this.setCursorVisible(false);
            this.setFocusable(false);
            this.setFocusableInTouchMode(false);
        } else {
            this.setCursorVisible(true);
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
        }
    }

    public void setPwdVisiable(boolean flag) {
        // HideReturnsTransformationMethod shows the plain text, and PasswordTransformationMethod
        // masks it again.
        if (flag) {
            this.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            this.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    public void setFocus() {
        this.setCursorVisible(true);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // Focusability is restored before requestFocus, which would otherwise be refused.
        this.requestFocus();
    }
}
