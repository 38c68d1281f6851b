/*
 * Runs a stone-throwing game on an MIDP full-screen canvas, moving through loading, menu, walk-in,
 * battle and level-complete screens by the value of state. A thread started in the constructor
 * ticks the loading bar, the walk-in and the level-complete wait, then asks for a repaint. paint
 * takes the same lock, draws each frame into an off-screen image and, in the battle, also moves
 * units and stones. Three player rows in actor1sq and three enemy rows in actor2sq hold every
 * unit's flags, position and counters, and the draw, move, stone and spawn methods all read and
 * write them. keyPressed starts a game through resetBattle and nextStage, steers the controlled
 * player, and after a result saves the score through ScoreStore and returns to the menu.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class BattleCanvas extends GameCanvas
{
        // Images
        private Image offscreen;
        private Image snap;
        private Image stoneImage;
        private Image bgImage;
        private Image logoImage;
        private Image ghostImage;
        private Image stars;
        private Image ditches;
        private Image goImage;
        private Image goImageBlur;
        private Image panel;
        private Image levelComp;
        private Image bodyImage1;
        private Image armUpImage1;
        private Image armDownImage1;
        private Image fuss1;
        private Image armHitImage1;
        private Image fuss2;
        /**
         * Ten digit images loaded from t0 to t9, so digits[d] draws the digit d. drawScore and
         * drawLives index it directly, so any index outside 0 to 9 throws.
         */
        private Image[] digits;
        private Image[] buschs;
        private Image[] bodyImage2;
        private Image[] armUpImage2;
        private Image[] armDownImage2;
        private Image[] armHitImage2;
        /**
         * Three mouth frames. Index 2 is drawn while the banner slides in or out and while the
         * text has not yet passed the panel, and the loading screen shows it once the bar is past
         * half way.
         */
        private Image[] mouthImages;

        // Menu
        private static String[] menuLabels;
        private static String[] optionLabels;

        /**
         * Message scrolled by drawStatusBanner. nextStage sets it to a round line, beginResult
         * sets it to a verdict, and the battle option in keyPressed sets it to the battle intro.
         */
        private String statusText;

        //back buffer canvas
        private Graphics offgraphics;

        /** Thread for our main Loop */
        private Thread gameThread;

        /**
         * Loop condition of the game thread. It is set to true before the thread starts, so the
         * first check passes.
         */
        private boolean running;
        /**
         * When true, state 3 paints the GO result instead of running the battle, and keyPressed
         * treats keys as the way back to the menu.
         */
        private boolean resultShown = false;
        /**
         * Set when a soft key pauses the battle. It turns menu item 0 into Continue, and choosing
         * that item returns to state 3 without calling resetBattle.
         */
        private boolean exitPrompt = false;
        /**
         * The stone flags work in pairs. Ready means the thrower's arm is up and drawPlayers or
         * drawEnemies draws the stone in hand. After four frames of wind-up, Ready clears and
         * Flying is set, and updatePlayerStone or updateEnemyStone then moves the stone until it
         * lands.
         */
        private boolean playerStoneFlying = false;
        private boolean playerStoneReady = false;
        private boolean enemyStoneReady = false;
        private boolean enemyStoneFlying = false;
        private boolean ghostActive = false;
        /**
         * True for the battle option, where kills add score and enemies respawn after every death.
         * False for the tournament, where stages, lives and enemy counts apply.
         */
        private boolean scoreMode;
        private boolean enemyAdvancing = true;
        private boolean goAnimating = false;
        /**
         * Set when the falling GO image lands. drawBackground then jitters scrollY for a few
         * frames and clears the flag.
         */
        private boolean shaking = false;
        private boolean showBanner = false;
        /**
         * True while the walk-in is still moving units, so FIRE in state 2 cannot start the battle
         * early.
         */
        private boolean inputLocked = false;
        private boolean inSubMenu = false;
        /**
         * While true, menu items slide in from the right, their labels are not drawn, and
         * keyPressed ignores menu input.
         */
        private boolean menuIntro = true;
        private boolean playerAdvancing = false;

        /**
         * Integer division gives 41 ms between ticks, so the loop runs a little under 24 times per
         * second once tick and paint time are added.
         */
        private int frameDelay = 1000 / 24;
        private int menuIndex = 0;
        private int score;
        /**
         * Background tile counts, computed in the constructor as the smallest counts whose tiles
         * cover the screen. For example, a 176-wide screen with 50-pixel tiles needs 4 columns,
         * since 3 tiles cover only 150. Until those loops run, both counts are 0 and
         * drawBackground draws nothing.
         */
        private int tileCols = 0;
        private int tileRows = 0;
        /**
         * Movement direction of the controlled player: 0 stop, 1 left, 2 right, 3 up, 4 down.
         * keyPressed sets it, and keyReleased and the bound and collision checks in movePlayer
         * reset it to 0.
         */
        private int playerDir = 0;

        // Stone throw
        private int playerStoneX;
        private int playerStoneY;
        private int playerAnimFrame = 0;
        /**
         * 99 marks that no enemy is winding up or throwing. aimStone sets this to the thrower's
         * row and the enemy stone's landing sets it back, so selectAttacker aims a new stone only
         * once the last one is down.
         */
        private int throwingEnemy = 99;
        private int stoneStepX;
        /**
         * Vertical speed of the player's stone. It starts at -2 times stoneSpeed so the stone
         * first rises, and it grows by 2 per frame.
         */
        private int stoneVelY;
        private int shadowY;
        private int playerThrowFrame;
        /**
         * Number of grass tiles per band. The constructor computes it with the same start and the
         * same 9-pixel step that drawGrass uses.
         */
        private int grassRows = 0;
        private int enemyThrowFrame;
        private int enemyStoneX;
        private int enemyStoneY;
        private int enemyStoneStepX;
        private int enemyStoneVelY;
        private int enemyShadowY;

        // Enemy movement bounds
        private int minY;
        /**
         * Enemy movement box set by initEnemyUnit for row 1. minX, half the screen width, is also
         * the right limit of the player half in movePlayer.
         */
        private int minX;
        private int maxY;

        /**
         * Position of the single rising ghost, taken from the unit that died last. drawGhost moves
         * it upward.
         */
        private int ghostX;
        private int ghostY;
        /**
         * Rise speed of the ghost in pixels per frame. It grows by one up to 7 and is reset to 0
         * when the ghost leaves.
         */
        private int ghostSpeed = 0;
        /**
         * Index of the last written slot in the ditchesSq ring.
         */
        private int trailPos;
        /**
         * Row of the enemy that advanceEnemy is walking in after spawnEnemy.
         */
        private int advancingEnemy = 0;

        // Goblur
        private int goX;
        private int goY;
        /**
         * Vertical offset added to the background, grass, trail and sharp GO image. It is non-zero
         * only while shaking is set.
         */
        private int scrollY = 0;
        /**
         * Countdown of the shake. drawBackground lowers it each frame and restores it to 8 when
         * the shake ends.
         */
        private int shakeCount = 8;

        // Banner
        private int bannerY;
        /**
         * Stage of drawStatusBanner: 0 set up below the screen, 1 slide in, 2 scroll the text, 3
         * slide out. drawBanner sets it back to 0 once the banner has left.
         */
        private int bannerState = 0;
        private int textX;
        /**
         * Number of times the text has scrolled fully off the left edge. Three passes end the text
         * stage.
         */
        private int textLoops;
        private int panelX;
        private int panelY;
        private int eyeOffsetX = 0;
        private int eyeOffsetY = 0;
        /**
         * Mouth frame chosen at random while the text scrolls.
         */
        private int mouthFrame;

        /**
         * Extra pixels added to each menu slide step. It counts down so the items slow as they
         * arrive, and it goes back to 20 when the intro ends.
         */
        private int menuSlideStep = 20;

        // Game logic
        private int stage;
        /**
         * Frame counter of the level-complete wait, advanced only by the game thread in state 4.
         * paint's hold phase ends after 80, and the thread moves on at 90.
         */
        private int timer = 0;
        private int advancingPlayer = 0;
        /**
         * Top of the level-complete image. It starts above the screen so the first phase drops it
         * in.
         */
        private int levelY = -65;
        private int levelSpeed = 10;
        /**
         * Phase of the level-complete animation in paint: 1 drop in, 2 hold, 3 rise out.
         */
        private int levelPhase = 1;
        /**
         * Rotating index into the enemy spawn heights. It is advanced before use, so from 0 the
         * spawns take heights 1, 2, 0, 1 and so on.
         */
        private int enemySpawnIndex = 0;
        private int playerSpawnIndex;
        /**
         * These two counters, one per side, are set to 4 by nextStage and lowered on each death.
         * With three units on the field, the counter is 0 after the fourth death, so no unit
         * respawns from then on, and -2 means all six have fallen. drawLives shows 2 plus the
         * counter, which is the number of units still to fall.
         */
        private int enemiesLeft;
        private int playerLives;
        /**
         * Horizontal pixels per frame of each stone. Twice this value is also the upward speed a
         * stone starts with.
         */
        private int stoneSpeed = 5;
        private int enemyStoneSpeed = 5;
        /**
         * Vertical shift applied to the loading bar.
         */
        private int bannerOffset = -15;
        /**
         * Top of the best-score line in the menu.
         */
        private int bannerBaseY = 60;

        /**
         * Shared random source. Math.abs(random.nextInt() % n) gives values from 0 to n-1, because
         * the remainder of an int by n lies between -(n-1) and n-1.
         */
        public Random random = new Random (System.currentTimeMillis ());
        private String bestScore;
        /**
         * Screen state read by paint, the game thread and keyPressed: 0 loading, 1 menu, 2
         * walk-in, 3 battle, 4 level complete.
         */
        public int state = 0;

        /**
         * One row per player unit. The code uses the columns as: 0 alive, 1 has control, 2 x, 3 y,
         * 4 hits taken, 5 step phase, 6 stunned, 7 stun frame counter, 8 star frame.
         */
        public int[][] actor1sq;
        /**
         * One row per enemy unit. Columns: 0 alive, 1 the row moveEnemy moves, 2 x, 3 y, 4 hits
         * taken, 5 step phase, 6 direction (0 stand, 1 left, 2 right, 3 up, 4 down), 7 step
         * counter, 8 stunned, 9 stun frame counter, 10 star frame, 11 look index into the enemy
         * images, 12 throw divisor. A smaller divisor means more frequent throws.
         */
        public int[][] actor2sq;
        /**
         * Ring of 50 landing spots as x, y pairs. addTrail writes one each time a stone lands, and
         * drawTrail draws them all.
         */
        public int[][] ditchesSq;

        /**
         * Start positions of the three menu items past the right edge, 10 pixels apart, so during
         * the slide they arrive in order.
         */
        public int[] menuX = { getWidth () + 10, getWidth () + 20, getWidth () + 30 };

        // Loading bar
        private int loadProgress = 1;
        /**
         * The loading bar's value is in loadProgress, and its fill is half that value in pixels.
         * For a 176 by 208 screen the bar sits at x 88 - 25 = 63 and y 104 + 52 - 15 = 141, so the
         * 50-pixel bar is centred in the lower quarter.
         */
        private int progressX = getWidth () / 2 - 25;
        private int progressY = getHeight () / 2 + getHeight () / 2 / 2 + bannerOffset;

        /** The StoneAgeBattle instance that owns this Canvas */
        private StoneAgeBattle game = null;

        /**
         * Loads every image, starts the game thread, then fills the menu labels, loads the best
         * score and sizes the background, the grass and the unit arrays. The game object passed in
         * is later used to vibrate on hits, to show the instructions form and to end the
         * application.
         */
        public BattleCanvas (StoneAgeBattle game)
        {
            // With false, key events are not suppressed, so keyPressed and keyReleased receive
            // them.
            super(false);
            this.setFullScreenMode (true);
            this.game = game;

            // The menu labels read further down come from Strings, which must be filled first.
            Strings.initStrings ();

            // The loading screen draws these four images. A failed load is only printed: the field
            // stays null and the constructor goes on.
            try
            {
                bgImage = Image.createImage ("/bg.png");
                logoImage = Image.createImage ("/logo.png");
                snap = Image.createImage ("/snap.png");
                panel = Image.createImage ("/n0.png");
            }
            catch (IOException e)
            {
                System.err.println ("Failed_loading_image: Logo");
            }

            // Resources
            if (state == 0)
            {
                // state still holds its initial 0 at this point, so this block runs on every
                // construction.
                try
                {
                    // Stein
                    stoneImage = Image.createImage ("/stone.png");
                    // Hintergrundbild
                    bgImage = Image.createImage ("/bg.png");

                    // Spieler
                    bodyImage1 = Image.createImage ("/c1body.png");
                    armUpImage1 = Image.createImage ("/c1arm_up.png");
                    armDownImage1 = Image.createImage ("/c1arm_down.png");
                    fuss1 = Image.createImage ("/c1foot.png");
                    armHitImage1 = Image.createImage ("/c1hit.png");

                    // Gegner
                    fuss2 = Image.createImage ("/c2foot.png");
                    // Three enemy looks. Column 11 of an enemy row selects the body and arm images
                    // by index.
                    bodyImage2 = new Image[3];
                    bodyImage2[0] = Image.createImage ("/c2body.png");
                    bodyImage2[1] = Image.createImage ("/c3body.png");
                    bodyImage2[2] = Image.createImage ("/c4body.png");
                    armUpImage2 = new Image[3];
                    armUpImage2[0] = Image.createImage ("/c2arm_up.png");
                    armUpImage2[1] = Image.createImage ("/c3arm_up.png");
                    armUpImage2[2] = Image.createImage ("/c4arm_up.png");
                    armDownImage2 = new Image[3];
                    armDownImage2[0] = Image.createImage ("/c2arm_down.png");
                    armDownImage2[1] = Image.createImage ("/c3arm_down.png");
                    armDownImage2[2] = Image.createImage ("/c4arm_down.png");
                    armHitImage2 = new Image[3];
                    armHitImage2[0] = Image.createImage ("/c2hit.png");
                    armHitImage2[1] = Image.createImage ("/c3hit.png");
                    armHitImage2[2] = Image.createImage ("/c4hit.png");
                    // Battle bereich
                    buschs = new Image[2];
                    // Two grass tiles, which drawGrass alternates by the low bit of the row index.
                    buschs[0] = Image.createImage ("/gras_tile0.png");
                    buschs[1] = Image.createImage ("/gras_tile1.png");
                    ghostImage = Image.createImage ("/ghost.png");
                    stars = Image.createImage ("/stars.png");
                    ditches = Image.createImage ("/ditch.png");
                    // Banner
                    goImage = Image.createImage ("/go.png");
                    goImageBlur = Image.createImage ("/goblur.png");
                    levelComp = Image.createImage ("/level_comp.png");
                    mouthImages = new Image[3];
                    mouthImages[0] = Image.createImage ("/n1.png");
                    mouthImages[1] = Image.createImage ("/n2.png");
                    mouthImages[2] = Image.createImage ("/n3.png");
                    digits = new Image[10];
                    for (int i = 0; i < 10; i++) {
                        digits[i] = Image.createImage ("/t" + i + ".png");
                    }
                }
                catch (IOException e)
                {
                    System.err.println ("Failed_loading_images!");
                }
            }

            // Set before start so the loop's first test passes.
            running = true;

            //Main RUN
            gameThread = new Thread()
            {
                // This loop advances only loading (state 0), the walk-in (2) and the
                // level-complete wait (4). Battle logic for state 3 runs inside paint, once per
                // painted frame. Each tick holds the canvas's lock, as paint does, so a frame never
                // sees rows half moved by the walk-in or the next stage.
                public final void run()
                {
                    // Each pass takes the lock for one tick, then repaints and sleeps outside it.
                    while (running)
                    {
                        synchronized (BattleCanvas.this)
                        {
                            switch (state)
                            {
                                // Worked timing: from 1, the bar gains 1 per tick until it passes
                                // 60, then 3 per tick. It reaches 63 on tick 60 and 96 on tick 71,
                                // about 3 seconds, and then the menu opens.
                                case 0:
                                    // Loading bar
                                    if (loadProgress < 98)
                                    {
                                        loadProgress = loadProgress + 1;
                                    }

                                    if ((digits[9] != null) && (loadProgress > 60)) {
                                        loadProgress = loadProgress + 2;
                                    }

                                    if ((digits != null) && (loadProgress > 95)) {
                                        // Asks for garbage collection once, before the menu.
                                        System.gc ();
                                        state = 1;
                                    }
                                    break;

                                // Walk-in: on each tick every living player steps 2 right and 1
                                // up, and the enemy row with the same index steps 2 left and 1
                                // down. Row 1, the middle player, sets the end. Once its x reaches
                                // a sixth of the width, walking stops and rows 0 and 2 of both
                                // sides lose control, so row 1 starts controlled.
                                case 2:
                                    // Walk the players into the battle zone
                                    for (int i = 0; i < actor1sq.length; i++)
                                    {
                                        // The test on row 1 runs before row i moves. The break
                                        // leaves the for loop, which ends the tick.
                                        if (actor1sq[i][0] == 1)
                                        {
                                            // Worked example for a 176-wide screen: initPlayerUnit
                                            // puts row 1 at x -25, so it needs 27 ticks of 2
                                            // pixels to reach 29, which is 176 / 6.
                                            if (actor1sq[1][2] >= (BattleCanvas.this.getWidth () / 6))
                                            {
                                                playerDir = 0;
                                                // Direction 1 on the enemies only makes drawEnemies
                                                // animate their feet here, because moveEnemy runs
                                                // only in state 3.
                                                actor2sq[0][6] = 0;
                                                actor2sq[1][6] = 0;
                                                actor2sq[2][6] = 0;
                                                actor1sq[0][1] = 0;
                                                actor1sq[2][1] = 0;
                                                actor2sq[0][1] = 0;
                                                actor2sq[2][1] = 0;

                                                // Keeps the outer rows at x 1 or more, inside the
                                                // left bound that movePlayer checks.
                                                if (actor1sq[0][2] < 1) {
                                                    actor1sq[0][2] = 1;
                                                }
                                                if (actor1sq[2][2] < 1) {
                                                    actor1sq[2][2] = 1;
                                                }
                                                // FIRE may now start the battle.
                                                inputLocked = false;
                                                break;
                                            }
                                            else
                                            {
                                                inputLocked = true;
                                                playerDir = 2;
                                                actor2sq[0][6] = 1;
                                                actor2sq[1][6] = 1;
                                                actor2sq[2][6] = 1;
                                                actor1sq[i][2] += 2;
                                                actor1sq[i][3] -= 1;
                                                actor2sq[i][2] -= 2;
                                                actor2sq[i][3] += 1;
                                            }
                                        }
                                    }
                                    break;

                                case 4:
                                    // Holds the level-complete screen for 90 ticks, about 3.7
                                    // seconds, while paint drops the image in and raises it out.
                                    // It then sets up the next stage and returns to the walk-in.
                                    if (timer < 90) {
                                        timer++;
                                        break;
                                    }
                                    timer = 0;
                                    BattleCanvas.this.nextStage ();
                                    levelPhase = 1;
                                    // Puts the image back above the screen so the next drop starts
                                    // from there.
                                    levelY = 0 - levelComp.getHeight ();
                                    state = 2;
                                    break;

                                default:
                                    break;
                            }
                        }

                        // The repaint request is made after the lock is released, so paint can
                        // take it. repaint only queues a frame.
                        BattleCanvas.this.repaint ();
                        try {
                            // An interrupt only cuts this pause short.
                            Thread.sleep (frameDelay);
                        }
                        catch (Exception ignored) {}
                    }
                }
            };

            gameThread.start ();

            // These static arrays are filled after the thread has started. paint reads them only
            // in state 1, which the loading ticks reach later.
            menuLabels = new String[3];
            menuLabels[0] = Strings.titleGame;
            menuLabels[1] = Strings.labelInstructions;
            menuLabels[2] = Strings.labelQuit;

            optionLabels = new String[3];
            optionLabels[0] = Strings.labelBattle;
            optionLabels[1] = Strings.labelTournament;
            optionLabels[2] = Strings.labelBack;

            // Best-score text shown in the menu. keyPressed reloads it after each finished game.
            bestScore = ScoreStore.loadScore ();

            // Hintergrundbild
            while (tileCols * bgImage.getWidth () < getWidth ())
                tileCols = tileCols + 1;
            // The row count uses the same rule as the column loop above: the smallest count whose
            // tiles reach the bottom.
            while (tileRows * bgImage.getHeight () < getHeight ())
                tileRows = tileRows + 1;

            // Grass rows
            int y = (getHeight () / 5) - buschs[0].getHeight ();
            // Counts the top-band grass rows. It starts at a fifth of the height less one tile and
            // goes 9 pixels up per row until a tile's bottom is at or above 0. For a 208-high
            // screen and 20-pixel tiles the rows start at y 21, 12, 3, -6 and -15, which gives 5
            // rows.
            while (y + buschs[0].getHeight () > 0) {
                grassRows = grassRows + 1;
                y -= 9;
            }

            // The actor arrays are made here, after the thread has started. paint reads them only
            // in states 2 to 4, which need a menu choice first.
            actor1sq = new int[3][9];
            actor2sq = new int[3][13];

            //ditch
            ditchesSq = new int[50][2];
        } // END BATTLECANVAS CONSTRUCTOR


        /**
         * Runs under the same lock as the game thread's tick. Every state draws onto the
         * off-screen buffer, and state 3 also runs the battle logic here, so battle speed follows
         * the paint rate.
         */
        public final synchronized void paint (Graphics g)
        {
            // The buffer is made once, on the first paint, at the canvas size of that moment.
            if (offgraphics == null)
            {
                offscreen = Image.createImage (getWidth (), getHeight ());
                offgraphics = offscreen.getGraphics ();
            }
            switch (state)
            {
                case 0:
                    drawBackground ();
                    // Ladeanimation
                    offgraphics.setColor (67, 136, 0);
                    // Three nested rectangles: a 50 by 20 frame, a 48 by 18 inside, and a fill
                    // loadProgress / 2 wide. At 96 the fill is 48 pixels, the full inside.
                    offgraphics.fillRect (progressX, progressY, 50, 20);
                    offgraphics.setColor (255, 255, 255);
                    offgraphics.fillRect (progressX + 1, progressY + 1, 48, 18);
                    offgraphics.setColor (67, 136, 0);
                    offgraphics.fillRect (progressX + 2, progressY + 2, loadProgress / 2, 16);
                    offgraphics.drawImage (snap, 10, getHeight () - snap.getHeight () - 10, Graphics.LEFT | Graphics.TOP);
                    offgraphics.drawImage (logoImage, 0, 2, Graphics.LEFT | Graphics.TOP);

                    panelX = getWidth () - panel.getWidth ();
                    panelY = getHeight () - panel.getHeight ();

                    // Eyes blink
                    int wink = Math.abs (random.nextInt () % 12);
                    if (wink == 0) {
                        eyeOffsetX = Math.abs (random.nextInt () % 4);
                        eyeOffsetY = Math.abs (random.nextInt () % 2);
                    }

                    offgraphics.drawImage (panel, panelX, panelY, Graphics.LEFT | Graphics.TOP);
                    if (mouthImages[2] != null) {
                        if (loadProgress > 50) {
                            offgraphics.drawImage (mouthImages[2], panelX + 17, panelY + 34, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    // Eyes
                    offgraphics.setColor (0, 0, 0);
                    offgraphics.fillRect (panelX + eyeOffsetX + 23, panelY + eyeOffsetY + 22, 3, 5);
                    offgraphics.fillRect (panelX + eyeOffsetX + 23 + 1, panelY + eyeOffsetY + 22 - 1, 1, 1);
                    offgraphics.fillRect (panelX + eyeOffsetX + 23 + 1, panelY + eyeOffsetY + 22 + 5, 1, 1);
                    offgraphics.setColor (255, 255, 255);
                    offgraphics.fillRect (panelX + eyeOffsetX + 23 + 1, panelY + eyeOffsetY + 22, 1, 2);
                    offgraphics.setColor (0, 0, 0);

                    offgraphics.fillRect (panelX + eyeOffsetX + 29, panelY + eyeOffsetY + 23, 3, 5);
                    offgraphics.fillRect (panelX + eyeOffsetX + 29 + 1, panelY + eyeOffsetY + 23 - 1, 1, 1);
                    offgraphics.fillRect (panelX + eyeOffsetX + 29 + 1, panelY + eyeOffsetY + 23 + 5, 1, 1);
                    offgraphics.setColor (255, 255, 255);
                    offgraphics.fillRect (panelX + eyeOffsetX + 29 + 1, panelY + eyeOffsetY + 23, 1, 2);
                    break;

                case 1:
                {
                    drawBackground ();
                    offgraphics.drawImage (logoImage, 0, 2, Graphics.LEFT | Graphics.TOP);

                    // Print Highscore
                    offgraphics.setFont (Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    Font font = offgraphics.getFont ();
                    // Item boxes start one font height plus 10 pixels under the best-score line
                    // and sit one font height plus 2 apart.
                    int yPos = bannerBaseY;
                    offgraphics.setColor (67, 67, 67);
                    offgraphics.drawString (Strings.labelBestScore + " " + bestScore, getWidth () / 2, yPos, Graphics.HCENTER | Graphics.TOP);

                    int labelY = yPos + (font.getHeight () + 10);

                    if (!inSubMenu)
                    {
                        // Hauptmenü
                        for (int i = 0; i < 3; i++)
                        {
                            // Menüpunkte eingehen
                            if (menuIntro)
                            {
                                // menuSlideStep is lowered once per item per frame. On the first
                                // frame the items therefore move 10 plus 19, 18 and 17. An item at
                                // 2 or less is snapped to 2 on its next pass.
                                if (menuSlideStep > 0) {
                                    menuSlideStep--;
                                }
                                if (menuX[i] > 2) {
                                    menuX[i] -= (10 + menuSlideStep);
                                }
                                else {
                                    menuX[i] = 2;
                                }
                            }

                            // The intro ends when the last item sits exactly at 2, which the snap
                            // brings about, and the step is restored for the next slide-in.
                            if (menuX[2] == 2)
                            {
                                menuIntro = false;
                                menuSlideStep = 20;
                            }

                            // Menüpunkt Rahmen
                            int y = labelY + (font.getHeight () + 2) * i;
                            // "Continue" if paused ingame
                            String label = menuLabels[i];
                            // Item 0 reads Continue while a paused battle waits.
                            if (i == 0 && exitPrompt)
                            {
                                label = Strings.labelContinue;
                            }

                            String prefix = "";
                            String suffix = "";

                            // Kasten
                            offgraphics.setColor (0, 0, 0);
                            // Each item is an outer box 1 pixel larger than its inner fill. The
                            // selected item gets a different fill colour.
                            offgraphics.fillRect (menuX[i], y - 1, getWidth () - 4, font.getHeight () + 1);
                            offgraphics.setColor (253, 232, 125);
                            if (menuIndex == i)
                            {
                                prefix = " >> ";
                                suffix = " << ";
                                offgraphics.setColor (79, 172, 36);
                            }

                            offgraphics.fillRect (menuX[i] + 1, y, getWidth () - 6, font.getHeight () - 1);

                            // Text
                            offgraphics.setColor (0, 0, 0);
                            // The selected item's text gets its own colour and arrow marks on both
                            // sides.
                            if (menuIndex == i)
                            {
                                offgraphics.setColor (255, 255, 255);
                                prefix = " >> ";
                                suffix = " << ";
                            }
                            else
                            {
                                offgraphics.setColor (149, 99, 47);
                            }

                            // Draw menu
                            if (!menuIntro)
                            {
                                offgraphics.drawString (prefix + label + suffix, getWidth () / 2, y, Graphics.HCENTER | Graphics.TOP);
                            }
                        }
                    }
                    else
                    {
                        // Option Menu
                        for (int i = 0; i < 3; i++)
                        {
                            // Menüpunkt Rahmen
                            int y = labelY + (font.getHeight () + 2) * i;
                            // The option list has no slide-in. It draws at the x values the main
                            // menu's intro left in menuX.
                            String label = optionLabels[i];
                            String prefix = "";
                            String suffix = "";

                            // Kasten
                            offgraphics.setColor (0, 0, 0);
                            offgraphics.fillRect (menuX[i], y - 1, getWidth () - 4, font.getHeight () + 1);
                            offgraphics.setColor (253, 232, 125);
                            if (menuIndex == i)
                            {
                                prefix = " >> ";
                                suffix = " << ";
                                offgraphics.setColor (79, 172, 36);
                            }
                            offgraphics.fillRect (menuX[i] + 1, y, getWidth () - 6, font.getHeight () - 1);

                            // Text
                            offgraphics.setColor (0, 0, 0);
                            if (menuIndex == i)
                            {
                                offgraphics.setColor (255, 255, 255);
                                prefix = " >> ";
                                suffix = " << ";
                            }
                            else
                            {
                                offgraphics.setColor (149, 99, 47);
                            }
                            offgraphics.drawString (prefix + label + suffix, getWidth () / 2, y, Graphics.HCENTER | Graphics.TOP);
                        }
                    }

                    // Banner
                    if (showBanner)
                    {
                        // A banner still showing when the game comes back to the menu slides out
                        // here.
                        drawBanner ();
                    }
                    break; // END MENU
                }

                case 2:
                    // Players walk into the field
                    drawBackground ();
                    // During the walk-in of the battle option the trail is not drawn.
                    if (!scoreMode) {
                        drawTrail ();
                    }
                    drawGrass ();
                    drawPlayers ();
                    drawEnemies ();
                    drawStatusBanner ();

                    // Banner
                    if (showBanner)
                    {
                        drawBanner ();
                    }
                    break;

                // Drawing comes before movement, so moves made in this frame show in the next one.
                // drawPlayers and drawEnemies also advance wind-ups, stun timers and deaths.
                // selectAttacker runs after moveEnemy, so a newly chosen enemy first moves one
                // frame later.
                case 3:
                    // Battle
                    drawBackground ();
                    drawTrail ();
                    drawGrass ();

                    // While no result is up, units are drawn and the logic runs. Otherwise the
                    // frame shows the GO result.
                    if (!resultShown)
                    {
                        drawPlayers ();
                        drawEnemies ();
                        moveEnemy ();
                        selectAttacker ();
                        movePlayer ();
                        if (playerStoneFlying)
                        {
                            updatePlayerStone ();
                        }
                        if (enemyStoneFlying)
                        {
                            updateEnemyStone ();
                        }
                        if (enemyAdvancing)
                        {
                            advanceEnemy ();
                        }
                        if (playerAdvancing)
                        {
                            advancePlayer ();
                        }
                        if (!scoreMode)
                        {
                            // The lives digits belong to the tournament. The battle option shows
                            // the score instead.
                            drawLives ();
                        }
                    }
                    else // RESULT SEQUENCE
                    {
                        // After beginResult the units are no longer drawn, only the GO image and
                        // the scrolling verdict.
                        drawResult ();
                        drawStatusBanner ();

                        if (showBanner)
                        {
                            drawBanner ();
                        }
                    }
                    if (scoreMode)
                    {
                        drawScore ();
                    }

                    if (ghostActive)
                    {
                        // The ghost is drawn after the units so it floats above them. Its leaving
                        // is what ends a game or a stage.
                        drawGhost ();
                    }

                    if (showBanner)
                    {
                        drawBanner ();
                    }
                    break;

                case 4:
                    // Level complete
                    drawBackground ();
                    drawTrail ();
                    drawGrass ();
                    drawPlayers ();

                    // Worked example with a 40-pixel image on a 208-pixel screen: from -40 the
                    // image falls 30, 29, 28, 27 and 26 pixels to 100, past the target of 84, and
                    // the hold phase then snaps it to 84.
                    switch (levelPhase)
                    {
                        case 1: // running in
                            if (levelY < ((getHeight () / 2) - (levelComp.getHeight () / 2)))
                            {
                                levelY += 20 + levelSpeed;
                                if (levelSpeed > 0) {
                                    levelSpeed--;
                                }
                            }
                            else {
                                levelPhase = 2;
                            }
                            break;

                        case 2: // wait
                            levelY = ((getHeight () / 2) - (levelComp.getHeight () / 2));
                            // timer is counted by the game thread. After 80 ticks the image rises,
                            // and at 90 the thread starts the next stage.
                            if (timer > 80) {
                                levelPhase = 3;
                                levelSpeed = 0;
                            }
                            break;

                        case 3: // running out
                            // The rise speed grows from 20 to 31 pixels per frame, and the image
                            // stops once it is fully above the top.
                            if (levelY > 0 - levelComp.getHeight ())
                            {
                                levelY -= (20 + levelSpeed);
                                if (levelSpeed < 11) {
                                    levelSpeed++;
                                }
                            }
                            break;
                    }

                    offgraphics.drawImage (levelComp, (getWidth () / 2) - (levelComp.getWidth () / 2), levelY, Graphics.LEFT | Graphics.TOP);
                    break; // END NEXTLEVEL
            }

            // The finished buffer is copied to the screen in one draw.
            g.drawImage (offscreen, 0, 0, Graphics.LEFT | Graphics.TOP);
        } // END PAINT

        /**
         * Picks the verdict from the score band in the battle option or from the stage reached in
         * the tournament. For example, a score of 250 gives msgGoodScore, and ending in stage 2
         * gives msgImproveStrategy. It also puts the blurred GO image just above the screen for
         * drawResult and sets the menu back to item 0.
         */
        private void beginResult ()
        {
            if (scoreMode) {
                if (score < 100) {
                    statusText = Strings.msgPoorScore;
                }
                else if ((score >= 100) && (score < 200)) {
                    statusText = Strings.msgLowScore;
                }
                else if ((score >= 200) && (score < 300)) {
                    statusText = Strings.msgGoodScore;
                }
                else if ((score >= 300) && (score < 500)) {
                    statusText = Strings.msgCrazyScore;
                }
                else if (score >= 500) {
                    statusText = Strings.msgImpressed;
                }
            }
            else {
                if (stage == 0) {
                    statusText = Strings.msgTryAgain;
                }
                else if (stage == 1) {
                    statusText = Strings.msgNotBad;
                }
                else if (stage == 2) {
                    statusText = Strings.msgImproveStrategy;
                }
                else if (stage == 3) {
                    statusText = Strings.msgGreatFun;
                }
                else if (stage >= 4) {
                    statusText = Strings.msgStrikingHard;
                }
            }

            goX = (getWidth () / 2) - (goImageBlur.getWidth () / 2);
            goY = 0 - goImageBlur.getHeight ();
            goAnimating = true;
            resultShown = true;
            menuIndex = 0;
        }

        private void drawResult ()
        {
            // The blurred GO falls 30 pixels per frame until its top is at least half the screen
            // height less its own height. The frame that finds it there starts the shake, and from
            // then on the sharp image is drawn, moved by scrollY.
            if (goAnimating)
            {
                if (goY < ((getHeight () / 2) - goImageBlur.getHeight ()))
                {
                    goY += 30;
                    offgraphics.drawImage (goImageBlur, goX, goY, Graphics.LEFT | Graphics.TOP);
                }
                else
                {
                    goAnimating = false;
                    shaking = true;
                }
            }
            else
            {
                offgraphics.drawImage (goImage, (getWidth () / 2) - 55, (getHeight () / 2) - (goImage.getHeight () / 2) + scrollY, Graphics.LEFT | Graphics.TOP);
            }
        }

    private void addTrail (int tx, int ty)
    {
        // The index advances before the write. So after resetBattle the first landing goes to slot
        // 1, and after slot 49 the next goes to slot 0, overwriting the oldest.
        if (trailPos < (ditchesSq.length - 1)) {
            trailPos = trailPos + 1;
        }
        else {
            trailPos = 0;
        }

        ditchesSq[trailPos][0] = tx;
        ditchesSq[trailPos][1] = ty;
    }

    private void drawTrail ()
    {
        // Draws all 50 slots, including unset ones, shifted by scrollY.
        for (int i = 0; i < ditchesSq.length; i++)
        {
            offgraphics.drawImage (ditches, ditchesSq[i][0], ditchesSq[i][1] + scrollY, Graphics.LEFT | Graphics.TOP);
        }
    }

    private void drawGhost ()
    {
        // The ghost rises by its speed before that speed grows, so its first frames move 0, 1 and
        // 2 pixels, up to 7 per frame.
        ghostY -= ghostSpeed;
        if (ghostSpeed < 7)
        {
            ghostSpeed += 1;
        }
        // While any part of it is on screen, it is drawn with 0 or 1 pixel of sideways jitter.
        // Once it is fully above the top, it ends and the end-of-game checks run.
        if ((ghostY + ghostImage.getHeight ()) > 0)
        {
            offgraphics.drawImage (ghostImage, ghostX + Math.abs (random.nextInt () % 2), ghostY, Graphics.LEFT | Graphics.TOP);
        }
        else
        {
            ghostActive = false;
            ghostSpeed = 0;

            // countPlayersAlive below 0 means no player is left alive. Enemies respawn in this
            // mode, so only losing every player ends the game.
            if (scoreMode)
            {
                if (countPlayersAlive () < 0) {
                    beginResult ();
                }
            }
            else
            {
                // Each tournament counter starts at 4, so it reaches -2 only when all six units of
                // that side have fallen.
                if (playerLives <= -2) {
                    beginResult ();
                }
                if (enemiesLeft <= -2) {
                    state = 4;
                }
            }
        }
    }

    /**
     * Each frame picks one enemy row at random, then acts with a chance of 1 in that row's column
     * 12. A value of 20, for example, gives about 1 in 60 per frame for that row. Column 12 must
     * be non-zero, because it is the divisor.
     */
    private void selectAttacker ()
    {
        int actor2 = Math.abs (random.nextInt () % 3);
        if (Math.abs (random.nextInt () % actor2sq[actor2][12]) == 0)
        {
            // A thrower that has died keeps enemyStoneReady set, yet only a living thrower's draw
            // advances the wind-up. Clearing throwingEnemy here lets a new thrower be aimed.
            if ((throwingEnemy != 99) && (actor2sq[throwingEnemy][0] == 0)) {
                throwingEnemy = 99;
            }
            // Only the chosen row keeps column 1, so moveEnemy moves it alone, in a random
            // direction from 0 to 4, where 0 stands still.
            for (int i = 0; i < actor2sq.length; i++)
            {
                actor2sq[i][1] = 0;
            }
            actor2sq[actor2][1] = 1;
            actor2sq[actor2][6] = Math.abs (random.nextInt () % 5);
            // A new stone is aimed only while the game runs and no enemy stone is in play.
            if (!resultShown && (throwingEnemy == 99))
            {
                aimStone (actor2);
            }
        }
    }

    /**
     * Sends a fresh enemy in from past the right edge at one of three heights, and clears its stun
     * flag. In the tournament up to stage 3, column 12 keeps the value nextStage gave the row.
     */
    private void spawnEnemy (int i)
    {
        int[] yPos = { 0, ((getHeight () / 2) - 32), (getHeight () / 4) };
        if (enemySpawnIndex < 2) {
            enemySpawnIndex++;
        }
        else {
            enemySpawnIndex = 0;
        }

        // Status
        actor2sq[i][0] = 1;

        // Position
        actor2sq[i][2] = getWidth () + 32;
        actor2sq[i][3] = yPos[enemySpawnIndex];

        // Direction 1 makes drawEnemies animate the feet while advanceEnemy walks the unit in.
        actor2sq[i][6] = 1;

        // Animationsframe
        actor2sq[i][8] = 0;

        // Wurf
        if (scoreMode)
        {
            // Battle option: a throw divisor from 2 to 21. Tournament from stage 4 on: from 1 to
            // 15.
            actor2sq[i][12] = Math.abs (random.nextInt () % 20) + 2;
        }
        else if (stage > 3)
        {
            actor2sq[i][12] = Math.abs (random.nextInt () % 15) + 1;
        }

        advancingEnemy = i;
        enemyAdvancing = true;
    }

    private void advanceEnemy ()
    {
        // Walks the new enemy 2 left and 1 down per frame until its x is at or below width - 30.
        // Any other enemy that its 20-pixel box overlaps is pushed by the same step. Column 1 and
        // direction 1 keep the walk animation going.
        if (actor2sq[advancingEnemy][2] > (getWidth () - 30))
        {
            actor2sq[advancingEnemy][1] = 1;
            actor2sq[advancingEnemy][6] = 1;
            actor2sq[advancingEnemy][2] -= 2;
            actor2sq[advancingEnemy][3] += 1;

            int a_x1 = actor2sq[advancingEnemy][2];
            int a_y1 = actor2sq[advancingEnemy][3];

            for (int i = 0; i < actor2sq.length; i++)
            {
                if (i != advancingEnemy)
                {
                    int a_x = actor2sq[i][2];
                    int a_y = actor2sq[i][3];
                    // The overlap tests use strict bounds, so boxes whose edges line up do not
                    // count as overlapping. With a_x1 and a_x both 100, neither 100 > 100 nor 120
                    // < 120 holds.
                    boolean bHitX = (((a_x1 > (a_x)) && (a_x1 < (a_x + 20))) || (((a_x1+20) > (a_x)) && ((a_x1+20) < (a_x + 20))));
                    boolean bHitY = (((a_y1 > (a_y)) && (a_y1 < (a_y + 20))) || (((a_y1+20) > (a_y)) && ((a_y1+20) < (a_y + 20))));
                    if (bHitX && bHitY)
                    {
                        actor2sq[i][2] -= 2;
                        actor2sq[i][3] += 1;
                    }
                }
            }
        }
        else
        {
            enemyAdvancing = false;
        }
    }

    private void initEnemyUnit (int i, int typeNr)
    {
        // Row 1 must be placed first, because rows 0 and 2 are set 25 pixels right of it and 34
        // above or below. nextStage and resetBattle call 1, 0, 2 in that order.
        switch (i)
        {
            case 0:
                actor2sq[0][0] = 1;
                actor2sq[0][1] = 1;
                actor2sq[0][2] = actor2sq[1][2] + 25;
                actor2sq[0][3] = actor2sq[1][3] - 34;
                actor2sq[0][4] = 0;
                actor2sq[0][5] = 0;
                actor2sq[0][6] = 0;
                actor2sq[0][7] = 0;
                actor2sq[0][8] = 0;
                actor2sq[0][9] = 0;
                actor2sq[0][10] = 0;
                actor2sq[0][11] = typeNr;
                actor2sq[0][12] = 20;
                break;

            case 1:
                // Row 1 moves up and right from a sixth of the width in steps of 2 across and 1 up
                // until it is past the right edge, where the walk-in starts. For a 176 by 208
                // screen it ends at (177, 30).
                int startX = getWidth () / 6;
                int startY = getHeight () / 2;

                while (startX < getWidth ()) {
                    startX = startX + 2;
                    startY = startY - 1;
                }
                actor2sq[1][0] = 1;
                actor2sq[1][1] = 1;
                actor2sq[1][2] = startX;
                actor2sq[1][3] = startY;
                actor2sq[1][4] = 0;
                actor2sq[1][5] = 0;
                actor2sq[1][6] = 0;
                actor2sq[1][7] = 0;
                actor2sq[1][8] = 0;
                actor2sq[1][9] = 0;
                actor2sq[1][10] = 0;
                actor2sq[1][11] = typeNr;
                actor2sq[1][12] = 15;

                // Box for moveEnemy: from the top down to 34 above the bottom, and right of the
                // screen's middle.
                minY = 0;
                minX = (getWidth () / 2);
                maxY = (getHeight () - 34);
                break;

            case 2:
                actor2sq[2][0] = 1;
                actor2sq[2][1] = 1;
                actor2sq[2][2] = actor2sq[1][2] + 25;
                actor2sq[2][3] = actor2sq[1][3] + 34;
                actor2sq[2][4] = 0;
                actor2sq[2][5] = 0;
                actor2sq[2][6] = 0;
                actor2sq[2][7] = 0;
                actor2sq[2][8] = 0;
                actor2sq[2][9] = 0;
                actor2sq[2][10] = 0;
                actor2sq[2][11] = typeNr;
                actor2sq[2][12] = 9;
                break;
        }
    }

    /**
     * Draws the enemies in order of y, smallest first, so lower units cover those behind them.
     * While drawing, it also advances their walk, wind-up, stun and death.
     */
    private void drawEnemies ()
    {
        // Only a copy of the y values is sorted. The rows themselves keep their order.
        int[] yComp = {actor2sq[0][3], actor2sq[1][3], actor2sq[2][3]};

        // Insertion sort
        for (int i = 1; i < yComp.length; ++i)
        {
            int key = yComp[i];
            int j = i-1;
            while ((j >= 0) && (yComp[j] > key))
            {
                yComp[j+1] = yComp[j];
                j = j-1;
            }
            yComp[j+1] = key;
        }

        int[] posWriten = {-1, -1, -1};

        // Every sorted value was copied from a row, so the inner search always finds one and a
        // single pass of the for fills all three slots; the while never repeats. When rows share
        // a y, each match takes the first such row not used yet. For example, y values 5, 5, 5
        // give draw order 0, 1, 2.
        while ((posWriten[0] == -1) && (posWriten[1] == -1) && (posWriten[2] == -1))
            for (int i = 0; i < posWriten.length; i++)
            {
                int t = 0;
                while (t < yComp.length)
                {
                    if ((yComp[i] == actor2sq[t][3]) && (posWriten[0] != t) && (posWriten[1] != t))
                    {
                        posWriten[i] = t;
                        break;
                    }
                    t++;
                }
            }

        // Draw them, back to front
        for (int i = 0; i < actor2sq.length; i++)
        {
            int actor2 = posWriten[i];

            int footOffsetA = 0;
            int footOffsetB = 0;

            // A living unit that is not stunned gets a shadow, feet, body and arm. Stunned and
            // dead rows go to the hit branch below.
            if ((actor2sq[actor2][0] == 1) && (actor2sq[actor2][8] == 0)) // alive
            {
                offgraphics.setColor (102, 91, 53);
                offgraphics.fillArc (actor2sq[actor2][2] - 5, actor2sq[actor2][3] + 23, 25, 12, 0, 360);

                // moving?
                if ((actor2sq[actor2][1] == 1) && (actor2sq[actor2][6] != 0))
                {
                    // Column 7 counts walking frames, and the step phase flips whenever the count
                    // is a multiple of 4, so the feet swap every fourth frame.
                    actor2sq[actor2][7]++;
                    if ((actor2sq[actor2][7] & 3) == 0) // step every fourth frame
                    {
                        if (actor2sq[actor2][5] == 0) {
                            actor2sq[actor2][5] = 1;
                        }
                        else {
                            actor2sq[actor2][5] = 0;
                        }
                    }
                    if (actor2sq[actor2][5] == 0) {
                        footOffsetA = 1;
                        footOffsetB = -1;
                    }
                    if (actor2sq[actor2][5] == 1) {
                        footOffsetA = -1;
                        footOffsetB = 1;
                    }
                }
                offgraphics.drawImage (fuss2, actor2sq[actor2][2] - 1 + footOffsetB, actor2sq[actor2][3] + 22 + footOffsetA, Graphics.LEFT | Graphics.TOP);
                offgraphics.drawImage (fuss2, actor2sq[actor2][2] + 3 + footOffsetA, actor2sq[actor2][3] + 24 + footOffsetB, Graphics.LEFT | Graphics.TOP);

                // draw body
                offgraphics.drawImage (bodyImage2[actor2sq[actor2][11]], actor2sq[actor2][2], actor2sq[actor2][3], Graphics.LEFT | Graphics.TOP);

                // Only the row that aimed the stone shows the raised arm. The wind-up lasts four
                // frames: the fourth increment passes 3, clears Ready and sets Flying.
                if (throwingEnemy == actor2)
                {
                    if (enemyStoneReady)
                    {
                        ++enemyThrowFrame;
                        if (enemyThrowFrame > 3)
                        {
                            enemyStoneReady = false;
                            enemyThrowFrame = 0;
                            enemyStoneFlying = true;
                        }
                        offgraphics.drawImage (armUpImage2[actor2sq[actor2][11]], actor2sq[actor2][2] - 1, actor2sq[actor2][3] + 2, Graphics.LEFT | Graphics.TOP);
                        offgraphics.drawImage (stoneImage, enemyStoneX, enemyStoneY, Graphics.LEFT | Graphics.TOP);
                    }
                    else {
                        offgraphics.drawImage (armDownImage2[actor2sq[actor2][11]], actor2sq[actor2][2] - 1, actor2sq[actor2][3] + 19, Graphics.LEFT | Graphics.TOP);
                    }
                }
                else {
                    offgraphics.drawImage (armDownImage2[actor2sq[actor2][11]], actor2sq[actor2][2] - 1, actor2sq[actor2][3] + 19, Graphics.LEFT | Graphics.TOP);
                }
            }

            // hit
            if (actor2sq[actor2][8] == 1)
            {
                // Fewer than 4 hits only stun. The fourth hit sends the unit to the death branch
                // below.
                if (actor2sq[actor2][4] < 4)
                {
                    offgraphics.setColor (102, 91, 53);
                    offgraphics.fillArc (actor2sq[actor2][2], actor2sq[actor2][3] + 26, 25, 12, 0, 360);
                    offgraphics.drawImage (armHitImage2[actor2sq[actor2][11]], actor2sq[actor2][2] + 3, actor2sq[actor2][3] + 10, Graphics.LEFT | Graphics.TOP);

                    // The star frame cycles from 0 to 5.
                    if (actor2sq[actor2][10] < 5) {
                        actor2sq[actor2][10]++;
                    }
                    else {
                        actor2sq[actor2][10] = 0;
                    }

                    int starX = actor2sq[actor2][2] + 12;
                    int starY = actor2sq[actor2][3] + 2;

                    // The clip shows one 16 by 9 cell of the star strip, shifted 16 pixels left
                    // per frame. The clip is then reset to the whole screen.
                    offgraphics.setClip (starX, starY, 16, 9);
                    offgraphics.drawImage (stars, starX - (actor2sq[actor2][10] * 16), starY, Graphics.LEFT | Graphics.TOP);
                    offgraphics.setClip (0, 0, getWidth (), getHeight ());

                    // The stun ends after 71 frames. The hit count in column 4 stays, so hits add
                    // up across stuns.
                    actor2sq[actor2][9]++;
                    if (actor2sq[actor2][9] > 70)
                    {
                        actor2sq[actor2][9] = 0;
                        actor2sq[actor2][8] = 0;
                        actor2sq[actor2][10] = 0;
                    }
                }
                else
                {
                    // dead
                    if (!ghostActive)
                    {
                        // Only one ghost exists at a time. A second unit that took its fourth hit
                        // stays undrawn in this branch until the ghost has left. The dead row is
                        // parked off screen at (-60, -60).
                        actor2sq[actor2][0] = 0;
                        actor2sq[actor2][4] = 0;
                        actor2sq[actor2][8] = 0;

                        ghostX = actor2sq[actor2][2];
                        ghostY = actor2sq[actor2][3] - 20;
                        actor2sq[actor2][2] = -60;
                        actor2sq[actor2][3] = -60;

                        ghostActive = true;
                        // In battle mode a kill is worth 50 on top of 5 per hit, so beating one
                        // enemy earns 70: four hits plus the kill.
                        if (scoreMode)
                        {
                            score = score + 50;
                            spawnEnemy (actor2);
                        }
                        else
                        {
                            // In the tournament a row respawns only while enemiesLeft stays above
                            // 0.
                            enemiesLeft--;
                            if (enemiesLeft > 0)
                            {
                                spawnEnemy (actor2);
                            }
                        }
                    }
                }
            }
        }
    }

    // Move enemy
    private void moveEnemy ()
    {
        // Row 0 is used when no row has column 1 set.
        int actor2 = 0;

        // Get active enemy
        for (int i = 0; i < actor2sq.length; i++)
        {
            if (actor2sq[i][1] == 1)
            {
                actor2 = i;
                break;
            }
        }

        boolean bHit = false;
        int mx = 0, my = 0;

        // Calulate directions
        switch (actor2sq[actor2][6])
        {
            case 1:
                // left
                mx = -2;
                break;

            case 2:
                // right
                mx = 2;
                break;

            case 3:
                // top
                my = -2;
                break;

            case 4:
                // bottom
                my = 2;
                break;
        }

        int nx1 = actor2sq[actor2][2] + mx;
        int ny1 = actor2sq[actor2][3] + my;

        // Only a living enemy checks for collisions. An overlap between its next position and any
        // other row's 20-pixel box sets it to direction 0.
        if (actor2sq[actor2][0] == 1)
        {
            for (int i = 0; i < actor2sq.length; i++)
            {
                if (i != actor2)
                {
                    int a_x = actor2sq[i][2];
                    int a_y = actor2sq[i][3];
                    boolean bHitX = (((nx1 > (a_x)) && (nx1 < (a_x + 20))) || (((nx1+20) > (a_x)) && ((nx1+20) < (a_x + 20))));
                    boolean bHitY = (((ny1 > (a_y)) && (ny1 < (a_y + 20))) || (((ny1+20) > (a_y)) && ((ny1+20) < (a_y + 20))));
                    if (bHitX && bHitY)
                    {
                        bHit = true;
                    }
                }
            }
        }

        if (bHit)
        {
            actor2sq[actor2][6] = 0;
        }

        // Update position
        switch (actor2sq[actor2][6])
        {
            // Standing still resets the step counter so the feet rest.
            case 0:
                actor2sq[actor2][7] = 0;
                break;

            // Each move needs an unstunned unit and a next spot inside the box: x above minX, x +
            // 20 below the width, y above minY, y below maxY. Otherwise the unit stops until
            // selectAttacker gives it a new direction.
            case 1:
                // left
                if (((actor2sq[actor2][2] - 2) > minX) && actor2sq[actor2][8] == 0)
                {
                    actor2sq[actor2][2] -= 2;
                }
                else {
                    actor2sq[actor2][6] = 0;
                }
                break;

            case 2:
                // right
                if (((actor2sq[actor2][2] + 2 + 20) < getWidth ()) && actor2sq[actor2][8] == 0)
                {
                    actor2sq[actor2][2] += 2;
                }
                else {
                    actor2sq[actor2][6] = 0;
                }
                break;

            case 3:
                // top
                if (((actor2sq[actor2][3] - 2) > minY) && actor2sq[actor2][8] == 0)
                {
                    actor2sq[actor2][3] -= 2;
                }
                else {
                    actor2sq[actor2][6] = 0;
                }
                break;

            case 4:
                // bottom
                if (((actor2sq[actor2][3] + 2) < maxY) && actor2sq[actor2][8] == 0)
                {
                    actor2sq[actor2][3] += 2;
                }
                else {
                    actor2sq[actor2][6] = 0;
                }
                break;
        }
    }

    // Move the active player
    private void movePlayer ()
    {
        // Row 0 is used when no row has control.
        int actor1 = 0;

        for (int i = 0; i < actor1sq.length; i++)
        {
            if (actor1sq[i][1] == 1)
            {
                actor1 = i;
                break;
            }
        }

        // A stunned controlled unit does not move.
        if (actor1sq[actor1][6] != 1)
        {
            int mx = 0, my = 0;

            switch (playerDir)
            {
                case 1:
                    mx = -2;
                    break;

                case 2:
                    mx = 2;
                    break;

                case 3:
                    my = -2;
                    break;

                case 4:
                    my = 2;
                    break;
            }

            // The bound checks below stop the move instead of clamping it, so the unit stays put
            // and playerDir stays 0 until the next key press. The right check keeps the unit's
            // 15-pixel width left of minX.
            int nx1 = actor1sq[actor1][2] + mx;
            int ny1 = actor1sq[actor1][3] + my;

            // stay inside the own half of the field
            if (nx1 < 0) {
                playerDir = 0;
            }
            if (nx1 + 15 > minX) {
                playerDir = 0;
            }
            if (ny1 < 0) {
                playerDir = 0;
            }
            if (ny1 + 20 > getHeight ()) {
                playerDir = 0;
            }

            // A unit about to overlap a teammate's 15 by 20 box stops. Handing control over also
            // needs no walk-in in progress.
            if (actor1sq[actor1][0] == 1)
            {
                for (int i = 0; i < actor1sq.length; i++)
                {
                    if (i != actor1)
                    {
                        int a_x = actor1sq[i][2];
                        int a_y = actor1sq[i][3];
                        boolean bHitX = (((nx1 > (a_x)) && (nx1 < (a_x + 15))) || (((nx1+15) > (a_x)) && ((nx1+15) < (a_x + 15))));
                        boolean bHitY = (((ny1 > (a_y)) && (ny1 < (a_y + 20))) || (((ny1+20) > (a_y)) && ((ny1+20) < (a_y + 20))));
                        if (bHitX && bHitY)
                        {
                            // bumping into a teammate hands the control over to him
                            if (!playerAdvancing && actor1sq[i][6] != 1)
                            {
                                actor1sq[0][1] = 0;
                                actor1sq[1][1] = 0;
                                actor1sq[2][1] = 0;
                                actor1sq[i][1] = 1;
                            }
                            playerDir = 0;
                            break;
                        }
                    }
                }
            }

            // Moves 2 pixels per frame in the held direction.
            switch (playerDir)
            {
                case 0:
                    playerAnimFrame = 0;
                    break;

                case 1:
                    actor1sq[actor1][2] -= 2;
                    break;

                case 2:
                    actor1sq[actor1][2] += 2;
                    break;

                case 3:
                    actor1sq[actor1][3] -= 2;
                    break;

                case 4:
                    actor1sq[actor1][3] += 2;
                    break;
            }
        }
    }

    /**
     * Draws the players in order of y, as drawEnemies does, and advances their walk, wind-up, stun
     * and death on the way.
     */
    private void drawPlayers ()
    {
        int i_Heights[] = {actor1sq[0][3], actor1sq[1][3], actor1sq[2][3]};

        // Insertion sort
        for (int i = 1; i < i_Heights.length; ++i)
        {
            int key = i_Heights[i];
            int j = i-1;
            while ((j >= 0) && (i_Heights[j] > key))
            {
                i_Heights[j+1] = i_Heights[j];
                j = j-1;
            }
            i_Heights[j+1] = key;
        }

        int[] posWriten = {-1, -1, -1};

        while ((posWriten[0] == -1) && (posWriten[1] == -1) && (posWriten[2] == -1))
            for (int i = 0; i < posWriten.length; i++)
            {
                int t = 0;
                while (t < i_Heights.length)
                {
                    if ((i_Heights[i] == actor1sq[t][3]) && (posWriten[0] != t) && (posWriten[1] != t))
                    {
                        posWriten[i] = t;
                        break;
                    }
                    t++;
                }
            }

        // Draw them, back to front
        for (int i = 0; i < actor1sq.length; i++)
        {
            int actor1 = posWriten[i];

            int footOffsetA = 0;
            int footOffsetB = 0;
            int starX, starY;
            // A living, unstunned unit is drawn in full. Stunned units are drawn in the branch
            // below.
            if ((actor1sq[actor1][0] == 1) && (actor1sq[actor1][6] == 0))
            {
                offgraphics.setColor (102, 91, 53);

                // highlight the shadow of the active player
                if (actor1sq[actor1][1] == 1) {
                    // countPlayersAlive above 0 means at least two players are alive. So the
                    // shadow of the controlled unit stands out only in state 3 and only when there
                    // is another unit to switch to.
                    if ((state == 3) && (countPlayersAlive () > 0)) {
                        offgraphics.setColor (253, 196, 0);
                    }
                }

                offgraphics.fillArc (actor1sq[actor1][2], actor1sq[actor1][3] + 23, 25, 12, 0, 360);
                // moving?
                if ((actor1sq[actor1][1] == 1) && (playerDir != 0))
                {
                    // playerAnimFrame is one counter for all players, unlike the enemies' column
                    // 7. movePlayer resets it to 0 whenever the direction is 0.
                    playerAnimFrame = playerAnimFrame + 1;
                    if ((playerAnimFrame & 3) == 0) // step every fourth frame
                    {
                        if (actor1sq[actor1][5] == 0) {
                            actor1sq[actor1][5] = 1;
                        }
                        else {
                            actor1sq[actor1][5] = 0;
                        }
                    }
                    if (actor1sq[actor1][5] == 0) {
                        footOffsetA = 1;
                        footOffsetB = -1;
                    }
                    if (actor1sq[actor1][5] == 1) {
                        footOffsetA = -1;
                        footOffsetB = 1;
                    }
                }

                offgraphics.drawImage (fuss1, actor1sq[actor1][2] + 3 + footOffsetB, actor1sq[actor1][3] + 21 + footOffsetA, Graphics.LEFT | Graphics.TOP);
                offgraphics.drawImage (fuss1, actor1sq[actor1][2] + 8 + footOffsetA, actor1sq[actor1][3] + 23 + footOffsetB, Graphics.LEFT | Graphics.TOP);
                offgraphics.drawImage (bodyImage1, actor1sq[actor1][2], actor1sq[actor1][3], Graphics.LEFT | Graphics.TOP);
                if (actor1sq[actor1][1] == 1)
                {
                    // Same four-frame wind-up as the enemies. The stone is drawn in hand at the
                    // spot prepareThrow set.
                    if (playerStoneReady)
                    {
                        ++playerThrowFrame;
                        if (playerThrowFrame > 3)
                        {
                            playerStoneReady = false;
                            playerThrowFrame = 0;
                            playerStoneFlying = true;
                        }

                        offgraphics.drawImage (armUpImage1, actor1sq[actor1][2] + 13, actor1sq[actor1][3] + 4, Graphics.LEFT | Graphics.TOP);
                        offgraphics.drawImage (stoneImage, playerStoneX, playerStoneY, Graphics.LEFT | Graphics.TOP);
                    }
                    else {
                        offgraphics.drawImage (armDownImage1, actor1sq[actor1][2] + 9, actor1sq[actor1][3] + 11, Graphics.LEFT | Graphics.TOP);
                    }
                }
                else {
                    offgraphics.drawImage (armDownImage1, actor1sq[actor1][2] + 9, actor1sq[actor1][3] + 11, Graphics.LEFT | Graphics.TOP);
                }
            }
            // A stunned player shows a shadow, the hit pose and a star frame.
            if (actor1sq[actor1][6] == 1)
            {
                if (actor1sq[actor1][4] < 4)
                {
                    offgraphics.setColor (102, 91, 53);
                    offgraphics.fillArc (actor1sq[actor1][2], actor1sq[actor1][3] + 26, 25, 12, 0, 360);
                    offgraphics.drawImage (armHitImage1, actor1sq[actor1][2] + 3, actor1sq[actor1][3] + 10, Graphics.LEFT | Graphics.TOP);
                    if (actor1sq[actor1][8] < 5) {
                        actor1sq[actor1][8] = actor1sq[actor1][8]+1;
                    }
                    else {
                        actor1sq[actor1][8] = 0;
                    }
                    starX = actor1sq[actor1][2] + 3;
                    starY = actor1sq[actor1][3] + 2;

                    offgraphics.setClip (starX, starY, 16, 9);
                    offgraphics.drawImage (stars, starX - (actor1sq[actor1][8] * 16), starY, Graphics.LEFT | Graphics.TOP);
                    offgraphics.setClip (0, 0, getWidth (), getHeight ());

                    // Column 7 counts stun frames, and the stun ends after 71.
                    actor1sq[actor1][7] = actor1sq[actor1][7] + 1;

                    if (actor1sq[actor1][7] > 70)
                    {
                        actor1sq[actor1][7] = 0;
                        actor1sq[actor1][6] = 0;
                        actor1sq[actor1][8] = 0;

                        // no controllable player left: take this one
                        boolean controlHeld = false;
                        // Once this stun ends, if no living, unstunned unit holds control, this
                        // unit takes it, so control does not stay on a stunned or dead teammate.
                        for (int f = 0; f < actor1sq.length; f++)
                        {
                            if ((actor1sq[f][0] == 1) && (actor1sq[f][1] == 1) && (actor1sq[f][6] != 1))
                            {
                                controlHeld = true;
                            }
                        }
                        if (!controlHeld)
                        {
                            for (int f = 0; f < actor1sq.length; f++)
                            {
                                actor1sq[f][1] = 0;
                            }
                            actor1sq[actor1][1] = 1;
                        }
                    }
                }
                else
                {
                    // On the fourth hit the unit dies, but only when no ghost is showing. It is
                    // parked at (-30, -30).
                    if (!ghostActive)
                    {
                        actor1sq[actor1][0] = 0;
                        actor1sq[actor1][4] = 0;
                        actor1sq[actor1][6] = 0;
                        ghostX = actor1sq[actor1][2];
                        ghostY = actor1sq[actor1][3] - 20;
                        actor1sq[actor1][2] = -30;
                        actor1sq[actor1][3] = -30;

                        ghostActive = true;

                        // Only the tournament counts lives. In the battle option dead players stay
                        // out, and the game ends in drawGhost once countPlayersAlive drops below
                        // 0.
                        if (!scoreMode)
                        {
                            playerLives--;

                            if (playerLives > 0)
                            {
                                spawnPlayerUnit (actor1);
                            }
                        }
                    }
                }
            }
        }
    }

    private void initPlayerUnit (int i)
    {
        // Rows 0 and 2 are placed 25 pixels left of row 1 and 34 above or below it, so row 1 must
        // come first.
        switch (i)
        {
            case 0:
                actor1sq[0][0] = 1;
                actor1sq[0][1] = 1;
                actor1sq[0][2] = actor1sq[1][2] - 25;
                actor1sq[0][3] = actor1sq[1][3] - 34;
                actor1sq[0][4] = 0;
                actor1sq[0][5] = 0;
                actor1sq[0][6] = 0;
                actor1sq[0][7] = 0;
                actor1sq[0][8] = 0;
                break;

            case 1:
                // Versetzen
                int startX = getWidth () / 6;
                int startY = getHeight () / 2;
                while (startX + 25 > 0) {
                    startX = startX - 2;
                    startY = startY + 1;
                }

                actor1sq[1][0] = 1;
                actor1sq[1][1] = 1;
                actor1sq[1][2] = startX;
                actor1sq[1][3] = startY;
                actor1sq[1][4] = 0;
                actor1sq[1][5] = 0;
                actor1sq[1][6] = 0;
                actor1sq[1][7] = 0;
                actor1sq[1][8] = 0;
                break;

            case 2:
                actor1sq[2][0] = 1;
                actor1sq[2][1] = 1;
                actor1sq[2][2] = actor1sq[1][2] - 25;
                actor1sq[2][3] = actor1sq[1][3] + 34;
                actor1sq[2][4] = 0;
                actor1sq[2][5] = 0;
                actor1sq[2][6] = 0;
                actor1sq[2][7] = 0;
                actor1sq[2][8] = 0;
                break;
        }
    }

    private void aimStone (int thrower)
    {
        // The stone starts 4 pixels left of and 5 above the thrower's top-left corner. Setting
        // throwingEnemy blocks further aims until this stone lands.
        enemyStoneX = actor2sq[thrower][2] - 4;
        enemyStoneY = actor2sq[thrower][3] - 5;
        enemyStoneReady = true;

        throwingEnemy = thrower;
    }

    private void updateEnemyStone ()
    {
        // Per frame the stone moves left by enemyStoneSpeed, and its vertical speed grows by 3.
        // Starting from -10, the speeds run -7, -4, ... 17, so on the 9th frame the speed passes
        // 14. At that point the stone is 45 left of and 45 below where it was let go, having risen
        // at most 12.
        enemyStoneStepX = enemyStoneSpeed;
        enemyStoneVelY += 3;
        enemyStoneX -= enemyStoneStepX;
        enemyStoneY += enemyStoneVelY;
        enemyShadowY = enemyStoneY;
        // The shadow's y is the stone's y plus speed minus vertical speed, and it is drawn 40
        // pixels lower.
        enemyShadowY = enemyShadowY + (enemyStoneSpeed - enemyStoneVelY);
        offgraphics.drawImage (stoneImage, enemyStoneX, enemyStoneY, Graphics.LEFT | Graphics.TOP);
        offgraphics.setColor (139, 115, 100);
        offgraphics.fillArc (enemyStoneX + 10, enemyShadowY + 40, 10, 5, 0, 360);

        // Hits are tested only on the landing frame, against a 23 by 32 box at each living
        // player's top-left.
        if (enemyStoneVelY > (enemyStoneSpeed + 9))
        {
            for (int i = 0; i < actor1sq.length; i++)
            {
                if (actor1sq[i][0] == 1)
                {
                    int a_Xpos = enemyStoneX;
                    int a_Ypos = enemyStoneY;
                    int b_X = actor1sq[i][2];
                    int b_Y = actor1sq[i][3];
                    int a_Xsize = stoneImage.getWidth ();
                    int a_Ysize = stoneImage.getHeight ();
                    int b_Xsize = 23;
                    int b_Ysize = 32;
                    boolean bHitX = (((a_Xpos > (b_X)) && (a_Xpos < (b_X + b_Xsize))) || (((a_Xpos+a_Xsize) > (b_X)) && ((a_Xpos+a_Xsize) < (b_X + b_Xsize))));
                    boolean bHitY = (((a_Ypos > (b_Y)) && (a_Ypos < (b_Y + b_Ysize))) || (((a_Ypos+a_Ysize) > (b_Y)) && ((a_Ypos+a_Ysize) < (b_Y + b_Ysize))));
                    if (bHitX && bHitY) { // hit
                        // A stunned player is passed over. The first unstunned overlap takes the
                        // hit and ends the search.
                        if (actor1sq[i][6] != 1)
                        {
                            actor1sq[i][4] = actor1sq[i][4] + 1; // LIFES
                            actor1sq[i][6] = 1;

                            // If the struck unit held control, control moves on to a teammate.
                            if (actor1sq[i][1] == 1)
                            {
                                selectNextPlayer ();
                            }
                            game.vibe ();
                            break;
                        }
                    }
                }
            }
            // Every landing leaves a ditch and resets the stone for the next throw.
            addTrail (enemyStoneX, enemyStoneY);
            throwingEnemy = 99;
            enemyStoneFlying = false;
            enemyStoneX = -10;
            enemyStoneY = -10;
            enemyStoneVelY = -enemyStoneSpeed * 2;
        }
    }

    private void prepareThrow ()
    {
        // Puts the stone 17 pixels right of the controlled unit, at its top, and starts the
        // wind-up that drawPlayers draws. A press during the wind-up only moves the stone back to
        // this spot.
        int actor1 = 0;
        for (int i = 0; i < actor1sq.length; i++)
        {
            if (actor1sq[i][1] == 1)
            {
                actor1 = i;
                break;
            }
        }

        playerStoneX = actor1sq[actor1][2] + 17;
        playerStoneY = actor1sq[actor1][3];
        playerStoneReady = true;
    }

    private void updatePlayerStone ()
    {
        // Per frame the stone moves stoneSpeed right, and its vertical speed grows by 2. Starting
        // from -10, the speeds run -8, -6, ... 6, so it lands on the 8th frame, 40 right of and 8
        // above the release point, after rising 20.
        stoneStepX = stoneSpeed;
        stoneVelY += 2;
        playerStoneX += stoneStepX;
        playerStoneY += stoneVelY;
        shadowY = playerStoneY;
        shadowY = shadowY - (stoneSpeed + stoneVelY);
        offgraphics.drawImage (stoneImage, playerStoneX, playerStoneY, Graphics.LEFT | Graphics.TOP);
        offgraphics.setColor (139, 115, 100);
        offgraphics.fillArc (playerStoneX + 10, shadowY + 30, 10, 5, 0, 360);

        if (stoneVelY > (stoneSpeed))
        {
            for (int i = 0; i < actor2sq.length; i++)
            {
                if (actor2sq[i][0] == 1) // Enemy alive
                {
                    int a_Xpos = playerStoneX;
                    int a_Ypos = playerStoneY;
                    int b_X = actor2sq[i][2];
                    int b_Y = actor2sq[i][3];
                    int a_Xsize = stoneImage.getWidth ();
                    int a_Ysize = stoneImage.getHeight ();
                    int b_Xsize = 23;
                    int b_Ysize = 32;
                    boolean bHitX = (((a_Xpos > (b_X)) && (a_Xpos < (b_X + b_Xsize))) || (((a_Xpos+a_Xsize) > (b_X)) && ((a_Xpos+a_Xsize) < (b_X + b_Xsize))));
                    boolean bHitY = (((a_Ypos > (b_Y)) && (a_Ypos < (b_Y + b_Ysize))) || (((a_Ypos+a_Ysize) > (b_Y)) && ((a_Ypos+a_Ysize) < (b_Y + b_Ysize))));
                    if (bHitX && bHitY) // hit
                    {
                        // A stunned enemy is not counted again, but the break still ends the
                        // search, so one stone touches at most one enemy.
                        if (actor2sq[i][8] != 1)
                        {
                            actor2sq[i][4] = actor2sq[i][4] + 1; // LIFES
                            actor2sq[i][8] = 1;

                            // On average one hit in five lowers the row's throw divisor by one,
                            // but not below 4, so struck enemies get picked to throw more often.
                            if (Math.abs (random.nextInt () % 5) == 0)
                            {
                                if (actor2sq[i][12] > 4)
                                {
                                    actor2sq[i][12] -= 1;
                                }
                            }

                            if (scoreMode) {
                                score += 5; // INCREASE SCORE
                            }
                        }
                        break;
                    }
                }
            }

            addTrail (playerStoneX, playerStoneY);
            playerStoneFlying = false;
            playerStoneX = -10;
            playerStoneY = -10;
            stoneVelY = -stoneSpeed * 2;
        }
    }

    private void drawGrass ()
    {
        // Top band: row i sits i tiles right of the left edge and 9i pixels up from a fifth of the
        // height less one tile. The bottom band starts at four fifths of the height and runs left
        // from the right edge, 9 pixels down per row. Tiles alternate by the row's low bit.
        int y = (getHeight () / 5) - buschs[0].getHeight ();

        for (int i = 0; i < grassRows; i++)
        {
            offgraphics.drawImage (buschs[(i & 1)], i * buschs[0].getWidth (), y - (i * 9) + scrollY, Graphics.LEFT | Graphics.TOP);
        }

        y = getHeight () - (getHeight () / 5);

        for (int i = 0; i < grassRows; i++)
        {
            offgraphics.drawImage (buschs[(i & 1)], getWidth () - (i * buschs[0].getWidth ()), y + (i * 9) + scrollY, Graphics.LEFT | Graphics.TOP);
        }
    }

    private void drawBackground ()
    {
        // During a shake, shakeCount runs from 7 down to 2, and each of those six frames gets a
        // random offset below the count. At 1 the shake resets.
        if (shaking)
        {
            shakeCount--;
            if (shakeCount > 1)
            {
                scrollY = Math.abs (random.nextInt () % shakeCount);
            }
            else
            {
                shakeCount = 8;
                shaking = false;
                scrollY = 0;
            }
        }

        for (int x = 0; x < tileCols; x++)
        {
            for (int y = 0; y < tileRows; y++)
            {
                int dx = x * bgImage.getWidth ();
                int dy = y * bgImage.getHeight ();
                offgraphics.drawImage (bgImage, dx, dy + scrollY, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    // Number of living players minus one
    private int countPlayersAlive ()
    {
        // Starting at -1 means 0 stands for one living player and -1 for none.
        int alive = -1;

        for (int i = 0; i < actor1sq.length; i++)
        {
            if (actor1sq[i][0] == 1) {
                alive = alive + 1;
            }
        }

        return alive;
    }

    private void selectNextPlayer ()
    {
        // Moves control to the next living, unstunned row after the controlled one, wrapping
        // around. It tries up to three rows, so the controlled row itself comes last: with control
        // on row 2, it tries 0, then 1, then 2. If none qualifies, control stays where it was.
        int currentPlayer = -1;
        int alive = -1;

        for (int i = 0; i < actor1sq.length; i++)
        {
            if (actor1sq[i][0] == 1) {
                alive = alive + 1;
            }
            if (actor1sq[i][1] == 1) {
                currentPlayer = i;
            }
        }

        // With no controlled row, the search starts after row alive, the living count minus one.
        // Two living players, for example, start the search at row 2.
        if (currentPlayer == -1) {
            currentPlayer = alive;
        }

        int nextPlayer = currentPlayer;
        for (int i = 0; i < actor1sq.length; i++)
        {
            // next unit
            nextPlayer++;
            if (nextPlayer == actor1sq.length) {
                nextPlayer = 0;
            }

            if ((actor1sq[nextPlayer][0] == 1) && (actor1sq[nextPlayer][6] == 0) && (alive > -1))
            {
                actor1sq[currentPlayer][1] = 0;
                actor1sq[nextPlayer][1] = 1;
                break;
            }
        }
    }

    private void drawScore ()
    {
        // Worked example: a score of 125 with 10-pixel digit images puts three digits 8 pixels
        // apart, the first at width - 5 - 24, so they overlap by 2 pixels and end 5 pixels from
        // the right edge.
        String text = String.valueOf (score);
        int digit[] = new int[text.length ()];

        for (int i = 0; i < text.length (); i++)
        {
            digit[i] = Integer.parseInt (text.substring (i, i + 1));
        }

        int startX = getWidth () - 5 - (text.length () * (digits[0].getWidth () - 2));

        for (int i = 0; i < text.length (); i++)
        {
            offgraphics.drawImage (digits[digit[i]], startX + (i * (digits[0].getWidth () - 2)), 2, Graphics.LEFT | Graphics.TOP);
        }
    }

    private void drawLives ()
    {
        // enemies left
        int digit = 2 + enemiesLeft;
        int x = getWidth () - 5 - digits[0].getWidth ();

        offgraphics.drawImage (digits[digit], x, 2, Graphics.LEFT | Graphics.TOP);

        // alive spieler
        digit = 2 + playerLives;
        offgraphics.drawImage (digits[digit], 5, getHeight () - digits[0].getWidth () - 2, Graphics.LEFT | Graphics.TOP);
    }

    private void resetBattle ()
    {
        // Clears a game for either mode: stones, trail, and columns 0 to 5 of every actor row. The
        // init methods set the higher columns. The battle option gets fixed enemy looks and no
        // stage. The tournament starts from stage -1, so nextStage makes it 0.
        exitPrompt = false;
        resultShown = false;
        score = 0;

        // A stone left in the air or in a wind-up by the last game does not carry over.
        playerStoneFlying = false;
        playerStoneReady = false;
        playerThrowFrame = 0;
        enemyStoneFlying = false;
        enemyStoneReady = false;
        enemyThrowFrame = 0;
        throwingEnemy = 99;

        stoneVelY = -stoneSpeed * 2;
        enemyStoneVelY = -stoneSpeed * 2;

        trailPos = 0;
        for (int i = 0; i < ditchesSq.length; i++)
        {
            // -1 marks slots with no landing.
            ditchesSq[i][0] = -1;
            ditchesSq[i][1] = -1;
        }

        for (int y = 0; y < actor1sq.length; y++)
        {
            for (int x = 0; x < 6; x++)
            {
                actor1sq[y][x] = 0;
                actor2sq[y][x] = 0;
            }
        }

        // In the battle option, statusText keeps the battle intro set in keyPressed, since
        // nextStage is not called.
        if (scoreMode) {
            initPlayerUnit (1);
            initPlayerUnit (0);
            initPlayerUnit (2);
            initEnemyUnit (1, 1);
            initEnemyUnit (0, 0);
            initEnemyUnit (2, 2);
            return;
        }
        stage = -1;
        nextStage ();
    }

    public final void nextStage ()
    {
        // Called by resetBattle and by the game thread after a level-complete wait. Each stage
        // resets both counters, places fresh units and sets a throw divisor per row. A lower
        // divisor means more frequent throws: stage 4's divisor of 2 on row 2 gives that row 1
        // chance in 6 per frame.
        stage++;

        initPlayerUnit (1);
        initPlayerUnit (0);
        initPlayerUnit (2);

        // add Lives
        enemiesLeft = 4;
        playerLives = 4;

        playerStoneX = -10;
        playerStoneY = -10;
        enemyStoneX = -10;
        enemyStoneY = -10;

        // Rounds are shown counted from 1.
        String level = String.valueOf (stage + 1);

        if (stage == 0)
        {
            statusText = Strings.labelRound + level + Strings.separator + Strings.tournamentIntro;
            initEnemyUnit (1, 0);
            initEnemyUnit (0, 0);
            initEnemyUnit (2, 0);
            actor2sq[1][12] = 20;
            actor2sq[0][12] = 15;
            actor2sq[2][12] = 10;
        }
        else if (stage == 1)
        {
            statusText = Strings.labelRound + level + Strings.separator + Strings.msgRoundCleared;
            initEnemyUnit (1, 1);
            initEnemyUnit (0, 1);
            initEnemyUnit (2, 1);
            actor2sq[1][12] = 18;
            actor2sq[0][12] = 16;
            actor2sq[2][12] = 11;
        }
        else if (stage == 2)
        {
            statusText = Strings.labelRound + level + Strings.separator + Strings.msgTeamCleared;
            initEnemyUnit (1, 2);
            initEnemyUnit (0, 2);
            initEnemyUnit (2, 2);
            actor2sq[1][12] = 15;
            actor2sq[0][12] = 15;
            actor2sq[2][12] = 8;
        }
        else if (stage == 3)
        {
            statusText = Strings.labelRound + level + Strings.separator + Strings.msgFansCrazy;
            // From stage 3 on, each enemy's look is random.
            initEnemyUnit (1, Math.abs (random.nextInt () % 3)); // random
            initEnemyUnit (0, Math.abs (random.nextInt () % 3)); // random
            initEnemyUnit (2, Math.abs (random.nextInt () % 3)); // random
            actor2sq[1][12] = 12;
            actor2sq[0][12] = 12;
            actor2sq[2][12] = 5;
        }
        else if (stage == 4)
        {
            statusText = Strings.labelRound + level + Strings.separator + Strings.msgGettingSerious;
            initEnemyUnit (1, Math.abs (random.nextInt () % 3));
            initEnemyUnit (0, Math.abs (random.nextInt () % 3));
            initEnemyUnit (2, Math.abs (random.nextInt () % 3));
            actor2sq[1][12] = 5;
            actor2sq[0][12] = 5;
            actor2sq[2][12] = 2;
        }
        else if (stage == 5)
        {
            statusText = Strings.labelRound + level + Strings.separator + Strings.msgFunOver;
            initEnemyUnit (1, Math.abs (random.nextInt () % 3));
            initEnemyUnit (0, Math.abs (random.nextInt () % 3));
            initEnemyUnit (2, Math.abs (random.nextInt () % 3));
            actor2sq[1][12] = 7;
            actor2sq[0][12] = 9;
            actor2sq[2][12] = 2;
        }
        else if (stage == 6)
        {
            statusText = Strings.labelRound + level + Strings.separator + Strings.msgShowSkills;
            initEnemyUnit (1, Math.abs (random.nextInt () % 3));
            initEnemyUnit (0, Math.abs (random.nextInt () % 3));
            initEnemyUnit (2, Math.abs (random.nextInt () % 3));
            actor2sq[1][12] = 8;
            actor2sq[0][12] = 3;
            actor2sq[2][12] = 2;
        }
        else if (stage == 7)
        {
            statusText = Strings.labelRound + level + Strings.separator + Strings.msgSuper;
            initEnemyUnit (1, Math.abs (random.nextInt () % 3));
            initEnemyUnit (0, Math.abs (random.nextInt () % 3));
            initEnemyUnit (2, Math.abs (random.nextInt () % 3));
            actor2sq[1][12] = 15;
            actor2sq[0][12] = 7;
            actor2sq[2][12] = 3;
        }
        else if (stage == 8)
        {
            statusText = Strings.labelRound + level + Strings.separator + Strings.msgUnbelievable;
            initEnemyUnit (1, Math.abs (random.nextInt () % 3));
            initEnemyUnit (0, Math.abs (random.nextInt () % 3));
            initEnemyUnit (2, Math.abs (random.nextInt () % 3));
            actor2sq[1][12] = 12;
            actor2sq[0][12] = 3;
            actor2sq[2][12] = 3;
        }
        else if (stage == 9)
        {
            statusText = Strings.labelRound + level + Strings.separator + Strings.msgWellDone;
            initEnemyUnit (1, Math.abs (random.nextInt () % 3));
            initEnemyUnit (0, Math.abs (random.nextInt () % 3));
            initEnemyUnit (2, Math.abs (random.nextInt () % 3));
            actor2sq[1][12] = 4;
            actor2sq[0][12] = 10;
            actor2sq[2][12] = 9;
        }
        else if (stage >= 10)
        {
            statusText = Strings.labelRound + level + Strings.separator + Strings.msgGoodSuccess;
            initEnemyUnit (1, Math.abs (random.nextInt () % 3));
            initEnemyUnit (0, Math.abs (random.nextInt () % 3));
            initEnemyUnit (2, Math.abs (random.nextInt () % 3));
            // From stage 10 on, the divisors are random, from 1 to 20.
            actor2sq[1][12] = Math.abs (random.nextInt () % 20) + 1;
            actor2sq[0][12] = Math.abs (random.nextInt () % 20) + 1;
            actor2sq[2][12] = Math.abs (random.nextInt () % 20) + 1;
        }
    }

    private void spawnPlayerUnit (int i)
    {
        // Brings a fresh player in from x -32 at the bottom, middle or upper quarter, rotating as
        // spawnEnemy does. Control is not given here. advancePlayer walks the unit in.
        int[] y_pos = { getHeight () - 32, ((getHeight () / 2) - 32), (getHeight () / 4) };
        if (playerSpawnIndex < 2) {
            playerSpawnIndex++;
        }
        else {
            playerSpawnIndex = 0;
        }

        actor1sq[i][0] = 1;
        actor1sq[i][2] = -32;
        actor1sq[i][3] = y_pos[playerSpawnIndex];
        actor1sq[i][4] = 0;
        actor1sq[i][6] = 0;
        actor1sq[i][7] = 0;
        actor1sq[i][8] = 0;

        advancingPlayer = i;
        playerAdvancing = true;
    }

    private void advancePlayer ()
    {
        // Walks the new unit 2 right and 1 up per frame until its x reaches 2. Any teammate its
        // 23-pixel box overlaps is pushed by the same step. A third unit that overlaps the pushed
        // one's old place moves 4 down, or 4 right when moving down would take it past the bottom.
        if (actor1sq[advancingPlayer][2] < 2)
        {
            actor1sq[advancingPlayer][2] += 2;
            actor1sq[advancingPlayer][3] -= 1;

            int a_x1 = actor1sq[advancingPlayer][2];
            int a_y1 = actor1sq[advancingPlayer][3];

            for (int i = 0; i < actor1sq.length; i++)
            {
                if (i != advancingPlayer)
                {
                    int a_x = actor1sq[i][2];
                    int a_y = actor1sq[i][3];

                    boolean bHitX = (((a_x1 > (a_x)) && (a_x1 < (a_x + 23))) || (((a_x1+23) > (a_x)) && ((a_x1+23) < (a_x + 23))));
                    boolean bHitY = (((a_y1 > (a_y)) && (a_y1 < (a_y + 23))) || (((a_y1+23) > (a_y)) && ((a_y1+23) < (a_y + 23))));
                    if (bHitX && bHitY)
                    {
                        actor1sq[i][2] += 2;
                        actor1sq[i][3] -= 1;

                        for (int f = 0; f < actor1sq.length; f++)
                        {
                            if ((f != advancingPlayer) && (f != i))
                            {
                                int b_x = actor1sq[f][2];
                                int b_y = actor1sq[f][3];

                                boolean bHitXB = (((b_x > (a_x)) && (b_x < (a_x + 23))) || (((b_x+23) > (a_x)) && ((b_x+23) < (a_x + 23))));
                                boolean bHitYB = (((b_y > (a_y)) && (b_y < (a_y + 23))) || (((b_y+23) > (a_y)) && ((b_y+23) < (a_y + 23))));

                                if (bHitXB && bHitYB)
                                {
                                    if ((actor1sq[f][3] + 23 + 4) < getHeight ())
                                    {
                                        actor1sq[f][3] += 4;
                                    }
                                    else {
                                        actor1sq[f][2] += 4;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        else {
            playerAdvancing = false;
        }
    }

    private void drawStatusBanner ()
    {
        // Worked example: with 16-pixel text, the band is 32 high and comes to rest 32 above the
        // bottom. The text enters at the right edge and moves 2 pixels per frame, and after three
        // full passes the band slides out. The banner then stays in stage 3 until drawBanner
        // resets it.
        offgraphics.setFont (Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        Font font = offgraphics.getFont ();
        int height = font.getHeight ();
        if (statusText == "") {
            statusText = "-";
        }
        int width = font.stringWidth (statusText);

        // Eyes blink
        int wink = Math.abs (random.nextInt () % 12);
        if (wink == 0) {
            eyeOffsetX = Math.abs (random.nextInt () % 4);
            eyeOffsetY = Math.abs (random.nextInt () % 2);
        }

        // Mouth
        if (Math.abs (random.nextInt () % 3) == 0) {
            mouthFrame = Math.abs (random.nextInt () % 3);
        }

        switch (bannerState) {
            case 0: // Begin
                // The band starts one panel height below the screen bottom, and the panel starts
                // two text heights below it. Both move together, so when the band reaches its
                // place the panel's bottom is about at the screen bottom.
                int buffer = panel.getHeight () - (height * 2);
                eyeOffsetX = 0;
                eyeOffsetY = 0;

                panelX = getWidth () - panel.getWidth ();
                panelY = getHeight () + (height * 2);

                bannerY = getHeight () + (height * 2) + buffer;
                textX = getWidth ();
                bannerState = 1;
                textLoops = 0;
                break;

            case 1: // RUN IN
                if (bannerY > (getHeight () - (height * 2)))
                {
                    bannerY -= 2;
                    panelY -= 2;
                }
                else
                {
                    bannerY = (getHeight () - (height * 2));
                    bannerState = 2;
                }
                offgraphics.setColor (253, 232, 125);
                offgraphics.fillRect (0, bannerY, getWidth (), (height * 2));

                offgraphics.setColor (171, 116, 20);
                offgraphics.fillRect (0, bannerY, getWidth (), 1);

                offgraphics.drawImage (panel, panelX, panelY, Graphics.LEFT | Graphics.TOP);

                offgraphics.drawImage (mouthImages[2], panelX + 17, panelY + 34, Graphics.LEFT | Graphics.TOP);

                // Eyes
                offgraphics.setColor (0, 0, 0);
                offgraphics.fillRect (panelX + eyeOffsetX + 23, panelY + eyeOffsetY + 22, 3, 5);
                offgraphics.fillRect (panelX + eyeOffsetX + 23 + 1, panelY + eyeOffsetY + 22 - 1, 1, 1);
                offgraphics.fillRect (panelX + eyeOffsetX + 23 + 1, panelY + eyeOffsetY + 22 + 5, 1, 1);
                offgraphics.setColor (255, 255, 255);
                offgraphics.fillRect (panelX + eyeOffsetX + 23 + 1, panelY + eyeOffsetY + 22, 1, 2);
                offgraphics.setColor (0, 0, 0);

                offgraphics.fillRect (panelX + eyeOffsetX + 29, panelY + eyeOffsetY + 23, 3, 5);
                offgraphics.fillRect (panelX + eyeOffsetX + 29 + 1, panelY + eyeOffsetY + 23 - 1, 1, 1);
                offgraphics.fillRect (panelX + eyeOffsetX + 29 + 1, panelY + eyeOffsetY + 23 + 5, 1, 1);
                offgraphics.setColor (255, 255, 255);
                offgraphics.fillRect (panelX + eyeOffsetX + 29 + 1, panelY + eyeOffsetY + 23, 1, 2);
                break;

            case 2: // TEXT
                offgraphics.setColor (253, 232, 125);
                offgraphics.fillRect (0, bannerY, getWidth (), (height * 2));
                offgraphics.setColor (171, 116, 20);
                offgraphics.fillRect (0, bannerY, getWidth (), 1);

                // The text top is 1 pixel plus half a text height below the band's top, which
                // centres one line in the two-line band.
                offgraphics.setColor (0, 0, 0);

                // Draw text
                offgraphics.drawString (statusText, textX, (bannerY + 1) + (height / 2), Graphics.LEFT | Graphics.TOP);

                offgraphics.drawImage (panel, panelX, panelY, Graphics.LEFT | Graphics.TOP);

                // mouthImages[2] is the frame shown outside this random choice. Other mouth frames
                // appear only while the start of the text is left of the panel.
                if (mouthFrame != 2)
                {
                    if (textX < panelX)
                    {
                        offgraphics.drawImage (mouthImages[mouthFrame], panelX + 17, panelY + 34, Graphics.LEFT | Graphics.TOP);
                    }
                }

                if (textX > panelX)
                {
                    offgraphics.drawImage (mouthImages[2], panelX + 17, panelY + 34, Graphics.LEFT | Graphics.TOP);
                }

                // Eyes
                offgraphics.setColor (0, 0, 0);
                offgraphics.fillRect (panelX + eyeOffsetX + 24, panelY + eyeOffsetY + 25, 3, 5);
                offgraphics.fillRect (panelX + eyeOffsetX + 24 + 1, panelY + eyeOffsetY + 25 - 1, 1, 1);
                offgraphics.fillRect (panelX + eyeOffsetX + 24 + 1, panelY + eyeOffsetY + 25 + 5, 1, 1);
                offgraphics.setColor (255, 255, 255);
                offgraphics.fillRect (panelX + eyeOffsetX + 24 + 1, panelY + eyeOffsetY + 25, 1, 2);
                offgraphics.setColor (0, 0, 0);

                offgraphics.fillRect (panelX + eyeOffsetX + 30, panelY + eyeOffsetY + 26, 3, 5);
                offgraphics.fillRect (panelX + eyeOffsetX + 30 + 1, panelY + eyeOffsetY + 26 - 1, 1, 1);
                offgraphics.fillRect (panelX + eyeOffsetX + 30 + 1, panelY + eyeOffsetY + 26 + 5, 1, 1);
                offgraphics.setColor (255, 255, 255);
                offgraphics.fillRect (panelX + eyeOffsetX + 30 + 1, panelY + eyeOffsetY + 26, 1, 2);

                textX -= 2;

                // Once the text has fully left on the left, it starts again at the right edge.
                if (textX + width < 0) {
                    textX = getWidth ();
                    textLoops++;
                }

                if (textLoops > 2) {
                    bannerState = 3;
                }
                break;

            case 3: // RUN OUT
                // Slide-out: the band moves 3 pixels per frame and the panel 5.
                if (bannerY < getHeight ())
                {
                    bannerY += 3;
                    panelY += 5;
                }

                offgraphics.setColor (253, 232, 125);
                offgraphics.fillRect (0, bannerY, getWidth (), (height * 2));

                offgraphics.setColor (171, 116, 20);
                offgraphics.fillRect (0, bannerY, getWidth (), 1);

                offgraphics.drawImage (panel, panelX, panelY, Graphics.LEFT | Graphics.TOP);

                offgraphics.drawImage (mouthImages[2], panelX + 17, panelY + 34, Graphics.LEFT | Graphics.TOP);

                // Eyes
                offgraphics.setColor (0, 0, 0);
                offgraphics.fillRect (panelX + eyeOffsetX + 24, panelY + eyeOffsetY + 25, 3, 5);
                offgraphics.fillRect (panelX + eyeOffsetX + 24 + 1, panelY + eyeOffsetY + 25 - 1, 1, 1);
                offgraphics.fillRect (panelX + eyeOffsetX + 24 + 1, panelY + eyeOffsetY + 25 + 5, 1, 1);
                offgraphics.setColor (255, 255, 255);
                offgraphics.fillRect (panelX + eyeOffsetX + 24 + 1, panelY + eyeOffsetY + 25, 1, 2);
                offgraphics.setColor (0, 0, 0);

                offgraphics.fillRect (panelX + eyeOffsetX + 30, panelY + eyeOffsetY + 26, 3, 5);
                offgraphics.fillRect (panelX + eyeOffsetX + 30 + 1, panelY + eyeOffsetY + 26 - 1, 1, 1);
                offgraphics.fillRect (panelX + eyeOffsetX + 30 + 1, panelY + eyeOffsetY + 26 + 5, 1, 1);
                offgraphics.setColor (255, 255, 255);
                offgraphics.fillRect (panelX + eyeOffsetX + 30 + 1, panelY + eyeOffsetY + 26, 1, 2);
                break;
        }
    }

    // Slides the banner out of the screen
    private void drawBanner ()
    {
        // Continues the slide-out at 3 pixels per frame from wherever drawStatusBanner left the
        // band. Once the band's top reaches the bottom, it sets bannerState back to 0 for the next
        // banner and clears showBanner.
        offgraphics.setFont (Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        Font font = offgraphics.getFont ();
        int height = font.getHeight ();

        boolean update = false;

        if (bannerY < getHeight ())
        {
            bannerY += 3;
            panelY += 3;

            update = true;
        }
        else
        {
            bannerState = 0;
            showBanner = false;
        }

        if (update)
        {
            offgraphics.setColor (253, 232, 125);
            offgraphics.fillRect (0, bannerY, getWidth (), (height * 2));

            offgraphics.setColor (171, 116, 20);
            offgraphics.fillRect (0, bannerY, getWidth (), 1);

            offgraphics.drawImage (panel, panelX, panelY, Graphics.LEFT | Graphics.TOP);

            offgraphics.drawImage (mouthImages[2], panelX + 17, panelY + 34, Graphics.LEFT | Graphics.TOP);

            // Eyes
            offgraphics.setColor (0, 0, 0);
            offgraphics.fillRect (panelX + eyeOffsetX + 23, panelY + eyeOffsetY + 22, 3, 5);
            offgraphics.fillRect (panelX + eyeOffsetX + 23 + 1, panelY + eyeOffsetY + 22 - 1, 1, 1);
            offgraphics.fillRect (panelX + eyeOffsetX + 23 + 1, panelY + eyeOffsetY + 22 + 5, 1, 1);
            offgraphics.setColor (255, 255, 255);
            offgraphics.fillRect (panelX + eyeOffsetX + 23 + 1, panelY + eyeOffsetY + 22, 1, 2);
            offgraphics.setColor (0, 0, 0);

            offgraphics.fillRect (panelX + eyeOffsetX + 29, panelY + eyeOffsetY + 23, 3, 5);
            offgraphics.fillRect (panelX + eyeOffsetX + 29 + 1, panelY + eyeOffsetY + 23 - 1, 1, 1);
            offgraphics.fillRect (panelX + eyeOffsetX + 29 + 1, panelY + eyeOffsetY + 23 + 5, 1, 1);
            offgraphics.setColor (255, 255, 255);
            offgraphics.fillRect (panelX + eyeOffsetX + 29 + 1, panelY + eyeOffsetY + 23, 1, 2);
        }
    }

    public final void keyReleased (int keyCode)
    {
        // Releasing any key stops the controlled player, whichever key it was.
        playerDir = 0;
    }

    public final void keyPressed (int keyCode)
    {
        // Handles input per state. States 0 and 4 ignore keys.
        int gameAction = getGameAction (keyCode);
        switch (state)
        {
            case 1: // Main Menu
                // Menu keys are ignored while the items slide in.
                if (!menuIntro)
                {
                    switch (gameAction)
                    {
                        // UP and DOWN wrap around the three items.
                        case UP:
                            menuIndex--;
                            if (menuIndex < 0) {
                                menuIndex = menuLabels.length - 1;
                            }
                            break;

                        case DOWN:
                            menuIndex++;
                            if (menuIndex > menuLabels.length - 1)
                            {
                                menuIndex = 0;
                            }
                            break;

                        case FIRE: // Enter
                            // The break at the end of this block ends the press, so choosing item
                            // 0 opens the option list without also picking option 0 from it.
                            if (!inSubMenu)
                            {
                                if (menuIndex == 0) // Start Battle
                                {
                                    if (exitPrompt) {
                                        exitPrompt = false;
                                        state = 3;
                                    }
                                    else {
                                        menuIndex = 0;
                                        inSubMenu = true;
                                    }
                                }

                                if (menuIndex == 1) // Instructions
                                {
                                    game.setDisplayable (new InstructionsForm (Strings.labelInstructions, game, this));
                                }

                                if (menuIndex == 2) // Exit
                                {
                                    game.destroyApp (true);
                                    game.notifyDestroyed ();
                                }
                                break;
                            }

                            if (menuIndex == 0) // battle
                            {
                                // The battle option sets its own status text before resetBattle,
                                // because resetBattle in this mode does not call nextStage.
                                statusText = Strings.battleIntro;
                                scoreMode = true;
                                inSubMenu = false;
                                menuIndex = 0;

                                resetBattle ();
                                // Both game options go to the walk-in, where the thread's state 2
                                // tick moves the units.
                                state = 2;
                            }
                            if (menuIndex == 1) // tournament
                            {
                                scoreMode = false;
                                inSubMenu = false;
                                menuIndex = 0;

                                resetBattle ();
                                state = 2;
                            }

                            if (menuIndex == 2) // back
                            {
                                menuIndex = 0;
                                inSubMenu = false;
                            }
                            break;
                    }
                    return;
                }
                break;

            case 2: // Players walking in
                // FIRE works only once the walk-in is over, and it slides the status banner out.
                if (!inputLocked)
                {
                    switch (gameAction)
                    {
                        case FIRE:
                            showBanner = true;
                            state = 3;
                            break;
                    }
                    return;
                }
                break;

            case 3: // Battle
                // An arrow key sets a direction that holds until a key is released. FIRE starts a
                // throw only when no player stone is flying.
                if (!resultShown)
                {
                    switch (gameAction)
                    {
                        case UP:
                            playerDir = 3;
                            break;

                        case LEFT:
                            playerDir = 1;
                            break;

                        case RIGHT:
                            playerDir = 2;
                            break;

                        case DOWN:
                            playerDir = 4;
                            break;

                        case FIRE:
                            if (!playerStoneFlying) {
                                prepareThrow ();
                            }
                            break;
                    }

                    // # or * switches the player
                    if ((keyCode == KEY_POUND) || (keyCode == KEY_STAR)) {
                        selectNextPlayer ();
                    }

                    // Soft keys pause the game
                    if (keyCode < 0)
                    {
                        // A negative key code that maps to none of these game actions pauses
                        // into the menu, where item 0 then reads Continue.
                        if ((gameAction != LEFT) && (gameAction != RIGHT) && (gameAction != UP) && (gameAction != DOWN) && (gameAction != FIRE))
                        {
                            exitPrompt = true;
                            state = 1;
                        }
                    }

                    // key 1 jumps to the level complete screen
                    if (keyCode == KEY_NUM1) {
                        state = 4;
                        return;
                    }
                    break;
                }
                // After the result, arrow and FIRE keys do nothing. Any other key saves the score,
                // reloads the best score for the menu and returns to the menu with the banner
                // sliding out.
                switch (gameAction)
                {
                    case UP:
                        return;

                    case LEFT:
                        return;

                    case RIGHT:
                        return;

                    case DOWN:
                        return;

                    case FIRE:
                        return;

                    default:
                        // save high score
                        ScoreStore.updateScore (score);
                        bestScore = ScoreStore.loadScore ();

                        state = 1;

                        showBanner = true;
                        return;
                }

            default:
                break;
        } // END KEYSWITCH
    }
}
