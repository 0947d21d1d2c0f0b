/*
 * Runs a one-tap shooting game on libGDX with a Box2D world: a plane crosses the screen sideways,
 * and each tap or Space press launches a rocket straight up from the bottom centre. render is the
 * whole game loop. It is driven by state (0 menu, 1 playing, 2 game over) and by selection, which
 * the play button's listener sets to 1 and render reads and resets. The contact listener only tags
 * a body. render reads that tag after world.step, scores the hit and destroys and rebuilds both
 * bodies, so no body is destroyed while the world is stepping. The best score is kept in
 * Preferences under "highScore".
 */
package com.veldarix.planeshoot;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

public class PlaneShootStarter extends ApplicationAdapter {

    private OrthographicCamera camera;
    SpriteBatch batch;

    /**
     * While playing it holds only the plane and the rocket, so any contact it reports is a hit
     * between those two bodies.
     */
    static World world;
    private Body fishBody;
    /**
     * Replaced by a new body each time the rocket is relaunched, hits or leaves the top, so a
     * reference kept across frames can point at a destroyed body.
     */
    static Body eagleBody;

    private TextureAtlas.AtlasRegion eagle;
    private TextureAtlas.AtlasRegion fish;
    private TextureAtlas.AtlasRegion fish2;
    private TextureAtlas.AtlasRegion explode;

    private Music explodeSound;
    private BitmapFont font;
    private BitmapFont titleFont;
    private Preferences prefs;

    // the height of the eagle.
    final static float eagleH = 2;
    // the width of the eagle.
    final static float eagleW = 1;
    // the height of the fish.
    final static float fishH = 2;
    // the width of the fish.
    final static float fishW = 5;
    // the min speed of a fish.
    final static int fishspeedMi = 27;
    // the max speed of a fish.
    final static int fishspeedMa = 40;
    // the speed of a eagle.
    final static int eaglespeed = 85;

    // the state of the game: 0 waiting to start, 1 playing, 2 over.
    int state = 0;
    // the status of the call back.(menu)
    static int selection = 0;

    static Stage stage;
    private Button ok;
    private TextureAtlas.AtlasRegion region_ok;
    private TextureAtlas.AtlasRegion region_background;
    private Image backgroundImage;

    /**
     * Reset to 0 only when a new round starts from the game-over screen.
     */
    private int score = 0;
    /**
     * Loaded from preferences in create and written back when a round ends with a higher score.
     */
    private int highScore = 0;

    public void create() {
        prefs = Gdx.app.getPreferences("High Score");
        highScore = prefs.getInteger("highScore", 0);
        explodeSound = Gdx.audio.newMusic(Gdx.files.internal("explode.wav"));

        stage = new Stage(new ScreenViewport());

        // The view spans 48 by 32 world units centred on (0, 16), so the visible area is x -24..24
        // and y 0..32.
        camera = new OrthographicCamera(48, 32);
        camera.position.set(0, 16f, 0);
        batch = new SpriteBatch();

        font = new BitmapFont(Gdx.files.internal("font20.fnt"), false);
        font.setColor(Color.RED);

        titleFont = new BitmapFont(Gdx.files.internal("font50.fnt"), false);
        titleFont.setColor(Color.RED);

        TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("atlas/pack.atlas"));

        eagle = atlas.findRegion("rocket");

        fish = atlas.findRegion("plane");
        fish2 = atlas.findRegion("plane2");
        explode = atlas.findRegion("explode");

        region_ok = atlas.findRegion("play_btn");

        region_background = atlas.findRegion("background");

        TextureRegionDrawable draw_ok = new TextureRegionDrawable(region_ok);
        ok = new Button(draw_ok);
        ok.setSize(150, 70);
        ok.setPosition(40, 80);

        backgroundImage = new Image(region_background) ;
        // Made 10 pixels larger and shifted by -5 so the image overlaps each screen edge by 5
        // pixels.
        backgroundImage.setSize(Gdx.graphics.getWidth()+10, Gdx.graphics.getHeight()+10);
        backgroundImage.setPosition(-5, -5);

        stage.addActor(backgroundImage);

        // The world and its first two bodies exist before the first frame, so the first switch to
        // state 1 can play on them at once.
        createPhysicsWorld();

        Gdx.input.setInputProcessor(stage);

        ok.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                selection = 1;
                return true;
            }
        });

        // In state 1 any touch restarts the rocket: the old body is destroyed and a new one is
        // made at (0, 1) and sent up at 85 units per second, so a tap before the rocket leaves
        // cancels the current shot. In states 0 and 2 this listener does nothing.
        stage.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (state == 1) {
                    world.destroyBody(eagleBody);
                    createEagle();
                    Vector2 initSpeed = new Vector2(0, eaglespeed);
                    eagleBody.setLinearVelocity(initSpeed);
                    eagleBody.setAwake(true);
                }
                return true;
            }
            public boolean keyDown(InputEvent event, int keycode) {
                if (keycode == Keys.SPACE) {
                    // Space goes through the same launch path; the zero coordinates are never
                    // read.
                    return touchDown(event, 0, 0, 0, 0);
                }
                return true;
            }
        });
    }

    private void createPhysicsWorld() {
        // Gravity (0, 10) points up in this y-up view, so it speeds the rocket upward; the
        // kinematic plane is not affected by gravity.
        world = new World(new Vector2(0, 10), true);
        createFish();
        createEagle();
        world.setContactListener(new ContactListener() {
            @Override
            public void beginContact(Contact contact) {
                // Only fixture A's body is tagged, and either body can be A, which is why render
                // checks both bodies for the tag.
                Body body = contact.getFixtureA().getBody();
                if (body != null)
                    body.setUserData("contacted");
            }

            @Override
            public void endContact(Contact contact) {

            }

            @Override
            public void preSolve(Contact contact, Manifold oldManifold) {

            }

            @Override
            public void postSolve(Contact contact, ContactImpulse impulse) {

            }
        });
    }

    /**
     * Spawns the plane on a random side, at a height of 10..20 with a vertical drift of -4..4.
     * From x -27 it flies right at 27..40 units per second; from x 27 it flies left at the same
     * speeds. All of these are integers picked inclusively. The horizontal speed is never zero, so
     * render always has a direction to pick a sprite from. At speed 27 the plane needs about 2.1
     * seconds to cover the 57 units from -27 to the game-over edge at 30.
     */
    private void createFish() {
        PolygonShape boxPoly = new PolygonShape();
        boxPoly.setAsBox(fishW / 2, fishH / 2);
        BodyDef boxBodyDef = new BodyDef();
        boxBodyDef.type = BodyType.KinematicBody;

        if (MathUtils.randomBoolean()) {
            boxBodyDef.position.x = -27;
            boxBodyDef.position.y = MathUtils.random(10, 20);
            fishBody = world.createBody(boxBodyDef);
            fishBody.createFixture(boxPoly, 1);
            int xs = MathUtils.random(fishspeedMi, fishspeedMa);
            int ys = MathUtils.random(-4, 4);
            Vector2 initSpeed = new Vector2(xs, ys);
            fishBody.setLinearVelocity(initSpeed);
        } else {
            boxBodyDef.position.x = 27;
            boxBodyDef.position.y = MathUtils.random(10, 20);
            fishBody = world.createBody(boxBodyDef);
            fishBody.createFixture(boxPoly, 1);
            int xs = MathUtils.random(-fishspeedMa, -fishspeedMi);
            int ys = MathUtils.random(-4, 4);
            Vector2 initSpeed = new Vector2(xs, ys);
            fishBody.setLinearVelocity(initSpeed);
        }
        // The shape is needed only to build the fixture, so it is released once the fixture
        // exists.
        boxPoly.dispose();
        fishBody.setUserData("fish");
    }

    /**
     * Makes the rocket a 1 by 2 dynamic box at (0, 1) and puts it to sleep, so it stays put until
     * the launch listener gives it a velocity and wakes it.
     */
    private void createEagle() {
        PolygonShape boxPoly = new PolygonShape();
        boxPoly.setAsBox(eagleW / 2, eagleH / 2);
        BodyDef boxBodyDef = new BodyDef();
        boxBodyDef.type = BodyType.DynamicBody;

        boxBodyDef.position.x = 0;
        boxBodyDef.position.y = 1;

        eagleBody = world.createBody(boxBodyDef);
        eagleBody.createFixture(boxPoly, 1);
        eagleBody.setAwake(false);

        boxPoly.dispose();
    }

    public void render() {
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.draw();
        // Switches the batch to pixel coordinates for the score text; the play branch later
        // switches it to the camera's world units.
        batch.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        batch.begin();
        font.draw(batch, "Score " + score, Gdx.graphics.getWidth() - 150, Gdx.graphics.getHeight() - 50);
        batch.end();

        // Game is waiting to start.
        if (state == 0) {
            if (selection == 0) {
                stage.addActor(ok);
                batch.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                batch.begin();
                titleFont.draw(batch, "PLANE SHOOT", Gdx.graphics.getWidth() / 2 - 170, Gdx.graphics.getHeight() / 2 + 70);

                font.draw(batch, "BEST " + highScore, Gdx.graphics.getWidth() / 2 - 50, Gdx.graphics.getHeight() / 2);
                batch.end();
            } else if (selection == 1) {
                // The button was pressed. For the first round, play starts on the bodies built in
                // create.
                ok.remove();
                state = 1;
                selection = 0;
            }
        }
        // Game starts.
        else if (state == 1) {
            // Steps by this frame's own delta time, using 8 velocity and 3 position iterations.
            world.step(Gdx.graphics.getDeltaTime(), 8, 3);
            camera.update();
            batch.getProjectionMatrix().set(camera.combined);
            batch.begin();

            Vector2 velocity = fishBody.getLinearVelocity();
            // fish2 is drawn while the plane moves right, fish while it moves left.
            if (velocity.x > 0) {
                Vector2 position = fishBody.getPosition();
                batch.draw(fish2, position.x - fishW / 2, position.y - fishH / 2, fishW, fishH);
            } else if (velocity.x < 0) {
                Vector2 position = fishBody.getPosition();
                batch.draw(fish, position.x - fishW / 2, position.y - fishH / 2, fishW, fishH);
            }

            // position is the rocket's centre; the explosion below is centred on the same point.
            Vector2 position = eagleBody.getPosition();
            batch.draw(eagle, position.x - eagleW / 2, position.y - eagleH / 2, eagleW, eagleH);

            // The == test compares references. It matches because both "contacted" literals are
            // the same interned string constant.
            if (fishBody.getUserData() == "contacted" || eagleBody.getUserData() == "contacted") {
                // Destroying both bodies here, after world.step has returned, keeps the world from
                // being changed during a step. The explosion shows for this frame only, because
                // new bodies replace the old ones at once.
                explodeSound.play();
                score++;
                // A 10 by 10 box offset by 5 is centred on the rocket.
                batch.draw(explode, position.x - 5, position.y - 5, 10, 10);
                world.destroyBody(fishBody);
                world.destroyBody(eagleBody);

                createFish();
                createEagle();
            } else {

                Vector2 pos = fishBody.getPosition();
                // The round ends once the plane passes x 30 either way, 6 units past the visible
                // edge at ±24. Both bodies are destroyed here but not recreated; the state 2
                // branch rebuilds them.
                if (pos.x > 30 || pos.x < -30) {
                    world.destroyBody(fishBody);
                    world.destroyBody(eagleBody);
                    state = 2;
                    if (score > highScore) {
                        highScore = score;
                        prefs.putInteger("highScore", highScore);
                        prefs.flush();
                    }
                } else if (eagleBody.getPosition().y > 30) {
                    world.destroyBody(eagleBody);
                    createEagle();
                }
            }
            batch.end();
        }
        // Game over.
        else if (state == 2) {
            if (selection == 0) {
                stage.addActor(ok);
                batch.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                batch.begin();
                titleFont.draw(batch, "GAME OVER", Gdx.graphics.getWidth() / 2 - 170, Gdx.graphics.getHeight() / 2 + 70);
                font.draw(batch, "BEST " + highScore, Gdx.graphics.getWidth() / 2 - 50, Gdx.graphics.getHeight() / 2);
                batch.end();
            } else if (selection == 1) {
                ok.remove();
                // Rebuilds the bodies destroyed at game over before switching to state 1, because
                // the play branch reads fishBody and eagleBody on its next frame.
                createFish();
                createEagle();
                score = 0;
                state = 1;
                selection = 0;
            }
        }
    }

    public void dispose() {
        world.dispose();

        font.dispose();
        titleFont.dispose();

        eagle.getTexture().dispose();
        fish.getTexture().dispose();
        fish2.getTexture().dispose();
        explode.getTexture().dispose();
        region_ok.getTexture().dispose();
        region_background.getTexture().dispose();

        explodeSound.dispose();

        stage.dispose();

        batch.dispose();
    }

}
