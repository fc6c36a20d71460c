package com.draviria.enemylines;

import android.app.Application;
import android.content.ComponentName;
import android.opengl.GLSurfaceView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.support.DatabaseLoader;
import com.draviria.animaltown.user.User;
import com.draviria.backend.ServerSyncService;

import com.draviria.testing.ShadowRenderlessGLSurfaceView;

import gameserver.GameServerStandIn;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README's start command, run only with -Dtest=GameStart): hosts AndroidGame in
 * Robolectric as a launch from the home screen would, then does the GL thread's part of the host
 * through the backend's own renderer with a GL stand-in that draws nothing. Every step it prints is
 * a step the code took; where one throws, it says where and why, and goes on with what the game's
 * own loading can still do without GL.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	/**
	 * The surface size passed to onSurfaceChanged.
	 */
	private static final int WIDTH = 800;
	private static final int HEIGHT = 480;
	/**
	 * At most 600 frames or 60 s of wall time, whichever comes first; MAX_MILLIS also bounds the
	 * wait for the database loader.
	 */
	private static final int MAX_FRAMES = 600;
	private static final long MAX_MILLIS = 60_000;
	/**
	 * One frame's time, about 60 frames a second, used both for Robolectric's clock and for the
	 * real sleep between frames.
	 */
	private static final long FRAME_MILLIS = 16;

	@Test
	public void start() throws Exception {
		say("game-server stand-in on 127.0.0.1:" + GameServerStandIn.DEFAULT_PORT);
		GameServerStandIn.start(GameServerStandIn.DEFAULT_PORT);
		try {
			host();
		} finally {
			GameServerStandIn.stop();
		}
	}

	private void host() throws Exception {
		try {
			GdxNativesLoader.load();
			say("libGDX natives loaded");
		} catch (Throwable t) {
			say("libGDX natives can't load on this machine (" + System.getProperty("os.name") + " "
					+ System.getProperty("os.arch") + "): " + t);
			say("natives loading disabled: every native step (BufferUtils buffers, Matrix4.mul, Pixmap decoding, Box2D)"
					+ " will stop where the game reaches it");
			// With loading disabled the start goes on, and each native call fails only where the
			// game reaches it, which step() then reports.
			GdxNativesLoader.disableNativesLoading = true;
		}

		// Robolectric starts no service on bindService, as Android does: the server-sync service is
		// created and its binder handed to the game's binding.
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServerSyncService.class),
				Robolectric.buildService(ServerSyncService.class).create().get().onBind(null));

		// An array, so the lambda can hand back the activity it builds.
		AndroidGame[] launched = new AndroidGame[1];
		if (!step("launching AndroidGame from the home screen: create, start, resume",
				() -> launched[0] = Robolectric.buildActivity(AndroidGame.class).setup().get())) {
			throw new AssertionError("AndroidGame did not launch (see above)");
		}
		AndroidGame activity = launched[0];
		say("AndroidGame is resumed");

		AndroidGraphics graphics = (AndroidGraphics) activity.getGraphics();
		// The view's shadow hands back the renderer the backend set on it, which this host then
		// calls itself.
		ShadowRenderlessGLSurfaceView view = Shadow.extract(graphics.getView());
		GLSurfaceView.Renderer renderer = view.getRenderer();
		// One proxy serves both as GL20 for libGDX and as GL10 for the renderer calls below.
		Object gl = glStandIn();
		useGl(graphics, (GL20) gl);
		say("GL thread stand-in: GL 2.0 context that draws nothing; renderer " + renderer.getClass().getName());

		KiwiGame game = KiwiGame.getInstance();
		boolean created = step("renderer.onSurfaceChanged(" + WIDTH + "x" + HEIGHT + ") -> KiwiGame.create()",
				() -> renderer.onSurfaceChanged((javax.microedition.khronos.opengles.GL10) gl, WIDTH, HEIGHT));

		// render() is only reached when create() finished; otherwise the loading is done by hand.
		if (created) {
			drawFrames(renderer, (javax.microedition.khronos.opengles.GL10) gl, game);
		} else {
			say("KiwiGame.create() did not finish, so the backend calls no render(): the loading steps render() runs come next, without GL");
			loadWithoutGl(game);
		}
	}

	/**
	 * The GL thread's loop: one frame at a time, the main looper pumped between frames and
	 * Robolectric's clock (the backend's frame time and the game's actions run on it) moved on by a
	 * frame's time.
	 */
	private void drawFrames(GLSurfaceView.Renderer renderer, javax.microedition.khronos.opengles.GL10 gl,
			KiwiGame game) throws Exception {
		// Wall-clock deadline, independent of Robolectric's clock.
		long end = System.currentTimeMillis() + MAX_MILLIS;
		int frame = 0;
		String state = "";
		// Stops at the first of these: 600 frames, 60 s, or the game reporting itself loaded.
		while (frame < MAX_FRAMES && System.currentTimeMillis() < end && !game.isLoaded()) {
			frame++;
			final int n = frame;
			// A null label keeps ordinary frames silent; only a throw is printed.
			if (!step(null, () -> renderer.onDrawFrame(gl))) {
				say("frame " + n + ": KiwiGame.render() stopped (above); the loading steps render() runs come next, without GL");
				loadWithoutGl(game);
				return;
			}
			// Moves Robolectric's clock on by one frame and runs the main-looper tasks that fall
			// due.
			ShadowLooper.idleMainLooper(FRAME_MILLIS, TimeUnit.MILLISECONDS);
			String now = progress(game);
			// Prints only when the progress line changes, so a long run of identical frames prints
			// one line.
			if (!now.equals(state)) {
				say("frame " + n + ": " + now);
				state = now;
			}
			// Real time passes too, so threads outside the looper, such as the database loader's,
			// move on between frames.
			Thread.sleep(FRAME_MILLIS);
		}
		say(game.isLoaded() ? "the game finished loading after " + frame + " frames"
				: "stopped after " + frame + " frames without the game finishing loading");
	}

	/**
	 * What KiwiGame.render() runs while loading, in its order, through the game's own methods, each
	 * only if render() has not run it yet: initializeGame() (AndroidGame.initializeGame and the rest),
	 * then initdb() (the database loader on its own thread, then the stage set-up), then polling the
	 * loader until the server's diff is in.
	 */
	private void loadWithoutGl(KiwiGame game) throws Exception {
		// Each step is skipped when render() already ran it, so nothing runs twice.
		if (!game.isGameInitialized) {
			step("KiwiGame.initializeGame() -> AndroidGame.initializeGame(), UiAsset.initialize(), notifications",
					() -> call(game, "initializeGame"));
			say("user id " + User.getUserId() + ", fresh launch " + KiwiGame.isFreshLaunch());
		}
		if (!KiwiGame.dataLoaded) {
			// initdb is called only when no loader exists yet; a loader that render() started is
			// polled instead.
			if (game.getDatabaseLoader() == null) {
				step("KiwiGame.initdb() -> DatabaseLoader.initLoading() on its thread, then the game stage",
						() -> call(game, "initdb"));
			}
			DatabaseLoader loader = game.getDatabaseLoader();
			if (loader == null) {
				say("no database loader was started");
				return;
			}
			long end = System.currentTimeMillis() + MAX_MILLIS;
			// Polls the loader, running main-looper tasks each round, until it is done or 60 s
			// pass.
			while (!loader.isDone() && System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(FRAME_MILLIS);
			}
			if (!loader.isDone()) {
				// MAX_MILLIS / 1000 prints 60.
				say("DatabaseLoader did not finish within " + MAX_MILLIS / 1000 + " s");
				return;
			}
		}
		say("DatabaseLoader is done: the server's diff for user " + User.getUserId() + " is loaded (progress "
				+ DatabaseLoader.getProgress() + ")");
		say("KiwiGame.render()'s next loading steps (update check, settings, sound, initializeStages) work on the stages"
				+ " that could not be built above: the start ends here");
	}

	/**
	 * The loading state as one line, which drawFrames compares from frame to frame.
	 */
	private static String progress(KiwiGame game) {
		return "dataLoaded " + KiwiGame.dataLoaded + ", stages " + KiwiGame.areStagesInitialized()
				+ ", initialized " + game.isGameInitialized + ", progress " + KiwiGame.getProgress() + "%";
	}

	/**
	 * Calls a no-argument method declared on the target's runtime class, reaching it even when it
	 * is not public.
	 */
	private static void call(Object target, String name) throws Exception {
		Method m = target.getClass().getDeclaredMethod(name);
		m.setAccessible(true);
		try {
			m.invoke(target);
		} catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper so step() reports the game's own exception; a cause
			// that is an Error keeps the wrapper, whose cause chain step() still follows.
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	/**
	 * A step that may throw a checked exception, which Runnable does not allow.
	 */
	interface Step {
		void run() throws Exception;
	}

	/** Runs one step of the host; on a throw says where it stopped and why, and answers false. */
	private static boolean step(String what, Step s) {
		if (what != null) {
			say(what);
		}
		try {
			s.run();
			return true;
		} catch (Throwable t) {
			Throwable root = t;
			// Follows the cause chain to its innermost cause, stopping at a cause that points to
			// itself.
			while (root.getCause() != null && root.getCause() != root) {
				root = root.getCause();
			}
			say("STOPPED: " + root);
			StackTraceElement[] trace = root.getStackTrace();
			// Prints at most the first 12 frames of the root cause's trace.
			for (int i = 0; i < trace.length && i < 12; i++) {
				System.out.println("[start]     at " + trace[i]);
			}
			return false;
		}
	}

	/** As the backend's setupGL does for its GL 2.0 view, with the stand-in for AndroidGL20. */
	private static void useGl(AndroidGraphics graphics, GL20 gl) throws Exception {
		for (String name : new String[] {"gl", "gl20"}) {
			Field f = AndroidGraphics.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(graphics, gl);
		}
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		// The GL 1.x handles stay null, as for a GL 2.0 context.
		Gdx.gl10 = null;
		Gdx.gl11 = null;
	}

	/**
	 * A GL that draws nothing: 0 for every query, success for compile, link and framebuffer status,
	 * a new name for each shader and program it creates (0 would mean a failed creation).
	 */
	static Object glStandIn() {
		// A counter in an array so the handler lambda can change it; it numbers created shaders
		// and programs from 1.
		int[] created = {0};
		return Proxy.newProxyInstance(GameStart.class.getClassLoader(),
				new Class<?>[] {GL20.class, javax.microedition.khronos.opengles.GL10.class}, (proxy, m, args) -> {
					String name = m.getName();
					// Object's own methods get equality by identity, an identity hash and a fixed
					// text, so the proxy can be compared and printed.
					if (m.getDeclaringClass() == Object.class) {
						return name.equals("equals") ? proxy == args[0]
								: name.equals("hashCode") ? System.identityHashCode(proxy) : "GL stand-in";
					}
					// Compile and link status queries get 1 written at index 0 of the result
					// buffer, so every shader compiles and every program links.
					if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
							&& ((Integer) args[1] == GL20.GL_COMPILE_STATUS || (Integer) args[1] == GL20.GL_LINK_STATUS)) {
						((IntBuffer) args[2]).put(0, 1);
					}
					Class<?> r = m.getReturnType();
					if (name.equals("glCheckFramebufferStatus")) {
						return GL20.GL_FRAMEBUFFER_COMPLETE;
					}
					// Returns 1, 2, 3 and so on, never the 0 that marks a failed creation.
					if (name.equals("glCreateShader") || name.equals("glCreateProgram")) {
						return ++created[0];
					}
					// Every other call answers an empty string, false, 0 or 0f by its return type,
					// and null otherwise, which covers void methods.
					if (r == String.class) {
						return "";
					}
					if (r == boolean.class) {
						return false;
					}
					if (r == int.class) {
						return 0;
					}
					if (r == float.class) {
						return 0f;
					}
					return null;
				});
	}

	/**
	 * Every line carries the [start] prefix, as the stack frames that step() prints do.
	 */
	private static void say(String line) {
		System.out.println("[start] " + line);
	}
}
