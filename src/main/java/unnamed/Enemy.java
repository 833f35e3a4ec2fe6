package unnamed;

import app.App;

/**
 * An enemy.
 */
public final class Enemy extends Actor2 {

	/** Set once the enemy is defeated, until it spawns again. */
	public byte                 defeated;
	/** Slot. */
	public byte                 slot;

	/** Player being chased. */
	public Player2              playerTarget;
	/** Current action. */
	public byte                 action;
	/** Timer for the action. */
	public short                actionTimer;
	/** Added to the facing in the animation flags: 64 plays once and calls onUpdate(). */
	public byte                 animFrame;

	/** Horizontal speed. */
	public int                  speed;
	/** Y speed. */
	public byte                 verticalVelocity;
	/** Delta'd y movement. */
	public int                  wobble;
	/** Last y movement. */
	public int                  lastWobble;
	/** Swing direction. */
	public byte                 intensity;
	/** Turned away: only walks off. */
	public boolean              turnedAway;

	/** Token carried along. */
	public Token                mount;

	public Enemy() {
		playerTarget = App.game.playerState;
		action = 0;
		boundsRect = new short[4];
		hitRect = new short[4];
	}


	public final void spawn(byte index, int x, int dir, Actor slots, int slot, byte kind) {
		spawn(App.game.enemySprites[index], App.game.enemyAnims[index], x, dir, slots, slot, kind);
	}

	/** Spawn an enemy. */
	public final void spawn(SpriteSheet sheet, Animation anim, int x, int dir, Actor slots, int slot, byte kind) {
		// Action 0 marks a free enemy; a call for an active one is ignored.
		if (this.action != 0)
			return;
		if (x < 0 || x > App.game.startX) // don't spawn outside the room
			return;

		this.kind = kind;
		this.animation = anim;
		this.sheet = sheet;

		posX = x;

		facing = (byte) dir;
		speed = dir != 0 ? -5 : 5;
		action = 1;

		slots.sprites[slot] = this;
		this.slot = (byte) slot;
		slots.addActor(anim, slot, action, x, 0, dir, 0, 2);

		defeated = 0;
		actionTimer = -1;
		intensity = 0;
		turnedAway = false;

		// do custom initialization for these entitites
		switch (kind) {

		// carries a token
		case 0:
			// The token index is slot - 1, so a kind 0 enemy needs a slot of at least 1.
			mount = App.game.tokens[slot - 1];
			mount.spawn(App.game.knifeSprite, App.game.knifeAnim, this.slot, x, 0, speed, dir);
			App.game.effects.sprites[slot] = mount;
			mount.setAction((byte) 12);
		break;

		// drops from above
		case 3:
			if (App.game.map.spawnX > 0 && (System.currentTimeMillis() & 1) == 0) {
				animFrame = 64;
				setAction((byte) 14);
				// Starts between 0 and 127 above the ground.
				posY = (short) -((32 + System.currentTimeMillis()) & 127);
				posX = App.game.map.spawnX;
			} else {
				posX = playerTarget.posX + App.game.centerX;
				facing = 1;
				setAction((byte) 15);
				posY = -128;
				verticalVelocity = (byte) ((System.currentTimeMillis() & 3) + 1);
				// Velocity 1 to 4. The wobble value counts down the frames until a new drift
				// choice.
				wobble = (short) (System.currentTimeMillis() & 47);
			}
			speed = 0;
		break;

		// swings up and down
		case 4:
			speed >>= 1;
			// Timer 5 to 12 and direction ±1 from bit 1. Timer 8 gives intensity 1 and a starting
			// height of -(32 + 64 >> 2) = -48.
			actionTimer = (short) ((System.currentTimeMillis() & 7) + 5);
			verticalVelocity = (byte) -actionTimer;
			lastWobble = 0;
			wobble = 0;
			intensity = (byte) ((actionTimer & 2) - 1);
			this.posY = -(32 + ((actionTimer * actionTimer) >> 2));
		break;

		}
	}

	/** Sets action. */
	private void setAction(byte action) {
		this.action = action;
		if (kind == 4 && action == 8)
			facing = 0;
		App.game.actorLayer.setAnimation(slot, animation, action, facing + animFrame, 0, 2);

		// keep the token in step
		if (mount != null && mount.state == 1) {
			byte mountAction = 0;

			switch (action) {
			case 1:
				mountAction = 12;
			break;

			case 3:
				mountAction = 11;
			break;

			case 5:
				mount.fire(facing, -App.yCuchilloBajo);
				mountAction = 10;
			break;

			case 6:
				mount.fire(facing, -App.yCuchilloAlto);
				mountAction = 10;
			break;

			case 7:
				mountAction = 9;
			break;
			}

			mount.setAction(mountAction);
		}
	}

	/** Updates the enemy. */
	public final void update() {
		// A defeated enemy stays frozen until onUpdate() frees its slot.
		if (this.action == 8)
			return;

		this.posX += speed;
		// A turned-away enemy only keeps walking.
		if (turnedAway) // turned away, only walks off
			return;

		switch (kind) {
		// carries a token
		case 0:
			int distance = posX - playerTarget.posX;
			if (distance < 0)
				distance = -distance;

			if (mount != null && mount.state == 1)
				mount.posX = this.posX;

			// select operation
			switch (action) {
			// walk
			case 1:
				if (speed < 0 && posX > playerTarget.posX || speed > 0 && posX < playerTarget.posX) {
					if (distance < 90) {
						// Matches the player's speed unless the two move in opposite directions.
						if (playerTarget.velocity != 0 && (speed <= 0 || playerTarget.velocity >= 0) && (speed >= 0 || playerTarget.velocity <= 0)) {
							speed = playerTarget.velocity;
							return;
						}
						speed = 0;
						restart();
						return;
					}
					break;
				}

				if (distance > 80 && playerTarget.velocity == 0) {
					speed = 0;
					action = 7;
					restart();
					return;
				}
			break;

			// waiting
			case 3:
			case 7:
				if (distance < 10) {
					speed = playerTarget.velocity << 1;
					resumeWalk();
					return;
				}

				if (actionTimer > 0) {
					if (--actionTimer == 0) {
						if (distance > 90) { // player is far away, follow
							speed = playerTarget.posX > posX ? 5 : -5;
							resumeWalk();
						} else { // player is close, flee
							startFleeing();
						}
					}

					return;
				}

				if (mount != null) { // check player velocity if there's a mount
					if (playerTarget.velocity > 0) {
						mount.speed = (speed = 5);
						resumeWalk();
					}

					if (playerTarget.velocity < 0) {
						mount.speed = (speed = -5);
						resumeWalk();
					}
				}
			break;

			case 5:
			case 6:
				if (distance < 10) {
					speed = playerTarget.velocity << 1;
					resumeWalk();
				}
				
				if (distance > 90) { // pursue for a while
					speed = playerTarget.posX > posX ? 5 : -5;
					resumeWalk();
				}
			break;
			}
		break;

		case 1:
		case 2:
			switch (action) {
			case 1:
				if (facing == 0) {
					if (playerTarget.posX < posX) {
						facing = 1;
						speed = -speed;
						setAction((byte) 1);
					}
				} else {
					if (playerTarget.posX > posX) {
						facing = 0;
						speed = -speed;
						setAction((byte) 1);
					}
				}

				if (collidesWith(playerTarget) && intensity == 0) {
					if (speed < 0) { // offset so grabbing enemies don't overlap
						// Each further grab from the same side is shifted 8 more pixels, so
						// grabbers do not overlap.
						posX += App.game.grabsFromRight * 8;
						App.game.grabsFromRight++;
					} else {
						posX -= App.game.grabsFromLeft * 8;
						App.game.grabsFromLeft++;
					}
					speed = 0;
					playerTarget.held = true;
					playerTarget.struggles += 2;
					setAction((byte) 13);
				}

			break;


			case 13:
				// At 25 per frame the damage reaches 17920 after 717 frames.
				playerTarget.damageTaken += 25;
				if (playerTarget.damageTaken >= 17920)
					App.game.setState(1);
			break;
			}
		break;

		// falling attacker
		case 3:
			if (collidesWith(playerTarget)) { // attack (once)
				if (intensity == 0) {
					playerTarget.takeDamage(1792, hitX, hitY, facing);
					intensity = 1;
				}
			}

			// Compares against the visible span of 176 pixels from cameraX.
			if (speed < 0 && posX < App.game.cameraX || speed > 0 && posX > App.game.cameraX + App.wScreen) { // left the screen, free the slot
				action = 0;
				App.game.actorLayer.removeSlot(slot);
				return;
			}

			switch (action) {
			// total fall
			case 7:
				verticalVelocity++;
				wobble = verticalVelocity * verticalVelocity;
				posY += wobble - lastWobble;

				if (posY >= 0) { // ground, reset, and attack
					posY = 0;
					if (posX > playerTarget.posX) {
						speed = -5;
						facing = 1;
					} else {
						speed = 5;
						facing = 0;
					}

					animFrame = 0;
					setAction((byte) 1);
				}
				lastWobble = wobble;
			break;

			// drifting down
			case 15:
				posY += verticalVelocity;
				if (posY >= 0) { // ground, reset, and attack
					posY = 0;
					speed = posX > playerTarget.posX ? -5 : 5;
					setAction((byte) 1);
					return;
				}

				if (--wobble <= 0) { // select a new operation
					switch ((int) System.currentTimeMillis() & 3) {
					case 0:
						verticalVelocity = (byte) ((System.currentTimeMillis() & 3) + 1);
					break;

					case 1:
						verticalVelocity = (byte) -((System.currentTimeMillis() & 3) + 1);
					break;

					case 2:
						setAction((byte) 7);
						verticalVelocity = 0;
						lastWobble = 0;
					break;
					}
					wobble = (short) (System.currentTimeMillis() & 31);
				}
			break;
			}
		break;

		// swings up and down
		case 4:
			// vertical swing
			verticalVelocity++;
			wobble = verticalVelocity * verticalVelocity;
			// The step is (v² - (v-1)²) >> 2, signed by intensity. At v = actionTimer, velocity
			// and sign flip, so the swing retraces its path.
			posY += intensity * (wobble - lastWobble >> 2);

			// revert
			if (verticalVelocity == actionTimer) { // mirror wobble
				verticalVelocity = (byte) -verticalVelocity;
				intensity = (byte) -intensity;
			}
			lastWobble = wobble;

			// turn around
			if (speed < 0 && posX < App.game.cameraX || speed > 0 && posX > App.game.cameraX + App.wScreen) {
				speed = -speed;

				if (facing == 0)
					facing = 1;
				else
					facing = 0;

				setAction(action);
				return;
			}

			// collision
			if (collidesWith(playerTarget)) {
				playerTarget.takeDamage(1792, hitX, hitY, facing);
				animFrame = 64;
				setAction((byte) 8);
			}
		break;
		}
	}

	/** Resets the timer and adds a random offset. */
	private void resetTimer() {
		// Gives 8 to 23 frames, plus 16 right after fleeing, which makes 24 to 39.
		actionTimer = (short) (((System.currentTimeMillis() & 15) + 8) + intensity);
		intensity = 0;
	}

	/** Resumes walking. */
	private void resumeWalk() {
		setAction((byte) 1);
	}


	public final void restart() {
		// Keeps a running timer. The initial value of -1 forces a fresh one.
		if (actionTimer <= 0) {
			resetTimer();
		}

		if (mount != null) {
			mount.speed = 0;
			mount.posX = this.posX;
			mount.posY = 0;
			mount.state = 1;
		}

		if (action == 1) { // walking: pick a waiting stance
			// Three of the four values give stance 7.
			if ((System.currentTimeMillis() & 3) > 0) // 75% chance
				action = 7;
			else
				action = 3;
		}

		speed = 0;
		setAction(action);
	}

	/** Starts fleeing behavior. */
	private void startFleeing() {
		speed = 0;
		animFrame = 64;

		if (action == 3)
			setAction((byte) 5);
		else
			setAction((byte) 6);

		// The token is dropped while fleeing. onUpdate() takes it back only if its state is 0.
		mount = null;
	}

	/** Disposes the enemy. */
	public final void release() {
		mount = null;
		playerTarget = null;
	}

	/** Called when a transition is complete. */
	public final void onUpdate() {
		animFrame = 0;

		switch (action) {
		case 5:
			intensity = 16;
			if (App.game.tokens[slot - 1].state == 0)
				mount = App.game.tokens[slot - 1];
			setAction((byte) 3);
			restart();
			return;

		case 6:
			intensity = 16;
			if (App.game.tokens[slot - 1].state == 0)
				mount = App.game.tokens[slot - 1];
			setAction((byte) 7);
			restart();
			return;

		case 8:
			defeated = 1;
			// Frees the enemy for the next spawn() call.
			action = 0;
			App.game.actorLayer.removeSlot(slot);
			return;

		case 14:
			setAction((byte) 7);
			verticalVelocity = 0;
			lastWobble = 0;
		break;
		}
	}

	public final void turnAround() {
		if (facing != 0) {
			speed = 5;
			facing = 0;
		} else {
			speed = -5;
			facing = 1;
		}

		mount = null;
		// From now on update() only moves the enemy.
		turnedAway = true;
		setAction((byte) 1);
	}
}
