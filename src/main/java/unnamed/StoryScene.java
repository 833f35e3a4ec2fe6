/*
 * Plays scripted scenes chosen by phase: the intro, the ending followed by scrolling credits, the
 * level title and the game-over picture. load reads the phase's text lines, background and sprite
 * sets and arms a ten-column wipe; onStart then starts the script at step 0 or 6 and needs load to
 * have run first, since those steps touch the actors and lines it creates. Each update counts down
 * a timer that turns pages of text and runs the next step once a page number or an actor position
 * is reached, while actors slide by their speeds and the camera follows one of them. The last page
 * either calls App.game.setState(3) from the intro or switches the ending to credits, which finish
 * on the game-over picture.
 */
package unnamed;

import app.App;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScene extends Screen {
    /**
     * Picture drawn by the title and game-over phases; on the title screen its height is also the
     * top of the text band.
     */
    public Image image;

    /**
     * Holds the actor slots; stage.sprites[j] is the same Actor2 object as actors[j], so positions
     * the script writes reach the stage.
     */
    public Actor stage;
    public Background background;

    // message
    public BitmapFont font;
    /**
     * Current page text: a heading line, a newline, then the page line; its length sets the page
     * timer.
     */
    public String message;
    /**
     * Raw scene text; textPageMap only points at indices 0 to 3 for headings, and pages start at
     * index 4.
     */
    public String[] lines;
    /**
     * Text broken to the screen width by MainMenu.splitLines; this is what paintText and
     * paintCredits draw.
     */
    public String[] wrappedLines;

    // scroll
    public short scrollY;
    /**
     * Top of the band where paintText centres the text: 128 below a background, or the picture
     * height on the title screen.
     */
    public int textOffset;
    /**
     * Camera x offset in phases 0 and 1; in the game-over phase it is instead the height of the
     * black bars, growing by 2 per paint.
     */
    public int scrollOffset;
    /**
     * Background scroll position, two thirds of scrollOffset, so the background moves slower than
     * the actors.
     */
    public int scrollX;
    public byte parallax; // tile offset of the background, derived from scrollX

    /**
     * 0 plays intro.txt, 1 plays end.txt, 2 shows the level title, 3 the game-over picture, and 4
     * the credits scroll, which is entered only through runStep(10).
     */
    public byte phase;
    /**
     * Last step run by runStep; update tests it to decide the next step, and the value 10 stops
     * update altogether.
     */
    public byte step;
    /**
     * Index in lines of the next page to show; set to 4 in onStart and raised by one per page.
     */
    public byte pageIndex;

    /**
     * Ticks left before nextPage turns the page.
     */
    public short timer;
    public int viewWidth;
    public int viewHeight;
    /**
     * Revealed width of each of the ten 18-pixel columns of the opening wipe, growing by 3 per
     * paint.
     */
    public byte[] wipeProgress;
    /**
     * While true, update and handleKey return at once and paint draws the wipe.
     */
    public boolean transitioning;
    /**
     * wipeStart and wipeEnd bound the columns still opening; columns before wipeStart are done,
     * those after wipeEnd have not started.
     */
    public byte wipeStart;
    public byte wipeEnd;

    // index of the heading line shown with each page
    public final byte[][] textPageMap;

    // Animaciones
    public SpriteSheet[] sheets;
    /**
     * Indexed by slot like sheets; several slots share one instance (in the intro 1, 6 and 7 reuse
     * slot 0, 4 reuses slot 3), so anims[6] is the monster set.
     */
    public Animation[] anims;
    /**
     * One per stage slot; their posX and posY are what the script reads and moves.
     */
    public Actor2[] actors;
    /**
     * Pixels added to each slot's posX per update; negative values move left.
     */
    public int[] actorSpeeds;

    // Mirror flags for sprites
    public int[] mirrorFlags;

    /**
     * Builds the per-phase heading table and the starting mirror flags, which are 1 for slots 1
     * and 7, the slots runStep(1) places to the right of the view.
     */
    public StoryScene() {
        // Entry k of a row gives the lines index of the heading for page lines[k + 4]; row 0
        // serves 12 intro pages and row 1 serves 17 ending pages.
        textPageMap = new byte[][]{
                {0, 0, 2, 1, 2, 1, 2, 3, 1, 2, 1, 1},
                {2, 1, 1, 1, 2, 1, 2, 1, 1, 2, 1, 2, 1, 2, 0, 0, 0}
        };
        this.mirrorFlags = new int[]{
                0, 1, 0, 0, 0, 0, 0, 1
        };
    }

    /**
     * Starts the script for phases 0 and 1 only; the other phases have no steps and are driven by
     * paint and keys.
     */
    public final boolean onStart() {
        pageIndex = 4;
        switch (phase) {
            case 0:
                // Step 0 places the actors at the left edge and shows the first page; it reads
                // actors and lines, so load must already have run.
                runStep(0);
                break;

            case 1:
                runStep(6);
                break;
        }

        // Read by the paint methods and the camera; runStep(0) and runStep(6) run before this and
        // do not use it.
        this.viewWidth = DisplayHolder.display.getWidth();
        this.viewHeight = DisplayHolder.display.getHeight();

        return true;
    }

    public final void onHide() {
    }

    public final void load() {
        super.load();
        int j;
        // Asks for a collection before the sprite sheets of the new phase are allocated.
        System.gc();
        this.font = App.loadFont();
        try {
            switch (phase) {
                case 0: {
                    App.setCommands(App.SK_BACK | App.SK_SKIP);
                    this.lines = MainMenu.splitLines("/intro.txt", null, 0, null);

                    (this.background = new Background()).load("/intro.fix");
                    // Sizes the background and sets textOffset to 128.
                    this.initBackground();
                    this.stage = new Actor(8);
                    this.stage.posY = 142;
                    this.sheets = new SpriteSheet[8];
                    this.anims = new Animation[8];
                    this.actors = new Actor2[8];

                    // chica
                    this.sheets[5] = new SpriteSheet().load("/chica.s");
                    this.anims[5] = new Animation().load("/chica.ani", this.sheets[5]);

                    // karate
                    this.sheets[2] = new SpriteSheet().load("/karate.s", "/cacha0.pal", 0, 8);
                    this.anims[2] = new Animation().load("/karate.ani", this.sheets[2]);

                    this.sheets[3] = new SpriteSheet().load("/intro.s");
                    this.anims[3] = new Animation().load("/intro.ani", this.sheets[3]);
                    this.sheets[4] = this.sheets[3];
                    this.anims[4] = this.anims[3];

                    // monsters
                    this.sheets[0] = new SpriteSheet().load("/m0.s", 0, 6);
                    this.anims[0] = new Animation().load("/m0.ani", this.sheets[0]);

                    // Slots 1, 6 and 7 share the slot-0 sheet and animation, so every monster slot
                    // draws from m0.
                    this.sheets[6] = this.sheets[0];
                    this.sheets[1] = this.sheets[0];
                    this.sheets[7] = this.sheets[0];

                    this.anims[6] = this.anims[0];
                    this.anims[1] = this.anims[0];
                    this.anims[7] = this.anims[0];

                    this.actorSpeeds = new int[8];

                    // A new Actor2 has posX and posY 0, so the default placement is x -32, y 0
                    // until runStep(0) and runStep(1) move them.
                    for (j = 0; j < 8; ++j) {
                        this.actors[j] = new Actor2();
                        this.stage.sprites[j] = this.actors[j];
                        switch (j) {
                            case 2:
                                this.stage.addActor(this.anims[j], j, 1, this.actors[j].posX - 32, this.actors[j].posY, 0, 0, 2);
                                break;
                            case 3:
                                this.stage.addActor(this.anims[j], j, 1, this.actors[j].posX - 32, this.actors[j].posY, 0, 0, 2);
                                break;
                            case 4:
                                // Slot 4 uses the shared slot-3 animation with animation 3 and the
                                // mirror flag, where slots 2 and 3 use animation 1 unmirrored.
                                this.stage.addActor(this.anims[3], j, 3, this.actors[3].posX - 32, this.actors[j].posY, this.mirrorFlags[j], 0, 2);
                                break;
                            case 5:
                                // Slot 5 starts at a fixed x of 68 instead of relative to its
                                // actor.
                                this.stage.addActor(this.anims[j], j, 1, 68, 0, 0, 0, 2);
                                break;
                            default:
                                this.stage.addActor(this.anims[j], j, 1, this.actors[j].posX - 32, this.actors[j].posY, this.mirrorFlags[j], 0, 2);
                                break;
                        }
                    }
                    break;
                }
                case 2: {
                    this.image = DisplayHolder.loadImage("/interfase.png");
                    String[] levelsText = MainMenu.splitLines("/niveles.txt", null, 0, null);
                    levelsText[0] = new StringBuffer().append(App.game.texts[0]).append(" ").append(App.game.level + 1).append("\n\n").append(levelsText[App.game.level]).toString();
                    this.wrappedLines = MainMenu.splitLines(null, this.font, App.wScreen, levelsText[0]);
                    // Puts the text band below the picture so paintText centres it in the
                    // remaining height.
                    this.textOffset = this.image.getHeight();
                    break;
                }
                case 3: {
                    this.transitioning = false;
                    this.image = DisplayHolder.loadImage("/gameover.png");
                    this.scrollOffset = 0;
                    // Returning here skips the wipe setup below, so the game-over picture appears
                    // at once with transitioning left false.
                    return;
                }
                case 1: {

                    // Nine slots, but only 0, 1, 5 and 6 are given animations here; slots 3 and 4
                    // are added later by runStep(8) and runStep(9).
                    this.stage = new Actor(9);
                    this.stage.posY = 134;
                    this.lines = MainMenu.splitLines("/end.txt", null, 0, null);
                    App.game.level = 1;
                    (this.background = new Background()).load("/end.fix");
                    this.initBackground();

                    this.sheets = new SpriteSheet[9];
                    this.anims = new Animation[9];

                    this.sheets[0] = new SpriteSheet().load("/end.s");
                    this.anims[0] = new Animation().load("/end.ani", this.sheets[0]);

                    this.sheets[5] = new SpriteSheet().load("/chica.s");
                    this.anims[5] = new Animation().load("/chica.ani", this.sheets[5]);

                    this.actors = new Actor2[9];
                    this.actorSpeeds = new int[9];

                    for (j = 0; j <= 8; ++j) {
                        this.actors[j] = new Actor2();
                        this.stage.sprites[j] = this.actors[j];
                        switch (j) {
                            case 0:
                                this.stage.addActor(this.anims[0], j, 5, 448, 0, 1, 0, 2);
                                break;
                            case 1:
                                this.stage.addActor(this.anims[0], j, 6, 448, 0, 1, 0, 2);
                                break;
                            case 5:
                                this.stage.addActor(this.anims[j], j, 1, 68, 0, 0, 0, 2);
                                break;
                            case 6:
                                this.stage.addActor(this.anims[0], j, 8, 448, 0, 1, 0, 2);
                                break;
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // A failed asset load is printed and loading goes on, so the wipe below is still
            // armed.
            e.printStackTrace();

        }

        this.wipeProgress = new byte[10];
        for (j = 0; j < this.wipeProgress.length; ++j) {
            this.wipeProgress[j] = 0;
        }

        // Every phase except 3 opens with the wipe, which also holds off update and handleKey
        // until it ends.
        this.transitioning = true;
        this.wipeStart = 0;
        this.wipeEnd = 0;

    }

    /**
     * Fits the background to the screen width and 128 pixels of height at position 0, and starts
     * the text band right below it, where paintGame also draws the tile row.
     */
    private void initBackground() {
        if (this.background != null) {
            this.background.reset();
            this.background.setSize(App.wScreen, 128);
            this.background.setPosition(0, 0, true);
            this.textOffset = 128;
        }
    }

    /**
     * Stops and releases the stage, then each animation with its sheet, the background, the
     * picture and the text arrays, and ends with a collection.
     */
    public final void unload() {
        super.unload();
        try {
            this.font = null;
            if (this.stage != null) {
                this.stage.stop();
                this.stage.release();
                this.stage = null;
            }
            if (this.anims != null) {
                for (int j = 0; j < this.anims.length; ++j) {
                    if (this.anims[j] != null) {
                        this.anims[j].release();
                        this.anims[j] = null;
                        // Guarded by the anims[j] check because load sets each sheet in the same
                        // step as its animation.
                        this.sheets[j].release();
                        this.sheets[j] = null;
                    }
                }
                this.anims = null;
                this.sheets = null;
            }
            if (this.background != null) {
                this.background.release();
            }
            this.background = null;
            this.image = null;
            this.message = null;
            if (this.lines != null) {
                for (int j = this.lines.length - 1; j >= 0; --j) {
                    this.lines[j] = null;
                }
            }
            this.lines = null;
            if (this.wrappedLines != null) {
                for (int j = this.wrappedLines.length - 1; j >= 0; --j) {
                    this.wrappedLines[j] = null;
                }
            }
            this.wrappedLines = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    public final void paint(Graphics g) {
        try {

            // Column i is a strip whose right edge stays at 18 + 18i while its width grows by 3
            // per paint, so it opens leftwards; the whole scene is painted once per open column
            // under that strip's clip.
            if (this.transitioning) {

                for (int i = this.wipeStart; i <= this.wipeEnd; ++i) {
                    g.setClip(18 + i * 18 - this.wipeProgress[i], 0, this.wipeProgress[i], App.hScreen);
                    this.wipeProgress[i] += 3;
                    // At 9 pixels the next column starts, so columns open three paints apart;
                    // wipeEnd stops at the tenth column, index 9.
                    if (this.wipeProgress[i] == 9) {
                        ++this.wipeEnd;
                        if (this.wipeEnd == 10) {
                            this.wipeEnd = 9;
                        }
                    }
                    // A column passes 18 on its seventh paint (width 21) and leaves the range;
                    // when the tenth does, the wipe ends.
                    if (this.wipeProgress[i] > 18) {
                        ++this.wipeStart;
                        if (this.wipeStart > 9) {
                            this.transitioning = false;
                            this.wipeStart = 9;
                        }
                    }

                    switch (this.phase) {
                        case 2:
                            this.paintTitle(g);
                            break;
                        case 3:
                            this.paintGameOver(g);
                            break;
                        default:
                            this.paintGame(g);
                            break;
                    }
                }
                // Restores the full clip, which the last strip would otherwise leave in force.
                g.setClip(0, 0, App.wScreen, App.hScreen);
                return;
            }

            switch (this.phase) {
                case 2:
                    this.paintTitle(g);
                    break;
                case 4:
                    this.paintCredits(g);
                    break;
                case 3:
                    this.paintGameOver(g);
                    break;
                default:
                    this.paintGame(g);
                    // Soft-key commands are drawn only over the scenes painted by paintGame.
                    App.drawCommands(g);
                    break;
            }
        } catch (Exception e) {
        }
    }

    private void paintCredits(Graphics g) {
        int visibleHeight = this.viewHeight - 167;
        g.setClip(0, 167, this.viewWidth, visibleHeight);
        g.setColor(0);
        g.fillRect(0, 167, this.viewWidth, visibleHeight);
        g.translate(0, 167);
        int y = this.scrollY;
        int line = 0;
        if (this.scrollY < 0) {
            y = this.scrollY % this.font.lineHeight;
            line = -this.scrollY / this.font.lineHeight;
        }
        if (line >= this.wrappedLines.length) {
            // Every line has scrolled away, so the scene turns to the game-over picture with the
            // bars at 0; the translation and clip are undone here because this path returns early.
            this.phase = 3;
            this.scrollOffset = 0;
            g.translate(0, -167);
            g.setClip(0, 0, this.viewWidth, this.viewHeight);
            return;
        }

        // Stops at the first line whose top is below the band.
        for (; y < visibleHeight && line < this.wrappedLines.length; y += this.font.lineHeight) {
            this.font.drawString(g, this.wrappedLines[line], this.viewWidth >> 1, y, 1);
            ++line;
        }

        // Speed is tied to the paint rate, since update returns early once step is 10.
        this.scrollY = (short) (this.scrollY - 2);

        g.translate(0, -167);
    }

    /**
     * Black bars grow down from the top and up from y 159 by 2 per paint, and the picture is drawn
     * over them.
     */
    private void paintGameOver(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.viewWidth, this.scrollOffset);
        g.fillRect(0, 159 - this.scrollOffset, this.viewWidth, this.scrollOffset);

        // Shift binds looser than minus, so y is (159 - height) / 2, centring the picture in the
        // top 159 pixels: a 59-pixel picture goes at y 50.
        g.drawImage(this.image, this.viewWidth >> 1, 159 - this.image.getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);

        // handleKey acts only once this passes half the view height, e.g. after 53 paints (106 >
        // 104) on a 208-pixel view.
        this.scrollOffset += 2;
    }

    /**
     * Clears the screen, draws the picture at the top and the level text centred below it.
     */
    private void paintTitle(Graphics g) {
        // Background
        g.setColor(0);
        g.fillRect(0, 0, DisplayHolder.display.getWidth(), DisplayHolder.display.getHeight());
        // Image
        g.drawImage(this.image, App.mScreen, 0, Graphics.TOP | Graphics.HCENTER);
        // Bottom
        g.setColor(0);
        g.fillRect(0, this.image.getHeight(), DisplayHolder.display.getWidth(), DisplayHolder.display.getHeight() - this.image.getHeight());
        this.paintText(g);
    }

    private void paintText(Graphics g) {
        // The shift applies to the whole sum, centring the block in the band from textOffset to
        // viewHeight: with viewHeight 208, textOffset 128 and three 12-pixel lines, y = (208 + 128
        // - 36) / 2 = 150, leaving 22 pixels above and below.
        int y = this.viewHeight + this.textOffset - this.wrappedLines.length * this.font.lineHeight >> 1;
        for (int i = 0; i < this.wrappedLines.length; ++i) {
            this.font.drawString(g, this.wrappedLines[i], DisplayHolder.display.getWidth() >> 1, y, 1);
            y += this.font.lineHeight;
        }
    }

    /**
     * Draws black, the background, its tile row, the stage shifted by the camera, then the page
     * text at fixed screen positions.
     */
    private void paintGame(Graphics g) {

        try {
            g.setColor(0);
            g.fillRect(0, 0, this.viewWidth, this.viewHeight);

            // The clip is saved and restored around background.paint so that, during the wipe, the
            // strip set by paint still limits the tiles and sprites whatever that call leaves
            // behind.
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            int clipX = g.getClipX();
            int clipY = g.getClipY();

            this.background.paint(g, 0, 0);

            g.setClip(clipX, clipY, clipWidth, clipHeight);
            // The tile row at y 128 is offset by parallax, so it repeats every 32 pixels of
            // scrollX.
            this.background.paintTiles(g, this.parallax, 128);

            // The stage is drawn in scene coordinates shifted left by the camera; undoing the
            // shift keeps paintText in screen coordinates.
            g.translate(-this.scrollOffset, 0);
            this.stage.paint(g);
            g.translate(this.scrollOffset, 0);

            this.paintText(g);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * The three accept codes skip the intro to game state 3, leave the title for game state 0, or
     * leave game over for the main menu once the bars are past half height, entering a record if
     * the score qualifies. The back code returns from the intro or ending to the main menu; other
     * phases and keys do nothing.
     */
    public final void handleKey(int keyCode) {
        if (this.transitioning) {
            return;
        }
        int acceptKey1 = DisplayHolder.display.keyCodes[12];
        int acceptKey2 = DisplayHolder.display.keyCodes[13];
        int acceptKey3 = DisplayHolder.display.keyCodes[4];
        int backKey = DisplayHolder.display.keyCodes[14];

        if (keyCode == acceptKey1 || keyCode == acceptKey2 || keyCode == acceptKey3) {
            switch (this.phase) {
                case 0:
                    App.game.setState(3);
                    break;
                case 2:
                    App.game.setState(0);
                    break;
                case 3:
                    if (this.scrollOffset > this.viewHeight >> 1) {
                        DisplayHolder.display.setScreen(App.mainMenu);
                        if (MainMenu.isRecord(App.game.score)) {
                            App.mainMenu.enterRecord();
                        }
                    }
                    break;
            }
            return;
        }

        if (keyCode == backKey) {
            switch (this.phase) {
                case 0:
                case 1:
                    DisplayHolder.display.setScreen(App.mainMenu);
                    break;
            }
            return;
        }
    }

    public final void setSoundOn(boolean on) {
        // soundState is cleared and the mute flag follows the requested setting.
        DisplayHolder.display.soundState = 0;
        DisplayHolder.display.muted = !on;
    }

    public final void update() {
        // Nothing moves during the wipe or after step 10, when paint alone drives the credits.
        if (this.transitioning || this.step == 10) {
            return;
        }

        // The title screen does not change until a key is pressed.
        if (this.phase == 2) {
            return;
        }

        // At zero nextPage shows the next page and reloads the timer from its length.
        if (--this.timer <= 0) {
            this.nextPage();
        }

        // Each step waits for a page number or an actor position and then runs the next: the intro
        // goes 0, 1, 2, 3, 4, 5 and the ending 6, 7, 8, 9, with the last page running 10.
        switch (this.step) {
            case 0: {
                if (this.pageIndex == 6) {
                    this.runStep(1);
                }
                break;
            }
            case 6: {
                if (this.actors[5].posX > 408) {
                    this.runStep(7);
                }
                break;
            }
            case 1: {
                if (this.pageIndex == 9) {
                    this.runStep(2);
                }
                break;
            }
            case 2: {
                // Slot 0 comes in from the left at 4 per tick; step 3 runs once it is within 40
                // pixels of slot 2.
                if (this.actors[0].posX > this.actors[2].posX - 40) {
                    this.runStep(3);
                }
                // Reset each tick, so the timer goes 5 to 4 and never reaches 0: the page stays
                // put until step 3.
                this.timer = 5;
                break;
            }
            case 3: {
                if (this.pageIndex == 14) {
                    this.runStep(4);
                }
                break;
            }
            case 4: {
                if (this.pageIndex == 16) {
                    this.runStep(5);
                }
                break;
            }
            case 7: {
                // Step 8 follows once slot 5's state reads 1.
                if (this.actors[5].state == 1) {
                    this.runStep(8);
                }
                break;
            }
            case 8: {
                if (this.pageIndex == 13) {
                    this.runStep(9);
                }
            }
        }

        switch (this.phase) {
            case 0: {
                this.stage.update();
                // automatic movement of actors
                for (int j = 0; j < 8; ++j) {
                    this.actors[j].posX += this.actorSpeeds[j];
                }
                // follow actor 2 with the camera while it moves
                if (this.actorSpeeds[2] > 0) {
                    if (this.step < 4) {
                        if (this.actors[2].posX > this.viewWidth >> 1) {
                            this.scrollOffset = this.actors[2].posX - (this.viewWidth >> 1);
                            this.scrollX = (this.scrollOffset << 1) / 3;
                            this.background.setPosition(this.scrollX, 0, false);
                        } else {
                            this.scrollOffset = 0;
                            this.scrollX = 0;
                        }
                    }
                }
                break;
            }
            case 1: {
                this.stage.update();
                this.actors[5].posX += this.actorSpeeds[5];
                // The ending camera follows slot 5 the same way but leaves the offset unchanged
                // while slot 5 is in the left half.
                if (this.actors[5].posX > this.viewWidth >> 1) {
                    this.scrollOffset = this.actors[5].posX - (this.viewWidth >> 1);
                    this.scrollX = (this.scrollOffset << 1) / 3;
                    this.background.setPosition(this.scrollX, 0, false);
                }
            }
        }

        // Keeps the tile offset in -31..0 for non-negative scrollX: scrollX 74 gives 74 % 32 = 10,
        // so parallax is -10.
        this.parallax = (byte) (-(this.scrollX % 32));
    }

    /**
     * Runs the setup for one script step and records it in step; 0 to 5 belong to the intro, 6 to
     * 9 to the ending, and 10 starts the credits.
     */
    private void runStep(int step) {
        switch (step) {
            case 0: {
                // Slots 2, 3 and 4 wait just off the left edge at x -32, with slot 5 another 30
                // pixels further left.
                this.actors[3].posX = this.actors[4].posX = this.actors[2].posX = -32;
                this.actors[3].posY = this.actors[4].posY = this.actors[2].posY = -10;
                this.actors[5].posX = this.actors[2].posX - 30;
                this.nextPage();

                break;
            }
            case 1: {
                this.actors[4].posX = this.actors[3].posX = this.actors[2].posX = this.actors[5].posX + 30;
                for (int i = 0; i < 8; ++i) {
                    this.actorSpeeds[i] = 2;
                }

                // Monsters start just outside the view on both sides of slot 2: with viewWidth 176
                // and slot 2 at x, slots 6 and 0 are at x - 260 and x - 240, slots 1 and 7 at x +
                // 240 and x + 260. All move at 2, so the gaps hold until step 2.
                this.actors[6].posX = this.actors[2].posX - (this.viewWidth + 64 + 20);
                this.actors[0].posX = this.actors[2].posX - (this.viewWidth + 64);
                this.actors[7].posX = this.actors[2].posX + this.viewWidth + 20 + 64;
                this.actors[1].posX = this.actors[2].posX + this.viewWidth + 64;

                this.actors[1].posY = this.actors[2].posY;
                this.actors[7].posY = this.actors[5].posY;
                this.actors[6].posY = this.actors[5].posY;
                this.actors[0].posY = this.actors[2].posY;

                break;
            }
            case 2: {
                try {
                    this.stage.setAnimation(5, this.anims[5], 2, 0, 0, 2);
                    this.stage.setAnimation(2, this.anims[2], 7, 0, 0, 2);
                    this.stage.setAnimation(3, this.anims[3], 2, 0, 0, 2);
                    this.stage.setAnimation(4, this.anims[4], 4, 0, 0, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Slots 2 to 5 halt while 0 and 6 close in from the left at 4 and 1 and 7 from the
                // right at -4.
                this.actorSpeeds[5] = this.actorSpeeds[2] = this.actorSpeeds[4] = this.actorSpeeds[3] = 0;
                this.actorSpeeds[6] = this.actorSpeeds[0] = 4;
                this.actorSpeeds[7] = this.actorSpeeds[1] = -4;
                break;
            }
            // freeze all monsters
            case 3: {
                // Only monster slots 0, 1, 6 and 7 change; slot 6 gets animation 6 with 32 added
                // to its mirror flag, the others animation 7, all from the shared monster set.
                for (int i = 0; i < 8; ++i) {
                    if (i == 2 || i == 3 || i == 4 || i == 5) {
                        continue;
                    }
                    this.actorSpeeds[i] = 0;
                    if (i == 6) {
                        this.stage.setAnimation(i, this.anims[6], 6, 32 + this.mirrorFlags[i], 0, 2);
                    } else {
                        this.stage.setAnimation(i, this.anims[6], 7, this.mirrorFlags[i], 0, 2);
                    }
                }
                break;
            }
            case 4: {
                // Every slot but 5 and 6 gets flag 0 and walks on at 2; slot 4 uses animation 3 of
                // its shared set, the others animation 1.
                for (int i = 0; i < 8; ++i) {
                    if (i == 6 || i == 5) {
                        continue;
                    }
                    this.mirrorFlags[i] = 0;
                    this.actorSpeeds[i] = 2;
                    switch (i) {
                        case 2:
                            this.stage.setAnimation(i, this.anims[i], 1, this.mirrorFlags[i], 0, 2);
                            break;
                        case 3:
                            this.stage.setAnimation(i, this.anims[i], 1, this.mirrorFlags[i], 0, 2);
                            break;
                        case 4:
                            this.stage.setAnimation(i, this.anims[i], 3, this.mirrorFlags[i], 0, 2);
                            break;
                        default:
                            this.stage.setAnimation(i, this.anims[i], 1, this.mirrorFlags[i], 0, 2);
                            break;
                    }
                }

                break;
            }
            case 5: {
                // Doubles the page time left while slot 6 turns and walks back left mirrored.
                this.timer <<= 1;
                this.actorSpeeds[6] = -2;
                this.mirrorFlags[6] = 1;
                this.stage.setAnimation(6, this.anims[6], 1, this.mirrorFlags[6], 0, 2);
                break;
            }
            // chica enters
            case 6: {
                // Starts off the left edge at 3 per tick; step 7 runs once it passes x 408.
                this.actors[5].posX = -32;
                this.actorSpeeds[5] = 3;
                this.nextPage();
                break;
            }
            case 7: {
                this.actorSpeeds[5] = 0;
                this.actors[5].facing = 0;
                this.stage.setAnimation(5, this.anims[5], 13, 16 + this.mirrorFlags[5], 0, 2);
                break;
            }
            case 8: {
                // Replaces slots 6 and 5 with slots 3 and 4 from the end set, placed at slot 5's
                // last x.
                this.stage.removeSlot(6);

                this.stage.removeSlot(5);

                this.stage.addActor(this.anims[0], 3, 1, this.actors[5].posX, 0, 0, 0, 2);
                this.stage.addActor(this.anims[0], 4, 2, this.actors[5].posX, 0, 0, 0, 2);

                break;
            }
            case 9: {
                // Replaces slots 4 and 1 with new slots 4, 6 and 1, the first two at slot 5's last
                // x and slot 1 at x 448 mirrored.
                this.stage.removeSlot(4);
                this.stage.removeSlot(1);

                this.stage.addActor(this.anims[0], 4, 3, this.actors[5].posX, 0, 0, 0, 2);
                this.stage.addActor(this.anims[0], 6, 4, this.actors[5].posX, 0, 0, 0, 2);
                this.stage.addActor(this.anims[0], 1, 7, 448, 0, 1, 0, 2);

                break;
            }
            case 10: {
                // Puts the credits text in wrappedLines and loads the game-over picture for the
                // end of the scroll; scrollY starts at the band height so the first line enters at
                // the bottom, and phase 4 sends paint to paintCredits.
                this.wrappedLines = MainMenu.splitLines("/credits.txt", this.font, App.wScreen, null);
                this.image = DisplayHolder.loadImage("/gameover.png");
                this.scrollY = (short) (this.viewHeight - 167);
                this.phase = 4;
                this.scrollOffset = 0;
                break;
            }
        }
        this.step = (byte) step;
    }

    private void nextPage() {
        // Any exception here is ignored with pageIndex unchanged, so the next tick, with the timer
        // still at or below 0, tries again.
        try {
            // After the last line the intro moves to game state 3 and the ending runs step 10.
            if (this.pageIndex >= this.lines.length) {

                if (this.phase == 0) {
                    App.game.setState(3);

                } else {
                    this.runStep(10);
                }

                return;
            }

            // The heading comes from textPageMap[phase][pageIndex - 4]: intro page lines[6] reads
            // entry 2 of row 0, which is 2, so its heading is lines[2].
            this.message = new StringBuffer().append(this.lines[this.textPageMap[this.phase][this.pageIndex - 4]]).append("\n").append(this.lines[this.pageIndex]).toString();

            // Allows 5/4 of a tick per character: a 40-character message gives 200 >> 2 = 50
            // ticks.
            this.timer = (short) (this.message.length() * 5 >> 2);
            this.wrappedLines = MainMenu.splitLines(null, this.font, App.wScreen, this.message);
            ++this.pageIndex;
        } catch (Exception e) {
        }
    }
}
