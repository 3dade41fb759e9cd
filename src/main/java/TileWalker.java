/*
 * Moves one creature over the GameScene tile grid in 32-pixel cells. In the ready state each
 * update looks at the next cell in its direction. A 0 there starts a run of 2 pixels per update,
 * during which markTile writes MOSQUITO_TILE into the cell being entered and clears the one just
 * left. A cell holding 100 makes it stop in an idle state facing that side and play a bite
 * animation. At frame 11 it sets the player's state to 17 and makes the player inactive if that
 * cell still holds 100, then turns toward a free side.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileWalker {
	private static final int MOVE_UP = 1;
	private static final int MOVE_DOWN = 2;
	private static final int MOVE_LEFT = 3;
	private static final int MOVE_RIGHT = 4;

	private static final int MOVESTATE_READY = 0;
	private static final int MOVESTATE_RUN_UP = 1;
	private static final int MOVESTATE_RUN_DOWN = 2;
	private static final int MOVESTATE_RUN_LEFT = 3;
	private static final int MOVESTATE_RUN_RIGHT = 4;
	private static final int MOVESTATE_IDLE_LEFT = 9;
	private static final int MOVESTATE_IDLE_RIGHT = 10;
	private static final int MOVESTATE_IDLE_UP = 11;
	private static final int MOVESTATE_IDLE_DOWN = 12;

	// the mark of a mosquito's cell in world.tiles
	private static final int MOSQUITO_TILE = 90;

	SpriteAnimation sprite;
	int px;
	int py;

	int width;
	int height;
	int row;
	int col;
	/**
	 * One of the MOVESTATE values; only the RUN states move the walker.
	 */
	int moveState;
	/**
	 * One of the MOVE values, 1 to 4; update resets any other value to left.
	 */
	int direction;

	/**
	 * Set after each bite, and cleared by update 81 updates later through flashCounter.
	 */
	boolean highlight;
	/**
	 * Set once the idle wait is over and the bite animation has started, so idleCounter stops
	 * counting until the bite ends.
	 */
	boolean done;
	int idleCounter;
	int flashCounter;
	/**
	 * Counts blocked tries in the ready state; after more than 5 a new direction is drawn.
	 */
	int retryCount;

	GameScene world;

	/**
	 * Starts aligned to its cell, in the ready state, facing left.
	 */
	public TileWalker(GameScene world, int row, int col, int moveState,
			FrameSet frames, Image[] images) {
		this.world = world;

		this.row = row;
		this.col = col;

		px = col * 32;
		py = row * 32;

		width = 32;
		height = 32;

		idleCounter = 0;
		flashCounter = 0;
		retryCount = 0;

		sprite = new SpriteAnimation(frames, images, 0);

		this.moveState = MOVESTATE_READY;
		direction = 3;
		highlight = false;
		done = false;

		sprite.setAnimation(0, 0);
	}

	/**
	 * Skipped when it lies wholly outside a 240 by 320 window at the camera; otherwise drawn at
	 * its offset from the camera plus 20 pixels on each axis.
	 */
	public final void draw(Graphics g) {
		if (px >= world.cameraX + 240
				|| px + width <= world.cameraX || py >= world.cameraY
				+ 320 || py + height <= world.cameraY) {
			return;
		}

		sprite.draw(g, px - world.cameraX + 20,
				py - world.cameraY + 20);

	}

	// Marks the occupied tile and frees the tile just left, unless the player stands there.
	private void markTile(int x, int y) {

		// The position is rounded toward the cell being entered. Moving down from py 64, one step
		// gives 66, which rounds to 96, so row 3 is marked and row 2 freed. Moving up from 64 to
		// 62 rounds to 32, which marks row 1 and frees row 2. The target cell is thus claimed on
		// the first pixel of a move.
		switch (this.direction) {
		case MOVE_UP:

			if (y % 32 != 0) {
				y -= y % 32;
			}
			world.tiles[y / 32][x / 32] = MOSQUITO_TILE;
			row = y / 32;
			col = x / 32;
			if (world.tiles[y / 32 + 1][x / 32] != 100) {
				world.tiles[y / 32 + 1][x / 32] = 0;
			}

			break;
		case MOVE_DOWN:

			if (y % 32 != 0) {
				y = y + 32 - y % 32;
			}
			world.tiles[y / 32][x / 32] = MOSQUITO_TILE;

			row = y / 32;
			col = x / 32;
			if (world.tiles[y / 32 - 1][x / 32] != 100) {
				world.tiles[y / 32 - 1][x / 32] = 0;
			}

			break;
		case MOVE_LEFT:

			if (x % 32 != 0) {
				x -= x % 32;
			}
			world.tiles[y / 32][x / 32] = MOSQUITO_TILE;

			row = y / 32;
			col = x / 32;
			if (world.tiles[y / 32][x / 32 + 1] != 100) {
				world.tiles[y / 32][x / 32 + 1] = 0;
			}

			break;
		case MOVE_RIGHT:

			if (x % 32 != 0) {
				x = x + 32 - x % 32;
			}
			world.tiles[y / 32][x / 32] = MOSQUITO_TILE;

			row = y / 32;
			col = x / 32;
			if (world.tiles[y / 32][x / 32 - 1] != 100) {
				world.tiles[y / 32][x / 32 - 1] = 0;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Moves two pixels per call, so crossing a cell takes 16 running updates; landing on a
	 * multiple of 32 returns the walker to ready.
	 */
	private void advance() {
		if (direction == MOVE_LEFT) {

			px -= 2;
			if (px % 32 == 0) {
				moveState = MOVESTATE_READY;
				sprite.setAnimation(0, 0);
			}
		} else if (direction == MOVE_RIGHT) {

			px += 2;
			if (px % 32 == 0) {
				moveState = MOVESTATE_READY;
				sprite.setAnimation(0, 0);
			}
		} else if (direction == MOVE_UP) {

			py -= 2;
			if (py % 32 == 0) {
				moveState = MOVESTATE_READY;
				sprite.setAnimation(0, 0);
			}
		} else if (direction == MOVE_DOWN) {

			py += 2;
			if (py % 32 == 0) {
				moveState = MOVESTATE_READY;
				sprite.setAnimation(0, 0);
			}
		}
	}

	public final void update() {
		switch (moveState) {
		case MOVESTATE_READY:
			// Facing the player's cell, it stops there and bites in the idle state of that side.
			if (direction == MOVE_LEFT && world.tiles[py / 32][px / 32 - 1] == 100) {
				moveState = MOVESTATE_IDLE_LEFT;
			} else if (direction == MOVE_RIGHT && world.tiles[py / 32][px / 32 + 1] == 100) {
				moveState = MOVESTATE_IDLE_RIGHT;
			} else if (direction == MOVE_UP && world.tiles[py / 32 - 1][px / 32] == 100) {
				moveState = MOVESTATE_IDLE_UP;
			} else if (direction == MOVE_DOWN && world.tiles[py / 32 + 1][px / 32] == 100) {
				moveState = MOVESTATE_IDLE_DOWN;
			} else if (direction == MOVE_LEFT) {
				if (canMoveLeft(px, py)) {
					direction = MOVE_LEFT;

					moveState = MOVESTATE_RUN_LEFT;

					sprite.setAnimation(0, 0);
				} else {
					retryCount++;
					if (retryCount > 5) {
						direction = world
								.randomInt(4) + 1;
						retryCount = 0;
					}
				}
			} else if (direction == MOVE_DOWN) {
				if (canMoveDown(px, py)) {

					direction = MOVE_DOWN;
					moveState = MOVESTATE_RUN_DOWN;

					sprite.setAnimation(1, 0);
				} else {
					retryCount++;
					if (retryCount > 5) {
						direction = world
								.randomInt(4) + 1;
						retryCount = 0;
					}
				}

			} else if (direction == MOVE_RIGHT) {
				if (canMoveRight(px, py)) {

					direction = MOVE_RIGHT;
					moveState = MOVESTATE_RUN_RIGHT;
					sprite.setAnimation(0, 0);
				} else {
					retryCount++;
					if (retryCount > 5) {
						direction = world
								.randomInt(4) + 1;
						retryCount = 0;
					}
				}

			} else if (direction == MOVE_UP) {
				if (canMoveUp(px, py)) {

					direction = MOVE_UP;
					moveState = MOVESTATE_RUN_UP;

					sprite.setAnimation(1, 0);
				} else {
					retryCount++;
					if (retryCount > 5) {
						direction = world
								.randomInt(4) + 1;

						retryCount = 0;
					}
				}

			} else {
				direction = MOVE_LEFT;
				retryCount = 0;
			}

			// The animation keeps running even while the walker is blocked.
			sprite.nextFrame();

			break;

		// The run states only advance the animation here; the pixel step happens after the switch.
		case MOVESTATE_RUN_RIGHT:

			sprite.nextFrame();

			break;
		case MOVESTATE_RUN_LEFT:

			sprite.nextFrame();

			break;
		case MOVESTATE_RUN_UP:

			sprite.nextFrame();

			break;
		case MOVESTATE_RUN_DOWN:

			sprite.nextFrame();

			break;
		case MOVESTATE_IDLE_LEFT:
			// Waits 11 updates in this state before starting the bite animation, and done stops
			// the count until the bite ends.
			if (!done) {
				idleCounter++;
			}

			if (idleCounter > 10) {
				done = true;

				sprite.setAnimation(2, 0);

				idleCounter = 0;
			}

			if (sprite.frame == 11) {

				// The bite only counts if the neighbouring cell still holds 100 when frame 11 is
				// reached.
				if (world.tiles[py / 32][px / 32 - 1] == 100) {
					world.player.state = 17;
					world.player.active = false;
					world.sound.play(10,0);
				}

				// Turns to the opposite side if it is free, otherwise down, then up; else it keeps
				// facing left.
				if (world.tiles[py / 32][px / 32 + 1] == 0) {
					direction = MOVE_RIGHT;
				}

				else if (world.tiles[py / 32 + 1][px / 32] == 0) {
					direction = MOVE_DOWN;
				}

				else if (world.tiles[py / 32 - 1][px / 32] == 0) {
					direction = MOVE_UP;
				}

				else {
					direction = MOVE_LEFT;
				}

				moveState = MOVESTATE_READY;
				sprite.setAnimation(0, 0);

				highlight = true;
				done = false;
			}

			sprite.nextFrame();

			break;
		// Mirror of the left case with animation 3, looking left, then down, then up for a free
		// cell.
		case MOVESTATE_IDLE_RIGHT:
			if (!done) {
				idleCounter++;
			}

			if (idleCounter > 10) {
				done = true;

				sprite.setAnimation(3, 0);

				idleCounter = 0;
			}

			if (sprite.frame == 11) {

				if (world.tiles[py / 32][px / 32 + 1] == 100) {
					world.player.state = 17;
					world.player.active = false;
					world.sound.play(10,0);
				}

				if (world.tiles[py / 32][px / 32 - 1] == 0) {
					direction = MOVE_LEFT;
				}

				else if (world.tiles[py / 32 + 1][px / 32] == 0) {
					direction = MOVE_DOWN;
				}

				else if (world.tiles[py / 32 - 1][px / 32] == 0) {
					direction = MOVE_UP;
				}

				else {
					direction = MOVE_RIGHT;
				}

				moveState = MOVESTATE_READY;
				sprite.setAnimation(0, 0);

				highlight = true;
				done = false;
			}

			sprite.nextFrame();

			break;
		// Uses animation 5 and turns down, left or right, in that order; else it stays facing up.
		case MOVESTATE_IDLE_UP:
			if (!done) {
				idleCounter++;
			}

			if (idleCounter > 10) {
				done = true;

				sprite.setAnimation(5, 0);

				idleCounter = 0;
			}

			if (sprite.frame == 11) {
				if (world.tiles[py / 32 - 1][px / 32] == 100) {
					world.player.state = 17;
					world.player.active = false;
					world.sound.play(10,0);
				}
				if (world.tiles[py / 32 + 1][px / 32] == 0) {
					direction = MOVE_DOWN;
				}

				else if (world.tiles[py / 32][px / 32 - 1] == 0) {
					direction = MOVE_LEFT;
				}

				else if (world.tiles[py / 32][px / 32 + 1] == 0) {
					direction = MOVE_RIGHT;
				}

				else {
					direction = MOVE_UP;
				}

				moveState = MOVESTATE_READY;
				sprite.setAnimation(0, 0);

				highlight = true;
				done = false;
			}

			sprite.nextFrame();

			break;
		// Uses animation 4 and turns up, left or right, in that order; else it stays facing down.
		case MOVESTATE_IDLE_DOWN:
			if (!done) {
				idleCounter++;
			}

			if (idleCounter > 10) {
				done = true;

				sprite.setAnimation(4, 0);

				idleCounter = 0;
			}

			if (sprite.frame == 11) {
				if (world.tiles[py / 32 + 1][px / 32] == 100) {
					world.player.state = 17;
					world.player.active = false;
					world.sound.play(10,0);
				}
				if (world.tiles[py / 32 - 1][px / 32] == 0) {
					direction = MOVE_UP;
				}

				else if (world.tiles[py / 32][px / 32 - 1] == 0) {
					direction = MOVE_LEFT;
				}

				else if (world.tiles[py / 32][px / 32 + 1] == 0) {
					direction = MOVE_RIGHT;
				}

				else {
					direction = MOVE_DOWN;
				}

				moveState = MOVESTATE_READY;
				sprite.setAnimation(0, 0);

				highlight = true;
				done = false;
			}

			sprite.nextFrame();

			break;
		default:
			break;
		}

		if (moveState != MOVESTATE_IDLE_DOWN
				&& moveState != MOVESTATE_IDLE_RIGHT
				&& moveState != MOVESTATE_IDLE_LEFT
				&& moveState != MOVESTATE_IDLE_UP && moveState != MOVESTATE_READY) {

			// advance runs before markTile so that the tile marks follow the position after this
			// step.
			advance();

			markTile(px, py);
		}

		if (highlight) {
			flashCounter++;

			// highlight lasts until flashCounter passes 80, which takes 81 updates.
			if (flashCounter > 80) {
				highlight = false;
				flashCounter = 0;
			}
		}
	}

	/**
	 * These checks are only made from the ready state, where px and py are multiples of 32, so the
	 * rounding changes nothing there. A neighbour is free only when it holds 0, so 90, 100 and
	 * every other value block.
	 */
	private boolean canMoveLeft(int x, int y) {

		boolean result = false;

		if (x % 32 != 0) {
			x = x + 32 - x % 32;
		}

		if (world.tiles[y / 32][x / 32 - 1] == 0) {
			result = true;
		}

		return result;
	}

	private boolean canMoveRight(int x, int y) {
		boolean result = false;
		if (world.tiles[y / 32][x / 32 + 1] == 0) {
			result = true;
		}
		return result;
	}

	private boolean canMoveUp(int x, int y) {
		boolean result = false;

		if (y % 32 != 0) {
			y = y + 32 - y % 32;
		}

		if (world.tiles[y / 32 - 1][x / 32] == 0) {
			result = true;
		}

		return result;
	}

	private boolean canMoveDown(int x, int y) {
		boolean result = false;
		if (world.tiles[y / 32 + 1][x / 32] == 0) {
			result = true;
		}

		return result;
	}

}
