/*
 * Starts a Phone to get the emulator's record store, then checks that updateScore replaces the
 * stored best only when the new score is strictly higher.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreStoreTest {

    @Test
    public void onlyAHigherScoreReplacesTheBest() {
        new Phone();
        assertEquals("0", ScoreStore.loadScore());
        ScoreStore.updateScore(50);
        assertEquals("50", ScoreStore.loadScore());
        ScoreStore.updateScore(30);
        assertEquals("50", ScoreStore.loadScore());
        ScoreStore.updateScore(50);
        assertEquals("50", ScoreStore.loadScore());
        ScoreStore.updateScore(80);
        assertEquals("80", ScoreStore.loadScore());
    }
}
