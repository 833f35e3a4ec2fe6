/*
 * Runs a boss fight: init places the boss and fixes its variant (kind 4 takes the current level),
 * load builds that variant's sheets and animations and puts the body in actorLayer slot 3 and any
 * weapon in effects slot 3, then update runs once per frame and onUpdate runs when a one-shot
 * animation ends. Both paths end in setState, which applies any pending turn and keeps the body,
 * weapon and projectile layer on the same state number. The numbers used are 1 moving, 3 and 7
 * waiting stances, 2, 4 and 9 close attacks, 5 and 6 weapon attacks, 8 defeat and 10 block. init
 * must come before load, which reads variant, posX and facing.
 */
package unnamed;

import app.App;

//------------------------------------------------------------------------------
/**
 * A boss enemy that fights with one of several weapon variants.
 */
public final class Knife extends Actor2 {

	//--------------------------------------------------------------------------
	// Resources
	//--------------------------------------------------------------------------
	/** Body sprite. */
	public SpriteSheet          bodySheet;
	/** Weapon sprite. */
	public SpriteSheet          weaponSheet;
	/** Body animation. */
	public Animation            bodyAnim;
	/** Weapon animation. */
	public Animation            weaponAnim;

	/** Layer holding the thrown projectiles. */
	public Actor                effectGroup;
	/** Sprite following the body inside the projectile layer. */
	public Actor2               anchorSprite;
	/** Projectile sprites. */
	public Actor2[]             spawns;

	//--------------------------------------------------------------------------
	// Data
	//--------------------------------------------------------------------------
	/** Damage meter. */
	public short                energy;
	/** Balance of hits taken, decides the waiting stance. */
	public byte                 hitBalance;
	/** Walking towards the target. */
	public boolean              approaching;
	/** Timer for the waiting period. */
	public byte                 cooldown;
	/** Distance to retreat before stopping. */
	public int                  retreatRange;
	/** Weapon variant. */
	public byte                 variant;
	/** Energy falling. */
	public boolean              energyDrain;
	/** Has a weapon. */
	public boolean              armed;
	/** Throws projectiles. */
	public boolean              hasMinions;
	/** Added to the facing in the animation flags: 64 plays once, 32 holds the last frame. */
	public byte                 offset;
	/** Source for the waiting times. */
	public long                 cycleTimer;
	/** Cycle counter. */
	public byte                 cycle;
	/** Turn around on the next state change. */
	public boolean              flip;
	/** Horizontal speed. */
	public byte                 speed;
	/** Frames of knockback left. */
	public byte                 knockback;
	/** Weapon sprite. */
	public Actor2               weaponSprite = new Actor2();
	/** Current target. */
	public Player2              target;

	// boomerang
	public byte                 arcStep;
	public short                arcOffset;
	/**
	 * Non-zero while the boomerang is out; setState then shows weapon animation 10 instead of the
	 * state's own, and it is cleared once arcStep passes 20.
	 */
	public short                arcBase;
	public byte                 arcDirection;

	// projectiles
	public byte[]               minionStep;
	/**
	 * These arrays are indexed like spawns; a minionStep of 0 marks that projectile as idle.
	 */
	public byte[]               minionSpeed;
	public short[]              minionArc;
	public short[]              minionLastArc;

	/**
	 * Allocates the rectangles that collision checks fill for the body and the weapon sprite.
	 */
	public Knife() {
		boundsRect = new short[4];
		hitRect = new short[4];
		weaponSprite.boundsRect = new short[4];
		weaponSprite.hitRect = new short[4];
	}

	/** Places the boss and sets its variant. */
	public final void init(int x, int dir, byte kind) {
		this.posX = x;
		weaponSprite.posX = x;
		weaponSprite.posY = posY;
		hitBalance = 0;
		cycleTimer = System.currentTimeMillis();
		facing = (byte) dir;
		weaponSprite.facing = (byte) dir;
		approaching = true;
		energyDrain = true;
		energy = 17920;
		variant = kind;
		// Kind 4 takes its variant from App.game.level, so load only finds resources when the
		// level is 0 to 4.
		if (kind == 4) {
			variant = App.game.level;
		}
		arcBase = 0;
	}

	/** Loads the resources of the variant. */
	public final void load() {
		// Any loading exception is caught here, so the registration below still runs with
		// whichever resources did load.
		try {
			armed = false;
			switch (variant) {
			case 0:
				bodySheet = new SpriteSheet().load("/m0.s", "/m2.pal", -1, -1);
				bodyAnim = new Animation().load("/m0.ani", bodySheet);
			break;

			case 1:
				bodySheet = new SpriteSheet().load("/karate.s", "/cacha1.pal", -1, -1);
				weaponSheet = new SpriteSheet().load("/katana.s");
				bodyAnim = new Animation().load("/karate.ani", bodySheet);
				weaponAnim = new Animation().load("/katana.ani", weaponSheet);
				armed = true;
			break;

			case 2:
				bodySheet = new SpriteSheet().load("/m0.s", "/m3.pal", -1, -1);
				weaponSheet = new SpriteSheet().load("/lanza.s");
				bodyAnim = new Animation().load("/m0.ani", bodySheet);
				weaponAnim = new Animation().load("/lanza.ani", weaponSheet);
				armed = true;
				hasMinions = true;
				// Twelve slots: 0 holds the anchor, 1 holds the attack effect that setState adds,
				// and 2 to 11 hold the ten projectiles.
				effectGroup = new Actor(12);
				anchorSprite = new Actor2();
				anchorSprite.posX = posX;
				anchorSprite.posY = 0;
				effectGroup.sprites[0] = anchorSprite;
				spawns = new Actor2[10];
				for (int index = 0; index < 10; index++) {
					spawns[index] = new Actor2();
					spawns[index].boundsRect = new short[4];
					spawns[index].hitRect = new short[4];
					effectGroup.sprites[2 + index] = spawns[index];
				}
				minionSpeed = new byte[10];
				minionStep = new byte[10];
				minionArc = new short[10];
				minionLastArc = new short[10];
				effectGroup.posY = App.game.actorLayer.posY;
				effectGroup.addActor(weaponAnim, 0, 14, anchorSprite.posX, 0, facing, 0, 2);
			break;

			case 3:
				bodySheet = new SpriteSheet().load("/m0.s", "/m4.pal", -1, -1);
				weaponSheet = new SpriteSheet().load("/boomerang.s");
				bodyAnim = new Animation().load("/m0.ani", bodySheet);
				weaponAnim = new Animation().load("/boomerang.ani", weaponSheet);
				armed = true;
			break;

			case 4:
				bodySheet = new SpriteSheet().load("/karate.s");
				bodyAnim = new Animation().load("/karate.ani", bodySheet);
			break;
			}
		} catch (Exception e) {}

		// Starts moving (state 1) with no frame offset; the body goes in actorLayer slot 3, the
		// slot that setState and removeSlot later address.
		offset = 0;
		state = 1;
		App.game.actorLayer.sprites[3] = App.game.knife;
		App.game.actorLayer.addActor(bodyAnim, 3, state + offset, posX, 0, facing, 0, 2);
		if (armed) {
			App.game.effects.sprites[3] = weaponSprite;
			App.game.effects.addActor(weaponAnim, 3, state + offset, posX, 0, facing, 0, 2);
		}
		target = App.game.playerState;
	}

	/** Disposes the boss. */
	public final void release() {
		if (bodySheet != null)
			bodySheet.release();
		bodySheet = null;

		if (weaponSheet != null)
			weaponSheet.release();
		weaponSheet = null;

		if (bodyAnim != null)
			bodyAnim.release();
		bodyAnim = null;

		if (weaponAnim != null)
			weaponAnim.release();
		weaponAnim = null;

		// The layer is stopped before it is released.
		if (effectGroup != null) {
			effectGroup.stop();
			effectGroup.release();
			effectGroup = null;
		}

		if (anchorSprite != null)
			anchorSprite.release();
		anchorSprite = null;

		if (spawns != null) {
			for (int index = 0; index < spawns.length; index++) {
				if (spawns[index] != null)
					spawns[index].release();
				spawns[index] = null;
			}
			spawns = null;
		}

		minionStep = null;
		minionSpeed = null;
		minionArc = null;
		minionLastArc = null;

		if (weaponSprite != null)
			weaponSprite.release();
		weaponSprite = null;
		target = null;
	}

	/** Walks towards the facing direction. */
	public final void approach() {
		// Facing 0 moves right (+5) and facing 1 moves left (-5).
		if (facing == 0)
			speed = 5;
		else
			speed = -5;

		approaching = true;
		setState(1, 0);
	}

	/** Walks away from the facing direction for a random distance. */
	private void retreat() {
		if (facing != 0)
			speed = 5;
		else
			speed = -5;

		state = 1;
		approaching = false;
		// Retreat ends after 80 to 95 pixels of separation, checked in update's state 1.
		retreatRange = 80 + (int) (System.currentTimeMillis() & 15);
	}

	/** Stops and waits for a while. */
	private void rest() {
		// Each rest uses the next four bits of the time sample: cooldown is the low nibble plus 8,
		// so 8 to 23 frames. The sample is taken again after 11 rests.
		cycleTimer >>= 4;
		cooldown = (byte) ((cycleTimer & 15) + 8);
		cycle++;
		if (cycle == 11) {
			cycleTimer = System.currentTimeMillis();
			cycle = 0;
		}

		// A non-negative hitBalance picks stance 7 and a negative one picks 3. chooseAttack then
		// picks the high attacks from 7 and the low ones from 3.
		if (hitBalance >= 0)
			state = 7;
		else
			state = 3;

		speed = 0;
		setState(state, offset);
	}

	/** Sets the state and updates the animations. */
	private void setState(int state, int frameOffset) {
		// update only sets flip when the target is behind, so the boss turns only at a state
		// change. Speed follows the new facing only if the boss was moving.
		if (flip) {
			if (facing == 0) {
				facing = 1;
				if (speed != 0)
					speed = -5;
			} else {
				facing = 0;
				if (speed != 0)
					speed = 5;
			}
			flip = false;
		}

		this.state = (byte) state;
		offset = (byte) frameOffset;
		App.game.actorLayer.setAnimation(3, bodyAnim, this.state, facing + offset, 0, 2);

		// State 8 removes the weapon sprite; otherwise the weapon copies the body's state and
		// offset.
		if (armed) {
			if (this.state == 8)
				App.game.effects.removeSlot(3);
			else if (arcBase != 0) // boomerang still in flight
				App.game.effects.setAnimation(3, weaponAnim, 10, facing + offset, 0, 2);
			else
				App.game.effects.setAnimation(3, weaponAnim, this.state, facing + offset, 0, 2);
		}

		if (hasMinions) {
			int anim = 14;
			// Slot 1 is cleared on every change and only states 2, 4, 5 and 6 add an effect to it
			// again.
			effectGroup.removeSlot(1);

			switch (this.state) {
			case 2:
			case 6:
				anim = 19;
				effectGroup.addActor(weaponAnim, 1, 20, posX, 0, facing, 0, 2);
			break;

			case 3:
				anim = 15;
			break;

			case 4:
			case 5:
				anim = 16;
				effectGroup.addActor(weaponAnim, 1, 18, posX, 0, facing, 0, 2);
			break;

			case 7:
				anim = 17;
			break;

			// Defeat stops the layer and drops the projectile references, returning before slot 0
			// can be animated again.
			case 8:
				effectGroup.stop();
				for (int index = 0; index < 10; index++)
					spawns[index] = null;
				anchorSprite = null;
				return;
			}

			effectGroup.setAnimation(0, weaponAnim, anim, facing, 0, 2);
		}
	}

	/** Called when a transition is complete. */
	public final void onUpdate() {
		// States 2, 6 and 9 end in a retreat; 4 and 5 wait in stance 3; a block (10) waits in
		// stance 7; the end of defeat hands the game state 5. rest already calls setState, so the
		// state override and this call replace its stance and offset.
		switch (state) {
		case 2:
		case 6:
		case 9:
			retreat();
		break;

		case 4:
		case 5:
			rest();
			state = 3;
		break;

		case 8:
			App.game.setState(5);
			return;

		case 10:
			rest();
			state = 7;
		break;
		}

		setState(state, 0);
	}

	/** Starts the defeat animation. */
	private void die() {
		speed = 0;
		// Offset 64 plays the defeat once, and onUpdate's state 8 runs when it ends.
		setState(8, 64);
	}

	/** Throws the boomerang from one height towards another. */
	private void throwBoomerang(int dir, int height, int targetHeight) {
		speed = 0;
		weaponSprite.facing = (byte) dir;
		weaponSprite.posY = height;
		// arcBase is 20*20/2 = 200. update resets weaponSprite.posX to the body each frame and
		// then adds arcBase - step²/2, so the boomerang is 0 px out at step -20, 150 at -10, 200
		// at 0 and back to 0 at 20.
		arcStep = -20;
		arcBase = (short) (arcStep * arcStep >> 1);

		// arcDirection moves the weapon up or down by one pixel a frame, towards the target
		// height.
		if (targetHeight < height)
			arcDirection = -1;
		else if (height < targetHeight)
			arcDirection = 1;
		else if (height == targetHeight)
			arcDirection = 0;

		App.game.effects.setAnimation(3, weaponAnim, 10, dir, 0, 2);
	}

	/** Launches the projectile at the given index in front of the boss. */
	private void launchMinion(int index) {
		if (facing == 0)
			spawns[index].posX = posX + App.xLlama;
		else
			spawns[index].posX = posX - App.xLlama;

		if (state != 5 && state != 4)
			spawns[index].posY = -App.yLlamaAlta;
		else
			spawns[index].posY = -App.yLlamaBaja;

		effectGroup.addActor(weaponAnim, 2 + index, 21, spawns[index].posX, spawns[index].posY, facing, 0, 2);
		minionStep[index] = 1;
		// Horizontal speed of 1 to 4 pixels a frame, negated when facing left.
		minionSpeed[index] = (byte) ((System.currentTimeMillis() & 3) + 1);
		if (facing != 0)
			minionSpeed[index] = (byte) -minionSpeed[index];
		minionArc[index] = 1;
		minionLastArc[index] = 0;
	}

	/** Updates the boss. */
	public final void update() {
		if (state == 8)
			return;

		// The meter starts full at 17920 and drops 512 a frame, reaching 0 after 35 frames. On
		// level 4, variants below 4 stop at half (8960). Each hit adds 1792, so 10 hits from
		// empty, or 5 from half, reach 17920 and defeat.
		if (energyDrain) {
			energy -= 512;
			if (App.game.level == 4 && energy <= 8960 && variant < 4) {
				energy = 8960;
				energyDrain = false;
			}

			if (energy <= 0) {
				energy = 0;
				energyDrain = false;
			}
		}

		posX += speed;
		// At either room edge the boss is clamped and chooseAttack reverses its speed.
		if (posX < 0) {
			posX = 0;
			chooseAttack();
		}

		if (posX > App.game.startX) {
			posX = App.game.startX;
			chooseAttack();
		}

		weaponSprite.posX = posX;
		if (facing == 0 && target.posX < posX || facing == 1 && target.posX > posX)
			flip = true;

		if (hasMinions) {
			anchorSprite.posX = posX;

			// The rise per frame is (step² - lastStep²) >> 2. For step 10 that is (100 - 81) >> 2
			// = 4 pixels. The step runs from 1 to 20 and then resets to 0, and a projectile that
			// reaches step 3 launches the next index, so the ten go out in a staggered chain.
			for (int index = 0; index < 10; index++) {
				if (minionStep[index] > 0) {
					if (spawns[index].collidesWith(target) && target.state != 19)
						target.takeDamage(1792, hitX, hitY, facing);

					spawns[index].posX += minionSpeed[index];
					minionArc[index] = (short) (minionStep[index] * minionStep[index]);
					spawns[index].posY -= minionArc[index] - minionLastArc[index] >> 2;
					minionLastArc[index] = minionArc[index];
					minionStep[index]++;
					if (minionStep[index] > 20)
						minionStep[index] = 0;

					// chain the next projectile
					if (index < 9 && minionStep[index] == 3)
						launchMinion(index + 1);
				}
			}

			effectGroup.update();
		}

		// Knockback moves the boss 2 pixels a frame against its facing for 8 frames (16 pixels),
		// and no hits are checked while it lasts.
		if (knockback > 0) {
			if (facing == 0)
				posX -= 2;
			else
				posX += 2;

			weaponSprite.posX = posX;
			knockback--;
		} else if (target.collidesWith(this)) {
			// Variant 4 blocks when bit 2 of the clock is clear; onUpdate turns the block into a
			// wait in stance 7.
			if (variant == 4 && (System.currentTimeMillis() & 4) == 0) { // block the hit
				speed = 0;
				setState(10, 64);
				return;
			}

			App.playFX(App.FX_PATADA);
			App.game.effects.addActor(target.animation, 0, 15, target.hitX, target.hitY, 0, 0, 2);
			knockback = 8;
			energy += 1792;
			if (energy >= 17920)
				die();

			// Hits landed while the target is in state 5, 6 or 14 lower hitBalance and others
			// raise it, which decides the next waiting stance.
			if (target.state != 6 && target.state != 5 && target.state != 14)
				hitBalance++;
			else
				hitBalance--;
		}

		switch (state) {
		case 1: {
			int distance = Math.abs(posX - target.posX);
			// Approaching stops inside App.distanciaAccionMalote; retreating stops once the gap is
			// over retreatRange.
			if (approaching && distance < App.distanciaAccionMalote) {
				rest();
				return;
			}

			if (!approaching && distance > retreatRange) {
				rest();
				return;
			}
		}
		break;

		case 2:
		case 4:
		case 9:
			if (collidesWith(target) && target.state != 19) {
				target.takeDamage(1792, hitX, hitY, facing);
				return;
			}
		break;

		case 3:
		case 7:
			// When the wait ends, a boss that was approaching attacks; one that was retreating
			// approaches again.
			if (--cooldown == 0) {
				if (approaching) {
					chooseAttack();
					return;
				}

				approach();
				return;
			}
		break;

		case 5:
		case 6:
			if (weaponSprite.collidesWith(target) && target.state != 19)
				target.takeDamage(1792, weaponSprite.hitX, weaponSprite.hitY, facing);

			// boomerang flight
			if (variant == 3) {
				weaponSprite.posY += arcDirection;
				arcOffset = (short) (arcStep * arcStep >> 1);
				if (facing == 0)
					weaponSprite.posX += arcBase - arcOffset;
				else
					weaponSprite.posX -= arcBase - arcOffset;

				arcStep++;
				// At step 0, the boomerang's farthest point, the stance follows its vertical
				// direction. hitBalance is set so the next rest picks 7 (0) or 3 (-1).
				if (arcStep == 0) { // turning point
					if (arcDirection < 0) {
						setState(6, offset);
						hitBalance = 0;
					}

					if (arcDirection > 0) {
						setState(5, offset);
						hitBalance = -1;
					}
				}

				// Step 21 is reached after 41 frames of flight; the weapon returns to the ground
				// line and the boss waits.
				if (arcStep > 20) { // back in hand
					arcBase = 0;
					weaponSprite.posY = 0;
					rest();
				}

				if (weaponSprite.collidesWith(target) && target.state != 19)
					target.takeDamage(1792, hitX, hitY, facing);
			}
		break;
		}
	}

	/** Turns around and picks a random next move. */
	private void chooseAttack() {
		// Choices 0 and 3 rest, 1 retreats and 2 does a close attack. Choices 4 and 5 give state 9
		// for variant 4. Every other case goes to default: a weapon attack if armed (5 from stance
		// 3, otherwise 6), or else a close attack (4 from stance 3, otherwise 2).
		byte choice = (byte) (System.currentTimeMillis() & 7);
		speed = (byte) -speed;
		offset = 0;

		switch (choice) {
		case 0:
			rest();
		break;

		case 1:
			retreat();
		break;

		case 2:
			if (state == 3)
				state = 4;
			else
				state = 2;
			// Offset 64 plays the attack once, so onUpdate follows it.
			offset = 64;
		break;

		case 3:
			rest();
		break;

		case 4:
		case 5:
			if (variant == 4) {
				state = 9;
				offset = 64;
				break;
			}
			// fall through

		default:
			if (armed) {
				if (state == 3)
					state = 5;
				else
					state = 6;
			} else if (state == 3) {
				state = 4;
			} else {
				state = 2;
			}

			offset = 64;
			if (hasMinions)
				launchMinion(0);

			if (variant == 3) {
				// Offset 32 holds the last frame while the boomerang flies.
				offset = 32;

				int height;
				if (state != 6 && state != 2)
					height = App.yBoomerangBajo;
				else
					height = App.yBoomerangAlto;

				int targetHeight;
				// Choice 4 aims high and choice 5 aims low; other choices keep the boomerang
				// level.
				if (choice == 4)
					targetHeight = App.yBoomerangAlto;
				else if (choice == 5)
					targetHeight = App.yBoomerangBajo;
				else
					targetHeight = height;

				throwBoomerang(facing, height, targetHeight);
			}
		break;
		}

		// Applies the chosen state and offset. For rest and retreat this sets the stored state
		// again.
		setState(state, offset);
	}
}
