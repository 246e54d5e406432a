package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/** Runs the MIDlet headless in MicroEmulator, the way its Headless launcher does, and keeps the display. */
public class Harness {
	/**
	 * The same Common is kept for every launch, so memory record stores survive restart() but not
	 * a new Harness.
	 */
	private final Common common;
	/**
	 * Volatile because the repaint listener writes it on the emulator's thread while tests read it
	 * on their own.
	 */
	private volatile BufferedImage frame;
	/** The Engine instance of the running MIDlet (loaded by MicroEmulator's MIDlet class loader). */
	public Object engine;

	private Harness(String... jadLines) throws Exception {
		NoUiDisplayComponent display = new NoUiDisplayComponent();
		// Keeps only the last painted image; the listener runs on every repaint.
		display.addDisplayRepaintListener(image -> frame = (BufferedImage) ((J2SEMutableImage) image).getImage());
		EmulatorContext context = new EmulatorContext() {
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }
			public InputStream getResourceAsStream(String name) {
				// Resources are looked up through the running MIDlet's class, so they come from
				// its class loader and change with each restart.
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}
			// No URL is ever opened from this context; the request is refused.
			public boolean platformRequest(String url) { return false; }
		};
		common = new Common(context);
		// bowling.jad is read from the working directory; each extra line is appended after it
		// with its own newline.
		StringBuilder jad = new StringBuilder(Files.readString(Path.of("bowling.jad")));
		for (String line : jadLines) jad.append(line).append('\n');
		File jadFile = File.createTempFile("bowling", ".jad");
		// The temp JAD is removed only when the JVM exits, not on stop().
		jadFile.deleteOnExit();
		Files.writeString(jadFile.toPath(), jad, StandardCharsets.UTF_8);
		// "--rms memory" keeps record stores in memory only; the device screen is resizable at 240
		// by 320.
		List<String> params = new ArrayList<>(List.of("--rms", "memory", "--resizableDevice", "240", "320",
				"com.ixtatec.bowling.Bowling", "--propertiesjad", jadFile.getAbsolutePath()));
		common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
				J2SEDevice.class);
		launch();
	}

	/** Starts the game with fresh record stores; each argument is one extra JAD line ("NAME: value"). */
	public static Harness start(String... jadLines) throws Exception {
		return new Harness(jadLines);
	}

	/** Destroys the running MIDlet and starts it anew in a new class loader, keeping the record stores. */
	public Harness restart() throws Exception {
		launch();
		return this;
	}

	private void launch() throws Exception {
		// The previous MIDlet and engine are kept so the wait below accepts neither of them as the
		// new one.
		Object old = engine, oldMidlet = MIDletBridge.getCurrentMIDlet();
		engine = null;
		frame = null;
		// initMIDlet returns before the MIDlet has started, so the new Engine has to be polled
		// for.
		common.initMIDlet(true);
		if (!waitFor(() -> {
			Object midlet = MIDletBridge.getCurrentMIDlet();
			if (midlet == null || midlet == oldMidlet) return false;
			try {
				// Engine is looked up through the new class loader each time; the old Class would
				// still hold the old instance.
				Object e = get(cls("unnamed.Engine"), "instance");
				if (e == null || e == old) return false;
				engine = e;
				return true;
			} catch (Exception ex) {
				// Until the new loader can give the class and its field, keep polling.
				return false;
			}
		}, 10000)) throw new IllegalStateException("the MIDlet did not start");
	}

	/** Destroys the MIDlet and waits until its game thread has ended. */
	public void stop() {
		// Every failure is swallowed, including a null engine when start-up never got that far.
		try {
			MIDletBridge.getMIDletAccess().destroyApp(true);
			Thread thread = (Thread) get(engine, "gameThread");
			// Waits at most 5 s for the game thread, then 200 ms more for the MIDlet to settle.
			if (thread != null) thread.join(5000);
			Thread.sleep(200);
		} catch (Throwable ignored) {
		}
	}

	/** A class of the running MIDlet's class loader. */
	public Class<?> cls(String name) throws ClassNotFoundException {
		return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
	}

	private static Field field(Object target, String name) throws NoSuchFieldException {
		// Walks up the superclasses so inherited private fields are found; a subclass field
		// shadows a superclass one of the same name.
		for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f;
				}
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Reads any field; target may be a Class for a static field. */
	public Object get(Object target, String name) throws Exception {
		// A Class target means a static field, read with a null receiver.
		return field(target, name).get(target instanceof Class ? null : target);
	}

	public void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target instanceof Class ? null : target, value);
	}

	/** Calls any method matched by name and argument count; target may be a Class for a static method. */
	public Object call(Object target, String name, Object... args) throws Exception {
		// The first method with this name and argument count wins, so overloads of equal arity
		// cannot be told apart.
		for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					// Primitive parameters take boxed arguments; a thrown exception arrives
					// wrapped in InvocationTargetException.
					return m.invoke(target instanceof Class ? null : target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Presses and releases a key, then lets a few frames pass. */
	public void key(int code) throws InterruptedException {
		DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
		da.keyPressed(code);
		// The 60 ms hold and 120 ms after release give the game loop time to see both events.
		Thread.sleep(60);
		da.keyReleased(code);
		Thread.sleep(120);
	}

	/** Polls the condition until it holds or the time runs out. */
	public boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			try {
				// A RuntimeException counts as not yet true.
				if (condition.getAsBoolean()) return true;
			} catch (RuntimeException ignored) {
			}
			Thread.sleep(20);
		}
		// One last check at the deadline; unlike those in the loop, an exception here propagates.
		return condition.getAsBoolean();
	}

	/** The top of the game's state stack. */
	public int top() throws Exception {
		// peekValue must return an int; a null would fail unboxing.
		return (Integer) call(engine, "peekValue");
	}

	/** The running game (Engine.gameData, a BowlingGame). */
	public Object game() throws Exception {
		return get(engine, "gameData");
	}

	/** The running game's state. */
	public int state() throws Exception {
		return (Integer) get(game(), "state");
	}

	/** The scorecard of a player of the running game. */
	public Object card(int player) throws Exception {
		return ((Object[]) get(game(), "frameScorecards"))[player];
	}

	/** The last painted frame. */
	public BufferedImage frame() {
		return frame;
	}
}
