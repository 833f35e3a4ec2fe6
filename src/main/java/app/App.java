/*
 * MIDlet entry point that, on first start, builds the shared game view, main menu and story scene
 * and shows the menu, and also holds the screen-layout and gameplay tuning values read by the rest
 * of the program. Sound is a three-step mode in bSound: off, music, or effects. playMusic and
 * stopMusic manage a single MIDI player, and loadFX and unloadFX manage three WAV players, all
 * created through DisplayHolder.display. The soft-key icons are loaded once by initCommands and
 * then drawn each frame from the bitmask set by setCommands. startApp has to run before any sound
 * or command method, because each of them goes through DisplayHolder.display.
 */
package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.BitmapFont;
import unnamed.DisplayHolder;
import unnamed.GameView;
import unnamed.MainMenu;
import unnamed.StoryScene;

public class App extends MIDlet {
	public static GameView game;
	public static MainMenu mainMenu;
	public static StoryScene intro;

	public static boolean demo;

	public static BitmapFont font;

	/**
	 * The SK_ values are single bits, so several can be OR-ed into comandos, for example SK_OK |
	 * SK_BACK = 3 shows both corner icons.
	 */
	public static final byte SK_OK = 1;
	public static final byte SK_BACK = 1 << 1;
	public static final byte SK_SKIP = 1 << 2;
	public static final byte SK_MENU = 1 << 3;

	public static Image[] commands;
	/**
	 * Bitmask of SK_ flags read by drawCommands; 0 draws no icons.
	 */
	public static int comandos;

	/**
	 * Holds one of the SOUND_ values; changeSoundOption steps it 0, 1, 2 and back to 0.
	 */
	public static byte bSound;
	/**
	 * Volume step 0 to 2; music uses level 30 + vol * 35 (30, 65, 100) and effects use 10 + vol *
	 * 45 (10, 55, 100).
	 */
	public static byte vol;

	public static final byte SOUND_OFF = 0;
	public static final byte SOUND_MUSICA = 1;
	public static final byte SOUND_FX = 2;

	public static final String MUSIC_MAIN = "/main";
	public static final String MUSIC_INGAME = "/accion";

	/**
	 * Kept as Object and cast to Player wherever a control is needed; null whenever no track is
	 * loaded.
	 */
	public static Object music;

	/**
	 * Lets playMusic return early when the requested track is already loaded, so a repeated call
	 * does not restart it; stopMusic clears it.
	 */
	private static String currentMusic;

	/**
	 * Indexed by the FX_ ids; null until loadFX runs and again after unloadFX.
	 */
	public static Object[] efectos;

	public static byte prevFxId;

	public static final byte FX_PUNETAZO = 0;
	public static final byte FX_PATADA = 1;
	public static final byte FX_QUEJIDO = 2;

	public static final short wScreen = 176;
	public static final short hScreen = 220;

	public static short yMENU = 162;
	public static short MP_X   = 88;
	public static short mScreen = 88;
	public static short yPORTADA = 1;
	public static short opcionesMostrar = 3;

	public static final short xScore       = 10; 
	public static final short xScore2      = 3 + 75; 
	public static final short xTime  	   = 166; 
	public static final short yScore1 	   = 2;
	public static final short yScore2 	   = 10;

	public static final byte wPuntoVidas   = 8;
	public static final byte cifras        = 7;
	public static final byte separacionNumeros  = 10;
	public static final byte hNumeros      = 9;
	public static final byte incCifras = 3;

	public static final byte cifrasReloj = 3;

	public static final byte wENERGIA = 70;

	public static final byte yBarra = 0 ;
	/**
	 * Worked at class load with mScreen = 88: xEnergia = 88 - 70 = 18 and xEnergia2 = 88 + 70 + 1
	 * = 159, two 70-pixel spans on either side of the centre column.
	 */
	public static final byte xEnergia =  (byte) (mScreen - wENERGIA);
	public static final short xEnergia2 =  (short) (mScreen + wENERGIA + 1);
	public static final byte yEnergia = 5;
	public static final byte hEnergia = 7;

	
	public static final byte charSpeed1 = 6;
	public static final byte charSpeed2 = 3;

	public static final short xLenta2 = 128;
	public static final byte xLenta1 = 64 - 16 ;

	public static final byte yLetrero = 100;
	
	public static final byte wTile = 5;
	public static final byte hSUELO = 31;
	public static final byte distAparicionMalos = 20;
	
	public static final byte despSUELO   = 5;

	public static final byte incChicaX = 4;
	public static final byte incChicaXGolpe = 1;
	
	public static final byte incMaloX = 5;

	public static final byte distanciaCoger = 20;
	
	public static final byte distanciaLanzar = 90;
	
	public static final byte distanciaRetroceder = 10;

	public static final byte yCuchilloAlto = 60;
	public static final byte yCuchilloBajo = 44;

	public static final byte yBoomerangAlto = -60;
	public static final byte yBoomerangBajo = -20;
	public static final byte amplitudBoomerang = 20;
	public static final byte vCuchillo = 6;

	public static final byte distanciaAccionMalote = 40;
	public static final byte distanciaRetorno = 80;
	
	public static final byte hRodillos = 12;
	public static final byte incRollo  = 6;
	public static final byte hSpider    = 12;
	public static final byte wSelector  = 11;
	public static final byte hSelector  = 12;

	public static final byte xLlama = 53;
	public static final byte yLlamaAlta  = 53;
	public static final byte yLlamaBaja  = 40;

	/**
	 * With hScreen = 220 this gives yTextIntro = 220 - 14 - 48 = 158 and ySceneIntro = 220 - 80 =
	 * 140.
	 */
	public static final short yTextIntro = hScreen - 14 - 48;
	public static final short yTextLevel = 144; 

	public static final short ySceneIntro = hScreen - 80;

	public static final short separacionRodear = 40;

	public static final byte incScroll = 2;

	
	
	public static final byte[] fondos =
	{
		0,1,2,3,1
	};
	
	public static final byte numeroSuelos = 5;

	
	public  void startApp() throws MIDletStateChangeException {

		try {

			// The runtime can call startApp again after pauseApp, and this check makes the objects
			// below get built only the first time.
			if (DisplayHolder.display == null)
			{
				DisplayHolder.setMidlet(this);
				DisplayHolder.display.pollDelay = 61L;

				game     = new GameView();
				mainMenu = new MainMenu();
				MainMenu.init();

				intro = new StoryScene();

				initCommands();

				DisplayHolder.display.setScreen(mainMenu);
				mainMenu.enabled = false;
			}

		} catch (Exception e) {
			// Any setup failure is rethrown as the MIDP state-change exception, carrying only the
			// original message text.
			throw new MIDletStateChangeException(e.toString());
		}
	}


	public  void pauseApp() {



	}


	public  void destroyApp(boolean unconditional) throws MIDletStateChangeException {

			// Stops the display loop first and then waits for its thread to end, so destroyApp
			// returns only after the last frame finishes; a failing join is ignored.
			DisplayHolder.display.setRunning(false);
		
		try {

			if (DisplayHolder.display.thread.isAlive())
				DisplayHolder.display.thread.join();

		} catch (Exception e) { }
	}

	/**
	 * Loads the font on the first call and hands back the same instance after that.
	 */
	public static BitmapFont loadFont() {
		if (font == null) {
			font = new BitmapFont("/font.fnt");
		}
		return font;
	}

	public static void initCommands() {

		commands = new Image[2];

		commands[0] = DisplayHolder.loadImage("/ok.png");
		commands[1] = DisplayHolder.loadImage("/cancel.png");

	}
	
	public static void setCommands(int active) {
		comandos = active;
	}

	/**
	 * OK and SKIP draw the same image at the bottom-left corner (x = 1). BACK and MENU draw the
	 * same image right-aligned at width - 10. All icons sit at height - 7.
	 */
	public static void drawCommands(Graphics g) {

		if ((comandos & SK_OK) != 0)
			g.drawImage(commands[0], 1, DisplayHolder.display.getHeight() - 7, 0);
		
		if ((comandos & SK_BACK) != 0)
			g.drawImage(commands[1],   DisplayHolder.display.getWidth() - 10 ,DisplayHolder.display.getHeight() - 7, Graphics.TOP | Graphics.RIGHT);

	
	
		if ((comandos & SK_SKIP) != 0)
			g.drawImage(commands[0], 1, DisplayHolder.display.getHeight() - 7, 0);
		
		if ((comandos & SK_MENU) != 0)
			g.drawImage(commands[1],   DisplayHolder.display.getWidth() - 10 ,DisplayHolder.display.getHeight() - 7, Graphics.TOP | Graphics.RIGHT);

	}

/**
 * Runs only when sound is not off, so it also plays in SOUND_FX mode. It closes any other track,
 * creates a MIDI player, starts it, and then sets the volume for the current vol.
 */
public static final void playMusic(String music, int loops) {

	if (bSound  > 0)
	{
		if (music.equals(currentMusic))
			return;

		stopMusic();

		currentMusic = music;
		App.music = DisplayHolder.display.createPlayer(music, "audio/midi");
		DisplayHolder.display.play(App.music, loops);

		System.gc();

		VolumeControl control = (VolumeControl)((Player)App.music).getControl("javax.microedition.media.control.VolumeControl");
		control.setLevel(30 + vol * 35);
	}
}

/**
 * stop and close each sit in their own try, so a failing stop still lets close run and the
 * references still get cleared.
 */
public static final void stopMusic() {

	if (music != null)
	{
		currentMusic = null;

		try {
			DisplayHolder.display.stop(music);
		} catch (Exception e) {}


		try {
			DisplayHolder.display.close(music);
		} catch (Exception e) {}

		music = null;

		System.gc();
	}
}

// VOLUME CONTROL

public static final void changeVolume() {

	// Cycles vol through 0, 1, 2, 0. Only the music player is adjusted; effect players keep the
	// level set when loadFX created them. If no music player exists, the resulting exception is
	// caught and printed.
	if (++vol >= 3)
		vol = 0;

try {
	VolumeControl control = (VolumeControl)((Player)music).getControl("javax.microedition.media.control.VolumeControl");
	control.setLevel(30 + vol * 35);
} catch (Exception e) {
	e.printStackTrace();
}
}

/**
 * Advances the mode and applies it, for example from SOUND_FX (2) the increment gives 3, which
 * wraps to SOUND_OFF and releases every player.
 */
public static final void changeSoundOption(String music) {
	if (++bSound >= 3)
		bSound = 0;

	switch (bSound)
	{
		case SOUND_OFF:

			stopMusic();
			unloadFX();

		break;
		case SOUND_MUSICA:

			playMusic(music, 1);

		break;
		case SOUND_FX:

			// On the main-menu track, effects mode keeps the music playing and loads no effect
			// players; on any other track it drops the music and loads the effects.
			if (music.equals(MUSIC_MAIN))
			{
				playMusic(music, 1);

				return;
			}

			stopMusic();
			loadFX();

		break;
	}
}

/**
 * Returns at once if the effects are already loaded. Otherwise it creates the three WAV players at
 * level 10 + vol * 45, so vol = 1 gives 55.
 */
public static final void loadFX() {
	if (efectos != null)
		return;

	efectos = new Object[3];
	efectos[FX_PUNETAZO]  = DisplayHolder.display.createPlayer("/punetazo",  "audio/x-wav");
	efectos[FX_PATADA]    = DisplayHolder.display.createPlayer("/patada",    "audio/x-wav");
	efectos[FX_QUEJIDO]   = DisplayHolder.display.createPlayer("/quejido",   "audio/x-wav");

	 VolumeControl control = (VolumeControl)((Player)efectos[FX_PUNETAZO]).getControl("javax.microedition.media.control.VolumeControl");
	 control.setLevel(10 + vol * 45);
	 control = (VolumeControl)((Player)efectos[FX_PATADA]).getControl("javax.microedition.media.control.VolumeControl");
	 control.setLevel(10 + vol * 45);
	 control = (VolumeControl)((Player)efectos[FX_QUEJIDO]).getControl("javax.microedition.media.control.VolumeControl");
	 control.setLevel(10 + vol * 45);
}

public static final void unloadFX() {

	if (efectos == null)
		return;

	// Each player is stopped and then closed in separate try blocks, so one failing player does
	// not stop the others from being released.
	for (int i = 0; i < 3; ++i)
	{
		try {
			DisplayHolder.display.stop(efectos[i]);
		} catch (Exception e) {}

		try {
			DisplayHolder.display.close(efectos[i]);
		} catch (Exception e) {}

		efectos[i] = null;
	}

	efectos = null;

	System.gc();
}

/**
 * Plays only in SOUND_FX mode, which is the mode whose switch case calls loadFX. Loop count 0 is
 * passed, and prevFxId records the last id played.
 */
public static final void playFX(int id) {
	if (bSound == SOUND_FX)
	{
		DisplayHolder.display.play(efectos[id], 0);
		prevFxId = (byte) id;
	}
}
}
