/*
 * Drives the game without a screen, using libGDX's headless backend, a mock graphics that reports
 * a 480x320 screen with fixed 1/60 s frames, and a GL proxy that answers every call. Each test
 * clears the stored best score, seeds the random source, builds a fresh game and steps its render
 * calls by hand. Taps and keys go straight to the game's static stage. Results are read from the
 * static world and rocket body, from public state, and by reflection on private int fields. The
 * backend must exist before any game is created, so it is built once per class.
 */
package com.veldarix.planeshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessFileHandle;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Steps the game's frames on libGDX's headless backend, with taps and keys sent to its stage. */
public class PlaneShootStarterTest {

    /**
     * The size the mock graphics reports; tap uses HEIGHT to flip y.
     */
    static final int WIDTH = 480, HEIGHT = 320;
    PlaneShootStarter game;

    @BeforeClass
    public static void startBackend() {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = -1;
        // The backend runs only an empty listener, so the game advances only when a test calls
        // render.
        new HeadlessApplication(new ApplicationAdapter() {}, config) {
            // Each call reads the file anew, as a restarted app does.
            public Preferences getPreferences(String name) {
                return new HeadlessPreferences(new HeadlessFileHandle(new File("target/prefs", name), FileType.Local));
            }
        };
        // A fixed delta makes every frame advance the game by the same time, so positions repeat
        // from run to run.
        Gdx.graphics = new MockGraphics() {
            public int getWidth() { return WIDTH; }
            public int getHeight() { return HEIGHT; }
            public float getDeltaTime() { return 1 / 60f; }
        };
        // Shaders compile and link, every call that returns an int answers 1 (a valid handle),
        // and the rest do nothing.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] {GL20.class},
                (proxy, method, args) -> {
                    // Matches status queries that have three arguments, where the second is the
                    // status asked for and the third is the IntBuffer to fill; writing 1 there
                    // reports success.
                    if (args != null && args.length == 3 && args[2] instanceof IntBuffer
                            && (args[1].equals(GL20.GL_COMPILE_STATUS) || args[1].equals(GL20.GL_LINK_STATUS)))
                        ((IntBuffer) args[2]).put(0, 1);
                    Class<?> type = method.getReturnType();
                    // Void methods get null; any other object type also gets null.
                    return type == int.class ? 1 : type == boolean.class ? false : type == float.class ? 0f : null;
                });
    }

    @Before
    public void startWithoutBest() {
        Preferences stored = prefs();
        stored.clear();
        // Flushing writes the cleared preferences to disk, since the next getPreferences call
        // reads the file again.
        stored.flush();
        startGame();
    }

    void startGame() {
        // The selection is static, so it would otherwise carry over from an earlier test; seed 7
        // gives the first plane the same start every run.
        PlaneShootStarter.selection = 0;
        MathUtils.random.setSeed(7);
        game = new PlaneShootStarter();
        game.create();
        frames(2);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) game.render();
    }

    void tap(int x, int y) {
        // Stage touch events take y from the top, so tap(115, 115) sends screen point (115, 205).
        PlaneShootStarter.stage.touchDown(x, HEIGHT - y, 0, 0);
        PlaneShootStarter.stage.touchUp(x, HEIGHT - y, 0, 0);
    }

    void tapPlay() {
        // The play button's spot, which menuWaitsForPlay checks with a hit test; the frame lets
        // the game act on the tap.
        tap(115, 115);
        frames(1);
    }

    Preferences prefs() {
        return Gdx.app.getPreferences("High Score");
    }

    Body plane() {
        Array<Body> bodies = new Array<>();
        PlaneShootStarter.world.getBodies(bodies);
        // The first kinematic body found is taken as the plane.
        for (Body body : bodies) if (body.getType() == BodyType.KinematicBody) return body;
        throw new AssertionError("no plane");
    }

    Vector2 rocket() {
        return PlaneShootStarter.eagleBody.getPosition();
    }

    int field(String name) throws Exception {
        Field field = PlaneShootStarter.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(game);
    }

    void assertRocketAtBase(float speed) {
        assertEquals(new Vector2(0, 1), rocket());
        assertEquals(new Vector2(0, speed), PlaneShootStarter.eagleBody.getLinearVelocity());
    }

    void assertNewPlane() {
        // A new plane starts 27 units to one side of x = 0, on either side.
        assertEquals(27, Math.abs(plane().getPosition().x), 0.001f);
    }

    /** Fires when the rocket will reach the plane's height just as the plane crosses x = 0. */
    void shootPlane() {
        for (int i = 0; i < 200; i++) {
            Vector2 position = plane().getPosition();
            // At speed 85 from y = 1, the rocket needs (y - 1) / 85 seconds to reach the plane,
            // which moves vx times that meanwhile. For example, with y = 18 and vx = 34 the rocket
            // takes 0.2 s and the plane moves 6.8, so the rocket fires once x is between -7.8 and
            // -5.8.
            if (Math.abs(position.x + plane().getLinearVelocity().x * (position.y - 1) / 85) < 1) {
                tap(300, 300);
                // Steps until the rocket body sleeps or 30 frames (0.5 s) pass.
                for (int flight = 0; flight < 30 && PlaneShootStarter.eagleBody.isAwake(); flight++) frames(1);
                return;
            }
            frames(1);
        }
        throw new AssertionError("no shot");
    }

    void letPlaneEscape() {
        // State 1 is the running game; waits up to 200 frames for it to end.
        for (int i = 0; i < 200 && game.state == 1; i++) frames(1);
        assertEquals(2, game.state);
    }

    @Test
    public void menuWaitsForPlay() {
        assertNewPlane();
        // Copied because later frames update the body's position vector.
        Vector2 start = plane().getPosition().cpy();
        tap(300, 300);
        PlaneShootStarter.stage.keyDown(Keys.SPACE);
        frames(10);
        assertEquals(start, plane().getPosition());
        assertRocketAtBase(0);
        assertTrue(PlaneShootStarter.stage.hit(115, 115, true) instanceof Button);

        tapPlay();
        assertEquals(1, game.state);
        assertFalse(PlaneShootStarter.stage.hit(115, 115, true) instanceof Button);
        frames(10);
        // With a delta of 1, the plane must have moved more than a unit; 10 frames at 27 or more
        // give at least 4.5.
        assertNotEquals(start.x, plane().getPosition().x, 1);
        assertTrue(start.y >= 10 && start.y <= 20);
        // Measures speed toward the centre: a plane starting at x = 27 with vx = -30 gives 30.
        float speed = -plane().getLinearVelocity().x * Math.signum(start.x);
        assertTrue(speed >= 27 && speed <= 40);
    }

    @Test
    public void tapAndSpaceFireRocket() {
        tapPlay();
        // Firing takes effect at once, before any frame runs.
        tap(300, 300);
        assertRocketAtBase(85);
        frames(5);
        assertTrue(rocket().y > 5);
        // Space during a flight sends the rocket back to the base and fires it again.
        PlaneShootStarter.stage.keyDown(Keys.SPACE);
        assertRocketAtBase(85);
    }

    @Test
    public void hitScoresAndBringsNewPlaneAndRocket() throws Exception {
        tapPlay();
        shootPlane();
        assertEquals(1, field("score"));
        assertNewPlane();
        assertRocketAtBase(0);
    }

    @Test
    public void rocketPastThirtyWaitsAtBase() {
        tapPlay();
        tap(300, 300);
        float top = 0;
        // Unchecked, 30 frames at 85 would carry the rocket past y = 43, so a top above 29 shows
        // it rose and then returned.
        for (int i = 0; i < 30; i++) {
            top = Math.max(top, rocket().y);
            frames(1);
        }
        assertTrue(top > 29);
        assertRocketAtBase(0);
    }

    @Test
    public void missEndsRunAndStoresOnlyHigherBest() throws Exception {
        tapPlay();
        shootPlane();
        letPlaneEscape();
        assertEquals(1, prefs().getInteger("highScore"));

        game.dispose();
        // The new game reads the stored best of 1 back into its field.
        startGame();
        assertEquals(1, field("highScore"));
        tapPlay();
        letPlaneEscape();
        // This run scores 0, so the lower score leaves the stored 1 alone.
        assertEquals(1, prefs().getInteger("highScore"));
    }

    @Test
    public void playAgainStartsNewRunAtZeroThenQuits() throws Exception {
        tapPlay();
        shootPlane();
        letPlaneEscape();
        // One frame after the run ends, the play button is tapped at the same spot as on the menu.
        frames(1);
        tapPlay();
        assertEquals(1, game.state);
        assertEquals(0, field("score"));
        assertNewPlane();
        assertRocketAtBase(0);
        game.dispose();
    }
}
