/*
 * Limits the field to 3 integer digits and 2 decimal digits, then sets "12345.678". The expected
 * "123.67" shows that the integer part keeps its first three digits and the decimals are cut, not
 * rounded: 678 becomes 67.
 */
package com.widget.texteditor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NumEditTextTest {

    @Test
    public void tooManyIntegerAndDecimalDigitsAreBothTrimmed() {
        NumEditText input = new NumEditText(RuntimeEnvironment.getApplication());
        input.setIntCount(3);
        input.setPrecision(2);
        input.setText("12345.678");
        assertEquals("123.67", input.getText().toString());
    }
}
