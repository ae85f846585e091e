/*
 * Tests EditFormatText's input modes. setUp inflates the two-field input dialog under the app
 * theme and takes its first field. Each test picks a mode with setInputMode(mode, min, max),
 * appends characters one at a time as a keyboard would, and checks either the shown text or
 * getValue. getValue returns the text without grouping spaces when the input meets the mode's
 * rule, and "" when a length, check code, date or address shape fails it.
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
 * EditFormatText's input modes: the characters each mode keeps, its length bounds and the value
 * getValue hands back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditFormatTextModesTest {

    private EditFormatText edit;

    @Before
    public void setUp() {
        // The theme wrapper lets the layout's themed attributes resolve against a plain
        // Application.
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_common_input_two, null);
        edit = (EditFormatText) view.findViewById(R.id.et_content_1);
    }

    /**
     * Appending one character at a time lets the mode's watcher run after each key, as it would
     * while typing.
     */
    private void type(String keys) {
        for (char c : keys.toCharArray()) {
            edit.getText().append(c);
        }
    }

    @Test
    public void bankNoValueDropsSpaces() {
        // A min and max of 0 leave the bank mode's own length rules in force.
        edit.setInputMode("bank_no", 0, 0);
        type("6222021234567890");
        assertEquals("6222021234567890", edit.getValue());
    }

    @Test
    public void bankNoRejectsLengthsOtherThanTwelveSixteenNineteen() {
        edit.setInputMode("bank_no", 0, 0);
        // Fifteen digits is none of the accepted 12, 16 or 19.
        type("622202123456789");
        assertEquals("", edit.getValue());
    }

    @Test
    public void cardNoValueIsTwelveDigits() {
        edit.setInputMode("card_no", 0, 0);
        type("123456789012");
        assertEquals("123456789012", edit.getValue());
    }

    @Test
    public void mobileNoValueIsElevenDigits() {
        edit.setInputMode("mobile_no", 0, 0);
        type("13812345678");
        assertEquals("13812345678", edit.getValue());
    }

    @Test
    public void personIdValueWithValidCheckCode() {
        edit.setInputMode("person_id", 0, 0);
        type("11010519491231002X");
        assertEquals("11010519491231002X", edit.getValue());
    }

    @Test
    public void personIdWrongCheckCodeGivesEmpty() {
        edit.setInputMode("person_id", 0, 0);
        // The date is valid, so only the final check character fails here.
        type("110105194912310021");
        assertEquals("", edit.getValue());
    }

    @Test
    public void personIdWithADayTheMonthLacksGivesEmpty() {
        edit.setInputMode("person_id", 0, 0);
        // February has no 30th, so the date part fails even though every character is a digit.
        type("110105194902300020");
        assertEquals("", edit.getValue());
    }

    @Test
    public void cardPwdKeepsDigitsOnly() {
        edit.setInputMode("card_pwd", 0, 0);
        // Letters are dropped and the digits stop at six: 1234567 keeps "123456".
        type("12a34b567");
        assertEquals("123456", edit.getText().toString());
    }

    @Test
    public void userPwdLengthIsClampedToThirty() {
        // The asked maximum of 50 is clamped to 30, so 34 typed characters leave 30.
        edit.setInputMode("user_pwd", 4, 50);
        type("abcdefghij0123456789abcdefghij0123");
        assertEquals(30, edit.getText().length());
    }

    @Test
    public void userPwdNeedsAtLeastSix() {
        edit.setInputMode("user_pwd", 4, 50);
        // Five characters fail although min was 4, so the mode keeps its own floor of six.
        type("abcde");
        assertEquals("", edit.getValue());
    }

    @Test
    public void money0StripsLeadingZeros() {
        // Leading zeros are removed as they are typed, so "007" becomes "7".
        edit.setInputMode("money0", 0, 5);
        type("007");
        assertEquals("7", edit.getText().toString());
    }

    @Test
    public void moneyOnlyDotGivesEmpty() {
        edit.setInputMode("money", 0, 0);
        type(".");
        assertEquals("", edit.getValue());
    }

    @Test
    public void groupNoGroupsByFourAndValueDropsSpaces() {
        edit.setInputMode("group_no", 4, 23);
        // A min of 4 and a max of 23 give groups of four: nine digits show as "1234 5678 9".
        type("123456789");
        assertEquals("1234 5678 9", edit.getText().toString());
        assertEquals("123456789", edit.getValue());
    }

    @Test
    public void emailMustLookLikeAnAddress() {
        edit.setInputMode("email", 0, 0);
        type("user.name");
        assertEquals("", edit.getValue());
    }

    @Test
    public void plainModeCutsAtMaxLength() {
        // An empty mode only applies the length: seven keys against a max of 5 keep five.
        edit.setInputMode("", 2, 5);
        type("abcdefg");
        assertEquals("abcde", edit.getText().toString());
    }

    @Test
    public void newModeReplacesPreviousWatcher() {
        edit.setInputMode("mobile_no", 0, 0);
        // Only the bank watcher must remain, because a leftover mobile watcher would group 3-4
        // instead of 4-4.
        edit.setInputMode("bank_no", 0, 0);
        type("23456789");
        assertEquals("2345 6789", edit.getText().toString());
    }
}
