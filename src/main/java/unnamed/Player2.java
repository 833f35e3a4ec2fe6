/*
 * Drives the player character one frame at a time by turning key presses into a numbered state, a
 * horizontal velocity and a facing (0 moves right, 1 moves left), and clamps posX between 0 and
 * game.startX. A jump starts when onUpdate moves state 9 into jumpPhase 1, after which tickPhase
 * runs each frame and traces a parabolic height through three phases until landing. prevState and
 * prevSide store the last state and facing sent to the actor layer, so a new animation is set only
 * when one of them changes. load must run before update or setState, since both go through
 * game.actorLayer slot 0. takeDamage adds up hits and ends the game at a fixed total, and onHit
 * counts down struggles while the player is held.
 */
package unnamed;

import app.App;

/**
 * Player character: reads the keys, runs the jump phases and takes damage.
 */
public final class Player2 extends Actor2 {
    public byte state = 2;
    public byte prevState;
    public byte prevSide;
    public byte animBase;
    public byte struggles;
    public byte kickSide;
    public boolean held;
    public GameView game;
    public byte attackMode;
    public short damageTaken;
    public byte lives;
    public byte velocity;
    public byte jumpPhase;
    public byte phaseTimer;

    /**
     * Resets the state, facing, position and attack fields; jumpPhase, phaseTimer, struggles and
     * lives are left as they are.
     */
    public final void init(int xPos, int side) {
        state = 2;
        prevState = 2;
        animBase = 64;
        velocity = 0;
        facing = (byte) side;

        posX = xPos;
        damageTaken = 0;

        kickSide = 1;
        attackMode = 1;
        held = false;
    }

    /**
     * game is assigned before the sprite files load, and the player always occupies sprite slot 0,
     * the same slot used by every setAnimation call in this class. If loading fails, the trace is
     * printed and the rectangles are still allocated.
     */
    public final void load() {
        game = App.game;

        try {
            sheet = new SpriteSheet().load("/chica.s");
            animation = new Animation().load("/chica.ani", sheet);
            game.actorLayer.sprites[0] = this;
        } catch (Exception e) {
            e.printStackTrace();
        }

        boundsRect = new short[4];
        hitRect = new short[4];

    }

    public final void unload() {
        if (sheet != null) {
            sheet.release();
            if (animation != null)
                animation.release();

            sheet = null;
            animation = null;
            game = null;
        }
    }

    public final void update() {

        // States 17 and 18 freeze the player, so no input, jump tick or movement runs while either
        // is set.
        if (state == 17)
            return;

        if (state == 18)
            return;

        if (jumpPhase > 0)
            tickPhase();

        // knocked back while hurt
        if (state == 19 && !held) {
            if (facing == 0)
                posX--;
            else
                posX++;

            return;
        }

        // While held, all keys are cleared and the player is switched to state 17 once on the
        // ground; from then on the early return above skips the whole update.
        if (held) {
            DisplayHolder.display.keyState = 0;
            if (jumpPhase == 0)
                setState(17);
            return;
        }

        // Default animation speed; punch sets it to 1 later in the same frame.
        animSpeed = 2;

        // DOWN
        if (DisplayHolder.display.isKeyDown(9) || DisplayHolder.display.isKeyDown(1)) {
            if (state == 2 || state == 1) {
                state = 8;

                velocity = 0;
            }

        } else if (state == 8)
            state = 2;

        // LEFT
        if (DisplayHolder.display.isKeyDown(10) || DisplayHolder.display.isKeyDown(2)) {
            if (facing == 0) {
                if (state == 2 || state == 1) {
                    facing = 1;
                    state = 1;
                    // Clears right-key code 11 so the RIGHT block later in this same frame does
                    // not read it and turn back.
                    DisplayHolder.display.setKey(11, false);
                    velocity = -App.incChicaX;
                } else if (state == 8) {
                    facing = 1;
                    DisplayHolder.display.setKey(11, false);

                } else if (health < 6 && (state == 3 || state == 6)) {
                    facing = 1;
                    prevSide = 1;
                    DisplayHolder.display.setKey(11, false);
                    game.actorLayer.setAnimation(0, animation, state, facing + animBase, 0, animSpeed);
                    health = 0;
                }
            } else if (state == 2) {
                state = 1;
                velocity = -App.incChicaX;
            } else if (state == 8) {
                state = 6;
                DisplayHolder.display.setKey(11, false);
            }
        } else if (facing == 1 && state == 1) {
            state = 2;
            velocity = 0;
        }

        // RIGHT
        if (DisplayHolder.display.isKeyDown(11) || DisplayHolder.display.isKeyDown(3)) {
            if (facing == 1) {
                if (state == 2 || state == 1) {
                    facing = 0;
                    state = 1;
                    DisplayHolder.display.setKey(10, false);
                    velocity = App.incChicaX;
                } else if (state == 8) {
                    facing = 0;
                    DisplayHolder.display.setKey(10, false);

                } else if (health < 6 && (state == 3 || state == 6)) {
                    facing = 0;
                    prevSide = 0;
                    DisplayHolder.display.setKey(10, false);
                    game.actorLayer.setAnimation(0, animation, state, facing + animBase, 0, animSpeed);
                    health = 0;
                }
            } else if (state == 2) {
                state = 1;
                velocity = App.incChicaX;
            } else if (state == 8) {
                state = 6;
                attackMode = 1;
                DisplayHolder.display.setKey(10, false);
            }
        } else if (facing == 0 && state == 1) {
            state = 2;
            velocity = 0;
        }

        // MOVES
        if (DisplayHolder.display.isKeyDown(8) || DisplayHolder.display.isKeyDown(0)) {
            if (state == 2)
                state = 9;

            if (state == 1)
                state = 9;
        }

        if (DisplayHolder.display.isKeyDown(4) || DisplayHolder.display.isKeyDown(12)) {
            punch();
            animSpeed = 1;
        }

        if (DisplayHolder.display.isKeyDown(5))
            kick();

        // The animation is reset only on a real change, which keeps the current animation running
        // while the state stays the same.
        if (state != prevState || facing != prevSide) {
            game.actorLayer.setAnimation(0, animation, state, facing + animBase, 0, animSpeed);

            prevState = state;
            prevSide = facing;
        }

        // Example: walking left with velocity -4 from posX 2 gives -2, which is clamped to 0 with
        // velocity reset so the walk stops there.
        posX += velocity;

        if (posX < 0) {
            posX = 0;
            velocity = 0;
        }

        if (posX > game.startX) {
            posX = game.startX;
            velocity = 0;
        }
    }

    /**
     * Each call turns the player around and uses up one struggle. With struggles = 2, the third
     * call brings it to -1 and triggers the release below.
     */
    public final void onHit() {
        if (facing == 0) {
            facing = 1;

            struggles--;
        } else {
            struggles--;

            facing = 0;
        }

        game.actorLayer.setAnimation(0, animation, state, facing + animBase, 0, 2);
        prevSide = facing;

        // Once struggles drops below 0, the player is reset to standing and the enemies are reset.
        if (struggles < 0) {
            setState(2);
            game.clearCaughtEnemies();
        }
    }


    /**
     * Height follows posY = -(64 - t * t) with t starting at -8: t = -8 gives 0, t = 0 gives -64
     * at the apex, and t = 7 gives -15. Phase 1 ends after t = -2, phase 2 ends after t = 5, and
     * phase 3 lands when the timer reaches 8, so a jump lasts 16 ticks.
     */
    public final void tickPhase() {

    	// Negativo para subir y positivo para bajar
    	posY = -(64 - (phaseTimer * phaseTimer));
        phaseTimer++;

        switch (jumpPhase) {
            case 1: // ascenso

                if (phaseTimer > -2) {

                    if (state == 10) {
                        state = 11;
                        game.actorLayer.setAnimation(0, animation, state, facing + animBase, 0, 2);
                        prevState = state;
                    }

                    jumpPhase = 2;
                }

                break;

            case 2:

                if (phaseTimer > 5) {

                    if (state == 11) {
                        state = 12;
                        game.actorLayer.setAnimation(0, animation, state, facing + animBase, 0, 2);
                        prevState = state;
                    }

                    // An air attack (state 20) ends here: its follow-up state 21 is set and the
                    // normal animation bank 64 is restored.
                    if (state == 20) {

                        setState(21);
                        animBase = 64;
                    }

                    jumpPhase = 3;
                }

                break;

            case 3: // bajada

                if (phaseTimer == 8) {

                    // landed
                    posY = 0;

                    jumpPhase = 0;

                    // Landing keeps walking (state 1) only when a horizontal key is still down and
                    // velocity is nonzero. Otherwise it goes to state 8 if key 9 is down, or to
                    // state 16.
                    if (!(DisplayHolder.display.isKeyDown(10) || DisplayHolder.display.isKeyDown(11) ||
                        DisplayHolder.display.isKeyDown(3) || DisplayHolder.display.isKeyDown(2)) ||
                        velocity == 0) {
                        if (DisplayHolder.display.isKeyDown(9))
                        {
                        	state = 8;
                        	velocity = 0;
                        }
                        else
                        {
                        	state = 16;
                        	velocity = 0;
                        }
                    } else
                        state = 1;

                    if (held)
                        state = 17;

                    animBase = 64;
                    game.actorLayer.setAnimation(0, animation, state, facing + animBase, 0, 2);
                    prevState = state;
                }
                break;
        }
    }

    private void punch() {
        attackMode = 1;

        if (state == 2 || state == 1) {
            state = 3;
            velocity = 0;
        }

        if (state == 8)
            state = 6;

        // During the rising and apex phases, a punch switches to air-attack state 20 on animation
        // bank 32 instead.
        if (jumpPhase == 1 || jumpPhase == 2) {
            if (state != 20) {
                animBase = 32;
                state = 20;
            }
        }
    }

    private void kick() {
        attackMode = 2;

        if (state == 2 || state == 1) {
            if (kickSide > 0)
                state = 7;
            else
                state = 13;

            velocity = 0;

            // kickSide flips on each kick, so consecutive kicks alternate between states 7 and 13,
            // or 5 and 14.
            kickSide = (byte) -kickSide;

            animSpeed = 2;
        }

        if (state == 8) {
            if (kickSide > 0)
                state = 5;
            else
                state = 14;

            kickSide = (byte) -kickSide;
        }

        // A kick in the air also becomes the state-20 air attack, and it is then marked as
        // attackMode 1.
        if (jumpPhase == 1 || jumpPhase == 2) {
            if (state != 20) {
                animBase = 32;
                state = 20;

                attackMode = 1;
            }
        }
    }

    /**
     * Sets the state and its animation together, and records it in prevState so the next update
     * does not set the same animation again.
     */
    public final void setState(int state) {
        this.state = (byte) state;
        game.actorLayer.setAnimation(0, animation, this.state, facing + animBase, 0, 2);
        prevState = this.state;
    }

    /**
     * Maps each one-shot state to its follow-up and restarts the animation. States 3, 7 and 13 go
     * to 2, states 5 and 14 go to 8, and state 6 goes to 8 on the ground or to 10, 11 or 12 by
     * jump phase. State 9 starts the jump at t = -8.
     */
    public final void onUpdate() {

        switch (state) {
            case 3:
            case 7:
            case 13:

                state = 2;
                break;

            case 5:
            case 14:

                state = 8;
                break;

            case 6:

                switch (jumpPhase) {
                    case 0:
                        state = 8;
                        break;

                    case 1:
                        state = 10;
                        break;

                    case 2:
                        state = 11;
                        break;

                    case 3:
                        state = 12;
                        break;

                    default:
                        break;
                }
                break;

            case 9:
                state = 10;

                phaseTimer = -8;
                jumpPhase = 1;
                break;

            case 16:

                if (!held)
                    state = 2;
                else
                    state = 17;
                break;

            case 19:

                if (jumpPhase > 0)
                    state = 11;
                else
                    state = 2;
                break;

            case 21:
                state = 12;
                break;

            case 18:

                // State 18 removes the player's slot and moves the game to state 4, then returns
                // before any animation is set on the removed slot.
                App.game.actorLayer.removeSlot(0);
                App.game.setState(4);
                return;

            default:
                break;
        }

        game.actorLayer.setAnimation(0, animation, state, facing + animBase, 0, 2);
        prevState = state;
    }

    /**
     * setState(19) runs before the damage check, so the hurt state is entered even on the final
     * hit. Damage is added as comboCount and reaching 14 * 1280 = 17920 switches the game to state
     * 1 with no hit effect. The effect is placed at the posX and posY passed in, which shadow the
     * player's own fields.
     */
    public final void takeDamage(int comboCount, int posX, int posY, byte dir) {
        App.playFX(App.FX_QUEJIDO);

        if (dir == 0)
            facing = 1;
        else
            facing = 0;

        setState(19);

        damageTaken += comboCount;
        if (damageTaken >= 14 * 1280) {
            App.game.setState(1);
            return;
        }

        App.game.effects.addActor(
            animation,
            0,
            15,
            posX,
            posY,
            0, 0,
            2
        );
    }
}
