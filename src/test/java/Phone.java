import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts StoneAgeBattle in MicroEmulator's headless mode (new MIDlet, empty in-memory record
 * store) and plays it through the canvas's key handlers while the emulator paints.
 */
class Phone {
    final MIDlet midlet;
    final BattleCanvas canvas;

    Phone() {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--appclassloader", "system", "StoneAgeBattle"});
        waitFor("the canvas is shown", () -> {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            return m != null && m != before && current(m) instanceof BattleCanvas;
        });
        midlet = MIDletBridge.getCurrentMIDlet();
        canvas = (BattleCanvas) current(midlet);
    }

    static Displayable current(MIDlet m) {
        return Display.getDisplay(m).getCurrent();
    }

    /** Waits for the menu to stand still, so that it takes keys. */
    Phone atMenu() {
        waitFor("the menu", () -> canvas.state == 1 && !(Boolean) get("menuIntro"));
        return this;
    }

    /** Game, then Battle (option 0) or Tournament (option 1); waits for the walk-in to end. */
    Phone walkIn(int option) {
        atMenu();
        action(Canvas.FIRE);
        for (int i = 0; i < option; i++) {
            action(Canvas.DOWN);
        }
        action(Canvas.FIRE);
        waitFor("the walk-in", () -> canvas.state == 2 && !(Boolean) get("inputLocked")
                && canvas.actor1sq[1][2] >= canvas.getWidth() / 6);
        return this;
    }

    /** Walks in, stops the enemies' throws and walks, and starts the fight with FIRE. */
    Phone fight(int option) {
        walkIn(option);
        for (int[] enemy : canvas.actor2sq) {
            enemy[12] = Integer.MAX_VALUE;
        }
        action(Canvas.FIRE);
        waitFor("the fight", () -> canvas.state == 3 && !(Boolean) get("enemyAdvancing"));
        for (int[] enemy : canvas.actor2sq) {
            enemy[6] = 0;
        }
        return this;
    }

    /**
     * Places the controlled player (row 1) at (60, 100) and enemy row 0 where its stone lands,
     * 57 px right and 8 px up; the other units stand out of the way.
     */
    void aimAtEnemy() {
        int[][] players = canvas.actor1sq;
        int[][] enemies = canvas.actor2sq;
        place(players[0], 5, 10);
        place(players[1], 60, 100);
        place(players[2], 5, 180);
        place(enemies[0], 112, 80);
        place(enemies[1], 150, 180);
        place(enemies[2], 150, 10);
    }

    private static void place(int[] unit, int x, int y) {
        unit[2] = x;
        unit[3] = y;
    }

    void key(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    void action(int gameAction) {
        key(canvas.getKeyCode(gameAction));
    }

    /** Holds a direction down for the given time. */
    void hold(int gameAction, long millis) throws InterruptedException {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
        Thread.sleep(millis);
        canvas.keyReleased(canvas.getKeyCode(gameAction));
    }

    Object get(String name) {
        try {
            Field f = BattleCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(canvas);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    void set(String name, Object value) {
        try {
            Field f = BattleCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(canvas, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Gives every living, unstunned player its fourth hit, as an enemy stone would. */
    void hitPlayersOut() {
        for (int[] player : canvas.actor1sq) {
            if (player[0] == 1 && player[6] == 0) {
                player[4] = 4;
                player[6] = 1;
            }
        }
    }

    /** Gives every living, unstunned enemy its fourth hit, as a player stone would. */
    void hitEnemiesOut() {
        for (int[] enemy : canvas.actor2sq) {
            if (enemy[0] == 1 && enemy[8] == 0) {
                enemy[4] = 4;
                enemy[8] = 1;
            }
        }
    }
}
