/*
 * Drives freshly started games through the Phone helper, pressing keys and reading private canvas
 * fields by reflection. The tests cover the menu, the instructions screen, battles, tournament
 * rounds, pausing, switching players and quitting. Each test builds its own Phone, which starts a
 * new MIDlet. The emulator's game loop runs on its own thread, so checks either read state right
 * after a key or poll with waitFor until a condition holds or the wait times out. Some tests set
 * unit arrays directly so that outcomes do not depend on timing or aim.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job, each on a freshly started MIDlet. */
public class GameTest {

    @Test
    public void loadingScreenGivesWayToTheMenu() {
        Phone phone = new Phone();
        // The canvas is still in state 0 right after start; atMenu then waits for state 1 with the
        // intro finished.
        assertEquals(0, phone.canvas.state);
        phone.atMenu();
        // With the emulator's empty record store, the best score reads as the string "0".
        assertEquals("0", phone.get("bestScore"));
    }

    @Test
    public void menuMovesWrapsAndOpensTheGameOptions() {
        Phone phone = new Phone().atMenu();
        // UP from index 0 wraps to 2 and DOWN from 2 wraps back to 0, so the menu has three
        // entries.
        phone.action(Canvas.UP);
        assertEquals(2, phone.get("menuIndex"));
        phone.action(Canvas.DOWN);
        assertEquals(0, phone.get("menuIndex"));
        // FIRE on entry 0 opens the submenu; two DOWNs and FIRE then pick its third option, which
        // closes it while the canvas stays in state 1.
        phone.action(Canvas.FIRE);
        assertEquals(true, phone.get("inSubMenu"));
        phone.action(Canvas.DOWN);
        phone.action(Canvas.DOWN);
        phone.action(Canvas.FIRE);
        assertEquals(false, phone.get("inSubMenu"));
        assertEquals(1, phone.canvas.state);
    }

    @Test
    public void instructionsShowTheTextAndGoBack() throws Exception {
        Phone phone = new Phone().atMenu();
        // Entry 1 replaces the canvas on the display with the instructions form.
        phone.action(Canvas.DOWN);
        phone.action(Canvas.FIRE);
        Phone.waitFor("the instructions", () -> Phone.current(phone.midlet) instanceof InstructionsForm);
        InstructionsForm form = (InstructionsForm) Phone.current(phone.midlet);
        assertEquals(Strings.instructionsText, ((StringItem) form.get(0)).getText());

        // getCommands is not public, so reflection reads the form's commands; the first one is
        // fired as the back command through the emulator's display access, and the canvas must
        // come back.
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Command back = (Command) ((Vector<?>) commands.invoke(form)).elementAt(0);
        MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().commandAction(back, form);
        Phone.waitFor("the canvas", () -> Phone.current(phone.midlet) == phone.canvas);
    }

    @Test
    public void battleHitsConquersOnTheFourthHitAndSavesTheScore() {
        // fight(0) has already frozen enemy throws and walks, and aimAtEnemy sets positions so the
        // player's stone lands on enemy row 0.
        Phone phone = new Phone().fight(0);
        int[] enemy = phone.canvas.actor2sq[0];
        phone.aimAtEnemy();
        for (int hit = 1; hit <= 3; hit++) {
            // Each throw waits until the enemy's index 8 is back to 0 and no player stone is in
            // flight, so that the stone counts; index 4 then equals the hit number.
            Phone.waitFor("the stun to end", () -> enemy[8] == 0 && !(Boolean) phone.get("playerStoneFlying"));
            phone.action(Canvas.FIRE);
            int hits = hit;
            Phone.waitFor("hit " + hit, () -> enemy[4] == hits);
            assertEquals(1, enemy[0]);
        }
        // Three hits give 15 points, 5 each; the fourth hit adds 55, making 70.
        assertEquals(15, phone.get("score"));
        Phone.waitFor("the stun to end", () -> enemy[8] == 0);
        phone.action(Canvas.FIRE);
        Phone.waitFor("the kill", () -> (Integer) phone.get("score") == 70);
        // After the fourth hit the enemy is still marked 1 at index 0 and its hit count has
        // returned to 0.
        assertEquals(1, enemy[0]);
        assertEquals(0, enemy[4]);

        Phone.waitFor("the result", () -> {
            // The knockout repeats inside the poll because hitPlayersOut skips players whose index
            // 6 is set.
            phone.hitPlayersOut();
            return (Boolean) phone.get("resultShown");
        });
        // A score of 70 gives the poor-score text; FIRE leaves state 3, and key 0 returns to the
        // menu with 70 saved as the best.
        assertEquals(Strings.msgPoorScore, phone.get("statusText"));
        phone.action(Canvas.FIRE);
        assertEquals(3, phone.canvas.state);
        phone.key(Canvas.KEY_NUM0);
        assertEquals(1, phone.canvas.state);
        assertEquals("70", phone.get("bestScore"));
    }

    @Test
    public void tournamentRoundEndsAfterSixOpponentsAndEndsAfterSixPlayers() {
        Phone phone = new Phone().fight(1);
        // hitEnemiesOut is repeated inside the poll because it skips enemies whose index 8 is set;
        // state 4 is the level-complete screen, after which round 2 starts in state 2.
        Phone.waitFor("the level-complete screen", () -> {
            phone.hitEnemiesOut();
            return phone.canvas.state == 4;
        });
        Phone.waitFor("round 2", () -> phone.canvas.state == 2);
        assertEquals("Round 2:   " + Strings.msgRoundCleared, phone.get("statusText"));

        // The walk-in counts as done once input is unlocked and player row 1 has reached a sixth
        // of the screen width.
        Phone.waitFor("the walk-in", () -> !(Boolean) phone.get("inputLocked")
                && phone.canvas.actor1sq[1][2] >= phone.canvas.getWidth() / 6);
        phone.action(Canvas.FIRE);
        Phone.waitFor("the result", () -> {
            phone.hitPlayersOut();
            return (Boolean) phone.get("resultShown");
        });
        // Losing in tournament round 2 shows the not-bad text.
        assertEquals(Strings.msgNotBad, phone.get("statusText"));
    }

    @Test
    public void softKeyPausesAndContinueResumesTheSameBattle() {
        Phone phone = new Phone().fight(0);
        // A hit count of 2 is planted on enemy 0 so that the battle can be shown to resume rather
        // than restart.
        phone.canvas.actor2sq[0][4] = 2;
        // Key code -6 moves to state 1 with the exit prompt raised; FIRE then returns to state 3.
        phone.key(-6);
        assertEquals(1, phone.canvas.state);
        assertEquals(true, phone.get("exitPrompt"));
        phone.action(Canvas.FIRE);
        assertEquals(3, phone.canvas.state);
        assertEquals(false, phone.get("exitPrompt"));
        assertEquals(2, phone.canvas.actor2sq[0][4]);
    }

    @Test
    public void poundAndStarHandControlToTheNextUnstunnedPlayer() {
        Phone phone = new Phone().fight(0);
        int[][] players = phone.canvas.actor1sq;
        // Row 1 starts controlled (index 1 set). Stunning row 2 through index 6 makes pound skip
        // it and wrap to row 0; star then steps back past row 2 to row 1.
        assertEquals(1, players[1][1]);
        players[2][6] = 1;
        phone.key(Canvas.KEY_POUND);
        assertEquals(1, players[0][1]);
        assertEquals(0, players[1][1]);
        assertEquals(0, players[2][1]);
        phone.key(Canvas.KEY_STAR);
        assertEquals(1, players[1][1]);
        assertEquals(0, players[0][1]);
    }

    @Test
    public void keyOneJumpsToLevelCompleteAndOnToRoundFive() {
        Phone phone = new Phone().fight(1);
        // Key 1 jumps straight to state 4. After each walk-in, FIRE starts the next round, so four
        // passes reach round 5.
        for (int round = 2; round <= 5; round++) {
            phone.key(Canvas.KEY_NUM1);
            assertEquals(4, phone.canvas.state);
            Phone.waitFor("the walk-in", () -> phone.canvas.state == 2 && !(Boolean) phone.get("inputLocked")
                    && phone.canvas.actor1sq[1][2] >= phone.canvas.getWidth() / 6);
            phone.action(Canvas.FIRE);
        }
        assertEquals("Round 5:   Now it's getting serious!", phone.get("statusText"));
    }

    /** Without its frame delay, the game loop hands on round after round while frames are painted. */
    @Test(timeout = 20000)
    public void levelCompleteAndWalkInWhileFramesArePainted() {
        Phone phone = new Phone().fight(1);
        Graphics g = Image.createImage(phone.canvas.getWidth(), phone.canvas.getHeight()).getGraphics();
        // With frameDelay 0 the loop runs freely. Whenever the fight is on or input is unlocked,
        // the test sets timer to 90 and forces state 4, repeating level-complete and walk-in for
        // five seconds of painting into an off-screen image. The test fails if the whole run
        // exceeds 20 s.
        phone.set("frameDelay", 0);
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            if (phone.canvas.state == 3 || !(Boolean) phone.get("inputLocked")) {
                phone.set("timer", 90);
                phone.canvas.state = 4;
            }
            phone.canvas.paint(g);
        }
    }

    @Test
    public void quitEndsTheMidlet() {
        Phone phone = new Phone().atMenu();
        // UP wraps to entry 2. After FIRE the emulator holds no context for the MIDlet.
        phone.action(Canvas.UP);
        phone.action(Canvas.FIRE);
        assertNull(MIDletBridge.getMIDletContext(phone.midlet));
    }
}
