/*
 * Tests the formatting watchers behind EditFormatText's modes, on the one-field input dialog. Each
 * test sets a mode, types at the end or deletes one character, and compares the reformatted text.
 * Grouped modes rebuild their spaces after every change, so deleting at a space's index is checked
 * to remove the character before that space and regroup the rest.
 */
package cn.net.allario.android.appsdk.open.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import cn.net.allario.android.appsdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The formatting watchers, driven through an EditFormatText of the input dialog layout: keys are
 * typed one at a time at the end, a backspace deletes one character.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InputWatchersTest {

    private EditFormatText edit;

    @Before
    public void setUp() {
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_common_input_one, null);
        edit = (EditFormatText) view.findViewById(R.id.et_content);
    }

    private void type(String keys) {
        for (char c : keys.toCharArray()) {
            edit.getText().append(c);
        }
    }

    /**
     * Deletes the single character at index; when that index holds a grouping space, the watcher
     * decides what really goes.
     */
    private void backspaceAt(int index) {
        edit.getText().delete(index, index + 1);
    }

    private String text() {
        return edit.getText().toString();
    }

    // bank_no: CardNumberWatcher

    @Test
    public void cardNumberIsGroupedByFourUpToNineteenDigits() {
        edit.setInputMode("bank_no", 0, 0);
        // Twenty-three digits are typed, and only 19 are kept, in groups of four.
        type("62220212345678901234567");
        assertEquals("6222 0212 3456 7890 123", text());
    }

    @Test
    public void cardNumberBackspaceOnSpaceRemovesDigitBefore() {
        edit.setInputMode("bank_no", 0, 0);
        type("12345678");
        // In "1234 5678" index 4 is the space; the 4 before it goes and the rest regroups as "1235
        // 678".
        backspaceAt(4);
        assertEquals("1235 678", text());
    }

    @Test
    public void groupNumberBackspaceOnSpaceRemovesDigitBefore() {
        edit.setInputMode("group_no", 12, 14);  // as the card number fields set it
        type("12345678");
        backspaceAt(4);
        assertEquals("1235 678", text());
    }

    @Test
    public void cardNumberDropsTrailingSpace() {
        edit.setInputMode("bank_no", 0, 0);
        // A space typed after a full group is trimmed instead of starting an empty group.
        type("1234 ");
        assertEquals("1234", text());
    }

    // card_no: PhoneNumberWatcher

    @Test
    public void phoneNumberIsTwelveDigitsInGroupsOfFour() {
        edit.setInputMode("card_no", 0, 0);
        // Fourteen digits are typed, and only 12 are kept, as three groups of four.
        type("12345678901234");
        assertEquals("1234 5678 9012", text());
    }

    @Test
    public void phoneNumberBackspaceOnSecondSpaceRemovesDigitBefore() {
        edit.setInputMode("card_no", 0, 0);
        type("1234567890");
        // In "1234 5678 90" index 9 is the second space; the 8 goes, and the remaining "123456790"
        // regroups as shown.
        backspaceAt(9);
        assertEquals("1234 5679 0", text());
    }

    // mobile_no: MobileNumberWatcher

    @Test
    public void mobileNumberIsGroupedThreeFourFour() {
        edit.setInputMode("mobile_no", 0, 0);
        // Twelve digits are typed, and the first 11 are kept, grouped 3-4-4.
        type("138123456789");
        assertEquals("138 1234 5678", text());
    }

    @Test
    public void mobileNumberMustStartWithOne() {
        edit.setInputMode("mobile_no", 0, 0);
        // The 9 and 8 are dropped because no number has begun with 1 yet, so only "13" remains.
        type("9813");
        assertEquals("13", text());
    }

    @Test
    public void mobileNumberBackspaceOnSpaceRemovesDigitBefore() {
        edit.setInputMode("mobile_no", 0, 0);
        type("1381234");
        // In "138 1234" index 3 is the space; the 8 goes, leaving "131 234".
        backspaceAt(3);
        assertEquals("131 234", text());
    }

    // money: DecimalWatcher

    @Test
    public void decimalKeepsTwoFractionDigits() {
        edit.setInputMode("money", 0, 0);
        type("12.345");
        // A third digit after the point is refused, so two decimal places remain.
        assertEquals("12.34", text());
    }

    @Test
    public void decimalLeadingZeroTakesNoMoreDigits() {
        edit.setInputMode("money", 0, 0);
        // A lone leading 0 refuses further digits, though a point may follow, as the next test
        // shows.
        type("05");
        assertEquals("0", text());
    }

    @Test
    public void decimalZeroThenDotStays() {
        edit.setInputMode("money", 0, 0);
        type("0.5");
        assertEquals("0.5", text());
    }

    @Test
    public void decimalIsCutAtTenCharacters() {
        edit.setInputMode("money", 0, 0);
        // Twelve digits are cut to the 10-character limit.
        type("123456789012");
        assertEquals("1234567890", text());
    }

    // person_id: PersonIdWatcher

    @Test
    public void personIdIsGroupedSixEightThreeOne() {
        edit.setInputMode("person_id", 0, 0);
        // Nineteen characters are typed; 18 are kept and grouped 6-8-3-1.
        type("11010519491231002X9");
        assertEquals("110105 19491231 002 X", text());
    }

    @Test
    public void personIdBackspaceOnSpaceRemovesCharacterBefore() {
        edit.setInputMode("person_id", 0, 0);
        type("11010519491231002X");
        // Index 15 is the space after the eight-digit date group; the date's last 1 goes and the
        // remaining 17 characters regroup 6-8-3.
        backspaceAt(15);
        assertEquals("110105 19491230 02X", text());
    }
}
