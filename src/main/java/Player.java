/*
 * Models the player moving on a grid of 32-pixel tiles held in the shared GameScene. handleKey
 * turns a key into a direction and a numbered state, and draw paints world.playerSprite at the
 * player's position offset by the camera. Each update call first re-picks the sideways state from
 * whether the tile below is empty. It then either moves 8 pixels toward the next tile (moveStep)
 * and rewrites world.tiles around the player (interactWithTile), or, in state 15, rides pipe tiles
 * a whole tile per jump (updateAutoWalk). Last it advances the animation, which ends the timed
 * states for shooting, switches, hurt and death. Player and GameScene share the tile grid, the
 * three switch flags, the enemy, gate and bullet lists and the camera, and a step must finish its
 * four 8-pixel moves before handleKey accepts another key, since every key branch needs
 * moveProgress to be 0.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Player {
    /**
     * Shared scene whose tiles, switchTiles, camera, entity lists and sprites this class reads and
     * writes. The sprite drawn and animated is world.playerSprite, so animation changes made here
     * act on the scene's sprite object.
     */
    GameScene world;
    /**
     * Pixel coordinates in the map: a tile's column is x / 32 and its row is y / 32, and tiles is
     * indexed [row][column]. setPosition and the 32-pixel pipe jumps land on tile boundaries, and
     * moveStep returns to one after every fourth 8-pixel move.
     */
    int x;
    int y;
    /**
     * 1 is up, 2 down, 3 left, 4 right and 0 none. moveStep and interactWithTile switch on it, and
     * update sets it to 0 after a completed step when moving is false.
     */
    int direction;
    /**
     * Route step read by updateAutoWalk while state is 15. enterPipe sets 5, 6, 10 or 11, and each
     * pipe tile passed sets the mode for the new heading.
     */
    int moveMode;
    /**
     * Behaviour and animation number. 0 and 1 walk left and right over support, 5 and 6 move left
     * and right over an empty tile, 2 and 3 are stop animations that end in idle 4, 7 moves up, 8
     * down, 15 rides a pipe, 16 shoots, 17 is the hurt animation, 18 the death animation and 19
     * works a switch. States 15 to 18 block keys and the support check.
     */
    int state;
    /**
     * Starts at 3. State 17 takes one at frame 11, and at 0 or below it is clamped to 0 and state
     * 18 begins.
     */
    int lives;
    /**
     * Shots left. Each shot takes one when the key is pressed, and with 0 the action key starts no
     * shot.
     */
    int ammo;
    int spawnPos;
    int homePos;
    /**
     * Raised by one when a step enters a tile holding 32. interactWithTile overwrites that tile
     * with 100 on the same tick and clears it to 0 when the player leaves, so each such tile
     * scores once.
     */
    int score;
    /**
     * Counts ticks that end on frame 5 in stop states 2 and 3. The third such tick returns the
     * player to idle.
     */
    int stepCount;
    /**
     * Pixel offsets from the tile corner to where the sprite is drawn. The sideways states add a
     * further 2 pixels left or right on top of offsetX.
     */
    int offsetX = 19;
    int offsetY = 22;
    /**
     * Set by handleKey when a key starts an action and cleared by updateTurn. update reads it to
     * keep the direction after a finished step and to choose walking states 0 and 1 over stop
     * states 2 and 3.
     */
    boolean moving;
    /**
     * True while the tile below was non-empty on the last support check. It makes update react
     * only on the tick that support appears or disappears.
     */
    boolean wasBlocked;
    /**
     * A mosquito's bite clears it; GameScene then starts the hurt animation and sets it again.
     */
    boolean active = true;
    /**
     * Number of 8-pixel moves made into the current tile. update resets it to 0 as soon as it
     * reaches 4, so between ticks it stays in 0 to 3.
     */
    int moveProgress = 0;
    /**
     * Ticks counted by updateAutoWalk. A route mode acts on the tick the count passes 3, that is
     * the fourth tick, and most then reset it to 0.
     */
    int waitTicks;

    /**
     * x and y stay at their default 0 until setPosition is called, and direction starts at 0, so
     * the first update moves nothing.
     */
    public Player(GameScene world, int ammo, int spawnPos) {
        this.world = world;
        this.lives = 3;
        this.score = 0;
        this.ammo = ammo;
        this.spawnPos = spawnPos;
        this.homePos = spawnPos;
        // Idle state 4 with animation 0, the pair used wherever the player ends up standing on
        // support.
        this.state = 4;
        this.world.playerSprite.setAnimation(0, 0);
    }

    /**
     * Converts a tile column and row to pixel coordinates: column 3, row 5 gives x 96 and y 160.
     * The camera, moveProgress and the tile marks are left unchanged.
     */
    public final void setPosition(int col, int row) {
        this.x = col * 32;
        this.y = row * 32;
    }

    /**
     * Screen position is the world pixel position plus the sprite offset minus the camera. With x
     * 64, offsetX 19, cameraX 32 and state 0, the sprite is drawn at 64 + 19 - 2 - 32 = 49; with y
     * 96, offsetY 22 and cameraY 0 it is drawn at 118.
     */
    public final void draw(Graphics graphics) {
        // Left-facing states 0, 2 and 5 shift 2 pixels left, right-facing states 1, 3 and 6 shift
        // 2 pixels right, and the others use the plain offset.
        switch(this.state) {
            case 0:
                this.world.playerSprite.draw(graphics, this.x + this.offsetX - 2 - this.world.cameraX, this.y + this.offsetY - this.world.cameraY);
                return;
            case 1:
                this.world.playerSprite.draw(graphics, this.x + this.offsetX + 2 - this.world.cameraX, this.y + this.offsetY - this.world.cameraY);
                return;
            case 2:
                this.world.playerSprite.draw(graphics, this.x + this.offsetX - 2 - this.world.cameraX, this.y + this.offsetY - this.world.cameraY);
                return;
            case 3:
                this.world.playerSprite.draw(graphics, this.x + this.offsetX + 2 - this.world.cameraX, this.y + this.offsetY - this.world.cameraY);
                return;
            case 4:
                this.world.playerSprite.draw(graphics, this.x + this.offsetX - this.world.cameraX, this.y + this.offsetY - this.world.cameraY);
                return;
            case 5:
                this.world.playerSprite.draw(graphics, this.x + this.offsetX - 2 - this.world.cameraX, this.y + this.offsetY - this.world.cameraY);
                return;
            case 6:
                this.world.playerSprite.draw(graphics, this.x + this.offsetX + 2 - this.world.cameraX, this.y + this.offsetY - this.world.cameraY);
                return;
            case 7:
                this.world.playerSprite.draw(graphics, this.x + this.offsetX - this.world.cameraX, this.y + this.offsetY - this.world.cameraY);
                return;
            case 8:
                this.world.playerSprite.draw(graphics, this.x + this.offsetX - this.world.cameraX, this.y + this.offsetY - this.world.cameraY);
                return;
            // States 9 to 14 and any number not listed draw nothing, so the player is not painted
            // while in them.
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            default:
                return;
            case 15:
                this.world.playerSprite.draw(graphics, this.x + this.offsetX - this.world.cameraX, this.y + this.offsetY - this.world.cameraY);
                return;
            case 16:
                this.world.playerSprite.draw(graphics, this.x + this.offsetX - this.world.cameraX, this.y + this.offsetY - this.world.cameraY);
                return;
            case 17:
                this.world.playerSprite.draw(graphics, this.x + this.offsetX - this.world.cameraX, this.y + this.offsetY - this.world.cameraY);
                return;
            case 18:
                this.world.playerSprite.draw(graphics, this.x + this.offsetX - this.world.cameraX, this.y + this.offsetY - this.world.cameraY);
                return;
            case 19:
                this.world.playerSprite.draw(graphics, this.x + this.offsetX - this.world.cameraX, this.y + this.offsetY - this.world.cameraY);
        }
    }

    // mode 0: true when the next tile in that direction is not solid
    private boolean canMoveUp(int px, int py, int mode) {
        boolean result = false;
        // Only mode 0 is handled; any other mode leaves the result false.
        if(mode == 0) {
            // Rounding up keeps the test on the same row during the whole upward step. y 56
            // becomes 64, row 2, and row 1 is tested, the same row as at y 64 before the step
            // began.
            if(py % 32 != 0) {
                py = py + 32 - py % 32;
            }

            // Tile codes 1 to 4, 11 to 24, 31, 40 to 49, 53 to 55 and 90 block the move. Any other
            // code, including 0, the 100 mark, 32 and the switch codes 56 to 58, lets the player
            // through. The same list is used in all four direction checks, and it includes the
            // pipe codes 44 to 49.
            if(this.world.tiles[py / 32 - 1][px / 32] != 1 && this.world.tiles[py / 32 - 1][px / 32] != 2 && this.world.tiles[py / 32 - 1][px / 32] != 3 && this.world.tiles[py / 32 - 1][px / 32] != 4 && this.world.tiles[py / 32 - 1][px / 32] != 11 && this.world.tiles[py / 32 - 1][px / 32] != 12 && this.world.tiles[py / 32 - 1][px / 32] != 13 && this.world.tiles[py / 32 - 1][px / 32] != 14 && this.world.tiles[py / 32 - 1][px / 32] != 15 && this.world.tiles[py / 32 - 1][px / 32] != 16 && this.world.tiles[py / 32 - 1][px / 32] != 17 && this.world.tiles[py / 32 - 1][px / 32] != 18 && this.world.tiles[py / 32 - 1][px / 32] != 31 && this.world.tiles[py / 32 - 1][px / 32] != 40 && this.world.tiles[py / 32 - 1][px / 32] != 41 && this.world.tiles[py / 32 - 1][px / 32] != 42 && this.world.tiles[py / 32 - 1][px / 32] != 43 && this.world.tiles[py / 32 - 1][px / 32] != 44 && this.world.tiles[py / 32 - 1][px / 32] != 45 && this.world.tiles[py / 32 - 1][px / 32] != 46 && this.world.tiles[py / 32 - 1][px / 32] != 47 && this.world.tiles[py / 32 - 1][px / 32] != 48 && this.world.tiles[py / 32 - 1][px / 32] != 49 && this.world.tiles[py / 32 - 1][px / 32] != 90 && this.world.tiles[py / 32 - 1][px / 32] != 19 && this.world.tiles[py / 32 - 1][px / 32] != 20 && this.world.tiles[py / 32 - 1][px / 32] != 21 && this.world.tiles[py / 32 - 1][px / 32] != 22 && this.world.tiles[py / 32 - 1][px / 32] != 23 && this.world.tiles[py / 32 - 1][px / 32] != 24 && this.world.tiles[py / 32 - 1][px / 32] != 53 && this.world.tiles[py / 32 - 1][px / 32] != 54 && this.world.tiles[py / 32 - 1][px / 32] != 55) {
                result = true;
            }
        }

        return result;
    }

    // mode 1: true when the tile below is empty
    private boolean canMoveDown(int px, int py, int mode) {
        boolean result = false;
        // Mode 0 tests the row below py / 32 without rounding. A downward step starts on a
        // boundary and floor division keeps the same row until it ends: y 72 gives row 2 and tests
        // row 3, as y 64 did.
        if(mode == 0 && this.world.tiles[py / 32 + 1][px / 32] != 1 && this.world.tiles[py / 32 + 1][px / 32] != 2 && this.world.tiles[py / 32 + 1][px / 32] != 3 && this.world.tiles[py / 32 + 1][px / 32] != 4 && this.world.tiles[py / 32 + 1][px / 32] != 11 && this.world.tiles[py / 32 + 1][px / 32] != 12 && this.world.tiles[py / 32 + 1][px / 32] != 13 && this.world.tiles[py / 32 + 1][px / 32] != 14 && this.world.tiles[py / 32 + 1][px / 32] != 15 && this.world.tiles[py / 32 + 1][px / 32] != 16 && this.world.tiles[py / 32 + 1][px / 32] != 17 && this.world.tiles[py / 32 + 1][px / 32] != 18 && this.world.tiles[py / 32 + 1][px / 32] != 31 && this.world.tiles[py / 32 + 1][px / 32] != 40 && this.world.tiles[py / 32 + 1][px / 32] != 41 && this.world.tiles[py / 32 + 1][px / 32] != 42 && this.world.tiles[py / 32 + 1][px / 32] != 43 && this.world.tiles[py / 32 + 1][px / 32] != 44 && this.world.tiles[py / 32 + 1][px / 32] != 45 && this.world.tiles[py / 32 + 1][px / 32] != 46 && this.world.tiles[py / 32 + 1][px / 32] != 47 && this.world.tiles[py / 32 + 1][px / 32] != 48 && this.world.tiles[py / 32 + 1][px / 32] != 49 && this.world.tiles[py / 32 + 1][px / 32] != 90 && this.world.tiles[py / 32 + 1][px / 32] != 19 && this.world.tiles[py / 32 + 1][px / 32] != 20 && this.world.tiles[py / 32 + 1][px / 32] != 21 && this.world.tiles[py / 32 + 1][px / 32] != 22 && this.world.tiles[py / 32 + 1][px / 32] != 23 && this.world.tiles[py / 32 + 1][px / 32] != 24 && this.world.tiles[py / 32 + 1][px / 32] != 53 && this.world.tiles[py / 32 + 1][px / 32] != 54 && this.world.tiles[py / 32 + 1][px / 32] != 55) {
            result = true;
        }

        // Mode 1 rounds up, so during a step it tests under the tile being entered: y 72 becomes
        // 96, row 3, and row 4 is tested. Only code 0 counts here, so a tile that does not block
        // movement, such as 100 or 32, still gives false.
        if(mode == 1) {
            if(py % 32 != 0) {
                py = py + 32 - py % 32;
            }

            if(this.world.tiles[py / 32 + 1][px / 32] == 0) {
                result = true;
            }
        }

        return result;
    }

    private boolean canMoveLeft(int px, int py, int mode) {
        boolean result = false;
        // At px 0 the method returns false before any lookup, so no column left of 0 is read here.
        if(px > 0) {
            if(mode == 0) {
                // Rounding up keeps the test on the tile being moved away from: x 56 becomes 64,
                // column 2, and column 1 is tested, as at the start of the step.
                if(px % 32 != 0) {
                    px = px + 32 - px % 32;
                }

                if(this.world.tiles[py / 32][px / 32 - 1] != 1 && this.world.tiles[py / 32][px / 32 - 1] != 2 && this.world.tiles[py / 32][px / 32 - 1] != 3 && this.world.tiles[py / 32][px / 32 - 1] != 4 && this.world.tiles[py / 32][px / 32 - 1] != 11 && this.world.tiles[py / 32][px / 32 - 1] != 12 && this.world.tiles[py / 32][px / 32 - 1] != 13 && this.world.tiles[py / 32][px / 32 - 1] != 14 && this.world.tiles[py / 32][px / 32 - 1] != 15 && this.world.tiles[py / 32][px / 32 - 1] != 17 && this.world.tiles[py / 32][px / 32 - 1] != 16 && this.world.tiles[py / 32][px / 32 - 1] != 18 && this.world.tiles[py / 32][px / 32 - 1] != 31 && this.world.tiles[py / 32][px / 32 - 1] != 40 && this.world.tiles[py / 32][px / 32 - 1] != 41 && this.world.tiles[py / 32][px / 32 - 1] != 42 && this.world.tiles[py / 32][px / 32 - 1] != 43 && this.world.tiles[py / 32][px / 32 - 1] != 44 && this.world.tiles[py / 32][px / 32 - 1] != 45 && this.world.tiles[py / 32][px / 32 - 1] != 46 && this.world.tiles[py / 32][px / 32 - 1] != 47 && this.world.tiles[py / 32][px / 32 - 1] != 48 && this.world.tiles[py / 32][px / 32 - 1] != 49 && this.world.tiles[py / 32][px / 32 - 1] != 90 && this.world.tiles[py / 32][px / 32 - 1] != 19 && this.world.tiles[py / 32][px / 32 - 1] != 20 && this.world.tiles[py / 32][px / 32 - 1] != 21 && this.world.tiles[py / 32][px / 32 - 1] != 22 && this.world.tiles[py / 32][px / 32 - 1] != 23 && this.world.tiles[py / 32][px / 32 - 1] != 24 && this.world.tiles[py / 32][px / 32 - 1] != 53 && this.world.tiles[py / 32][px / 32 - 1] != 54 && this.world.tiles[py / 32][px / 32 - 1] != 55) {
                    result = true;
                }
            } else if(mode == 1) {
                // Mode 1 rounds down to the tile being entered and tests the tile under it: x 40
                // gives column 1 and row y / 32 + 1.
                if(px % 32 != 0) {
                    px -= px % 32;
                }

                if(this.world.tiles[py / 32 + 1][px / 32] == 0) {
                    result = true;
                }
            }
        } else {
            result = false;
        }

        return result;
    }

    private boolean canMoveRight(int px, int py, int mode) {
        boolean result = false;
        if(mode == 0) {
            // Mode 0 floors px, so x 72 still gives column 2 and tests column 3, the target of a
            // step that began at x 64.
            if(this.world.tiles[py / 32][px / 32 + 1] != 1 && this.world.tiles[py / 32][px / 32 + 1] != 2 && this.world.tiles[py / 32][px / 32 + 1] != 3 && this.world.tiles[py / 32][px / 32 + 1] != 4 && this.world.tiles[py / 32][px / 32 + 1] != 11 && this.world.tiles[py / 32][px / 32 + 1] != 12 && this.world.tiles[py / 32][px / 32 + 1] != 13 && this.world.tiles[py / 32][px / 32 + 1] != 14 && this.world.tiles[py / 32][px / 32 + 1] != 15 && this.world.tiles[py / 32][px / 32 + 1] != 17 && this.world.tiles[py / 32][px / 32 + 1] != 16 && this.world.tiles[py / 32][px / 32 + 1] != 18 && this.world.tiles[py / 32][px / 32 + 1] != 31 && this.world.tiles[py / 32][px / 32 + 1] != 40 && this.world.tiles[py / 32][px / 32 + 1] != 41 && this.world.tiles[py / 32][px / 32 + 1] != 42 && this.world.tiles[py / 32][px / 32 + 1] != 43 && this.world.tiles[py / 32][px / 32 + 1] != 44 && this.world.tiles[py / 32][px / 32 + 1] != 45 && this.world.tiles[py / 32][px / 32 + 1] != 46 && this.world.tiles[py / 32][px / 32 + 1] != 47 && this.world.tiles[py / 32][px / 32 + 1] != 48 && this.world.tiles[py / 32][px / 32 + 1] != 49 && this.world.tiles[py / 32][px / 32 + 1] != 90 && this.world.tiles[py / 32][px / 32 + 1] != 19 && this.world.tiles[py / 32][px / 32 + 1] != 20 && this.world.tiles[py / 32][px / 32 + 1] != 21 && this.world.tiles[py / 32][px / 32 + 1] != 22 && this.world.tiles[py / 32][px / 32 + 1] != 23 && this.world.tiles[py / 32][px / 32 + 1] != 24 && this.world.tiles[py / 32][px / 32 + 1] != 53 && this.world.tiles[py / 32][px / 32 + 1] != 54 && this.world.tiles[py / 32][px / 32 + 1] != 55) {
                result = true;
            }
        } else if(mode == 1) {
            // Mode 1 rounds up to the tile being entered: x 72 becomes 96, column 3, and the tile
            // under column 3 is tested.
            if(px % 32 != 0) {
                px = px + 32 - px % 32;
            }

            if(this.world.tiles[py / 32 + 1][px / 32] == 0) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Keys are ignored while riding a pipe (15), shooting (16), hurt (17) or dying (18). Every
     * branch also requires moveProgress 0, so a key pressed in the middle of a step has no effect
     * and is not queued.
     */
    public final void handleKey(int key) {
        if(this.state != 16 && this.state != 17 && this.state != 18 && this.state != 15) {
            // A move key toward a pipe tile is taken by enterPipe first, which replaces the
            // walking states below with the ride state.
            if(this.moveProgress == 0 && this.enterPipe(key)) {
                return;
            }

            // Keys 2, 8, 4, 6 and 5 are read as up, down, left, right and action. The codes 1 to 5
            // map to the same actions in that order.
            if(key == Canvas.KEY_NUM2 || key == 1) {
                if(this.moveProgress == 0) {
                    // Only direction, state and moving are set here. The 8-pixel moves happen in
                    // later update calls through moveStep, which reads direction.
                    this.direction = 1;
                    this.state = 7;
                    this.world.playerSprite.setAnimation(8, 0);
                    this.moving = true;
                    return;
                }
            } else if(key == Canvas.KEY_NUM8 || key == 2) {
                if(this.moveProgress == 0) {
                    this.direction = 2;
                    this.state = 8;
                    this.world.playerSprite.setAnimation(7, 0);
                    this.moving = true;
                    return;
                }
            } else if((key == Canvas.KEY_NUM4 || key == 3) && this.moveProgress == 0) {
                this.direction = 3;
                // Left picks walking state 0 only when both the tile under the target column and
                // the tile under the player are non-empty; a gap under either gives state 5. At x
                // 64, y 96 the tiles read are [4][1] and [4][2].
                if(this.world.tiles[this.y / 32 + 1][this.x / 32 - 1] != 0 && this.world.tiles[this.y / 32 + 1][this.x / 32] != 0) {
                    this.state = 0;
                    this.world.playerSprite.setAnimation(3, 0);
                } else {
                    this.state = 5;
                    this.world.playerSprite.setAnimation(5, 0);
                }

                this.moving = true;
                return;
            }

            if((key == Canvas.KEY_NUM6 || key == 4) && this.moveProgress == 0) {
                this.direction = 4;
                // Mirror of the left case, reading the tiles under column x / 32 + 1 and under the
                // player.
                if(this.world.tiles[this.y / 32 + 1][this.x / 32 + 1] != 0 && this.world.tiles[this.y / 32 + 1][this.x / 32] != 0) {
                    this.state = 1;
                    this.world.playerSprite.setAnimation(4, 0);
                } else {
                    this.state = 6;
                    this.world.playerSprite.setAnimation(6, 0);
                }

                this.moving = true;
                return;
            }

            if((key == Canvas.KEY_NUM5 || key == 5) && this.moveProgress == 0) {
                // A cell whose switchTiles code is 50, 51 or 52 and whose matching flag is still
                // off starts switch state 19. updateFrame turns the flag on at frame 8. On a
                // switch that is already on, the key falls through to the shot below.
                if(this.world.switchTiles[this.y / 32][this.x / 32] == 50 && !this.world.firstSwitchOn || this.world.switchTiles[this.y / 32][this.x / 32] == 51 && !this.world.secondSwitchOn || this.world.switchTiles[this.y / 32][this.x / 32] == 52 && !this.world.thirdSwitchOn) {
                    this.state = 19;
                    this.world.playerSprite.setAnimation(13, 0);
                    this.moving = true;
                    return;
                }

                // A shot needs ammo and a cell that world.isOccupied reports free. The bullet
                // itself is only created by updateFrame at frame 8 of state 16.
                if(!this.world.isOccupied(this.y / 32, this.x / 32) && this.ammo > 0) {
                    this.state = 16;
                    this.world.playerSprite.setAnimation(9, 0);
                    // Ammo drops now, before the bullet exists. A press with ammo 0, or on an
                    // occupied cell, changes nothing, not even moving.
                    --this.ammo;
                    this.moving = true;
                }
            }
        }

    }

    /**
     * A move key toward a pipe tile (44 to 49) starts state 15, in which updateAutoWalk rides the
     * pipe: mode 5 enters to the left, 6 to the right, 10 down and 11 up. The cell left is freed.
     */
    private boolean enterPipe(int key) {
        // Starts from the player's current cell and moves one tile toward the key's direction.
        int row = this.y / 32;
        int col = this.x / 32;
        int mode;
        // Up moves the test one row up and chooses mode 11; the other move keys shift row or col
        // the same way. Any other key returns false with no state change, so handleKey goes on to
        // read it.
        if(key == Canvas.KEY_NUM2 || key == 1) {
            --row;
            mode = 11;
        } else if(key == Canvas.KEY_NUM8 || key == 2) {
            ++row;
            mode = 10;
        } else if(key == Canvas.KEY_NUM4 || key == 3) {
            --col;
            mode = 5;
        } else if(key == Canvas.KEY_NUM6 || key == 4) {
            ++col;
            mode = 6;
        } else {
            return false;
        }

        // Only codes 44 to 49 start a ride. At x 64, y 96 with the left key, tiles[3][1] is the
        // tile tested.
        if(this.world.tiles[row][col] < 44 || this.world.tiles[row][col] > 49) {
            return false;
        }

        // Only the 100 mark is cleared. A switch code or any other tile under the player stays as
        // it is.
        if(this.world.tiles[this.y / 32][this.x / 32] == 100) {
            this.world.tiles[this.y / 32][this.x / 32] = 0;
        }

        // direction is not changed here. updateAutoWalk sets it when the route turns or ends, and
        // waitTicks 0 puts the first route step on the fourth update.
        this.state = 15;
        this.moveMode = mode;
        this.waitTicks = 0;
        this.world.playerSprite.setAnimation(12, 0);
        return true;
    }

    /**
     * Ends a key's effect. Unless state is 15 to 18, it replaces the moving state by one that fits
     * the current direction and the tile below.
     */
    public final void updateTurn() {
        // direction is left alone, so a step already under way still completes over the next
        // ticks, and update clears direction when it ends.
        this.moving = false;
        if(this.state != 16 && this.state != 17 && this.state != 18 && this.state != 15) {
            if(this.direction == 4) {
                // Right keeps empty-tile state 6 only if the player was already in 6 or 1 and the
                // tile under the one being entered is empty. Otherwise stop animation 3 plays, and
                // updateFrame turns it into idle 4. Left below is the mirror with 5, 0 and 2.
                if(this.canMoveRight(this.x, this.y, 1) && (this.state == 6 || this.state == 1)) {
                    this.state = 6;
                    this.world.playerSprite.setAnimation(6, 0);
                } else {
                    this.state = 3;
                    this.world.playerSprite.setAnimation(2, 0);
                    this.stepCount = 0;
                }
            } else if(this.direction == 3) {
                if(this.canMoveLeft(this.x, this.y, 1) && (this.state == 5 || this.state == 0)) {
                    this.state = 5;
                    this.world.playerSprite.setAnimation(5, 0);
                } else {
                    this.state = 2;
                    this.world.playerSprite.setAnimation(1, 0);
                    this.stepCount = 0;
                }
            } else if(this.direction == 2) {
                // Down keeps state 8 while canMoveDown mode 1 finds the tile below empty, and goes
                // idle otherwise.
                if(this.canMoveDown(this.x, this.y, 1)) {
                    this.state = 8;
                    this.world.playerSprite.setAnimation(7, 0);
                } else {
                    this.state = 4;
                    this.world.playerSprite.setAnimation(0, 0);
                }
            } else if(this.direction == 1) {
                // Up tests the tile under the player's current row directly, without the rounding
                // canMoveDown uses. At y 56 it reads row 2, while canMoveDown mode 1 would read
                // row 3.
                if(this.world.tiles[this.y / 32 + 1][this.x / 32] == 0) {
                    this.state = 7;
                    this.world.playerSprite.setAnimation(8, 0);
                } else {
                    this.state = 4;
                    this.world.playerSprite.setAnimation(0, 0);
                }
            }
        }

    }

    /**
     * Runs on each tick of a step, after moveStep. It snaps the position to the tile being
     * entered, scores a 32 there, and marks that tile with 100 unless it holds a switch code 56 to
     * 58. It then clears the tile just left. If that tile holds 56, 57 or 58, it is kept: the
     * matching flag goes off, enemies standing in that cell are reset, and every gate of type 50,
     * 51 or 52 returns to animation 0.
     */
    private void interactWithTile(int px, int py) {
        // moveProgress is 0 when no move was made in this step, for example when moveStep was
        // blocked or direction is 0, so nothing is touched.
        if(this.moveProgress != 0) {
            switch(this.direction) {
                case 1:
                    // Moving up, rounding y down gives the row being entered: y 56 gives row 1,
                    // and row 2 below it is the tile left behind.
                    if(py % 32 != 0) {
                        py -= py % 32;
                    }

                    // The first tick of a step overwrites the 32 with 100, so later ticks of the
                    // same step see 100 and the score rises only once.
                    if(this.world.tiles[py / 32][px / 32] == 32) {
                        ++this.score;
                    }

                    // Switch codes 56 to 58 are never overwritten with the mark, so the switch
                    // survives the player walking onto it.
                    if(this.world.tiles[py / 32][px / 32] != 56 && this.world.tiles[py / 32][px / 32] != 57 && this.world.tiles[py / 32][px / 32] != 58) {
                        this.world.tiles[py / 32][px / 32] = 100;
                    }

                    // The switch codes are checked on the tile behind before it is cleared. For 56
                    // the first flag goes off, only enemies whose row and col match that cell get
                    // moveState 0 and animation 0, and the gates are matched by type alone.
                    if(this.world.tiles[py / 32 + 1][px / 32] == 56) {
                        this.world.firstSwitchOn = false;

                        for(int index = 0; index < this.world.enemies.size(); ++index) {
                            TileWalker enemy;
                            if((enemy = (TileWalker)this.world.enemies.elementAt(index)).row == py / 32 + 1 && enemy.col == px / 32) {
                                enemy.moveState = 0;
                                enemy.sprite.setAnimation(0, 0);
                            }
                        }

                        // Gates are chosen by type, not by position, so every gate tied to the
                        // first switch is reset at once.
                        for(int index = 0; index < this.world.gates.size(); ++index) {
                            Gate gate;
                            if((gate = (Gate)this.world.gates.elementAt(index)).type == 50) {
                                gate.sprite.setAnimation(0, 0);
                            }
                        }
                    } else if(this.world.tiles[py / 32 + 1][px / 32] == 57) {
                        this.world.secondSwitchOn = false;

                        for(int index = 0; index < this.world.enemies.size(); ++index) {
                            TileWalker enemy;
                            if((enemy = (TileWalker)this.world.enemies.elementAt(index)).row == py / 32 + 1 && enemy.col == px / 32) {
                                enemy.moveState = 0;
                                enemy.sprite.setAnimation(0, 0);
                            }
                        }

                        for(int index = 0; index < this.world.gates.size(); ++index) {
                            Gate gate;
                            if((gate = (Gate)this.world.gates.elementAt(index)).type == 51) {
                                gate.sprite.setAnimation(0, 0);
                            }
                        }
                    } else if(this.world.tiles[py / 32 + 1][px / 32] == 58) {
                        this.world.thirdSwitchOn = false;

                        for(int index = 0; index < this.world.enemies.size(); ++index) {
                            TileWalker enemy;
                            if((enemy = (TileWalker)this.world.enemies.elementAt(index)).row == py / 32 + 1 && enemy.col == px / 32) {
                                enemy.moveState = 0;
                                enemy.sprite.setAnimation(0, 0);
                            }
                        }

                        for(int index = 0; index < this.world.gates.size(); ++index) {
                            Gate gate;
                            if((gate = (Gate)this.world.gates.elementAt(index)).type == 52) {
                                gate.sprite.setAnimation(0, 0);
                            }
                        }
                    } else {
                        // Any other code on the tile behind, including the 100 mark, is set to 0.
                        this.world.tiles[py / 32 + 1][px / 32] = 0;
                    }
                    break;
                case 2:
                    // Moving down, rounding y up gives the row being entered: y 72 gives row 3,
                    // and row 2 above it is the tile left behind.
                    if(py % 32 != 0) {
                        py = py + 32 - py % 32;
                    }

                    if(this.world.tiles[py / 32][px / 32] == 32) {
                        ++this.score;
                    }

                    if(this.world.tiles[py / 32][px / 32] != 56 && this.world.tiles[py / 32][px / 32] != 57 && this.world.tiles[py / 32][px / 32] != 58) {
                        this.world.tiles[py / 32][px / 32] = 100;
                    }

                    // Same switch handling as the up case, on the row above the entered tile.
                    if(this.world.tiles[py / 32 - 1][px / 32] == 56) {
                        this.world.firstSwitchOn = false;

                        for(int index = 0; index < this.world.enemies.size(); ++index) {
                            TileWalker enemy;
                            if((enemy = (TileWalker)this.world.enemies.elementAt(index)).row == py / 32 - 1 && enemy.col == px / 32) {
                                enemy.moveState = 0;
                                enemy.sprite.setAnimation(0, 0);
                            }
                        }

                        for(int index = 0; index < this.world.gates.size(); ++index) {
                            Gate gate;
                            if((gate = (Gate)this.world.gates.elementAt(index)).type == 50) {
                                gate.sprite.setAnimation(0, 0);
                            }
                        }
                    } else if(this.world.tiles[py / 32 - 1][px / 32] == 57) {
                        this.world.secondSwitchOn = false;

                        for(int index = 0; index < this.world.enemies.size(); ++index) {
                            TileWalker enemy;
                            if((enemy = (TileWalker)this.world.enemies.elementAt(index)).row == py / 32 - 1 && enemy.col == px / 32) {
                                enemy.moveState = 0;
                                enemy.sprite.setAnimation(0, 0);
                            }
                        }

                        for(int index = 0; index < this.world.gates.size(); ++index) {
                            Gate gate;
                            if((gate = (Gate)this.world.gates.elementAt(index)).type == 51) {
                                gate.sprite.setAnimation(0, 0);
                            }
                        }
                    } else if(this.world.tiles[py / 32 - 1][px / 32] == 58) {
                        this.world.thirdSwitchOn = false;

                        for(int index = 0; index < this.world.enemies.size(); ++index) {
                            TileWalker enemy;
                            if((enemy = (TileWalker)this.world.enemies.elementAt(index)).row == py / 32 - 1 && enemy.col == px / 32) {
                                enemy.moveState = 0;
                                enemy.sprite.setAnimation(0, 0);
                            }
                        }

                        for(int index = 0; index < this.world.gates.size(); ++index) {
                            Gate gate;
                            if((gate = (Gate)this.world.gates.elementAt(index)).type == 52) {
                                gate.sprite.setAnimation(0, 0);
                            }
                        }
                    } else {
                        this.world.tiles[py / 32 - 1][px / 32] = 0;
                    }
                    break;
                case 3:
                    // Moving left, rounding x down: x 56 gives column 1, and column 2 to the right
                    // is the tile left behind.
                    if(px % 32 != 0) {
                        px -= px % 32;
                    }

                    if(this.world.tiles[py / 32][px / 32] == 32) {
                        ++this.score;
                    }

                    if(this.world.tiles[py / 32][px / 32] != 56 && this.world.tiles[py / 32][px / 32] != 57 && this.world.tiles[py / 32][px / 32] != 58) {
                        this.world.tiles[py / 32][px / 32] = 100;
                    }

                    // Same switch handling as the vertical cases, on the column to the right.
                    if(this.world.tiles[py / 32][px / 32 + 1] == 56) {
                        this.world.firstSwitchOn = false;

                        for(int index = 0; index < this.world.enemies.size(); ++index) {
                            TileWalker enemy;
                            if((enemy = (TileWalker)this.world.enemies.elementAt(index)).row == py / 32 && enemy.col == px / 32 + 1) {
                                enemy.moveState = 0;
                                enemy.sprite.setAnimation(0, 0);
                            }
                        }

                        for(int index = 0; index < this.world.gates.size(); ++index) {
                            Gate gate;
                            if((gate = (Gate)this.world.gates.elementAt(index)).type == 50) {
                                gate.sprite.setAnimation(0, 0);
                            }
                        }
                    } else if(this.world.tiles[py / 32][px / 32 + 1] == 57) {
                        this.world.secondSwitchOn = false;

                        for(int index = 0; index < this.world.enemies.size(); ++index) {
                            TileWalker enemy;
                            if((enemy = (TileWalker)this.world.enemies.elementAt(index)).row == py / 32 && enemy.col == px / 32 + 1) {
                                enemy.moveState = 0;
                                enemy.sprite.setAnimation(0, 0);
                            }
                        }

                        for(int index = 0; index < this.world.gates.size(); ++index) {
                            Gate gate;
                            if((gate = (Gate)this.world.gates.elementAt(index)).type == 51) {
                                gate.sprite.setAnimation(0, 0);
                            }
                        }
                    } else if(this.world.tiles[py / 32][px / 32 + 1] == 58) {
                        this.world.thirdSwitchOn = false;

                        for(int index = 0; index < this.world.enemies.size(); ++index) {
                            TileWalker enemy;
                            if((enemy = (TileWalker)this.world.enemies.elementAt(index)).row == py / 32 && enemy.col == px / 32 + 1) {
                                enemy.moveState = 0;
                                enemy.sprite.setAnimation(0, 0);
                            }
                        }

                        for(int index = 0; index < this.world.gates.size(); ++index) {
                            Gate gate;
                            if((gate = (Gate)this.world.gates.elementAt(index)).type == 52) {
                                gate.sprite.setAnimation(0, 0);
                            }
                        }
                    } else {
                        this.world.tiles[py / 32][px / 32 + 1] = 0;
                    }
                    break;
                case 4:
                    // Moving right, rounding x up: x 72 gives column 3, and column 2 to the left
                    // is the tile left behind.
                    if(px % 32 != 0) {
                        px = px + 32 - px % 32;
                    }

                    if(this.world.tiles[py / 32][px / 32] == 32) {
                        ++this.score;
                    }

                    if(this.world.tiles[py / 32][px / 32] != 56 && this.world.tiles[py / 32][px / 32] != 57 && this.world.tiles[py / 32][px / 32] != 58) {
                        this.world.tiles[py / 32][px / 32] = 100;
                    }

                    // Same switch handling as the vertical cases, on the column to the left.
                    if(this.world.tiles[py / 32][px / 32 - 1] == 56) {
                        this.world.firstSwitchOn = false;

                        for(int index = 0; index < this.world.enemies.size(); ++index) {
                            TileWalker enemy;
                            if((enemy = (TileWalker)this.world.enemies.elementAt(index)).row == py / 32 && enemy.col == px / 32 - 1) {
                                enemy.moveState = 0;
                                enemy.sprite.setAnimation(0, 0);
                            }
                        }

                        for(int index = 0; index < this.world.gates.size(); ++index) {
                            Gate gate;
                            if((gate = (Gate)this.world.gates.elementAt(index)).type == 50) {
                                gate.sprite.setAnimation(0, 0);
                            }
                        }
                    } else if(this.world.tiles[py / 32][px / 32 - 1] == 57) {
                        this.world.secondSwitchOn = false;

                        for(int index = 0; index < this.world.enemies.size(); ++index) {
                            TileWalker enemy;
                            if((enemy = (TileWalker)this.world.enemies.elementAt(index)).row == py / 32 && enemy.col == px / 32 - 1) {
                                enemy.moveState = 0;
                                enemy.sprite.setAnimation(0, 0);
                            }
                        }

                        for(int index = 0; index < this.world.gates.size(); ++index) {
                            Gate gate;
                            if((gate = (Gate)this.world.gates.elementAt(index)).type == 51) {
                                gate.sprite.setAnimation(0, 0);
                            }
                        }
                    } else if(this.world.tiles[py / 32][px / 32 - 1] == 58) {
                        this.world.thirdSwitchOn = false;

                        for(int index = 0; index < this.world.enemies.size(); ++index) {
                            TileWalker enemy;
                            if((enemy = (TileWalker)this.world.enemies.elementAt(index)).row == py / 32 && enemy.col == px / 32 - 1) {
                                enemy.moveState = 0;
                                enemy.sprite.setAnimation(0, 0);
                            }
                        }

                        for(int index = 0; index < this.world.gates.size(); ++index) {
                            Gate gate;
                            if((gate = (Gate)this.world.gates.elementAt(index)).type == 52) {
                                gate.sprite.setAnimation(0, 0);
                            }
                        }
                    } else {
                        this.world.tiles[py / 32][px / 32 - 1] = 0;
                    }
            }
        }

    }

    /**
     * Makes one 8-pixel move in the current direction when the matching mode 0 check allows it.
     * When blocked, neither the position nor moveProgress changes, so a blocked step never starts;
     * direction 0 does nothing.
     */
    private void moveStep() {
        switch(this.direction) {
            case 1:
                if(this.canMoveUp(this.x, this.y, 0)) {
                    this.y -= 8;
                    ++this.moveProgress;
                    // The camera follows in 8-pixel moves once the player is 144 pixels or less
                    // below the top of the view and cameraY is above 0.
                    if(this.world.cameraY > 0 && this.y - this.world.cameraY <= 144) {
                        this.world.cameraY -= 8;
                    }
                }
                break;
            case 2:
                if(this.canMoveDown(this.x, this.y, 0)) {
                    this.y += 8;
                    ++this.moveProgress;
                    // Scrolling down needs cameraY + 240 below mapHeight * 32 - 8. With a 20-row
                    // map (640 pixels) cameraY rises in moves of 8 up to 392: at 384 the test
                    // reads 624 < 632, at 392 it reads 632 < 632 and fails.
                    if(this.world.cameraY + 240 < this.world.mapHeight * 32 - 8 && this.y - this.world.cameraY >= 144) {
                        this.world.cameraY += 8;
                    }
                }
                break;
            case 3:
                if(this.canMoveLeft(this.x, this.y, 0)) {
                    this.x -= 8;
                    ++this.moveProgress;
                    // Horizontal scrolling uses a 104-pixel threshold from the left edge of the
                    // view instead of the vertical 144.
                    if(this.world.cameraX > 0 && this.x - this.world.cameraX <= 104) {
                        this.world.cameraX -= 8;
                    }
                }
                break;
            case 4:
                if(this.canMoveRight(this.x, this.y, 0)) {
                    this.x += 8;
                    ++this.moveProgress;
                    // The right limit mirrors the downward one using mapWidth.
                    if(this.world.cameraX + 240 < this.world.mapWidth * 32 - 8 && this.x - this.world.cameraX >= 104) {
                        this.world.cameraX += 8;
                    }
                }
        }

    }

    /**
     * Advances world.playerSprite by one frame and ends timed states on set frames. States 2 and 3
     * end on the third tick on frame 5, 16 and 19 end at frame 8, and 17 and 18 end at frame 11.
     * States 9 to 14 and other unlisted numbers do not animate.
     */
    private void updateFrame() {
        switch(this.state) {
            case 0:
                this.world.playerSprite.nextFrame();
                return;
            case 1:
                this.world.playerSprite.nextFrame();
                return;
            case 2:
                this.world.playerSprite.nextFrame();
                // stepCount counts ticks that end on frame 5, and the third returns to idle 4 and
                // resets the count. If the animation holds frame 5 for several ticks, each of them
                // counts.
                if(this.world.playerSprite.frame == 5) {
                    ++this.stepCount;
                    if(this.stepCount == 3) {
                        this.state = 4;
                        this.world.playerSprite.setAnimation(0, 0);
                        this.stepCount = 0;
                        return;
                    }
                }
                break;
            case 3:
                this.world.playerSprite.nextFrame();
                if(this.world.playerSprite.frame == 5) {
                    ++this.stepCount;
                    if(this.stepCount == 3) {
                        this.state = 4;
                        this.world.playerSprite.setAnimation(0, 0);
                        this.stepCount = 0;
                        return;
                    }
                }
                break;
            case 4:
                this.world.playerSprite.nextFrame();
                return;
            case 5:
                this.world.playerSprite.nextFrame();
                return;
            case 6:
                this.world.playerSprite.nextFrame();
                return;
            case 7:
                this.world.playerSprite.nextFrame();
                return;
            case 8:
                this.world.playerSprite.nextFrame();
                return;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            default:
                return;
            case 15:
                this.world.playerSprite.nextFrame();
                return;
            case 16:
                this.world.playerSprite.nextFrame();
                if(this.world.playerSprite.frame == 8) {
                    // After the shot the player goes idle if the tile below is non-empty.
                    // Otherwise it takes the moving state for the current direction: 2 gives 8, 4
                    // gives 6, 3 gives 5, and 1 or 0 gives 7.
                    if(this.world.tiles[this.y / 32 + 1][this.x / 32] != 0) {
                        this.state = 4;
                        this.world.playerSprite.setAnimation(0, 0);
                    } else if(this.direction == 2) {
                        this.state = 8;
                        this.world.playerSprite.setAnimation(7, 0);
                    } else if(this.direction == 4) {
                        this.state = 6;
                        this.world.playerSprite.setAnimation(6, 0);
                    } else if(this.direction == 3) {
                        this.state = 5;
                        this.world.playerSprite.setAnimation(5, 0);
                    } else {
                        this.state = 7;
                        this.world.playerSprite.setAnimation(8, 0);
                    }

                    // The bullet is placed in the player's cell, row first then column, after the
                    // state change above. It is added to world.bullets and then activated.
                    Bullet bullet = new Bullet(this.world, this.y / 32, this.x / 32, 33, this.world.bulletImages, this.world.bulletFrames);
                    this.world.bullets.addElement(bullet);
                    bullet.active = true;
                    return;
                }
                break;
            case 17:
                this.world.playerSprite.nextFrame();
                if(this.world.playerSprite.frame == 11) {
                    // Losing the last life clamps lives to 0 and starts death state 18 with
                    // animation 11, called with 1 as the second argument where the other calls in
                    // this class pass 0.
                    --this.lives;
                    if(this.lives <= 0) {
                        this.lives = 0;
                        this.state = 18;
                        this.world.playerSprite.setAnimation(11, 1);
                        return;
                    }

                    // With lives left, the same landing choice as after a shot follows.
                    if(this.world.tiles[this.y / 32 + 1][this.x / 32] != 0) {
                        this.state = 4;
                        this.world.playerSprite.setAnimation(0, 0);
                        return;
                    }

                    if(this.direction == 2) {
                        this.state = 8;
                        this.world.playerSprite.setAnimation(7, 0);
                        return;
                    }

                    if(this.direction == 4) {
                        this.state = 6;
                        this.world.playerSprite.setAnimation(6, 0);
                        return;
                    }

                    if(this.direction == 3) {
                        this.state = 5;
                        this.world.playerSprite.setAnimation(5, 0);
                        return;
                    }

                    this.state = 7;
                    this.world.playerSprite.setAnimation(8, 0);
                    return;
                }
                break;
            case 18:
                this.world.playerSprite.nextFrame();
                if(this.world.playerSprite.frame == 11) {
                    // Death spends one of world.remainingLives, which is separate from this
                    // player's lives. While it stays at 0 or above only the round ends; below 0
                    // gameOver is set as well. state stays 18 here.
                    --this.world.remainingLives;
                    if(this.world.remainingLives >= 0) {
                        this.world.roundOver = true;
                        this.world.transitionSprite.setAnimation(0, 0);
                        return;
                    }

                    this.world.roundOver = true;
                    this.world.gameOver = true;
                    this.world.transitionSprite.setAnimation(0, 0);
                    return;
                }
                break;
            case 19:
                this.world.playerSprite.nextFrame();
                if(this.world.playerSprite.frame == 8) {
                    // At frame 8 the flag for the switch code under the player is tested again and
                    // turned on.
                    if(this.world.switchTiles[this.y / 32][this.x / 32] == 50 && !this.world.firstSwitchOn) {
                        this.world.firstSwitchOn = true;

                        for(int index = 0; index < this.world.gates.size(); ++index) {
                            Gate gate;
                            // Only gates at exactly the player's pixel position start animation
                            // (1, 1), unlike switching off, which resets gates by type.
                            if(this.y == (gate = (Gate)this.world.gates.elementAt(index)).y && this.x == gate.x) {
                                gate.sprite.setAnimation(1, 1);
                            }
                        }
                    } else if(this.world.switchTiles[this.y / 32][this.x / 32] == 51 && !this.world.secondSwitchOn) {
                        this.world.secondSwitchOn = true;

                        for(int index = 0; index < this.world.gates.size(); ++index) {
                            Gate gate;
                            if(this.y == (gate = (Gate)this.world.gates.elementAt(index)).y && this.x == gate.x) {
                                gate.sprite.setAnimation(1, 1);
                            }
                        }
                    } else if(this.world.switchTiles[this.y / 32][this.x / 32] == 52 && !this.world.thirdSwitchOn) {
                        this.world.thirdSwitchOn = true;

                        for(int index = 0; index < this.world.gates.size(); ++index) {
                            Gate gate;
                            if(this.y == (gate = (Gate)this.world.gates.elementAt(index)).y && this.x == gate.x) {
                                gate.sprite.setAnimation(1, 1);
                            }
                        }
                    }

                    // Then the same landing choice as after a shot or a hurt.
                    if(this.world.tiles[this.y / 32 + 1][this.x / 32] != 0) {
                        this.state = 4;
                        this.world.playerSprite.setAnimation(0, 0);
                        return;
                    }

                    if(this.direction == 2) {
                        this.state = 8;
                        this.world.playerSprite.setAnimation(7, 0);
                        return;
                    }

                    if(this.direction == 4) {
                        this.state = 6;
                        this.world.playerSprite.setAnimation(6, 0);
                        return;
                    }

                    if(this.direction == 3) {
                        this.state = 5;
                        this.world.playerSprite.setAnimation(5, 0);
                        return;
                    }

                    this.state = 7;
                    this.world.playerSprite.setAnimation(8, 0);
                    return;
                }
        }

    }

    /**
     * One game tick in a fixed order: support check, then movement or pipe route, then step
     * completion, then animation. updateFrame runs last, so a state set earlier in the tick
     * already advances a frame.
     */
    public final void update() {
        if(this.state != 16 && this.state != 17 && this.state != 18 && this.state != 15) {
            // Support here means canMoveDown mode 1 is false, that is, the tile under the one
            // being entered is non-empty. wasBlocked restricts the change to the first tick of
            // landing: 5 becomes 0 while a key is held or 2 otherwise, and 6 becomes 1 or 3.
            if(!this.canMoveDown(this.x, this.y, 1)) {
                if(!this.wasBlocked) {
                    this.wasBlocked = true;
                    if(this.state == 5) {
                        if(this.moving) {
                            this.state = 0;
                            this.world.playerSprite.setAnimation(3, 0);
                        } else {
                            this.state = 2;
                            this.world.playerSprite.setAnimation(1, 0);
                            this.stepCount = 0;
                        }
                    } else if(this.state == 6) {
                        if(this.moving) {
                            this.state = 1;
                            this.world.playerSprite.setAnimation(4, 0);
                        } else {
                            this.state = 3;
                            this.world.playerSprite.setAnimation(2, 0);
                            this.stepCount = 0;
                        }
                    }
                }
            } else if(this.wasBlocked) {
                // On losing support, walking turns back into the empty-tile states while a key is
                // held (0 to 5, 1 to 6), or into 2 and 3 otherwise. 2 becomes 5 and 3 becomes 6
                // even with no key held.
                this.wasBlocked = false;
                if(this.state == 0) {
                    if(this.moving) {
                        this.state = 5;
                        this.world.playerSprite.setAnimation(5, 0);
                    } else {
                        this.state = 2;
                        this.world.playerSprite.setAnimation(1, 0);
                        this.stepCount = 0;
                    }
                } else if(this.state == 1) {
                    if(this.moving) {
                        this.state = 6;
                        this.world.playerSprite.setAnimation(6, 0);
                    } else {
                        this.state = 3;
                        this.world.playerSprite.setAnimation(2, 0);
                        this.stepCount = 0;
                    }
                } else if(this.state == 2) {
                    this.state = 5;
                    this.world.playerSprite.setAnimation(5, 0);
                    this.stepCount = 0;
                } else if(this.state == 3) {
                    this.state = 6;
                    this.world.playerSprite.setAnimation(6, 0);
                }
            }
        }

        // interactWithTile follows moveStep so it sees the new position. In state 15 the grid is
        // not marked, and updateAutoWalk moves the player instead.
        if(this.state != 15) {
            this.moveStep();
            this.interactWithTile(this.x, this.y);
        } else {
            this.updateAutoWalk();
        }

        // a full tile is four 8-pixel steps
        if(this.moveProgress == 4) {
            // With moving false, direction goes to 0 and moveStep stops. With moving still true,
            // the next tick starts another step in the same direction, so a held key keeps
            // walking.
            if(!this.moving) {
                this.direction = 0;
            }

            this.moveProgress = 0;
        }

        this.updateFrame();
    }

    /**
     * Runs each tick of state 15. Every mode counts waitTicks and acts on the fourth tick. It
     * either jumps a whole tile (32 pixels) into the next pipe tile and sets the mode for the new
     * heading, or ends the ride by setting a state other than 15, after which update moves the
     * player with moveStep again. Tile 49 continues a horizontal run and 48 a vertical one, while
     * 44 to 47 turn the route. The camera jumps 32 pixels using the same thresholds as moveStep.
     */
    private void updateAutoWalk() {
        switch(this.moveMode) {
            // Modes 1 to 4 make no jump. After the wait they pick a state for their own heading,
            // or, where the way is blocked, turn to the opposite heading.
            case 1:
                ++this.waitTicks;
                if(this.waitTicks > 3) {
                    if(!this.canMoveUp(this.x, this.y, 0)) {
                        this.direction = 2;
                        // y / 32 + 2 is the tile under the one beneath the player. When it is
                        // empty the player takes down state 8, otherwise it goes idle.
                        if(this.world.tiles[this.y / 32 + 2][this.x / 32] == 0) {
                            this.state = 8;
                            this.world.playerSprite.setAnimation(7, 0);
                        } else {
                            this.state = 4;
                            this.world.playerSprite.setAnimation(0, 0);
                        }
                    } else {
                        this.state = 4;
                        this.world.playerSprite.setAnimation(0, 0);
                    }

                    this.waitTicks = 0;
                    return;
                }
                break;
            case 2:
                ++this.waitTicks;
                if(this.waitTicks > 3) {
                    if(this.canMoveDown(this.x, this.y, 0)) {
                        if(this.world.tiles[this.y / 32 + 2][this.x / 32] == 0) {
                            this.state = 8;
                            this.world.playerSprite.setAnimation(7, 0);
                        } else {
                            this.state = 4;
                            this.world.playerSprite.setAnimation(0, 0);
                        }
                    } else {
                        this.direction = 1;
                        this.state = 4;
                        this.world.playerSprite.setAnimation(0, 0);
                    }

                    this.waitTicks = 0;
                    return;
                }
                break;
            case 3:
                ++this.waitTicks;
                if(this.waitTicks > 3) {
                    if(this.canMoveLeft(this.x, this.y, 0)) {
                        if(this.world.tiles[this.y / 32 + 1][this.x / 32 - 1] == 0) {
                            this.state = 5;
                            this.world.playerSprite.setAnimation(5, 0);
                        } else {
                            this.state = 2;
                            this.world.playerSprite.setAnimation(1, 0);
                        }
                    } else {
                        this.direction = 4;
                        if(this.world.tiles[this.y / 32 + 1][this.x / 32 - 1] == 0) {
                            this.state = 6;
                            this.world.playerSprite.setAnimation(6, 0);
                        } else {
                            this.state = 3;
                            this.world.playerSprite.setAnimation(2, 0);
                        }
                    }

                    this.waitTicks = 0;
                    return;
                }
                break;
            case 4:
                ++this.waitTicks;
                if(this.waitTicks > 3) {
                    if(this.canMoveRight(this.x, this.y, 0)) {
                        if(this.world.tiles[this.y / 32 + 1][this.x / 32 + 1] == 0) {
                            this.state = 6;
                            this.world.playerSprite.setAnimation(6, 0);
                        } else {
                            this.state = 3;
                            this.world.playerSprite.setAnimation(2, 0);
                        }
                    } else {
                        this.direction = 3;
                        if(this.world.tiles[this.y / 32 + 1][this.x / 32 + 1] == 0) {
                            this.state = 5;
                            this.world.playerSprite.setAnimation(5, 0);
                        } else {
                            this.state = 2;
                            this.world.playerSprite.setAnimation(1, 0);
                        }
                    }

                    this.waitTicks = 0;
                    return;
                }
                break;
            // Mode 5 travels left and checks the tile to the left: 49 keeps going left (mode 13),
            // 45 turns up (mode 15) and 47 turns down (mode 14). An open tile there ends the ride
            // walking left, in 5 over an empty tile or 2 otherwise. A blocking tile ends it idle
            // facing up.
            case 5:
                ++this.waitTicks;
                if(this.waitTicks > 3) {
                    if(this.world.tiles[this.y / 32][this.x / 32 - 1] == 49) {
                        this.direction = 3;
                        // x 96 becomes 64 in one tick. The camera moves 32 to the left when
                        // cameraX is above 0 and x - cameraX is 104 or less, for example x 64 with
                        // cameraX 32 gives 32.
                        this.x -= 32;
                        if(this.world.cameraX > 0 && this.x - this.world.cameraX <= 104) {
                            this.world.cameraX -= 32;
                        }

                        this.moveMode = 13;
                    } else if(this.world.tiles[this.y / 32][this.x / 32 - 1] == 45) {
                        this.direction = 1;
                        this.x -= 32;
                        if(this.world.cameraX > 0 && this.x - this.world.cameraX <= 104) {
                            this.world.cameraX -= 32;
                        }

                        this.moveMode = 15;
                    } else if(this.world.tiles[this.y / 32][this.x / 32 - 1] == 47) {
                        this.direction = 2;
                        this.x -= 32;
                        if(this.world.cameraX > 0 && this.x - this.world.cameraX <= 104) {
                            this.world.cameraX -= 32;
                        }

                        this.moveMode = 14;
                    } else if(this.canMoveLeft(this.x, this.y, 0)) {
                        this.direction = 3;
                        if(this.world.tiles[this.y / 32 + 1][this.x / 32 - 1] == 0) {
                            this.state = 5;
                            this.world.playerSprite.setAnimation(5, 0);
                        } else {
                            this.state = 2;
                            this.world.playerSprite.setAnimation(1, 0);
                        }
                    } else {
                        this.direction = 1;
                        this.state = 4;
                        this.world.playerSprite.setAnimation(0, 0);
                    }

                    this.waitTicks = 0;
                    return;
                }
                break;
            // Mode 6 mirrors mode 5 to the right: 49 continues (mode 9), 46 turns down (mode 12)
            // and 44 turns up (mode 11). An open tile ends the ride as 6 or 3, and a blocking tile
            // as idle 4 facing up.
            case 6:
                ++this.waitTicks;
                if(this.waitTicks > 3) {
                    if(this.world.tiles[this.y / 32][this.x / 32 + 1] == 49) {
                        this.direction = 4;
                        this.x += 32;
                        // The right limit subtracts 32 here where moveStep subtracts 8. With a
                        // 640-pixel-wide map, cameraX rises only while it is below 368.
                        if(this.world.cameraX + 240 < this.world.mapWidth * 32 - 32 && this.x - this.world.cameraX >= 104) {
                            this.world.cameraX += 32;
                        }

                        this.moveMode = 9;
                    } else if(this.world.tiles[this.y / 32][this.x / 32 + 1] == 46) {
                        this.direction = 2;
                        this.x += 32;
                        if(this.world.cameraX + 240 < this.world.mapWidth * 32 - 32 && this.x - this.world.cameraX >= 104) {
                            this.world.cameraX += 32;
                        }

                        this.moveMode = 12;
                    } else if(this.world.tiles[this.y / 32][this.x / 32 + 1] == 44) {
                        this.direction = 1;
                        this.x += 32;
                        if(this.world.cameraX + 240 < this.world.mapWidth * 32 - 32 && this.x - this.world.cameraX >= 104) {
                            this.world.cameraX += 32;
                        }

                        this.moveMode = 11;
                    } else if(this.canMoveRight(this.x, this.y, 0)) {
                        this.direction = 4;
                        if(this.world.tiles[this.y / 32 + 1][this.x / 32 + 1] == 0) {
                            this.state = 6;
                            this.world.playerSprite.setAnimation(6, 0);
                        } else {
                            this.state = 3;
                            this.world.playerSprite.setAnimation(2, 0);
                        }
                    } else {
                        this.direction = 1;
                        this.state = 4;
                        this.world.playerSprite.setAnimation(0, 0);
                    }

                    this.waitTicks = 0;
                    return;
                }
                break;
            // Mode 7 is set when an upward run turns left at tile 46, and it behaves as mode 5. It
            // tests 47 before 45, but the two codes are different, so the order changes nothing.
            case 7:
                ++this.waitTicks;
                if(this.waitTicks > 3) {
                    if(this.world.tiles[this.y / 32][this.x / 32 - 1] == 49) {
                        this.direction = 3;
                        this.x -= 32;
                        if(this.world.cameraX > 0 && this.x - this.world.cameraX <= 104) {
                            this.world.cameraX -= 32;
                        }

                        this.moveMode = 13;
                    } else if(this.world.tiles[this.y / 32][this.x / 32 - 1] == 47) {
                        this.direction = 2;
                        this.x -= 32;
                        if(this.world.cameraX > 0 && this.x - this.world.cameraX <= 104) {
                            this.world.cameraX -= 32;
                        }

                        this.moveMode = 14;
                    } else if(this.world.tiles[this.y / 32][this.x / 32 - 1] == 45) {
                        this.direction = 1;
                        this.x -= 32;
                        if(this.world.cameraX > 0 && this.x - this.world.cameraX <= 104) {
                            this.world.cameraX -= 32;
                        }

                        this.moveMode = 15;
                    } else if(this.canMoveLeft(this.x, this.y, 0)) {
                        this.direction = 3;
                        if(this.world.tiles[this.y / 32 + 1][this.x / 32 - 1] == 0) {
                            this.state = 5;
                            this.world.playerSprite.setAnimation(5, 0);
                        } else {
                            this.state = 2;
                            this.world.playerSprite.setAnimation(1, 0);
                        }
                    } else {
                        this.direction = 1;
                        this.state = 4;
                        this.world.playerSprite.setAnimation(0, 0);
                    }

                    this.waitTicks = 0;
                    return;
                }
                break;
            // Mode 8 is set when an upward run turns right at tile 47, and it only follows pipe
            // tiles. With none of 49, 46 or 44 to the right it stays in state 15, facing right,
            // and checks again four ticks later.
            case 8:
                ++this.waitTicks;
                if(this.waitTicks > 3) {
                    this.direction = 4;
                    if(this.world.tiles[this.y / 32][this.x / 32 + 1] == 49) {
                        this.direction = 4;
                        this.x += 32;
                        if(this.world.cameraX + 240 < this.world.mapWidth * 32 - 32 && this.x - this.world.cameraX >= 104) {
                            this.world.cameraX += 32;
                        }

                        this.moveMode = 9;
                    } else if(this.world.tiles[this.y / 32][this.x / 32 + 1] == 46) {
                        this.direction = 2;
                        this.x += 32;
                        if(this.world.cameraX + 240 < this.world.mapWidth * 32 - 32 && this.x - this.world.cameraX >= 104) {
                            this.world.cameraX += 32;
                        }

                        this.moveMode = 12;
                    } else if(this.world.tiles[this.y / 32][this.x / 32 + 1] == 44) {
                        this.direction = 1;
                        this.x += 32;
                        if(this.world.cameraX + 240 < this.world.mapWidth * 32 - 32 && this.x - this.world.cameraX >= 104) {
                            this.world.cameraX += 32;
                        }

                        this.moveMode = 11;
                    }

                    this.waitTicks = 0;
                    return;
                }
                break;
            // Mode 9 continues rightward runs from tile 49. On leaving the pipe it walks right
            // when the next tile is open and otherwise turns left, choosing the state both times
            // by the tile under the right neighbour.
            case 9:
                ++this.waitTicks;
                if(this.waitTicks > 3) {
                    if(this.world.tiles[this.y / 32][this.x / 32 + 1] == 49) {
                        this.direction = 4;
                        this.x += 32;
                        if(this.world.cameraX + 240 < this.world.mapWidth * 32 - 32 && this.x - this.world.cameraX >= 104) {
                            this.world.cameraX += 32;
                        }

                        this.moveMode = 9;
                    } else if(this.world.tiles[this.y / 32][this.x / 32 + 1] == 44) {
                        this.direction = 1;
                        this.x += 32;
                        if(this.world.cameraX + 240 < this.world.mapWidth * 32 - 32 && this.x - this.world.cameraX >= 104) {
                            this.world.cameraX += 32;
                        }

                        this.moveMode = 11;
                    } else if(this.world.tiles[this.y / 32][this.x / 32 + 1] == 46) {
                        this.direction = 2;
                        this.x += 32;
                        if(this.world.cameraX + 240 < this.world.mapWidth * 32 - 32 && this.x - this.world.cameraX >= 104) {
                            this.world.cameraX += 32;
                        }

                        this.moveMode = 12;
                    } else if(this.canMoveRight(this.x, this.y, 0)) {
                        if(this.world.tiles[this.y / 32 + 1][this.x / 32 + 1] == 0) {
                            this.state = 6;
                            this.world.playerSprite.setAnimation(6, 0);
                        } else {
                            this.state = 3;
                            this.world.playerSprite.setAnimation(2, 0);
                        }
                    } else {
                        this.direction = 3;
                        if(this.world.tiles[this.y / 32 + 1][this.x / 32 + 1] == 0) {
                            this.state = 5;
                            this.world.playerSprite.setAnimation(5, 0);
                        } else {
                            this.state = 2;
                            this.world.playerSprite.setAnimation(1, 0);
                        }
                    }

                    this.waitTicks = 0;
                    return;
                }
                break;
            // Mode 10 travels down and checks the tile below: 48 continues down, 44 turns left
            // (mode 5) and 45 turns right (mode 6). An open tile below ends the ride, in down
            // state 8 if the tile two rows down is empty or idle otherwise.
            case 10:
                ++this.waitTicks;
                if(this.waitTicks > 3) {
                    this.direction = 2;
                    if(this.world.tiles[this.y / 32 + 1][this.x / 32] == 48) {
                        this.direction = 2;
                        this.y += 32;
                        if(this.world.cameraY + 240 < this.world.mapHeight * 32 - 32 && this.y - this.world.cameraY >= 144) {
                            this.world.cameraY += 32;
                        }

                        this.moveMode = 10;
                    } else if(this.world.tiles[this.y / 32 + 1][this.x / 32] == 44) {
                        this.direction = 3;
                        this.y += 32;
                        if(this.world.cameraY + 240 < this.world.mapHeight * 32 - 32 && this.y - this.world.cameraY >= 144) {
                            this.world.cameraY += 32;
                        }

                        this.moveMode = 5;
                    } else if(this.world.tiles[this.y / 32 + 1][this.x / 32] == 45) {
                        this.direction = 4;
                        this.y += 32;
                        if(this.world.cameraY + 240 < this.world.mapHeight * 32 - 32 && this.y - this.world.cameraY >= 144) {
                            this.world.cameraY += 32;
                        }

                        this.moveMode = 6;
                    } else if(this.canMoveDown(this.x, this.y, 0)) {
                        if(this.world.tiles[this.y / 32 + 2][this.x / 32] == 0) {
                            this.state = 8;
                            this.world.playerSprite.setAnimation(7, 0);
                        } else {
                            this.state = 4;
                            this.world.playerSprite.setAnimation(0, 0);
                        }
                    } else {
                        this.direction = 1;
                        // With the way down blocked, the route jumps back up 32 pixels into the
                        // tile just left, and mode 16 then applies the upward rules from there.
                        this.y -= 32;
                        if(this.world.cameraY > 0 && this.y - this.world.cameraY <= 144) {
                            this.world.cameraY -= 32;
                        }

                        this.moveMode = 16;
                    }

                    this.waitTicks = 0;
                    return;
                }
                break;
            // Mode 11 travels up and checks the tile above: 48 continues (mode 16), 46 turns left
            // (mode 7) and 47 turns right (mode 8). An open tile above ends the ride idle facing
            // up. If the way is blocked it stays in state 15 and tries again after four more
            // ticks.
            case 11:
                ++this.waitTicks;
                if(this.waitTicks > 3) {
                    if(this.world.tiles[this.y / 32 - 1][this.x / 32] == 48) {
                        this.direction = 1;
                        this.y -= 32;
                        if(this.world.cameraY > 0 && this.y - this.world.cameraY <= 144) {
                            this.world.cameraY -= 32;
                        }

                        this.moveMode = 16;
                    } else if(this.world.tiles[this.y / 32 - 1][this.x / 32] == 46) {
                        this.direction = 3;
                        this.y -= 32;
                        if(this.world.cameraY > 0 && this.y - this.world.cameraY <= 144) {
                            this.world.cameraY -= 32;
                        }

                        this.moveMode = 7;
                    } else if(this.world.tiles[this.y / 32 - 1][this.x / 32] == 47) {
                        this.direction = 4;
                        this.y -= 32;
                        if(this.world.cameraY > 0 && this.y - this.world.cameraY <= 144) {
                            this.world.cameraY -= 32;
                        }

                        this.moveMode = 8;
                    } else if(this.canMoveUp(this.x, this.y, 0)) {
                        this.direction = 1;
                        this.state = 4;
                        this.world.playerSprite.setAnimation(0, 0);
                    }

                    this.waitTicks = 0;
                    return;
                }
                break;
            // Mode 12 applies the mode 10 rules to the tile below. With no pipe tile and no
            // opening below, it stays in state 15 instead of reversing.
            case 12:
                ++this.waitTicks;
                if(this.waitTicks > 3) {
                    if(this.world.tiles[this.y / 32 + 1][this.x / 32] == 48) {
                        this.direction = 2;
                        this.y += 32;
                        if(this.world.cameraY + 240 < this.world.mapHeight * 32 - 32 && this.y - this.world.cameraY >= 144) {
                            this.world.cameraY += 32;
                        }

                        this.moveMode = 10;
                    } else if(this.world.tiles[this.y / 32 + 1][this.x / 32] == 44) {
                        this.direction = 3;
                        this.y += 32;
                        if(this.world.cameraY + 240 < this.world.mapHeight * 32 - 32 && this.y - this.world.cameraY >= 144) {
                            this.world.cameraY += 32;
                        }

                        this.moveMode = 5;
                    } else if(this.world.tiles[this.y / 32 + 1][this.x / 32] == 45) {
                        this.direction = 4;
                        this.y += 32;
                        if(this.world.cameraY + 240 < this.world.mapHeight * 32 - 32 && this.y - this.world.cameraY >= 144) {
                            this.world.cameraY += 32;
                        }

                        this.moveMode = 6;
                    } else if(this.canMoveDown(this.x, this.y, 0)) {
                        if(this.world.tiles[this.y / 32 + 2][this.x / 32] == 0) {
                            this.state = 8;
                            this.world.playerSprite.setAnimation(7, 0);
                        } else {
                            this.state = 4;
                            this.world.playerSprite.setAnimation(0, 0);
                        }
                    }

                    this.waitTicks = 0;
                    return;
                }
                break;
            // Mode 13 continues leftward runs from tile 49. On leaving, a blocked left side turns
            // the player right, in 6 or 3 depending on the tile under the left neighbour.
            case 13:
                ++this.waitTicks;
                if(this.waitTicks > 3) {
                    if(this.world.tiles[this.y / 32][this.x / 32 - 1] == 49) {
                        this.direction = 3;
                        this.x -= 32;
                        if(this.world.cameraX > 0 && this.x - this.world.cameraX <= 104) {
                            this.world.cameraX -= 32;
                        }

                        this.moveMode = 13;
                    } else if(this.world.tiles[this.y / 32][this.x / 32 - 1] == 47) {
                        this.direction = 2;
                        this.x -= 32;
                        if(this.world.cameraX > 0 && this.x - this.world.cameraX <= 104) {
                            this.world.cameraX -= 32;
                        }

                        this.moveMode = 14;
                    } else if(this.world.tiles[this.y / 32][this.x / 32 - 1] == 45) {
                        this.direction = 1;
                        this.x -= 32;
                        if(this.world.cameraX > 0 && this.x - this.world.cameraX <= 104) {
                            this.world.cameraX -= 32;
                        }

                        this.moveMode = 15;
                    } else if(this.canMoveLeft(this.x, this.y, 0)) {
                        this.direction = 3;
                        if(this.world.tiles[this.y / 32 + 1][this.x / 32 - 1] == 0) {
                            this.state = 5;
                            this.world.playerSprite.setAnimation(5, 0);
                        } else {
                            this.state = 2;
                            this.world.playerSprite.setAnimation(1, 0);
                        }
                    } else {
                        this.direction = 4;
                        if(this.world.tiles[this.y / 32 + 1][this.x / 32 - 1] == 0) {
                            this.state = 6;
                            this.world.playerSprite.setAnimation(6, 0);
                        } else {
                            this.state = 3;
                            this.world.playerSprite.setAnimation(2, 0);
                        }
                    }

                    this.waitTicks = 0;
                    return;
                }
                break;
            // Mode 14 is set when a leftward run turns down at tile 47, and it uses the same rules
            // as mode 12.
            case 14:
                ++this.waitTicks;
                if(this.waitTicks > 3) {
                    if(this.world.tiles[this.y / 32 + 1][this.x / 32] == 48) {
                        this.direction = 2;
                        this.y += 32;
                        if(this.world.cameraY + 240 < this.world.mapHeight * 32 - 32 && this.y - this.world.cameraY >= 144) {
                            this.world.cameraY += 32;
                        }

                        this.moveMode = 10;
                    } else if(this.world.tiles[this.y / 32 + 1][this.x / 32] == 44) {
                        this.direction = 3;
                        this.y += 32;
                        if(this.world.cameraY + 240 < this.world.mapHeight * 32 - 32 && this.y - this.world.cameraY >= 144) {
                            this.world.cameraY += 32;
                        }

                        this.moveMode = 5;
                    } else if(this.world.tiles[this.y / 32 + 1][this.x / 32] == 45) {
                        this.direction = 4;
                        this.y += 32;
                        if(this.world.cameraY + 240 < this.world.mapHeight * 32 - 32 && this.y - this.world.cameraY >= 144) {
                            this.world.cameraY += 32;
                        }

                        this.moveMode = 6;
                    } else if(this.canMoveDown(this.x, this.y, 0)) {
                        if(this.world.tiles[this.y / 32 + 2][this.x / 32] == 0) {
                            this.state = 8;
                            this.world.playerSprite.setAnimation(7, 0);
                        } else {
                            this.state = 4;
                            this.world.playerSprite.setAnimation(0, 0);
                        }
                    }

                    this.waitTicks = 0;
                    return;
                }
                break;
            // Mode 15 follows the upward rules of mode 11, but each branch returns before
            // waitTicks is reset. The mode chosen next therefore acts on its very next tick
            // instead of waiting four. With no pipe tile and no opening it keeps retrying on every
            // tick.
            case 15:
                ++this.waitTicks;
                if(this.waitTicks > 3) {
                    if(this.world.tiles[this.y / 32 - 1][this.x / 32] == 48) {
                        this.direction = 1;
                        this.y -= 32;
                        if(this.world.cameraY > 0 && this.y - this.world.cameraY <= 144) {
                            this.world.cameraY -= 32;
                        }

                        this.moveMode = 16;
                        return;
                    }

                    if(this.world.tiles[this.y / 32 - 1][this.x / 32] == 46) {
                        this.direction = 3;
                        this.y -= 32;
                        if(this.world.cameraY > 0 && this.y - this.world.cameraY <= 144) {
                            this.world.cameraY -= 32;
                        }

                        this.moveMode = 7;
                        return;
                    }

                    if(this.world.tiles[this.y / 32 - 1][this.x / 32] == 47) {
                        this.direction = 4;
                        this.y -= 32;
                        if(this.world.cameraY > 0 && this.y - this.world.cameraY <= 144) {
                            this.world.cameraY -= 32;
                        }

                        this.moveMode = 8;
                        return;
                    }

                    if(this.canMoveUp(this.x, this.y, 0)) {
                        this.state = 4;
                        this.world.playerSprite.setAnimation(0, 0);
                        return;
                    }
                }
                break;
            // Mode 16 travels up from a vertical pipe tile: 48 continues, 47 turns right (mode 8)
            // and 46 turns left (mode 7). An open tile above ends the ride idle.
            case 16:
                ++this.waitTicks;
                if(this.waitTicks > 3) {
                    this.direction = 1;
                    if(this.world.tiles[this.y / 32 - 1][this.x / 32] == 48) {
                        this.direction = 1;
                        this.y -= 32;
                        if(this.world.cameraY > 0 && this.y - this.world.cameraY <= 144) {
                            this.world.cameraY -= 32;
                        }

                        this.moveMode = 16;
                    } else if(this.world.tiles[this.y / 32 - 1][this.x / 32] == 47) {
                        this.direction = 4;
                        this.y -= 32;
                        if(this.world.cameraY > 0 && this.y - this.world.cameraY <= 144) {
                            this.world.cameraY -= 32;
                        }

                        this.moveMode = 8;
                    } else if(this.world.tiles[this.y / 32 - 1][this.x / 32] == 46) {
                        this.direction = 3;
                        this.y -= 32;
                        if(this.world.cameraY > 0 && this.y - this.world.cameraY <= 144) {
                            this.world.cameraY -= 32;
                        }

                        this.moveMode = 7;
                    } else if(this.canMoveUp(this.x, this.y, 0)) {
                        this.state = 4;
                        this.world.playerSprite.setAnimation(0, 0);
                    } else {
                        // A blocked top reverses the route down one tile into mode 10, so mode 10
                        // and mode 16 hand the ride back and forth at the two ends.
                        this.direction = 2;
                        this.y += 32;
                        if(this.world.cameraY + 240 < this.world.mapHeight * 32 - 32 && this.y - this.world.cameraY >= 144) {
                            this.world.cameraY += 32;
                        }

                        this.moveMode = 10;
                    }

                    this.waitTicks = 0;
                    return;
                }
        }

    }
}
