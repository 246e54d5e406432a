/*
 * Simulates and draws the ball and the pins as rigid bodies, with bodyType choosing the role: the
 * engine-and-difficulty constructor makes the ball (0), the no-argument one a pin (1), and the
 * other constructors generic bodies (2 and 3). Collisions and per-frame steps move each body
 * through numbered states by setting nextState and calling applyNextState, and processState runs
 * the entry work for each state. update and paint carry the ball from a flat screen sprite,
 * through a projected lane view, to a small top-down image. To make the lane sprite, paint
 * rebuilds PNG bytes by hand: it swaps the palette chunk, resamples the pixels into a stored zlib
 * stream, and recomputes the CRC-32 and Adler-32 sums. Camera vectors, wobble sprites, pin shapes
 * and the CRC table are static, are shared by all instances, and are filled in by whichever
 * constructor or call first needs them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PinBall extends GameObject {
	/**
	 * Angle span of one wobble frame, 360 divided by frameCount in 12-bit fixed point; the pin
	 * constructor sets it together with frameCount.
	 */
	private static int wobbleFrameAngle;
	private static int[] viewAxis;
	/**
	 * Lookup table for crc32, built on the first call and then reused by every instance.
	 */
	private static int[] crcTable;
	private static int frameCount;
	private static int[] cameraUp;
	private static int[] cameraRight;
	public static GameObject wobbleFrameSet;
	static GameObject[] wobbleFrames;
	/**
	 * Shared by projectPoint and saveProgress but allocated only in the ball constructor, so a
	 * ball must exist before either of them runs.
	 */
	static int[] cameraPosition;
	static Image pinTopImage;
	/**
	 * Runs from 100 to 107 during update state 2; paint subtracts 100 to index frameData, which
	 * holds resource ids 100 to 107.
	 */
	private int animIndex;
	private int frameTimer;
	/**
	 * Set in update state 1 to a quarter of the forward velocity, so the time between animation
	 * frames grows with speed.
	 */
	private int frameInterval;
	/**
	 * Eight frame PNGs with the difficulty palette embedded; paint rescales one of them on every
	 * draw in lane state 2.
	 */
	private byte[][] frameData;
	private int frameDataWidth;
	private Image[] frameImages;
	private int frameImageIndex;
	private boolean soundPlayed;
	/**
	 * Snapshot taken by update when the ball crosses the end line, read back by clearReferences.
	 */
	private int[] savedPos;
	private int[] savedVel;
	private int savedAngle;
	private int savedSpin;
	private int mass;
	/**
	 * Pin hit timer: onCollision sets peak and limit, and step state 5 counts elapsed up to limit.
	 */
	public int elapsed;
	public int limit;
	public int peak;
	public boolean active;
	/**
	 * 4096 divided by mass in fixed point; stays 0 when mass is 0.
	 */
	public int inverseMass;
	public int elasticity;
	public int[] position = new int[3];
	public int[] velocity = new int[3];
	public int angle;
	public int spin;
	/**
	 * Collision shape copies, laid out by the pin constructor as kind, origin x, y, z, radius,
	 * entry count, then four-int entries.
	 */
	public int[] bodyA;
	public int[] bodyB;
	public PinBall next;
	/**
	 * 0 ball, 1 pin, 2 from the mass-and-body constructor, 3 from the body-only constructor;
	 * onCollision, processState, isInPlay and isIdle branch on it.
	 */
	public int bodyType;
	public boolean inGutter;
	/** Ball: the replay is running (paint shows the replay caption). */
	public boolean inReplay;
	/** Collision layer: 0 = walls and gutters, 1 = pins and ball. */
	public int layer = 1;
	public int spriteHeight;
	public int screenX;
	public int screenY;
	public int fixedY;
	public Image image;
	public StringBuffer label;
	public GameObject child;
	GameObject activeFrame;

	/**
	 * Ignores type and flag and chains with mass 0, so inverseMass stays 0 and bodyType stays 2.
	 */
	public PinBall(int type, int[] body, boolean flag) {
		this(0, body);
	}

	// Replaces the data of the PLTE chunk
	public static byte[] embedChunk(byte[] data, byte[] chunk) {
		// Searching starts at byte 8, after the PNG signature; the given bytes become the new
		// chunk data, and the length and CRC are rewritten.
		int pos = findChunk(data, 8, 1347179589);
		return replaceChunkData(data, pos, chunk);
	}

	/**
	 * Big-endian write, the inverse of readInt, which is the byte order PNG uses for lengths,
	 * chunk types and CRCs.
	 */
	public static void writeInt(int value, byte[] buffer, int offset) {
		buffer[offset] = (byte) (value >> 24);
		buffer[offset + 1] = (byte) (value >> 16);
		buffer[offset + 2] = (byte) (value >> 8);
		buffer[offset + 3] = (byte) value;
	}

	/**
	 * Returns the ball to the origin with no motion, recentres the camera sideways, re-enters
	 * state 0 and rewinds the top-down frame; it needs cameraPosition allocated.
	 */
	public void saveProgress() {
		position[0] = 0;
		position[1] = 0;
		position[2] = 0;
		velocity[0] = 0;
		velocity[1] = 0;
		velocity[2] = 0;
		cameraPosition[0] = 0;
		nextState = 0;
		applyNextState();
		frameImageIndex = 0;
	}

	/**
	 * Each planar velocity axis loses dt times fixedMul(8, v) and spin loses dt times fixedMul(4,
	 * spin); the max or min clamps stop a large dt from pushing a value past zero into the
	 * opposite sign.
	 */
	private void applyDamping(int dt) {
		if (velocity[0] > 0)
			velocity[0] = Math.max(0, velocity[0] - dt * Engine.fixedMul(8, velocity[0]));
		else if (velocity[0] < 0)
			velocity[0] = Math.min(0, velocity[0] - dt * Engine.fixedMul(8, velocity[0]));
		if (velocity[1] > 0)
			velocity[1] = Math.max(0, velocity[1] - dt * Engine.fixedMul(8, velocity[1]));
		else if (velocity[1] < 0)
			velocity[1] = Math.min(0, velocity[1] - dt * Engine.fixedMul(8, velocity[1]));
		if (spin > 0)
			spin = Math.max(0, spin - dt * Engine.fixedMul(4, spin));
		else if (spin < 0)
			spin = Math.min(0, spin - dt * Engine.fixedMul(4, spin));
	}

	/**
	 * Pin body: mass 6465 with a two-sphere shape, a base of radius 2662 and a top of radius 2048,
	 * stored in both bodyA and bodyB.
	 */
	public PinBall() {
		this(6465, GameObject.sphereBody(2662));
		// The shape centres are static and set once by the first pin; processState copies
		// lyingTopCircleCentre into the body when a pin falls.
		if (GameObject.pinBodyCentre == null) {
			GameObject.pinBodyCentre = new int[] { 0, 0, 0 };
			GameObject.baseCircleCentre = new int[3];
			GameObject.topCircleCentre = new int[3];
			GameObject.lyingTopCircleCentre = new int[] { 11510, 0, 0 };
		}
		elasticity = Engine.parseFixed("0.2020");
		int[] baseEntry = GameObject.sphereEntry(GameObject.baseCircleCentre, 2662);
		int[] topEntry = GameObject.sphereEntry(GameObject.topCircleCentre, 2048);
		int combinedLength = baseEntry.length + topEntry.length;
		int[] combined = new int[combinedLength];
		System.arraycopy(baseEntry, 0, combined, 0, baseEntry.length);
		// topEntry goes to index 4 of combined, which ends up at body index 10, where processState
		// later writes the lying top centre.
		System.arraycopy(topEntry, 0, combined, 4, topEntry.length);
		int[] origin = GameObject.pinBodyCentre;
		int[] body = new int[6 + combined.length];
		body[0] = 1;
		System.arraycopy(origin, 0, body, 1, origin.length);
		body[4] = 2662;
		// Entry count is the combined length divided by four ints per entry.
		body[5] = combined.length / 4;
		System.arraycopy(combined, 0, body, 6, combined.length);
		storeBodyA(body);
		storeBodyB(body);
		if (pinTopImage == null)
			pinTopImage = Engine.instance.getImage(2);
		if (wobbleFrames == null) {
			wobbleFrames = new GameObject[6];
			wobbleFrames[0] = Engine.instance.getSprite(3);
			wobbleFrames[1] = Engine.instance.getSprite(4);
			wobbleFrames[2] = Engine.instance.getSprite(5);
			wobbleFrames[3] = Engine.instance.getSprite(6);
			wobbleFrames[4] = Engine.instance.getSprite(7);
			wobbleFrames[5] = Engine.instance.getSprite(8);
			frameCount = wobbleFrames.length;
			// With six frames, fixedDivide(360 << 12, 6 << 12) gives 60 << 12 per frame.
			wobbleFrameAngle = Engine.fixedDivide(360 << 12, frameCount << 12);
		}
		if (wobbleFrameSet == null)
			wobbleFrameSet = GameObject.createAnimation("/pinWobble01.uspac",
					("/pinWobble01.png" + "," + "/pin_wobble02.png" + "," + "/pin_wobble03.png" + "," + "/pintop.png"),
					(short[]) null);
		// This child animation plays the wobble sequences chosen at random in processState and is
		// advanced by step.
		child = new GameObject(wobbleFrameSet, 0, true);
		bodyType = 1;
	}

	/**
	 * Only the ball's x axis feels spin, adding spin scaled by the lane speed factor at the
	 * current position; pins and the y axis return the stored velocity unchanged.
	 */
	final int effectiveVelocity(int axis) {
		if (bodyType != 0 || axis != 0 || spin == 0)
			return velocity[axis];
		return velocity[axis]
				+ Engine.fixedMul(spin, BowlingGame.lookupSpeedFactor(position[0], position[1]));
	}

	/**
	 * The ball is out of play only in state 4; a pin is out in state 4 or once its y passes
	 * 707764; every other body type counts as in play.
	 */
	public final boolean isInPlay() {
		switch (bodyType) {
		case 0:
			if (state != 4)
				break;
			return false;
		case 1:
			if (state != 4 && 707764 >= position[1])
				break;
			return false;
		}
		return true;
	}

	/**
	 * The ball is never idle; a pin is busy only while it is in state 1 or 2 and still moving or
	 * spinning; other types are always idle.
	 */
	public final boolean isIdle() {
		switch (bodyType) {
		case 0:
			return false;
		case 1:
			if ((state == 1 || state == 2) && (velocity[0] != 0 || velocity[1] != 0 || spin != 0))
				return false;
			break;
		}
		return true;
	}

	/**
	 * Per-frame pin update: 0 and 4 hold the pin still, 1 damps motion, 2 damps while sliding
	 * fast, and 5 runs the wobble timer. The pin leaves the deck for state 4 once y passes 707764.
	 */
	public void step(int dt) {
		int state = this.state;
		switch (state) {
		case 0:
			velocity[0] = 0;
			velocity[1] = 0;
			spin = 0;
			break;
		case 1:
			applyDamping(dt);
			if (707764 < position[1]) {
				nextState = 4;
				applyNextState();
			}
			break;
		case 2:
			applyDamping(dt);
			if (707764 >= position[1]) {
				// The same speed-squared threshold that onCollision uses to enter state 2; below
				// it the pin settles into state 1.
				if (lengthSquared(velocity) >= 358875136) {
					if (child != null)
						child.advance(dt << 1);
				} else {
					nextState = 1;
					applyNextState();
				}
			} else {
				nextState = 4;
				applyNextState();
			}
			break;
		case 4:
			velocity[0] = 0;
			velocity[1] = 0;
			spin = 0;
			break;
		case 5:
			applyDamping(dt);
			elapsed += dt;
			if (elapsed >= limit) {
				// The pin falls when twice the peak reaches 409600, i.e. peak at least 204800; a
				// hit of 250000 falls, one of 150000 stands back up in state 0.
				boolean strongHit = peak << 1 >= 409600;
				if (!strongHit) {
					velocity[0] = 0;
					velocity[1] = 0;
					spin = 0;
					nextState = 0;
					applyNextState();
				} else {
					nextState = 1;
					applyNextState();
				}
			} else {
				velocity[0] = 0;
				velocity[1] = 0;
				spin = 0;
				if (child != null)
					child.advance(dt << 1);
			}
			break;
		}
		// Rounds to the nearest frame: with 60-degree frames, a scaled angle of 95 plus half a
		// frame (30) is 125, and 125 divided by 60 gives frame 2.
		int scaledAngle = Engine.fixedMul(angle, 234684);
		if (state == 1) {
			int offset = scaledAngle + (wobbleFrameAngle >> 1);
			int quotient = Engine.fixedDivide(offset, wobbleFrameAngle);
			int frame = quotient >> 12;
			// The modulo wraps an angle near a full turn back to frame 0.
			frame %= frameCount;
			activeFrame = wobbleFrames[frame];
		} else
			activeFrame = null;
	}

	/**
	 * Stores a private copy, so later writes to bodyB (see processState) do not reach the caller's
	 * array or bodyA.
	 */
	public final void storeBodyB(int[] body) {
		bodyB = new int[body.length];
		System.arraycopy(body, 0, bodyB, 0, body.length);
	}

	/**
	 * Copied like bodyB, so bodyA, bodyB and the caller's array are three separate arrays.
	 */
	public final void storeBodyA(int[] body) {
		bodyA = new int[body.length];
		System.arraycopy(body, 0, bodyA, 0, body.length);
	}

	/**
	 * Each byte is masked with 0xff so its sign extension cannot spill into the higher bytes.
	 */
	public static int readInt(byte[] buffer, int offset) {
		return ((buffer[offset] & 0xff) << 24 | (buffer[offset + 1] & 0xff) << 16 | (buffer[offset + 2] & 0xff) << 8
				| buffer[offset + 3] & 0xff);
	}

	/**
	 * Generic body type 3 with mass 6465 and no bounce; onCollision only zeroes its planar
	 * velocity.
	 */
	public PinBall(int[] body) {
		this(6465, body);
		elasticity = 0;
		bodyType = 3;
	}

	/**
	 * Puts back the position, velocity, angle and spin captured in update() when the ball crossed
	 * the end line, then re-enters state 3.
	 */
	public void clearReferences() {
		// The saved arrays are allocated only by the ball constructor, so this only works on a
		// ball.
		System.arraycopy(savedPos, 0, position, 0, position.length);
		System.arraycopy(savedVel, 0, velocity, 0, velocity.length);
		angle = savedAngle;
		spin = savedSpin;
		inGutter = false;
		nextState = 3;
		applyNextState();
	}

	/**
	 * Only a pin about to enter state 5 from another pending state gets its hit timer cleared;
	 * repeated requests for state 5 keep the running timer.
	 */
	public final void resetTimers(int newState) {
		if (bodyType == 1 && newState == 5 && nextState != 5) {
			elapsed = 0;
			limit = 0;
			peak = 0;
		}
	}

	/**
	 * A falling or sliding pin (state 1 or 2) is finished to state 4; a wobbling one (state 5)
	 * goes to 4 when forced or hit hard enough, otherwise back to 0; any other state is left
	 * alone.
	 */
	public void updateAfterRelease(boolean force) {
		boolean stop = false;
		int current = state;
		if (current == 1 || current == 2)
			stop = true;
		else if (current == 5) {
			if (force || peak << 1 >= 409600)
				stop = true;
		} else
			return;
		if (!stop)
			nextState = 0;
		else
			nextState = 4;
		applyNextState();
	}

	// Walks the PNG chunks from pos until the chunk with the given type; -1 if not found
	public static int findChunk(byte[] data, int pos, int type) {
		// Each chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC; a 13-byte chunk
		// at 8 moves pos to 8 + 4 + 4 + 13 + 4 = 33.
		while (readInt(data, pos + 4) != type) {
			pos = pos + 4 + 4 + readInt(data, pos) + 4;
			if (pos >= data.length)
				pos = -1;
			if (pos == -1)
				break;
		}
		return pos;
	}

	/**
	 * Replaces the data of the chunk at offset and returns the resulting PNG bytes.
	 */
	public static byte[] replaceChunkData(byte[] srcData, int offset, byte[] newData) {
		byte[] destData = srcData;
		int pos = offset + 4 + 4;
		int oldLength = readInt(srcData, offset);
		// With an equal length the input array itself is written and returned; otherwise a resized
		// copy is built, e.g. old 12 and new 20 bytes give an array 8 bytes longer.
		if (oldLength != newData.length) {
			destData = new byte[srcData.length + newData.length - oldLength];
			System.arraycopy(srcData, 0, destData, 0, pos);
			// The tail copy includes the old CRC slot, which is overwritten below.
			System.arraycopy(srcData, pos + oldLength, destData, pos + newData.length,
					destData.length - pos - newData.length);
			writeInt(newData.length, destData, offset);
		}
		System.arraycopy(newData, 0, destData, pos, newData.length);
		int end = pos + newData.length;
		// The CRC covers the chunk type and data but not the length field.
		int crc = crc32(destData, offset + 4, end);
		writeInt(crc, destData, end);
		return destData;
	}

	/**
	 * Base constructor that all the others chain to: stores both body copies, gives full
	 * elasticity 4096, and derives inverseMass unless mass is 0.
	 */
	public PinBall(int mass, int[] body) {
		this.mass = mass;
		if (this.mass != 0)
			inverseMass = Engine.fixedDivide(4096, mass);
		elasticity = 4096;
		storeBodyA(body);
		storeBodyB(body);
		bodyType = 2;
	}

	/**
	 * Projects a world point into screen pixels: takes the offset from cameraPosition, divides its
	 * camera-up and camera-right components by its depth along viewAxis, flips y about the screen
	 * centre, and narrows x as the camera moves sideways.
	 */
	public static void projectPoint(Engine engine, int[] point, int[] screen) {
		int centerX = engine.getCanvasWidth() >> 1;
		int centerY = engine.getCanvasHeight() >> 1;
		int[] relative = new int[3];
		GameObject.subtract(point, cameraPosition, relative);
		int[] viewVector = relative;
		int depth = GameObject.dotProduct(viewVector, viewAxis);
		screen[1] = Engine.fixedDivide(Engine.fixedMul(3538441, GameObject.dotProduct(viewVector, cameraUp)), depth) >> 12;
		screen[0] = Engine.fixedDivide(Engine.fixedMul(3538441, GameObject.dotProduct(viewVector, cameraRight)), depth) >> 12;
		screen[1] = centerY - screen[1];
		// When cameraPosition[0] is 0 the factor is 4096 and x is unchanged; any sideways offset
		// up to the 17377 lane limit shrinks it slightly.
		int perspective = 4096 - Engine.fixedMul(23, Engine.fixedDivide(Math.abs(cameraPosition[0]), 17377));
		screen[0] = Engine.fixedMul(screen[0] << 12, perspective) >> 12;
		screen[0] += centerX;
	}

	/**
	 * Table-driven reflected CRC-32 over bytes start up to but not including end, as PNG chunks
	 * need.
	 */
	public static int crc32(byte[] bytes, int start, int end) {
		if (crcTable == null) {
			int[] table = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					if ((c & 0x1) != 0)
						c = -306674912 ^ c >>> 1;
					else
						c >>>= 1;
				}
				table[n] = c;
			}
			crcTable = table;
		}
		// Starts from all ones and inverts the result, as the CRC-32 convention requires.
		int crc = ~0;
		while (start < end) {
			crc = crcTable[(crc ^ bytes[start]) & 0xff] ^ crc >>> 8;
			start++;
		}
		return ~crc;
	}

	/**
	 * Picks the ball mass for a difficulty level; alternate units give half the pound value in
	 * every case, e.g. level 2 gives 65536 or 32768, and levels 0 and 1 or unknown levels give
	 * 32768 or 16384.
	 */
	public static int ballMass(int level) {
		char[] unit = Engine.instance.lookupText(66, Engine.instance.getStrings(), 0);
		// With a language choice any language but index 0 counts as alternate; without one, a unit
		// text other than "lbs" does.
		boolean alternateUnits = (Engine.hasLanguageChoice() && Engine.instance.getLanguageIndex() != 0)
				|| (!Engine.hasLanguageChoice() && !new String(unit).equals("lbs"));
		switch (level) {
		case 0:
		case 1:
			if (!alternateUnits)
				return 32768;
			break;
		case 2:
			if (!alternateUnits)
				return 65536;
			return 32768;
		case 3:
			if (!alternateUnits)
				return 57344;
			return 28672;
		case 4:
			if (!alternateUnits)
				return 40960;
			return 20480;
		case 5:
			if (!alternateUnits)
				return 49152;
			return 24576;
		default:
			if (!alternateUnits)
				return 32768;
			break;
		}
		return 16384;
	}

	/**
	 * Entry work when a body enters newState; only the ball and pin types act.
	 */
	public final void processState(int newState) {
		switch (bodyType) {
		case 0:
			switch (newState) {
			case 0:
				// Centres the sprite horizontally and puts its bottom a quarter of its height
				// below the canvas, so it starts mostly hidden.
				screenX = ((Canvas) engine).getWidth() >> 1;
				if (image != null)
					screenY = engine.getCanvasHeight() + (image.getHeight() >> 2);
				inGutter = false;
				spin = 0;
				break;
			case 1: {
				char[] unit = engine.lookupText(133, engine.getStrings(), 0);
				boolean alternateUnits = (Engine.hasLanguageChoice() && engine.getLanguageIndex() != 0)
						|| (!Engine.hasLanguageChoice() && !(new String(unit)).equals("MPH"));
				label = new StringBuffer();
				StringBuffer text = label;
				int speed = velocity[1];
				// Converts the forward velocity to the displayed speed with a divisor that depends
				// on the unit in use, chosen by the same language or unit-text test as ballMass.
				int divisor = (alternateUnits ? 11378 : 18311);
				speed /= divisor;
				text.append(speed);
				label.append(unit);
				// spriteHeight is the per-time scroll rate that update state 1 adds to fixedY.
				spriteHeight = engine.getImage(0).getHeight() << 12;
				fixedY = engine.getCanvasHeight() << 12;
				break;
			}
			case 2:
				position[1] = 0;
				break;
			case 3:
			default:
				break;
			case 4:
				position[0] = 0;
				velocity[0] = 0;
				spin = 0;
				position[1] = 0;
				velocity[1] = 0;
				fixedY = 0;
				screenX = 0;
				break;
			}
			break;
		case 1:
			switch (newState) {
			case 0:
				velocity[0] = 0;
				velocity[1] = 0;
				spin = 0;
				break;
			case 1:
				// Fallen pin: moves the shape origin and radius and the top sphere centre to the
				// lying pose in both copies.
				bodyA[4] = 8601;
				bodyB[4] = 8601;
				bodyA[1] = 5755;
				bodyB[1] = 5755;
				System.arraycopy(GameObject.lyingTopCircleCentre, 0, bodyA, 10, GameObject.lyingTopCircleCentre.length);
				System.arraycopy(GameObject.lyingTopCircleCentre, 0, bodyB, 10, GameObject.lyingTopCircleCentre.length);
				break;
			case 3:
			case 4:
			default:
				break;
			case 2:
			case 5:
				if (child != null)
					child.playSequence(Math.abs(Engine.instance.getRandom().nextInt() % 6), 1, 0, true);
				break;
			}
			break;
		}
	}

	/**
	 * Reacts to a contact: the ball folds its spin into sideways speed once, and a pin chooses its
	 * next state from its speed squared.
	 */
	public final void onCollision() {
		switch (bodyType) {
		case 0: {
			if (spin == 0)
				break;
			int spinEffect = Engine.fixedMul(spin, BowlingGame.lookupSpeedFactor(position[0], position[1]));
			velocity[0] += spinEffect;
			spin = 0;
			break;
		}
		case 1: {
			int state = this.state;
			if (state == 0 || state == 5 || state == 2) {
				int speedSquared = lengthSquared(velocity);
				// At or below 358875136 the pin topples or wobbles; above it, it slides in state
				// 2.
				if (speedSquared <= 358875136) {
					if (speedSquared > 409600) {
						Engine.instance.playSound(3, 0);
						int[] direction = new int[2];
						nextState = 1;
						planarDirection(velocity, direction);
						if (direction[0] != 0) {
							// A zero ratio means the motion is purely along x, giving angle 0 to
							// the right or 12867 to the left.
							if (Engine.fixedDivide(direction[1], direction[0]) == 0)
								angle = direction[0] < 0 ? 12867 : 0;
							else {
								// The polynomial holds for ratios up to 1: a steeper direction takes
								// the arctangent of x over y from a quarter turn, a leftward one adds
								// a half turn.
								boolean steep = Math.abs(direction[1]) > Math.abs(direction[0]);
								int ratio = steep ? Engine.fixedDivide(direction[0], direction[1]) : Engine.fixedDivide(direction[1], direction[0]);
								int squared = Engine.fixedMul(ratio, ratio);
								// Polynomial approximation of atan(ratio)
								angle = Engine.fixedMul(Engine.fixedMul(Engine.fixedMul(Engine.fixedMul(Engine.fixedMul(85, squared) - 348, squared)
										+ 737, squared) - 1352, squared) + 4095, ratio);
								if (steep)
									angle = (direction[1] > 0 ? 6433 : 19302) - angle;
								else if (direction[0] < 0)
									angle += 12867;
								// Wraps the angle into the range 0 to 25735.
								if (angle < 0)
									angle = angle % 25735 + 25735;
								if (angle > 25735)
									angle = angle % 25735;
							}
						} else
							angle = direction[0] >= 0 ? direction[1] >= 0 ? 6433 : 19302 : 12867;
					} else if (state != 2) {
						// A light hit in 102400 to 409600 starts the state 5 wobble, keeping the
						// largest hit in peak; anything weaker just stops the pin.
						if (speedSquared > 102400) {
							peak = Math.max(speedSquared, peak);
							elapsed = 0;
							// The wobble lasts as long as the hit is strong: limit follows
							// speedSquared through fixedMul and a 12-bit shift.
							limit = Engine.fixedMul(speedSquared, 4096) >> 12;
							velocity[0] = 0;
							velocity[1] = 0;
							nextState = 5;
						} else {
							velocity[0] = 0;
							velocity[1] = 0;
							spin = 0;
						}
					} else
						nextState = 1;
				} else {
					Engine.instance.playSound(3, 0);
					nextState = 2;
				}
			}
			// Runs for every pin collision, whether or not a new state was requested.
			applyNextState();
			break;
		}
		case 2:
			break;
		case 3:
			velocity[0] = 0;
			velocity[1] = 0;
			break;
		default:
			new StringBuffer().append("Unknown RigidBody type: ").append(bodyType).toString();
			break;
		}
	}

	/**
	 * Per-frame ball movement through its display phases; requested state changes are applied
	 * once, at the end.
	 */
	public void update(int dt) {
		int state = this.state;
		switch (state) {
		case 0:
			// Sideways aiming is applied only when no state change is pending, and the position is
			// clamped to 17377 either way.
			if (velocity[0] != 0 && nextState == -1) {
				int deltaX = Engine.fixedMul(velocity[0], dt);
				position[0] = Math.min(Math.max(position[0] + deltaX, -17377), 17377);
			}
			if (image != null) {
				int halfWidth = engine.getCanvasWidth() >> 1;
				// Maps the lane x range onto the canvas, e.g. position 17377 reaches the right
				// edge and 0 the centre.
				int x = halfWidth
						+ (Engine.fixedMul((halfWidth << 12), Engine.fixedDivide(position[0], 17377)) >> 12);
				screenX = x;
			}
			break;
		case 1:
			fixedY += Engine.fixedMul(spriteHeight, dt);
			// Once the sprite has scrolled past the canvas bottom by its own height, the lane view
			// starts in state 2.
			if (((engine.getCanvasHeight() + engine.getImage(0).getHeight()) << 12) < fixedY) {
				frameTimer = 0;
				frameInterval = Engine.fixedMul(velocity[1], Engine.parseFixed("0.25")) >> 12;
				soundPlayed = false;
				nextState = 2;
			}
			break;
		case 2:
			if (!soundPlayed) {
				Engine.instance.playSound(2, 0);
				soundPlayed = true;
			}
			frameTimer += dt;
			if (!inGutter) {
				if (velocity[0] != 0 || spin != 0)
					position[0] += Engine.fixedMul(effectiveVelocity(0), dt);
				// When the ball leaves the plus or minus 21847 band it snaps to the outer rail,
				// drops in height and loses lateral motion. It does this only once, guarded by
				// inGutter.
				if (position[0] >= -21847) {
					if (21847 < position[0]) {
						position[0] = 25738;
						position[2] -= 2235;
						velocity[0] = 0;
						spin = 0;
						inGutter = true;
					}
				} else {
					position[0] = -25738;
					position[2] -= 2235;
					velocity[0] = 0;
					spin = 0;
					inGutter = true;
				}
			}
			if (velocity[1] != 0)
				position[1] += Engine.fixedMul(velocity[1], dt);
			if (position[1] > 604062) {
				// Pulls x back along the path to the end line, e.g. a y overshoot of 1000 with vx
				// 2000 and vy 8000 moves x back 250; the long keeps the shift by 24 from
				// overflowing.
				position[0] -= (int) (velocity[0] * (((long) (position[1] - 604062) << 24) / velocity[1] >> 12) >> 12);
				position[1] = 604062;
				// Saves the crossing state so that clearReferences() can replay from this point.
				System.arraycopy(position, 0, savedPos, 0, position.length);
				System.arraycopy(velocity, 0, savedVel, 0, velocity.length);
				savedAngle = angle;
				savedSpin = spin;
				nextState = 3;
			}
			// Cycles animIndex from 100 through 107 at frameInterval.
			if (frameTimer > frameInterval) {
				frameTimer = 0;
				animIndex++;
				if (animIndex > 107)
					animIndex = 100;
			}
			break;
		case 3:
			frameTimer += dt;
			// Cycles the top-down images in frameImages at the same interval.
			if (frameTimer > frameInterval) {
				frameTimer = 0;
				frameImageIndex++;
				if (frameImageIndex >= frameImages.length)
					frameImageIndex = 0;
			}
			if (!inGutter) {
				if (position[0] >= -21847) {
					if (21847 < position[0]) {
						position[0] = 25738;
						inGutter = true;
						velocity[0] = 0;
						spin = 0;
					}
				} else {
					position[0] = -25738;
					inGutter = true;
					velocity[0] = 0;
					spin = 0;
				}
			}
			// Past 701099 the ball leaves the view for state 4.
			if (701099 < position[1])
				nextState = 4;
			break;
		}
		applyNextState();
	}

	/**
	 * In state 3 draws the top-down ball image scaled into the given area, then always draws the
	 * speed label centred at the bottom of the canvas.
	 */
	public void drawAnimFrame(Graphics graphics, int offsetY, int offsetX, int w, int h, int scaleX, int scaleY) {
		switch (state) {
		case 3: {
			Image image = frameImages[frameImageIndex];
			if (image != null) {
				int halfWidth = image.getWidth() >> 1;
				int x = offsetX + (w >> 1) + (Engine.fixedMul(position[0], scaleX) >> 12) - halfWidth;
				// Lane y is measured from 656589, the image's bottom edge, and grows upward on
				// screen.
				int y = offsetY + h - (Engine.fixedMul((position[1] - 656589), scaleY) >> 12) - halfWidth;
				graphics.drawImage(image, x, y, 20);
			}
			break;
		}
		}
		// label must already have been built by processState type 1 before this is drawn.
		char[] characters = label.toString().toCharArray();
		engine.getTextFont().drawChars(graphics, characters, 0, characters.length, engine.getCanvasWidth() >> 1,
				engine.getCanvasHeight() - engine.getTextFont().getHeight(), 17);
	}

	/**
	 * Ball constructor: builds palette-swapped images for the difficulty, sets up the shared
	 * camera once, and starts in state 0 as bodyType 0.
	 */
	public PinBall(Engine engine, int difficulty) {
		this(ballMass(difficulty), GameObject.sphereBody(4470));
		this.engine = engine;
		// Only the first ball creates the camera vectors; later balls reuse them and, below,
		// renormalise and rebuild them from the same data.
		if (cameraUp == null) {
			cameraUp = new int[3];
			cameraRight = new int[] { 4096, 0, 0 };
			viewAxis = new int[] { 0, Engine.parseFixed("-0.12792"), Engine.parseFixed("1.14694") };
			cameraPosition = new int[] { 0, Engine.parseFixed("6.956845"), Engine.parseFixed("-17.80") };
		}
		animIndex = 100;
		savedPos = new int[3];
		savedVel = new int[3];
		// Each difficulty's palette is spliced into the ball sprite, the eight lane frames and the
		// eight top-down frames.
		byte[] palette = Engine.readResource(GameObject.resourcePaths[4][difficulty]);
		byte[] buffer = Engine.readResource("/ball_black.png");
		buffer = embedChunk(buffer, palette);
		image = Image.createImage(buffer, 0, buffer.length);
		frameData = new byte[8][];
		for (int i = 0; i < 8; i++) {
			byte[] temp = this.engine.getBytes(i + 0x64);
			frameData[i] = new byte[temp.length];
			System.arraycopy(temp, 0, frameData[i], 0, temp.length);
			buffer = frameData[i];
			buffer = embedChunk(buffer, palette);
			frameData[i] = buffer;
		}
		int headerPos = findChunk(frameData[0], 8, 1229472850);
		headerPos = headerPos + 4 + 4;
		frameDataWidth = readInt(frameData[0], headerPos);
		frameImageIndex = 0;
		frameImages = new Image[8];
		for (int i = 0; i < frameImages.length; i++) {
			byte[] temp = this.engine.getBytes(i + 108);
			byte[] tempBuf = new byte[temp.length];
			System.arraycopy(temp, 0, tempBuf, 0, temp.length);
			tempBuf = embedChunk(tempBuf, palette);
			frameImages[i] = Image.createImage(tempBuf, 0, tempBuf.length);
		}
		// Runs after cameraPosition exists, since saveProgress writes to it.
		saveProgress();
		// Build the camera basis from the view axis and the up vector
		int[] up = { 0, 4096, 0 };
		int[] projected = new int[3];
		// Gram-Schmidt: removes the part of up that lies along the view axis, so cameraUp ends up
		// perpendicular to viewAxis.
		GameObject.normalize(viewAxis, viewAxis);
		int along = GameObject.dotProduct(up, viewAxis);
		GameObject.scale(viewAxis, along, projected);
		GameObject.subtract(up, projected, cameraUp);
		GameObject.normalize(cameraUp, cameraUp);
		int[] first = cameraUp;
		int[] second = viewAxis;
		int[] result = cameraRight;
		// The cross product writes into cameraRight, so any input that aliases it is cloned first to
		// avoid reading partially written results.
		if (first == result)
			first = GameObject.cloneVector(first);
		if (second == result)
			second = GameObject.cloneVector(second);
		// cameraRight is the cross product of cameraUp and viewAxis, then normalised, completing
		// the camera basis.
		result[0] = Engine.fixedMul(first[1], second[2]) - Engine.fixedMul(first[2], second[1]);
		result[1] = Engine.fixedMul(first[2], second[0]) - Engine.fixedMul(first[0], second[2]);
		result[2] = Engine.fixedMul(first[0], second[1]) - Engine.fixedMul(first[1], second[0]);
		GameObject.normalize(cameraRight, cameraRight);
		bodyType = 0;
	}

	/**
	 * Draws the ball for its state: the flat sprite in 0 and 1, and in 2 a lane frame rescaled to
	 * its projected size.
	 */
	public void paint(Graphics graphics) {
		switch (state) {
		case 0:
			if (image != null)
				graphics.drawImage(image, screenX, screenY, 33);
			break;
		case 1:
			graphics.drawImage(image, screenX, fixedY >> 12, 33);
			break;
		case 2: {
			// World y runs down the lane and z is height, so they are swapped for projection, and
			// the point is lifted by the 4470 radius.
			int[] nearPoint = { position[0], position[2] + 4470, position[1] };
			int[] farPoint = { position[0] + 8941, position[2] + 4470, position[1] };
			int[] nearScreen = new int[3];
			projectPoint(engine, nearPoint, nearScreen);
			int[] farScreen = new int[3];
			projectPoint(engine, farPoint, farScreen);
			// Re-reads the source width from the current frame's header on every draw.
			int headerPos = findChunk(frameData[animIndex - 100], 8, 1229472850);
			headerPos = headerPos + 4 + 4;
			frameDataWidth = readInt(frameData[animIndex - 100], headerPos);
			// zoom is the projected diameter over the source width, e.g. 24 pixels over 16 gives
			// invLength 256 and zoom 6144, i.e. 1.5.
			int invLength = Engine.fixedDivide(4096, frameDataWidth << 12);
			int zoom = Engine.fixedMul(Math.abs(farScreen[0] - nearScreen[0]) << 12, invLength);
			byte[] preparedData = null;
			byte[] data = new byte[frameData[animIndex - 100].length];
			System.arraycopy(frameData[animIndex - 100], 0, data, 0, frameData[animIndex - 100].length);
			// Rebuild the frame PNG scaled to the projected size
			int ihdrPos = findChunk(data, 8, 1229472850);
			int ihdrData = ihdrPos + 4 + 4;
			int srcWidth = readInt(data, ihdrData);
			int height = readInt(data, ihdrData + 4);
			// Width and height are scaled by zoom and rounded to whole pixels; at zoom 1.5 a
			// 16-pixel width becomes 24.
			int width = srcWidth * zoom;
			height *= zoom;
			width = Engine.fixedRound(width) >> 12;
			height = Engine.fixedRound(height) >> 12;
			if (width > 0 && height > 0) {
				// Each row carries one leading byte before its pixels, hence width plus one.
				int rowLength = width + 1;
				writeInt(width, data, ihdrData);
				writeInt(height, data, ihdrData + 4);
				int ihdrLength = readInt(data, ihdrPos);
				writeInt(crc32(data, ihdrPos + 4, ihdrData + ihdrLength), data, ihdrData + ihdrLength);
				int idatPos = findChunk(data, 8, 1229209940);
				// zlib stream with a single stored block
				byte[] pixels = new byte[7 + height * rowLength + 4];
				pixels[0] = 120;
				pixels[1] = -38;
				pixels[2] = 1;
				// Bytes 3 to 6 hold the block length low byte first, then its ones' complement.
				pixels[3] = (byte) (height * rowLength);
				pixels[4] = (byte) (height * rowLength >> 8);
				pixels[5] = (byte) (~(height * rowLength));
				pixels[6] = (byte) (~(height * rowLength) >> 8);
				// Source rows are read as srcWidth plus one bytes each, starting seven bytes into
				// the chunk data.
				int srcPixels = idatPos + 4 + 4 + 2 + 5;
				int out = 8;
				int stepX = Engine.fixedDivide(4096, zoom);
				int stepY = Engine.fixedDivide(4096, zoom);
				for (int y = 0; y < height; y++) {
					// Nearest-neighbour sampling from pixel centres: at zoom 0.5, stepX is 8192
					// and output columns 0, 1 and 2 read source columns 1, 3 and 5.
					for (int x = 0; x < width; x++)
						pixels[out++] = data[srcPixels
								+ ((y * stepY + (stepX >> 1) >> 12) * (srcWidth + 1)
										+ (x * stepX + (stepX >> 1) >> 12) + 1)];
					// Skips the next row's leading byte, which stays zero.
					out++;
				}
				// Adler-32 of the uncompressed data
				int sum2 = 0;
				int sum1 = 1;
				int end = 7 + height * rowLength;
				for (int k = 7; k < end; k++) {
					sum1 += pixels[k] & 0xff;
					if (sum1 >= 65521)
						sum1 -= 65521;
					sum2 = sum1 + sum2;
					if (sum2 >= 65521)
						sum2 -= 65521;
				}
				// Stores sum2 in the high half and sum1 in the low half, big-endian, after the
				// data.
				writeInt((sum2 << 16) + sum1, pixels, pixels.length - 4);
				preparedData = replaceChunkData(data, idatPos, pixels);
			}
			// A scale that rounds to zero width or height leaves no data, so nothing is drawn.
			Image scaledImage = preparedData != null ? Image.createImage(preparedData, 0, preparedData.length) : null;
			if (scaledImage != null)
				graphics.drawImage(scaledImage, nearScreen[0], nearScreen[1], 3);
			break;
		}
		}
	}
}
