/*
 * Stores age 12 before the Host is built, then checks that the pack list comes up with no age
 * dialog.
 */
package mobi.nullkm.mixedpuzzles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;

/** A start after the age was given, as the first start stored it, goes on to the pack list. */
@RunWith(RobolectricTestRunner.class)
public class SecondStartTest {
    @Test
    public void storedAgeSkipsQuestion() {
        Packs.ageGiven(12);
        assertNull(Packs.packList(new Host()).ageDialog);
    }
}
