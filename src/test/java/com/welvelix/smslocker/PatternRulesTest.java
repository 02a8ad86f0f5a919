package com.welvelix.smslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import com.welvelix.smslocker.view.ClassicLockPatternView;
import com.welvelix.smslocker.view.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pattern input and the rules that check a pattern, PIN or recovery code.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void touchesOverCellsReachTheListenerAsCells() {
        ClassicLockPatternView view = new ClassicLockPatternView(context);
        final List<String> calls = new ArrayList<String>();
        final List<PatternView.Cell> detected = new ArrayList<PatternView.Cell>();
        view.setOnPatternListener(new PatternView.OnPatternListener() {
            public void onPatternStart() { calls.add("start"); }
            public void onPatternDetected(List<PatternView.Cell> cells) { calls.add("detected"); detected.addAll(cells); }
            public void onPatternCleared() { calls.add("cleared"); }
        });

        // from cell 0 straight to cell 2 passes over cell 1, which is taken too
        ScreensKit.draw(view, "0247");

        // There is no cleared call, so the view keeps the pattern after it is detected.
        assertEquals("[start, detected]", calls.toString());
        // Cells are numbered row by row, three to a row, so cell n sits at row n/3, column n%3.
        // Cell 4 is (1, 1), the fourth cell detected.
        assertEquals("01247", PatternLockUtils.patternToString(detected));
        // assertSame holds because obtain returns one shared instance per coordinate.
        assertSame(PatternView.Cell.obtain(1, 1), detected.get(3));
    }

    @Test
    public void patternToStringAndBack() {
        List<PatternView.Cell> cells = PatternLockUtils.parsePattern("0258");
        assertEquals(4, cells.size());
        assertSame(PatternView.Cell.obtain(0, 2), cells.get(1));
        assertEquals("0258", PatternLockUtils.patternToString(cells));
        // A null list gives an empty string rather than throwing.
        assertEquals("", PatternLockUtils.patternToString(null));
    }

    @Test
    public void storedCodeMatchesOnlyTheRightPattern() {
        PatternLockUtils utils = new PatternLockUtils(context);
        // with no code stored every pattern passes
        assertTrue(utils.isPatternCorrect(PatternLockUtils.parsePattern("123")));

        LockerConfig.setLockPatternCode(context, "0124");
        assertTrue(utils.isPatternCorrect(PatternLockUtils.parsePattern("0124")));
        assertFalse(utils.isPatternCorrect(PatternLockUtils.parsePattern("0125")));
    }

    @Test
    public void lockoutDeadlineIsThirtySecondsAhead() {
        long before = SystemClock.elapsedRealtime();
        long deadline = new PatternLockUtils(context).updateLockTime();
        // Robolectric's clock does not move during the call, so the deadline is exactly 30000 ms
        // past the elapsedRealtime read before it.
        assertEquals(before + 30000, deadline);
        assertEquals(deadline, LockerConfig.getLockoutAttemptDeadline(context));
    }

    @Test
    public void pinHashIsSha1ThenMd5InHex() {
        // The expected value is a 40-digit SHA-1 hex part followed by a 32-digit MD5 hex part, 72
        // upper-case characters in all.
        assertEquals("7110EDA4D09E062AA5E4A390B0A572AC0D2C0220" + "81DC9BDB52D04DC20036DBD8313ED055",
                PatternLockUtils.hashString("1234"));
        // Null input yields null.
        assertNull(PatternLockUtils.hashString(null));
    }

    @Test
    public void recoveryCodeDependsOnTheMail() {
        String androidId = "9774D56D682E549C";
        // The code is checked without regard to letter case. The mail changes the expected code,
        // so the same code fails for another mail, for no mail, and for an empty one.
        assertTrue(PatternLockUtils.verifyRecoveryCode(androidId, "User@Mail.com", "08b25c"));
        assertFalse(PatternLockUtils.verifyRecoveryCode(androidId, "other@mail.com", "08B25C"));
        assertTrue(PatternLockUtils.verifyRecoveryCode(androidId, null, "BD53ED"));
        assertFalse(PatternLockUtils.verifyRecoveryCode(androidId, "", "08B25C"));
    }
}
