/*
 * Checks three rules: the result text chosen by score in a battle or by round in a tournament, the
 * bounds of the player's horizontal movement, and that a stunned enemy takes no further hit. Each
 * test reaches the fight through Phone.fight, which freezes enemy throws and walks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The rules the jobs rest on. */
public class RulesTest {

    /**
     * Repeats the knockout inside the poll because players whose index 6 is set are skipped.
     */
    private static void lose(Phone phone) {
        Phone.waitFor("the result", () -> {
            phone.hitPlayersOut();
            return (Boolean) phone.get("resultShown");
        });
    }

    @Test
    public void resultTextFollowsTheScoreInBattleAndTheRoundInTournament() {
        Phone phone = new Phone();
        // Scores of 100, 300 and 500 map to the low, crazy and impressed texts; key 0 returns to
        // the menu before the next fight, leaving 500 as the best.
        int[] scores = {100, 300, 500};
        String[] texts = {Strings.msgLowScore, Strings.msgCrazyScore, Strings.msgImpressed};
        for (int i = 0; i < scores.length; i++) {
            phone.fight(0);
            phone.set("score", scores[i]);
            lose(phone);
            assertEquals(texts[i], phone.get("statusText"));
            phone.key(Canvas.KEY_NUM0);
        }
        assertEquals("500", phone.get("bestScore"));

        phone.fight(1);
        // A loss in tournament round 1 shows the try-again text whatever the score.
        lose(phone);
        assertEquals(Strings.msgTryAgain, phone.get("statusText"));
    }

    @Test
    public void playerStaysInItsOwnHalfOfTheField() throws InterruptedException {
        Phone phone = new Phone().fight(0);
        phone.aimAtEnemy();
        int[] player = phone.canvas.actor1sq[1];
        // After 1.5 s of RIGHT the player is past x 60, but x plus 15 stays within the left half;
        // from x 6, LEFT stops at 0.
        phone.hold(Canvas.RIGHT, 1500);
        assertTrue(player[2] > 60);
        assertTrue(player[2] + 15 <= phone.canvas.getWidth() / 2);
        player[2] = 6;
        phone.hold(Canvas.LEFT, 800);
        assertEquals(0, player[2]);
    }

    @Test
    public void stunnedEnemyTakesNoFurtherHit() {
        Phone phone = new Phone().fight(0);
        phone.aimAtEnemy();
        int[] enemy = phone.canvas.actor2sq[0];
        phone.action(Canvas.FIRE);
        // The stones are awaited as ditchesSq rows 1 and 2 change from -1. The second stone
        // arrives while enemy index 8 is set, so hits stay at 1 and the score at 5.
        Phone.waitFor("the first stone", () -> phone.canvas.ditchesSq[1][0] != -1);
        assertEquals(1, enemy[4]);
        phone.action(Canvas.FIRE);
        Phone.waitFor("the second stone", () -> phone.canvas.ditchesSq[2][0] != -1);
        assertEquals(1, enemy[8]);
        assertEquals(1, enemy[4]);
        assertEquals(5, phone.get("score"));
    }
}
