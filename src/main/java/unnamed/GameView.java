/*
 * Runs one level of play as a Screen. onShow loads the map, sprite sheets, fonts and actors and
 * lays out the screen bands, and onHide releases them. The synchronized update and paint then work
 * on that shared state one at a time. A byte state, chosen by setState, selects what update, paint
 * and handleKey do: 0 is play, 7 the pause menu, 6 the time bonus tally and 5 the walk off at a
 * level's end, while 1 follows her energy running out and 4 counts down after a lost life. States
 * 2, 3, 9 and 10 hand control to App.intro. Score and clock are decimal digit arrays, lowest digit
 * first, that only setState(3) allocates, so a new game goes through setState(3) before update or
 * paint reads them.
 */
package unnamed;

import app.App;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView extends Screen
{
  /**
   * Mode read by update, paint and handleKey; setState writes it at its end, except for the early
   * returns in cases 5 and 8.
   */
  public byte state;
  public boolean paused;
  public int score;
  public Background map;
  public SpriteSheet backgroundSprites;
  public BitmapFont font, digitFont;
  public String[] menuItems;
  /**
   * Top of the black strip under the play band; onShow sets it to bottomY plus bottomMargin.
   */
  public short floorY;
  public boolean redrawBackground;
  /**
   * Map scroll position, two thirds of cameraX; scrollX >> 5 is what the knife thresholds are
   * compared against.
   */
  public short scrollX;
  /**
   * actorLayer holds the moving figures by slot (1 and 2 for heroes, 4 to 6 for enemies); effects
   * holds hit sparks and the tokens, which sit in its slots 1 and 2.
   */
  public Actor actorLayer, effects;

  public Player2 playerState;

  public byte level;
  public Enemy[] enemies;
  public Enemy[] heroes;
  /**
   * Opponent of phase 2: its energy fills the second bar, and updateGame places it when the scroll
   * threshold is crossed.
   */
  public Knife knife;
  /**
   * Cursor shared by the loops in update, updateGame, stopAttacks and clearCaughtEnemies; each
   * loop overwrites it, and stopAttacks puts back the value it found.
   */
  public Enemy currentEnemy;
  public Token[] tokens;
  public SpriteSheet[] enemySprites;
  public Animation[] enemyAnims;
  public SpriteSheet heroSprite;
  public Animation heroAnim;
  public SpriteSheet knifeSprite;
  public Animation knifeAnim;
  public Image introImage;
  /**
   * Enemy type numbers per level, row index is level; the row length becomes enemyCount, and each
   * number picks the /m<type> sprite files and the spawn kind 1 + type.
   */
  public byte[][] levelEnemyTypes;
  public byte stage;
  public byte enemyCount;
  public byte phase;
  public byte phaseTimer;
  /**
   * Frames between spawn rounds, indexed [difficulty][level]; with difficulty 1 and level 2 a
   * round comes every 25 frames.
   */
  public byte[][] spawnDelays;
  /**
   * Bit offsets into seedB and seedA; tick steps by 4 and spawnTick by 2, and each pool is redrawn
   * once its offset reaches 64.
   */
  public byte tick;
  public byte spawnTick;
  /**
   * Random bit pools from MainMenu.nextSeed; each spawn round reads a few bits at the current
   * offset.
   */
  public long seedA, seedB;
  public byte freeSlot;
  /**
   * Knife trigger point in units of scrollX >> 5, reached from below on even levels and from above
   * on odd ones.
   */
  public int scrollThreshold;
  public byte grabsFromRight, grabsFromLeft;
  public short barY;
  public byte difficulty;
  /**
   * Sequence matched one key at a time, with comboIndex as the position, while the pause menu is
   * open.
   */
  public byte[] comboKeys;
  public byte comboIndex;
  public String[] texts;
  public int menuIndex;
  public int screenWidth, screenHeight;
  public int centerX, topY, bottomY, midY, bandHeight;
  /**
   * Look-ahead between player and camera, moved by 2 per call within -20 to 20 by updateCamera.
   */
  public int cameraOffset;
  /**
   * cameraX is the world x at the screen's left edge; startX is the far end of the level in world
   * units, and scrollLimit is the largest cameraX that updateCamera allows.
   */
  public int cameraX, startX, scrollLimit;
  public byte parallax;
  /**
   * Pixel height between the 128-pixel map band and the HUD row; it enters topY, hudY, bandHeight
   * and floorY.
   */
  public static byte bottomMargin = 31;
  public long menuOpenTime;
  public byte startLevel;
  /**
   * Decimal digits with index 0 the lowest; every clock digit is set to 4 at each level start, and
   * the clock counts down.
   */
  public byte[] scoreDigits, timerDigits;
  /**
   * frameCounter paces the clock to one step per 8 play frames; pendingScore holds points not yet
   * carried into scoreDigits.
   */
  public int frameCounter, pendingScore;
  public short hudY;

  public GameView()
  {
    // Difficulty 1 picks the middle row of spawnDelays.
    this.difficulty = 1;
    this.levelEnemyTypes = new byte[][] { { 0 }, { 0, 1 }, { 0, 1, 2 }, { 0, 1, 3 }, { 0, 1, 2, 3 } };
    this.spawnDelays = new byte[][] { { 40, 35, 30, 27, 23 }, { 31, 27, 25, 21, 19 }, { 24, 20, 18, 16, 14 } };
    this.cameraOffset = 0;
    this.comboKeys = new byte[] { Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM4, Canvas.KEY_NUM4, Canvas.KEY_NUM4,
        Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM3, Canvas.KEY_NUM3 };

    this.playerState = new Player2();
    // Supplies the menu labels: entries 3, 4 and 5, and the sound setting names at 6 + App.bSound.
    this.texts = MainMenu.splitLines("/text.txt", null, 0, null);
  }

  public final boolean onStart()
  {
    // Makes the first paint draw the whole static frame, not only the parts drawBackground redraws
    // every frame.
    this.redrawBackground = true;
    if (App.bSound == App.SOUND_MUSICA)
      App.playMusic(App.MUSIC_INGAME, 1);
    App.setCommands(App.SK_MENU);
    return true;
  }

  public final void stopMusic()
  {
    App.stopMusic();
  }

  public final void onShow()
  {
    super.onShow();
    this.font = App.loadFont();
    System.gc();
    this.screenWidth = GameCanvas.instance.getWidth();
    this.screenHeight = GameCanvas.instance.getHeight();
    this.centerX = this.screenWidth >> 1;
    try
    {
      this.actorLayer = new Actor(7);
      this.effects = new Actor(4);
      this.playerState.load();
      this.playerState.setState(this.playerState.state);
      this.backgroundSprites = new SpriteSheet().load("/pantalla.s");
      this.digitFont = new BitmapFont("/numeros.fnt");
      (this.map = new Background()).load("/mapa" + this.level + ".fix");
      this.map.reset();
      this.map.setSize(this.screenWidth, 128);
      // Centres the 128-pixel map band plus the margin vertically; with screenHeight 208 this
      // gives topY 24, bottomY 152, hudY 185, bandHeight 159 and floorY 183.
      this.topY = this.screenHeight - 128 - GameView.bottomMargin >> 1;
      this.bottomY = this.topY + 128;
      this.hudY = (short)(this.bottomY + GameView.bottomMargin + 2);
      this.midY = this.topY >> 1;
      this.bandHeight = this.bottomY + GameView.bottomMargin - this.topY;
      // World coordinates are 3/2 of map coordinates, matching scrollX = cameraX * 2 / 3 in
      // updateCamera, so the map moves at two thirds of the actors' speed.
      this.startX = this.map.width * 3 / 2 - this.centerX;
      this.scrollLimit = this.startX - this.map.viewWidth;
      // barY takes midY before the 2-pixel lift below, so with midY 12 the bar sits at 6 while
      // sprites drawn at midY use 10.
      this.barY = (short)(this.midY - 6);
      this.floorY = (short)(this.topY + this.bandHeight);
      this.actorLayer.posY = this.bottomY + 8;
      this.effects.posY = this.actorLayer.posY + 1;
      this.midY -= 2;
      // Uses enemyCount and level, which resetLevel sets during setState(2).
      this.initEnemies();
      App.loadFX();
    }
    catch (Exception ex) {}
  }

  public final void onHide()
  {
    super.onHide();
    // Each resource is released and its field nulled so that the System.gc at the end can reclaim
    // it; releaseAll(true) also frees the knife.
    if (this.actorLayer != null)
    {
      this.actorLayer.stop();
      this.actorLayer.release();
      this.actorLayer = null;
    }

    this.playerState.unload();

    if (this.backgroundSprites != null)
      this.backgroundSprites.release();
    this.font = null;
    if (this.map != null)
      this.map.release();
    this.map = null;
    if (this.digitFont != null)
      this.digitFont.release();
    this.digitFont = null;
    this.releaseAll(true);
    App.unloadFX();
    System.gc();
  }

  private void initEnemies()
  {
    // Enemies and heroes start at action 0, the idle value that updateGame skips and findFreeSlot
    // accepts; each hero owns the token at the same index.
    this.enemies = new Enemy[3];
    for (int i = 0; i < 3; ++i)
    {
      this.enemies[i] = new Enemy();
      this.enemies[i].action = 0;
    }
    this.heroes = new Enemy[2];
    this.tokens = new Token[2];
    this.tokens[0] = new Token();
    this.tokens[1] = new Token();
    this.tokens[0].state = 0;
    this.tokens[1].state = 0;
    this.heroes[0] = new Enemy();
    this.heroes[1] = new Enemy();
    this.heroes[0].action = 0;
    this.heroes[1].action = 0;
    try
    {
      this.enemySprites = new SpriteSheet[this.enemyCount];
      this.enemyAnims = new Animation[this.enemyCount];
      // Array index i matches levelEnemyTypes[level][i]; on level 3 the files are /m0, /m1 and
      // /m3.
      for (int i = 0; i < this.enemyCount; ++i)
      {
        this.enemySprites[i] = new SpriteSheet().load("/m" + this.levelEnemyTypes[this.level][i] + ".s");
        this.enemyAnims[i] = new Animation().load("/m" + this.levelEnemyTypes[this.level][i] + ".ani", this.enemySprites[i]);
        this.enemyAnims[i].load("/m" + this.levelEnemyTypes[this.level][i] + ".ani", this.enemySprites[i]);
      }
      this.heroSprite = new SpriteSheet().load("/m0.s", "/m1.pal", -1, -1);
      this.heroAnim = new Animation().load("/m0.ani", this.heroSprite);
      this.knifeSprite = new SpriteSheet().load("/cuchillo.s");
      this.knifeAnim = new Animation().load("/cuchillo.ani", this.knifeSprite);
      this.knife = new Knife();
      // Even levels place the knife at the world's right end on side 1, and odd levels at x 0 on
      // side 0, the end the player walks toward.
      if ((this.level & 0x1) == 0x0)
        this.knife.init(this.map.width * 3 / 2, 1, this.stage);
      else
        this.knife.init(0, 0, this.stage);
      this.knife.load();
    }
    catch (Exception ex) {}
  }

  private void releaseAll(boolean releaseKnife)
  {
    try
    {
      if (this.enemies != null)
      {
        for (int i = this.enemies.length - 1; i >= 0; --i)
        {
          this.enemies[i].release();
          this.enemies[i] = null;
        }
      }
      this.heroes[0].release();
      this.heroes[1].release();
      this.heroes[0] = (this.heroes[1] = null);
      this.tokens[0] = (this.tokens[1] = null);
      this.releaseSprites();
      if (this.knife != null && releaseKnife)
      {
        this.knife.release();
        this.knife = null;
      }
    }
    catch (Exception ex) {}
    System.gc();
  }

  private void releaseSprites()
  {
    if (this.enemySprites != null)
    {
      for (int i = this.enemySprites.length - 1; i >= 0; --i)
      {
        if (this.enemySprites[i] != null)
          this.enemySprites[i].release();
        this.enemySprites[i] = null;
        if (this.enemyAnims[i] != null)
          this.enemyAnims[i].release();
        this.enemyAnims[i] = null;
      }
    }
    // The hero and knife sheets and animations are loaded together in initEnemies, so heroSprite
    // alone serves as the check for all four.
    if (this.heroSprite != null)
    {
      this.heroSprite.release();
      this.heroAnim.release();
      this.knifeSprite.release();
      this.knifeAnim.release();
    }
  }

  /**
   * Synchronized with paint, so state changes made by a frame never land halfway through drawing
   * it.
   */
  public final synchronized void update() {
    switch (this.state) {
      case 0:
        this.updateGame();
        break;
      case 4:
        // After a lost life the pause lasts 21 frames, with phaseTimer going from 20 to -1, before
        // setState(2) restarts the level.
        if (--this.phaseTimer < 0) {
          this.setState(2);
        }
        break;
      case 5:
        this.actorLayer.update();
        // A jump in progress finishes first; then, if she is standing, startLevelTransition gives
        // her walking speed.
        if (this.playerState.jumpPhase > 0) {
          this.playerState.tickPhase();
        } else {
          if (this.playerState.velocity == 0) {
            this.startLevelTransition();
          }
          this.playerState.posX += this.playerState.velocity;
        }
        // The walk ends once she reaches startX on the right or passes x -44 on the left, and
        // setState(6) starts the tally.
        if (this.playerState.posX < this.startX && this.playerState.posX >= -44) break;
        this.setState(6);
        break;
      case 6:
        // Seven clock steps per frame, 2 points each while digits remain: a clock of 444 drains in
        // 64 frames for 888 points, and updateTimer adds no damage after zero because state is not
        // 0.
        for (int i = 0; i < 7; ++i) {
          this.pendingScore += this.updateTimer();
        }
        break;
      case 1:
        // Heroes and enemies walk off at their own speed after stopAttacks turned them around.
        for (int i = 0; i < 2; ++i) {
          this.currentEnemy = this.heroes[i];
          if (this.currentEnemy != null) {
            this.currentEnemy.posX += this.currentEnemy.speed;
          }
        }
        for (int i = 0; i < 3; ++i) {
          this.currentEnemy = this.enemies[i];
          if (this.currentEnemy != null) {
            this.currentEnemy.posX += this.currentEnemy.speed;
          }
        }
        this.actorLayer.update();
        break;
    }
    // Move pending points into the decimal score digits, carrying as needed
    int i = 0;
    // With scoreDigits[0] at 8 and 25 pending, 8 + 5 = 13 keeps 3 and carries 1, leaving 3 pending
    // for digit 1, so the score reads 33.
    while (this.pendingScore > 0) {
      this.scoreDigits[i] += this.pendingScore % 10;
      this.pendingScore = (short)(this.pendingScore / 10);
      if (this.scoreDigits[i] > 9) {
        this.scoreDigits[i] -= 10;
        ++this.pendingScore;
      }
      // Stops after App.cifras digits so the index stays inside the digit array.
      if (++i == App.cifras) break;
    }
  }

  private void updateGame() {

    // Only enemies that are neither idle (0) nor already hit (8) move and can be hit; enemies use
    // actor slots 4 to 6 and carry no token.
    for (int i = 0; i < 3; ++i) {
      this.currentEnemy = this.enemies[i];
      if (this.currentEnemy.action != 0 && this.currentEnemy.action != 8) {
        this.currentEnemy.update();
        this.attackEnemy(this.currentEnemy, null, (byte)(4 + i));
      }
    }
    // Heroes use slots 1 and 2 and pass their token, so a hit also drops what they hold.
    for (int i = 0; i < 2; ++i) {
      this.currentEnemy = this.heroes[i];
      if (this.currentEnemy.action != 0 && this.currentEnemy.action != 8) {
        this.currentEnemy.update();
        this.attackEnemy(this.currentEnemy, this.tokens[i], (byte)(1 + i));
      }
      // A token keeps moving while its state is nonzero, even after its hero goes idle.
      if (this.tokens[i].state != 0) {
        this.tokens[i].move();
      }
    }
    this.playerState.update();
    this.actorLayer.update();
    this.effects.update();
    this.map.update();

    // Phase 0 spawns and watches the scroll threshold; phase 2 only runs the knife.
    switch (this.phase) {
      case 2:
        this.knife.update();
        break;
      case 0:
        if (--this.phaseTimer <= 0) {

          this.phaseTimer = this.spawnDelays[this.difficulty][this.level];
          // Four bits of seedB choose the hero spawns: 0 left, 1 right, 2 both, and 3 to 15 none,
          // so 3 of the 16 values spawn.
          final byte sides = (byte)(this.seedB >> this.tick & 0xFL);
          if (sides == 0) {

            this.heroes[0].spawn(this.heroSprite, this.heroAnim, this.playerState.posX - this.screenWidth, 0, this.actorLayer, 1, (byte)0);
          }
          else if (sides == 1) {

            this.heroes[1].spawn(this.heroSprite, this.heroAnim, this.playerState.posX + this.screenWidth, 1, this.actorLayer, 2, (byte)0);
          }
          else if (sides == 2) {

            this.heroes[0].spawn(this.heroSprite, this.heroAnim, this.playerState.posX - this.screenWidth, 0, this.actorLayer, 1, (byte)0);
            this.heroes[1].spawn(this.heroSprite, this.heroAnim, this.playerState.posX + this.screenWidth, 1, this.actorLayer, 2, (byte)0);
          }
          // Each clear bit of these two lets an enemy enter from that side, but only while the
          // hero on that side is idle and a slot is free.
          final byte openSides = (byte)(this.seedA >> this.spawnTick & 0x3L);
          if ((openSides & 0x1) == 0x0 && this.heroes[0].action == 0) {

            this.freeSlot = this.findFreeSlot();
            // Type index from the clock's low four bits mod enemyCount: with 3 types and bits 1011
            // (11) it is 2.
            final byte type = (byte)((System.currentTimeMillis() & 0xFL) % this.enemyCount);
            if (this.freeSlot >= 0) {
              // Enemies start 14 pixels beyond the screen edge; the last argument is 1 plus the
              // level's type number.
              this.enemies[this.freeSlot].spawn(type, this.cameraX - 14, 0, this.actorLayer, 4 + this.freeSlot, (byte)(1 + this.levelEnemyTypes[this.level][type]));
            }
          }
          if ((openSides & 0x2) == 0x0 && this.heroes[1].action == 0) {

            this.freeSlot = this.findFreeSlot();
            final byte type = (byte)((System.currentTimeMillis() & 0xFL) % this.enemyCount);
            if (this.freeSlot >= 0) {
              this.enemies[this.freeSlot].spawn(type, this.cameraX + this.screenWidth + 14, 1, this.actorLayer, 4 + this.freeSlot, (byte)(1 + this.levelEnemyTypes[this.level][type]));
            }
          }
          // spawnTick gives 32 rounds per seedA, and tick gives 16 per seedB, before a new pool is
          // drawn.
          this.spawnTick += 2;
          if (this.spawnTick >= 64) {

            this.spawnTick = 0;
            this.seedA = MainMenu.nextSeed();
          }
          this.tick += 4;
          if (this.tick >= 64) {

            this.tick = 0;
            this.seedB = MainMenu.nextSeed();
          }
        }
        // Even levels bring the knife on once the scroll reaches the threshold, placing it one
        // screen to her right; odd levels mirror this from the left.
        if ((this.level & 0x1) == 0x0) {
          if (this.scrollX >> 5 >= this.scrollThreshold) {

            this.knife.init(this.playerState.posX + this.screenWidth, 1, this.stage);
            // On level 4, setState(5) swaps in a new knife after each win, so that knife is loaded
            // here.
            if (this.level == 4) {
              this.knife.load();
            }
            this.knife.approaching = true;
            this.knife.approach();
            this.phase = 2;
          }
          break;
        }
        if (this.scrollX >> 5 <= this.scrollThreshold) {

          this.knife.init(this.playerState.posX - this.screenWidth, 0, this.stage);
          this.knife.approaching = true;
          this.knife.approach();
          this.phase = 2;
          break;
        }
        break;
    }
    // The clock steps once every 8 frames of play.
    if ((++this.frameCounter & 0x7) == 0x0) {
      this.updateTimer();
    }
  }

  private int updateTimer() {
    // Counts the clock down by one with borrow: 400 becomes 399 as digit 0 goes to 9 and borrows
    // from digit 1, which goes to 9 and borrows from digit 2.
    if (this.timerDigits[0] != 0 || this.timerDigits[1] != 0 || this.timerDigits[2] != 0) {
      int i = 0;
      --this.timerDigits[i];
      while (this.timerDigits[i] < 0 && i != 2) {
        this.timerDigits[i] += 10;
        --this.timerDigits[++i];
      }
      return 2;
    }
    if (this.state == 0) {

      // With the clock at zero during play, each step adds 7 to the damage bar's width; from no
      // damage, ten steps (80 frames) reach the limit of 70 and end her energy with state 1.
      this.playerState.damageTaken += 256 * 7;
      // frameCounter goes back to 0 so the next damage tick comes a full 8 frames later.
      this.frameCounter = 0;
      if (this.playerState.damageTaken >= 256 * 70) {

        App.game.setState(1);
      }
    }
    return 0;
  }

  /**
   * Returns the first enemy slot that is idle (action 0) or defeated, or -1 when all three are
   * busy.
   */
  private byte findFreeSlot() {
    for (byte slot = 0; slot < 3; ++slot) {
      if (this.enemies[slot].action == 0) {
        return slot;
      }
      // A defeated enemy's slot can be taken over even though its action is still nonzero.
      if (this.enemies[slot].defeated == 1) {
        return slot;
      }
    }
    return -1;
  }

  /**
   * Handles one key press by state; states other than 0, 6 and 7 ignore keys.
   */
  public final void handleKey(int keyCode) {
    switch (this.state) {
      case 0:
        // Only the listed keys count as a hit, and only while she is held.
        if ((keyCode == GameCanvas.instance.keyCodes[12] || keyCode == GameCanvas.instance.keyCodes[4] || keyCode == GameCanvas.instance.keyCodes[5]) && this.playerState.held) {

          this.playerState.onHit();
          return;
        }
        if (keyCode == GameCanvas.instance.keyCodes[14]) {
          this.setState(7);
          return;
        }
        break;
      case 6:
        // The tally must finish before a key moves on: past level 4 the game is won with state 10,
        // and otherwise setState(2) prepares the next level.
        if (this.timerDigits[0] == 0 && this.timerDigits[1] == 0 && this.timerDigits[2] == 0) {
          if (++this.level > 4) {
            this.setState(10);
            return;
          }
          this.setState(2);
        }
        return;
      case 7:
        // Entering the full key sequence grants an extra life
        if (keyCode == this.comboKeys[this.comboIndex]) {
          // A wrong key restarts the sequence from its first key; matching all eleven also clears
          // the damage bar.
          if (++this.comboIndex >= this.comboKeys.length) {

            ++this.playerState.lives;
            this.playerState.damageTaken = 0;
            this.comboIndex = 0;
          }
        }
        else {
          this.comboIndex = 0;
        }

        // The combo check runs first, so keys still count toward it during the first second after
        // the menu opens, while moving and selecting wait.
        if (System.currentTimeMillis() - this.menuOpenTime < 1000L) {
          return;
        }
        // Up and down wrap around the three entries.
        if (keyCode == GameCanvas.instance.keyCodes[8] || keyCode == GameCanvas.instance.keyCodes[0]) {
          if (--this.menuIndex < 0) {
            this.menuIndex = this.menuItems.length - 1;
          }
        }
        else if ((keyCode == GameCanvas.instance.keyCodes[9] || keyCode == GameCanvas.instance.keyCodes[1]) && ++this.menuIndex >= this.menuItems.length) {
          this.menuIndex = 0;
        }
        // Only the select keys act on the highlighted entry.
        if (!(keyCode == GameCanvas.instance.keyCodes[12] || keyCode == GameCanvas.instance.keyCodes[4]) && keyCode != GameCanvas.instance.keyCodes[13]) return;
        // Entry 0 resumes play, 1 changes the sound option and relabels itself, and 2 leaves for
        // the main menu.
        switch (this.menuIndex) {
          case 0:
            this.setState(8);
            return;
          case 1:
            App.changeSoundOption(App.MUSIC_INGAME);
            this.menuItems[1] = this.texts[4] + this.texts[6 + App.bSound];
            return;
          case 2:
            this.paused = false;
            GameCanvas.instance.setScreen(App.mainMenu);
            return;
        }
        break;
    }
  }

  public final void setState(int n) {
    switch (n) {
      case 0:
        GameCanvas.instance.keyState = 0;
        this.redrawBackground = true;
        if (GameCanvas.instance.currentScreen != App.game) {
          GameCanvas.instance.setScreen(App.game);
        }
        // Even levels start her at x 0 on side 0, and odd levels at startX on side 1.
        if ((this.level & 0x1) == 0x0) {

          this.playerState.init(0, 0);
        }
        else {
          this.cameraX = this.startX - this.screenWidth;

          this.playerState.init(this.startX, 1);
        }
        this.cameraOffset = 0;
        this.playerState.setState(2);
        // Places the camera on her new position before the first frame is drawn.
        this.updateCamera();
        this.grabsFromRight = (this.grabsFromLeft = 0);
        System.gc();
        break;
      case 1:
      {
        this.stopAttacks();
        this.playerState.setState(18);
        this.countScore();
        break;
      }
      // A new game falls through into case 2, so n is rewritten to 2 and the level reset runs for
      // it too.
      case 3:
      {
        this.paused = true;
        this.level = this.startLevel;
        this.playerState.lives = 3;
        this.scoreDigits = new byte[App.cifras];
        this.timerDigits = new byte[App.cifrasReloj];
      }
      case 2:
        n = 2;
        this.resetLevel();
        for (int i = 0; i < App.cifrasReloj; ++i) {
          this.timerDigits[i] = 4;
        }
        System.gc();
        App.intro.phase = 2;
        GameCanvas.instance.setScreen(App.intro);
        break;
      case 4:
        --this.playerState.lives;
        // update in state 4 counts this down before restarting the level; with no lives left, the
        // intro's phase 3 shows instead.
        this.phaseTimer = 20;
        if (this.playerState.lives == 0) {
          this.paused = false;
          App.intro.phase = 3;
          GameCanvas.instance.setScreen(App.intro);
          break;
        }
        break;
      case 5:
        // On level 4 the stages 0 to 4 are fought in turn: each win before the fifth swaps in a
        // new knife, resumes phase 0, sets the next trigger 10 units ahead (at most 90) and
        // returns without changing state.
        this.actorLayer.removeSlot(3);
        if (this.level == 4) {
          ++this.stage;
          if (this.stage < 5) {
            this.knife.release();
            this.knife = new Knife();
            this.phase = 0;
            this.scrollThreshold = (this.scrollX >> 5) + 10;
            if (this.scrollThreshold > 90) {
              this.scrollThreshold = 90;
            }
            return;
          }
        }
        this.startLevelTransition();
        break;
      case 6:
      {
        this.actorLayer.stop();
        this.effects.stop();
        this.playerState.unload();
        // Each clock unit is worth 10 points: a clock of 4, 4, 4 gives 40 + 400 + 4000 = 4440.
        this.pendingScore = this.timerDigits[0] * 10 + this.timerDigits[1] * 100 + this.timerDigits[2] * 1000;

        break;
      }
      case 7:
        // Builds the menu from texts; menuOpenTime starts the one-second wait that handleKey
        // checks.
        this.menuItems = new String[3];
        this.menuItems[0] = this.texts[3];
        App.stopMusic();
        this.menuItems[1] = this.texts[4] + this.texts[6 + App.bSound];
        this.menuItems[2] = this.texts[5];
        App.setCommands(App.SK_OK);
        this.menuIndex = 0;
        this.menuOpenTime = System.currentTimeMillis();
        break;
      case 8:
        GameCanvas.instance.keyState = 0;
        this.redrawBackground = true;
        // Resuming sets state 0 directly and returns, so 8 is never stored as the state.
        this.state = 0;
        App.setCommands(App.SK_MENU);
        --App.bSound;
        App.changeSoundOption(App.MUSIC_INGAME);
        return;
      case 9:
        this.level = 0;
        App.intro.phase = 0;
        GameCanvas.instance.setScreen(App.intro);
        break;
      case 10:
        // The final score is set before the intro's phase 1 screen shows.
        this.countScore();
        App.setCommands(0);
        App.intro.phase = 1;
        GameCanvas.instance.setScreen(App.intro);
        break;
    }
    this.state = (byte)n;
  }

  /**
   * Sets score from the score digits, for the records when the game ends, by her death or after the
   * last level.
   */
  private void countScore() {
    // With digits 3, 3, 0 the score is 3 + 30 + 0 = 33.
    int place = 1;
    this.score = 0;
    for (int i = 0; i < this.scoreDigits.length; ++i) {
      this.score += place * this.scoreDigits[i];
      place *= 10;
    }
  }

  private void stopAttacks() {
    // Leaves currentEnemy as it found it, for the update loop whose enemy may have ended the life.
    final Enemy updated = this.currentEnemy;
    for (int i = 0; i < 2; ++i) {
      this.currentEnemy = this.heroes[i];
      // Active heroes turn away and lose any token they hold; every hero loses its target, idle or
      // not.
      if (this.currentEnemy.action != 0 && this.currentEnemy.action != 8) {
        this.currentEnemy.turnAround();
        if (this.tokens[i].state == 1) {
          this.tokens[i].state = 0;
          this.effects.removeSlot(1 + i);
        }
      }
      this.currentEnemy.playerTarget = null;
    }
    for (int i = 0; i < 3; ++i) {
      this.currentEnemy = this.enemies[i];
      if (this.currentEnemy != null && this.currentEnemy.action != 0 && this.currentEnemy.action != 8) {
        this.currentEnemy.turnAround();
      }
    }
    this.currentEnemy = updated;
  }

  public final synchronized void paint(final Graphics graphics) {
    // Each frame starts from a full-screen clip because drawBackground and the cases below narrow
    // it.
    graphics.setClip(0, 0, GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());
    switch (this.state) {
      case 4:
        this.drawBackground(graphics);
        this.actorLayer.paint(graphics);
        this.effects.paint(graphics);
        // Undoes the shift to world coordinates made by drawBackground, so the image is placed in
        // screen coordinates.
        graphics.translate(this.cameraX, 0);
        if (this.introImage != null) {
          graphics.drawImage(this.introImage, App.wScreen - this.introImage.getWidth() >> 1, App.hScreen - this.introImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
        }
        break;
      case 5:
      case 0:
      case 1:
        this.drawBackground(graphics);
        for (int i = 2; i >= 0; --i) {
          // Enemies in action 15 get a vertical line from the top of the band down to them, drawn
          // in world coordinates.
          if (this.enemies[i].action == 15) {
            graphics.setColor(13092807);
            graphics.drawLine(this.enemies[i].posX, this.topY, this.enemies[i].posX, this.bottomY + this.enemies[i].posY - 12);
          }
        }
        this.actorLayer.paint(graphics);
        this.effects.paint(graphics);
        if (this.phase == 2 && this.knife.hasMinions) {
          this.knife.effectGroup.paint(graphics);
        }
        graphics.translate(this.cameraX, 0);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        break;
      case 6:
        graphics.setColor(0);
        // The tally screen repaints only the strip below the play band and the HUD, leaving the
        // rest of the last frame on screen.
        graphics.fillRect(0, this.floorY, GameCanvas.instance.getWidth(), this.screenHeight - this.floorY);
        this.backgroundSprites.draw(graphics, 5, 6, this.hudY, 0);
        this.backgroundSprites.draw(graphics, 4, this.screenWidth - 6, this.hudY, 0);
        this.drawHud(graphics, this.hudY + 8);
        break;
      case 7:
        this.drawBackground(graphics);
        this.actorLayer.paint(graphics);
        this.effects.paint(graphics);
        graphics.translate(this.cameraX, 0);
        // Menu lines are drawn from the bottom of the screen upward, all starting at the x that
        // centres entry 0.
        int y = this.screenHeight - this.font.lineHeight;
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, this.floorY, this.screenWidth, this.screenHeight - this.floorY);
        final int x = this.centerX - (this.font.width(this.menuItems[0]) >> 1);
        for (int i = this.menuItems.length - 1; i >= 0; --i) {
          this.font.drawString(graphics, this.menuItems[i], x, y, 16);
          if (i == this.menuIndex) {
            // The cursor text is drawn at the same x with a different anchor to mark the selected
            // entry.
            this.font.drawString(graphics, ">  ", x, y, 18);
          }
          y -= this.font.lineHeight;
        }
        App.drawCommands(graphics);
        break;
    }
  }

  private void drawBackground(final Graphics graphics) {
    graphics.setClip(0, 0, App.wScreen, App.hScreen);
    graphics.setColor(0);
    // The static frame, life icons included, is drawn only when redrawBackground is set, which
    // onStart, setState(0), setState(8) and onFocusChanged do; other frames redraw just the HUD,
    // the bars and the map over it.
    if (this.redrawBackground) {
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      this.backgroundSprites.draw(graphics, 0, this.centerX, this.midY, 0);
      this.backgroundSprites.draw(graphics, 5, 6, this.hudY, 0);
      this.backgroundSprites.draw(graphics, 4, this.screenWidth - 6, this.hudY, 0);
      this.backgroundSprites.draw(graphics, 3, this.centerX, this.midY, 0);
      this.backgroundSprites.draw(graphics, 6, this.centerX, this.midY, 0);
      this.backgroundSprites.draw(graphics, 7, this.centerX, this.midY, 0);
      for (int i = 0; i < this.playerState.lives; ++i) {
        this.backgroundSprites.draw(graphics, 8, this.centerX + i * App.wPuntoVidas, this.midY, 0);
      }
      this.redrawBackground = false;
    }
    this.drawHud(graphics, this.hudY + 8);
    graphics.setColor(0);
    graphics.setClip(0, 0, App.wScreen, App.hScreen);
    // The damage part of the bar is filled black from its left end, one pixel per 256 of
    // damageTaken, so 5376 covers 21 pixels.
    graphics.fillRect(this.centerX - App.wENERGIA, this.barY, this.playerState.damageTaken >> 8, App.hEnergia);
    if (this.phase == 2) {
      this.backgroundSprites.draw(graphics, 0, this.centerX + 1, this.midY, 1);
      // The knife's energy is drawn the same way from the right end of its bar.
      graphics.fillRect(this.centerX + App.wENERGIA + 1 - (this.knife.energy >> 8), this.barY, this.knife.energy >> 8, App.hEnergia);
    }
    graphics.setClip(0, 0, App.wScreen, App.hScreen);
    this.backgroundSprites.draw(graphics, 1, this.centerX, this.midY, 0);
    // The camera moves here, once per painted frame, so scrolling follows paint rather than
    // update.
    this.updateCamera();
    this.map.paintTiles(graphics, this.parallax, this.bottomY);
    this.map.paint(graphics, 0, this.topY);
    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    graphics.setClip(0, this.topY, this.screenWidth, this.bandHeight);
    // Callers draw actors after this shift, in world coordinates within the play band, and
    // translate back by cameraX afterwards.
    graphics.translate(-this.cameraX, 0);
  }

  private void drawHud(final Graphics graphics, final int y) {
    final int scoreX = 74;
    for (int i = 0; i < App.cifras; ++i) {
      // Digit i is drawn i steps of App.separacionNumeros left of the start, so index 0 ends up
      // rightmost; 48 is the character '0'.
      this.digitFont.drawChar(graphics, (char)(this.scoreDigits[i] + 48), scoreX - i * App.separacionNumeros, y, 2);
    }
    for (int i = 0; i < App.cifrasReloj; ++i) {
      this.digitFont.drawChar(graphics, (char)(this.timerDigits[i] + 48), this.screenWidth - 6 - i * App.separacionNumeros, y, 2);
    }
  }

  private void updateCamera() {
    final int posX = this.playerState.posX;
    // The camera leads by up to 20 pixels in her walking direction and eases back by 2 per call
    // when she stops; the offset stays even, so it returns exactly to 0.
    if (this.playerState.velocity > 0) {
      if (this.cameraOffset > -20) {
        this.cameraOffset -= 2;
      }
    }
    else if (this.playerState.velocity < 0) {
      if (this.cameraOffset < 20) {
        this.cameraOffset += 2;
      }
    }
    else if (this.playerState.velocity == 0) {
      if (this.cameraOffset < 0) {
        this.cameraOffset += 2;
      }
      if (this.cameraOffset > 0) {
        this.cameraOffset -= 2;
      }
    }
    // With posX 200, centerX 88 and offset -20, cameraX is 132, scrollX 88 and parallax -24, the
    // remainder of 88 within 32.
    this.cameraX = posX - this.centerX - this.cameraOffset;
    if (this.cameraX < 0) {
      this.cameraX = 0;
    }
    if (this.cameraX > this.scrollLimit) {
      this.cameraX = this.scrollLimit;
    }
    this.scrollX = (short)((this.cameraX << 1) / 3);
    this.map.setPosition(this.scrollX, 0, false);
    this.parallax = (byte)(-(this.map.scrollX & 0x1F));
  }

  private void resetLevel() {
    // Fresh seeds and offsets give each level a new spawn pattern.
    this.seedA = MainMenu.nextSeed();
    this.seedB = MainMenu.nextSeed();
    this.tick = (this.spawnTick = 0);
    // Even levels trigger the knife at 90 and odd levels at 10; level 4 also starts at 10 and,
    // being even, meets its first knife early.
    if ((this.level & 0x1) == 0x0) {
      this.scrollThreshold = 90;
    }
    else {
      this.scrollThreshold = 10;
    }
    if (this.level == 4) {
      this.scrollThreshold = 10;
    }
    this.phase = 0;
    this.phaseTimer = this.spawnDelays[this.difficulty][this.level];
    // Level 4 runs its stages from 0, and other levels use their own number as the knife's stage.
    this.stage = ((this.level == 4) ? 0 : this.level);
    try {
      this.enemyCount = (byte)this.levelEnemyTypes[this.level].length;
    }
    catch (Exception ex) {}
  }

  private void attackEnemy(final Enemy enemy, final Token token, final byte slot) {
    // A hit scores 30 or 25 points, plus 5 during a jump, and takes the enemy to state 8.
    // Any token that enemy holds is dropped.
    if (this.playerState.collidesWith(enemy)) {
      if (this.playerState.attackMode == 2) {
        this.pendingScore += 30;
        App.playFX(App.FX_PUNETAZO);
      }
      else {
        this.pendingScore += 25;
        App.playFX(App.FX_PATADA);
      }
      if (this.playerState.jumpPhase > 0) {
        this.pendingScore += 5;
      }
      // A hit spark goes into effects at the player's hit point.
      this.effects.addActor(this.playerState.animation, 0, 15, this.playerState.hitX, this.playerState.hitY, 0, 0, 2);
      enemy.action = 8;
      if (enemy.frame == 4) {
        enemy.facing = 0;
      }
      // For heroes, slot is also the token's slot in effects.
      if (token != null && token.state == 1) {
        token.state = 0;
        this.effects.removeSlot(slot);
      }
      this.playerState.held = false;
      // The slot's animation variant is chosen by the player's facing.
      if (this.playerState.facing == 0) {

        this.actorLayer.setAnimation(slot, enemy.animation, 8, 65, 0, 2);
      }
      else {

        this.actorLayer.setAnimation(slot, enemy.animation, 8, 64, 0, 2);
      }
    }
  }

  /**
   * Releases every enemy in state 13 into state 8 and resets the grab counts and the held flag.
   */
  public final void clearCaughtEnemies() {
    for (int i = 0; i < 3; ++i) {
      this.currentEnemy = this.enemies[i];
      if (this.currentEnemy != null && this.currentEnemy.action == 13) {
        this.currentEnemy.action = 8;
        // Here the variant follows the enemy's own facing, where attackEnemy uses the player's.
        if (this.currentEnemy.facing != 0) {
          this.actorLayer.setAnimation(4 + i, this.currentEnemy.animation, 8, 65, 0, 2);
        }
        else {
          this.actorLayer.setAnimation(4 + i, this.currentEnemy.animation, 8, 64, 0, 2);
        }
      }
    }
    this.grabsFromRight = 0;
    this.grabsFromLeft = 0;
    this.playerState.held = false;
  }

  private void startLevelTransition() {
    // The player walks off toward the end of the level
    if ((this.level & 0x1) == 0x0) {
      this.playerState.facing = 0;
      this.playerState.velocity = App.incChicaX;
      // On even levels startX moves 44 further so she walks past the old end before the state 5
      // check in update stops her; odd levels end at x -44.
      this.startX += 44;
    }
    else {
      this.playerState.facing = 1;
      this.playerState.velocity = -App.incChicaX;
      this.startX -= 44;
    }
    this.playerState.setState(1);
  }

  /**
   * A focus change in play or in the pause menu opens the pause menu again, so play never goes on
   * unseen and keys wait a second when the game comes back.
   */
  public final void onFocusChanged(boolean gainedFocus)
  {
    GameCanvas.instance.keyState = 0;
    GameCanvas.instance.paused = !gainedFocus;
    this.redrawBackground = true;
    // Other states keep running as they were; only the canvas pause flag and a full redraw change
    // for them.
    if (this.state == 0 || this.state == 7)
      setState(7);
  }
}
