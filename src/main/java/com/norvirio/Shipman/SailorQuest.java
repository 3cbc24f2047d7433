/*
 * Runs a libGDX sailing game from a single object that is both the frame loop and the touch
 * handler. create loads textures, sprites, the water shader and a small Box2D chain for the main
 * menu, and render draws one frame per call by branching on gameState. Touch callbacks mostly set
 * shared fields such as initXf/initYf, the rotation speeds, tempState, fadeCounter and
 * levelToLoad, and the next render acts on them. A screen change sets tempState and drops
 * fadeCounter, and render swaps gameState at the darkest point of the fade, holding black while a
 * level loads. Lives, unlocked levels, best coins per level and the audio switches persist in
 * Preferences, and lives come back as wall-clock time passes.
 */
package com.norvirio.Shipman;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.JointDef.JointType;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * create registers this object as the input processor, so libGDX calls both its frame callbacks
 * and its touch callbacks, and the two sides share state only through the fields below.
 */
public class SailorQuest implements ApplicationListener, InputProcessor {

    /**
     * Static sound handles, filled from the asset manager during the splash screen; they stay null
     * until the first splash frame has loaded them, so nothing may play before then.
     */
    public static Sound buttonSound, coinSound, explodeSound, explodeBGSound, seaGullSound;
    /**
     * Fade progress at or above this value counts as finished: only then are taps on screen
     * buttons acted on, and the black overlay is drawn only while the counter is below it.
     */
    private final float fadeThreshold = .97f;
    ShaderProgram defaultShader;
    /**
     * Persistent store for lives, the regen timestamp "prevTime", unlocked levels, best coins per
     * level and the audio flags; each method here that writes to it also flushes.
     */
    Preferences save;
    private OrthographicCamera camera = null;
    private SpriteBatch batch, shaderBatch, textBatch;
    /**
     * w and h are screen pixels and ar is h / w; initXf/initYf hold the last tap in world units
     * for render to test; cameraShake decays each frame; fadeCounter starts at 2, past the fade
     * range, so no fade runs at launch.
     */
    private float w, h, ar, offsetY, initXf, initYf, cameraShake, fadeCounter = 2f, angleWave = 0, fadedelta = 0;
    private Texture allSprites, wheelTexture, splashTexture, waterTexture, paperTexture;
    private Wheel wheel;
    private Ship ship;
    private Sprite wheelSprite, shipSprite, islandSprite, foamSprite, paperSprite,
            playSprite, pauseSprite, restartSprite, levelsSprite, nextSprite, woodSprite, mmplayHitSprite,
            mmsettingsHitSprite, mmexitHitSprite, mmplaySprite, mmsettingsSprite, mmexitSprite, backgroundSprite,
            waterSprite, fireSprite, fadeSprite, lightSprite, bg_treeSprite, coinSprite, logoSprite, resetSprite,
            musicSprite, soundSprite, splashSprite, birdSprite, ropeSprite;
    /**
     * Index k of both arrays follows Box2D body k + 1 (play, settings, exit): render moves them
     * onto the swinging bodies and touchUp hit-tests the hit sprites where render last left them.
     */
    private Array<Sprite> menuHitSprites, menuSprites;
    /**
     * bodies[0] is the static anchor; each later body hangs from the one before it by a rope
     * joint.
     */
    private Array<Body> bodies;
    private Array<Bird> birds;
    private Array<Island> islands;
    private Array<WaterParticle> particles;
    /**
     * Explosions set off by other explosions go to fireParticlesToAdd, because
     * handleExplosionCollision runs inside render's loop over fireParticles; render merges them
     * into the live list on a later tick.
     */
    private Array<FireParticle> fireParticles, fireParticlesToAdd;
    private Texture background, bg_trees;
    private String vertexShader, fragmentShader;
    ShaderProgram shader;
    private Calendar now;
    /**
     * Scratch text reused by every font.draw call in render; it keeps its last value between
     * frames.
     */
    private String str = "";
    private BitmapFont font;
    private AssetManager assetManager;
    private CoinContainer coinContainer;
    /**
     * prevRot is the touch angle at the last touch or drag event and initRot the angle when the
     * finger went down; on release their difference sets the fling speed.
     */
    private float prevRot, initRot;
    /**
     * levelToLoad stays -1 except while a level waits for the fade to reach black; prevX/prevY are
     * the press position in pixels used to tell a tap from a drag.
     */
    private int prevX, prevY, levelToLoad = -1;
    /**
     * Camera zoom during play; 1.25 shows a quarter more world on each axis than the zoom of 1
     * used for menus and the HUD.
     */
    private float gameZoom = 1.25f;

    /**
     * Minutes needed to regain one life.
     */
    private final int nextLife = 20;
    /**
     * Cap on stored lives, and also the count a new or cleared save starts with.
     */
    private final int maxLives = 15;

    /**
     * Platform bridge; only its showAds switch is called here.
     */
    private IActivityRequestHandler handler;

    /**
     * Keeps the platform handler; all other setup waits for create, which libGDX calls once the
     * application starts.
     */
    public SailorQuest(IActivityRequestHandler handler) {
        this.handler = handler;
    }

    @Override
    public void create() {
        assetManager = new AssetManager();
        // Loads or seeds the save first, which also sets the sound and music flags that playButton
        // and the menu audio read.
        initSave();
        // The shader sources are read as plain text here and compiled further down, once
        // ShaderProgram.pedantic has been turned off.
        vertexShader = Gdx.files.internal("data/vertexShader.glsl").readString();
        fragmentShader = Gdx.files.internal("data/defaultPixelShader.glsl").readString();

        coinContainer = new CoinContainer();
        cameraShake = 0;

        // Catching the back key sends Android's back press to keyDown instead of leaving the app.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setInputProcessor(this);
        w = Gdx.graphics.getWidth();
        h = Gdx.graphics.getHeight();
        ar = h / w;

        // Vertical shift for the menu boards, chosen by screen shape: ar 1.777 (16:9 portrait)
        // takes the second branch, -1.95 + 1.777 = -.173, while ar 1.333 gives -1.75 + 1.333 =
        // -.417.
        offsetY = ar < 1.5 ? -1.75f + ar : -1.95f + ar;

        font = new BitmapFont(Gdx.files.internal("myfont.fnt"), Gdx.files.internal("myfont.png"), false);
        font.setColor(Color.WHITE);
        font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        // Initial glyph scale grows with screen width, 1080 px giving 3.6; render sets its own
        // scale before each draw.
        font.getData().setScale(w / 300f);

        // The viewport is one world unit wide, so sizes and positions below are fractions of
        // screen width, and ar / 2 is the top edge.
        camera = new OrthographicCamera(1, ar);
        // batch follows the moving camera, shaderBatch draws only the water through the custom
        // shader with the projection fixed here, and textBatch keeps its default pixel projection,
        // so all font positions below are screen pixels.
        batch = new SpriteBatch();
        shaderBatch = new SpriteBatch();
        textBatch = new SpriteBatch();
        batch.setProjectionMatrix(camera.combined);

        // With pedantic off, setting a uniform or attribute the compiled program lacks is ignored
        // instead of throwing.
        ShaderProgram.pedantic = false;
        shader = new ShaderProgram(vertexShader, fragmentShader);

        defaultShader = SpriteBatch.createDefaultShader();
        shaderBatch.setShader(shader);
        shaderBatch.setProjectionMatrix(camera.combined);

        background = new Texture(Gdx.files.internal("images/bg.png"));
        splashTexture = new Texture(Gdx.files.internal("images/Urban Panda.png"));

        backgroundSprite = new Sprite(background);
        // One world unit wide with the texture's aspect kept; the bottom-left sits at the left
        // edge x -.5 and y = ar / 2 - 2, two units below the top edge.
        backgroundSprite.setSize(1, 1 * backgroundSprite.getHeight() / backgroundSprite.getWidth());
        backgroundSprite.setOrigin(0, 0);
        backgroundSprite.setPosition(-.5f, -2 + (ar / 2));

        bg_trees = new Texture(Gdx.files.internal("images/bg_tree.png"));
        bg_treeSprite = new Sprite(bg_trees);
        bg_treeSprite.setSize(1, 1 * bg_treeSprite.getHeight() / bg_treeSprite.getWidth());
        // Centre origin so the 1.1 scale grows the trees evenly around the middle.
        bg_treeSprite.setOrigin(bg_treeSprite.getWidth() / 2f, bg_treeSprite.getHeight() / 2);
        bg_treeSprite.setPosition(-.5f, -2 + (ar / 2));
        bg_treeSprite.setScale(1.1f);

        allSprites = new Texture(Gdx.files.internal("images/sprites.png"));
        allSprites.setFilter(TextureFilter.Linear, TextureFilter.Linear);

        waterTexture = new Texture(Gdx.files.internal("images/water.png"));
        waterTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);

        wheelTexture = new Texture(Gdx.files.internal("images/wheel.png"));
        wheelTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);

        paperTexture = new Texture(Gdx.files.internal("images/wood.png"));
        paperTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);

        birdSprite = new Sprite(new TextureRegion(allSprites, 384, 128, 64, 64));
        birdSprite.setSize(.1f, .1f);
        birdSprite.setOrigin(birdSprite.getWidth() / 2, birdSprite.getHeight() / 2);

        TextureRegion wheelRegion = new TextureRegion(wheelTexture, 0, 0, 512, 512);
        wheelSprite = new Sprite(wheelRegion);
        // .8 wide with the texture's aspect kept.
        wheelSprite.setSize(.8f, .8f * wheelSprite.getHeight() / wheelSprite.getWidth());
        wheelSprite.setOrigin(wheelSprite.getWidth() / 2, wheelSprite.getHeight() / 2);
        // Centred horizontally with its bottom .2 below the screen's bottom edge -ar / 2, so the
        // lower part of the wheel is cut off.
        wheelSprite.setPosition(-wheelSprite.getWidth() / 2, -ar / 2 - .2f);

        wheel = new Wheel();

        shipSprite = new Sprite(allSprites);
        shipSprite.setRegion(0, 64, 64, 64);
        shipSprite.setSize(.1f, .1f * shipSprite.getHeight() / shipSprite.getWidth());
        shipSprite.setOrigin(shipSprite.getWidth() / 2, shipSprite.getHeight() / 2);
        shipSprite.setPosition(-.5f, 0);

        ship = new Ship(0, 0, .1f, this);

        islandSprite = new Sprite(allSprites);
        islandSprite.setSize(.1f, .1f * islandSprite.getHeight() / islandSprite.getWidth());
        islandSprite.setOrigin(islandSprite.getWidth() / 2, islandSprite.getHeight() / 2);
        islandSprite.setPosition(-.5f, 0);

        foamSprite = new Sprite(allSprites);
        // Height is a sixteenth of the width, matching the 128 by 8 strips the foam particles
        // select later.
        foamSprite.setSize(.1f, .1f / 16f);
        foamSprite.setOrigin(foamSprite.getWidth() / 2, foamSprite.getHeight() / 2);
        foamSprite.setColor(1, 1, 1, .5f);
        foamSprite.setScale(1.3f);

        paperSprite = new Sprite(paperTexture);
        paperSprite.setSize(.9f, .9f);
        paperSprite.setOrigin(paperSprite.getWidth() / 2, paperSprite.getHeight() / 2);
        // The .9 square's top lies on the top edge ar / 2; render moves and rescales this sprite
        // per screen and restores it here-like afterwards.
        paperSprite.setPosition(-paperSprite.getWidth() / 2, ar / 2 - .9f);

        pauseSprite = new Sprite(allSprites);
        pauseSprite.setSize(.2f, .2f);
        pauseSprite.setOrigin(-pauseSprite.getWidth() / 2, -pauseSprite.getHeight() / 2);
        pauseSprite.setRegion(0, 128, 64, 64);
        // Top-right corner: x runs .25 to .45 and the top sits .04 below the top edge.
        pauseSprite.setPosition(.25f, ar / 2 - pauseSprite.getHeight() * 1.2f);
        pauseSprite.setColor(1, 1, 1, .9f);

        playSprite = new Sprite(new TextureRegion(allSprites, 64, 129, 64, 64));
        playSprite.setSize(.2f, .2f);
        playSprite.setOrigin(playSprite.getWidth() / 2, playSprite.getHeight() / 2);
        playSprite.setPosition(-playSprite.getWidth() / 2, ar / 2 - .75f);

        woodSprite = new Sprite(new TextureRegion(allSprites, 128, 384, 128, 128));
        woodSprite.setSize(.3f, .3f);
        woodSprite.setOrigin(woodSprite.getWidth() / 2, woodSprite.getHeight() / 2);

        mmplayHitSprite = new Sprite(new TextureRegion(allSprites, 128, 384, 128, 128));
        // The hit sprites are the visible wooden boards of the menu; woodSprite supplies only
        // their .3 size and the half-size offsets used to centre them on the bodies.
        mmplayHitSprite.setSize(woodSprite.getWidth(), woodSprite.getHeight());
        mmplayHitSprite.setOrigin(mmplayHitSprite.getWidth() / 2, mmplayHitSprite.getHeight() / 2);

        mmsettingsHitSprite = new Sprite(new TextureRegion(allSprites, 128, 384, 128, 128));
        mmsettingsHitSprite.setSize(woodSprite.getWidth(), woodSprite.getHeight());
        mmsettingsHitSprite.setOrigin(mmsettingsHitSprite.getWidth() / 2, mmsettingsHitSprite.getHeight() / 2);

        mmexitHitSprite = new Sprite(new TextureRegion(allSprites, 128, 384, 128, 128));
        mmexitHitSprite.setSize(woodSprite.getWidth(), woodSprite.getHeight());
        mmexitHitSprite.setOrigin(mmexitHitSprite.getWidth() / 2, mmexitHitSprite.getHeight() / 2);

        menuHitSprites = new Array<Sprite>();
        menuHitSprites.add(mmplayHitSprite);
        menuHitSprites.add(mmsettingsHitSprite);
        menuHitSprites.add(mmexitHitSprite);

        mmplaySprite = new Sprite(new TextureRegion(allSprites, 64, 192, 64, 62));
        mmplaySprite.setSize(.2f, .2f);
        mmplaySprite.setOrigin(mmplaySprite.getWidth() / 2, mmplaySprite.getHeight() / 2);

        mmsettingsSprite = new Sprite(new TextureRegion(allSprites, 0, 192, 64, 62));
        mmsettingsSprite.setSize(.152f, .152f);
        mmsettingsSprite.setOrigin(mmsettingsSprite.getWidth() / 2, mmsettingsSprite.getHeight() / 2);

        mmexitSprite = new Sprite(new TextureRegion(allSprites, 128, 192, 64, 64));
        mmexitSprite.setSize(.152f, .152f);
        mmexitSprite.setOrigin(mmexitSprite.getWidth() / 2, mmexitSprite.getHeight() / 2);

        nextSprite = new Sprite(new TextureRegion(allSprites, 258, 194, 64, 62));
        nextSprite.setSize(.2f, .2f);
        nextSprite.setOrigin(nextSprite.getWidth() / 2, nextSprite.getHeight() / 2);
        // Shared by several buttons: render swaps its region, scale, rotation and position per
        // screen, then restores this spot for the end-of-level overlay.
        nextSprite.setPosition(-nextSprite.getWidth() / 2 + .25f, ar / 2 - .75f);

        ropeSprite = new Sprite(new TextureRegion(allSprites, 0, 504, 128, 8));
        // A .4 by .025 strip drawn between each pair of menu bodies.
        ropeSprite.setSize(.4f, .025f);
        ropeSprite.setOrigin(ropeSprite.getWidth() / 2, ropeSprite.getHeight() / 2);

        menuSprites = new Array<Sprite>();
        menuSprites.add(mmplaySprite);
        menuSprites.add(mmsettingsSprite);
        menuSprites.add(mmexitSprite);

        restartSprite = new Sprite(new TextureRegion(allSprites, 128, 128, 64, 62));
        restartSprite.setSize(.2f, .2f);
        restartSprite.setOrigin(restartSprite.getWidth() / 2, restartSprite.getHeight() / 2);
        restartSprite.setPosition(-restartSprite.getWidth() / 2 - .25f, ar / 2 - .75f);

        levelsSprite = new Sprite(new TextureRegion(allSprites, 192, 128, 64, 64));
        levelsSprite.setSize(.2f, .2f);
        levelsSprite.setOrigin(restartSprite.getWidth() / 2, restartSprite.getHeight() / 2);
        levelsSprite.setPosition(-restartSprite.getWidth() / 2 + .25f, ar / 2 - .75f);

        // Repeat wrap lets render scroll the water by shifting UVs past 1 without moving the
        // sprite.
        waterTexture.setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
        waterSprite = new Sprite(waterTexture);
        // Twice the viewport on each axis, centred on the origin.
        waterSprite.setSize(2, 2 * ar);
        waterSprite.setOrigin(waterSprite.getWidth() / 2, waterSprite.getHeight() / 2);
        waterSprite.setPosition(-waterSprite.getWidth() / 2, -waterSprite.getHeight() / 2);

        fadeSprite = new Sprite(new TextureRegion(allSprites, 320, 320, 128, 5));
        // Covers the whole viewport; alpha starts at 0 and render sets it from fadeCounter.
        fadeSprite.setSize(1, 1 * ar);
        fadeSprite.setPosition(-fadeSprite.getWidth() / 2, -fadeSprite.getHeight() / 2);
        fadeSprite.setColor(0, 0, 0, 0);

        fireSprite = new Sprite(new TextureRegion(allSprites, 448, 128, 64, 64));
        fireSprite.setSize(.2f, .2f);
        fireSprite.setOrigin(fireSprite.getWidth() / 2, fireSprite.getHeight() / 2);
        fireSprite.setPosition(-fireSprite.getWidth() / 2, -ar / 2 + .1f);

        lightSprite = new Sprite(new TextureRegion(allSprites, 448, 192, 64, 64));
        lightSprite.setSize(.6f, .6f);
        lightSprite.setOrigin(lightSprite.getWidth() / 2, lightSprite.getHeight() / 2);
        lightSprite.setPosition(0, 0);

        coinSprite = new Sprite(new TextureRegion(allSprites, 322, 128, 64, 64));
        coinSprite.setSize(.075f, .075f);

        fireParticles = new Array<FireParticle>();
        fireParticlesToAdd = new Array<FireParticle>();

        logoSprite = new Sprite(new TextureRegion(allSprites, 256, 256, 256, 256));
        logoSprite.setSize(.8f, .8f);
        logoSprite.setOrigin(logoSprite.getWidth() / 2, 0);
        // Origin at the bottom centre; the top of the .8 square sits .0 below the top edge, and
        // render adds a small bob.
        logoSprite.setPosition(-logoSprite.getWidth() / 2, -.8f + ar / 2);

        musicSprite = new Sprite(new TextureRegion(allSprites, 194, 320, 64, 64));
        musicSprite.setSize(.2f, .2f);
        musicSprite.setOrigin(musicSprite.getWidth() / 2, musicSprite.getHeight() / 2);
        // The settings column stacks music, sound and reset at y = ar / 5, 0 and -ar / 5, each
        // centred on x 0.
        musicSprite.setPosition(-musicSprite.getWidth() / 2, ar / 5 - musicSprite.getHeight() / 2);

        soundSprite = new Sprite(new TextureRegion(allSprites, 386, 194, 64, 62));
        soundSprite.setSize(.2f, .2f);
        soundSprite.setOrigin(soundSprite.getWidth() / 2, soundSprite.getHeight() / 2);
        soundSprite.setPosition(-soundSprite.getWidth() / 2, -soundSprite.getHeight() / 2);

        resetSprite = new Sprite(new TextureRegion(allSprites, 194, 256, 64, 64));
        resetSprite.setSize(.2f, .2f);
        resetSprite.setOrigin(resetSprite.getWidth() / 2, resetSprite.getHeight() / 2);
        resetSprite.setPosition(-resetSprite.getWidth() / 2, -ar / 5 - resetSprite.getHeight() / 2);

        splashTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        splashSprite = new Sprite(splashTexture);
        splashSprite.setSize(.75f, .75f);
        splashSprite.setOrigin(splashSprite.getWidth() / 2, splashSprite.getHeight() / 2);
        splashSprite.setPosition(-splashSprite.getWidth() / 2, -splashSprite.getHeight() / 2);

        birds = new Array<Bird>();
        bodies = new Array<Body>();

        // Seven birds at random positions in [-.5, .5) on each axis, with random angle and a size
        // factor from .5 to 1.5.
        for (int i = 0; i < 7; i++) {
            birds.add(new Bird((float) Math.random() - .5f, (float) Math.random() - .5f, (float) Math.random() * 360,
                    ((float) Math.random()) + .5f));
        }

        particles = new Array<WaterParticle>();

        // Builds the menu chain last; its bodies are only stepped once the first tap sets started.
        initBox2d();
        handler.showAds(false);
    }

    /**
     * Seeds defaults when "firstTime" is absent, since getBoolean then falls back to false;
     * otherwise restores the audio flags and credits lives earned while the app was closed.
     * clearSave depends on this same check to rebuild the defaults after wiping.
     */
    public void initSave() {
        save = Gdx.app.getPreferences("my-preferences");
        if (!save.getBoolean("firstTime")) {
            save.putBoolean("sound", true);
            save.putBoolean("music", true);
            sound = music = true;
            save.putBoolean("firstTime", true);
            save.putInteger("levels unlocked", 1);

            save.putInteger("lives", maxLives);

            saveTime();
            save.flush();
        } else {
            sound = save.getBoolean("sound");
            music = save.getBoolean("music");
            updateLives(false);

        }
    }

    /**
     * Reads the stored count directly, so it reflects any updateLives or subLife call made
     * earlier.
     */
    public int getLives() {
        return save.getInteger("lives");
    }

    /**
     * Decrements and flushes at once so a lost life survives the app closing; prevTime is left
     * alone, so regeneration keeps counting from the stored time.
     */
    public void subLife() {
        Gdx.app.log("SailorQuest", "lives: " + save.getInteger("lives"));
        save.putInteger("lives", save.getInteger("lives") - 1);
        save.flush();

    }

    /**
     * Stamps prevTime with the current time, starting the regen clock for the next life from now.
     */
    public void saveTime() {
        now = Calendar.getInstance();
        save.putLong("prevTime", now.getTimeInMillis());
        save.flush();
    }

    /**
     * Grants one life per full nextLife interval since prevTime. Example: 12 lives and 45 minutes
     * elapsed: 45 > 20 gives 13 and moves prevTime 20 minutes on, 25 > 20 gives 14 and moves it
     * again, then 5 minutes remain toward the next life.
     */
    public void updateLives(boolean silent) {
        int newLives = save.getInteger("lives");
        while (newLives < maxLives && elapsed() > TimeUnit.MINUTES.toMillis(nextLife)) {
            newLives++;
            addTime();
        }
        // At the cap the clock is restamped, so time spent full is not banked toward later lives.
        if (newLives >= maxLives) {
            saveTime();
        }
        // render calls this each frame on the levels screen with silent true; only the call from
        // initSave prints.
        if (!silent)
            System.out.println("added " + (newLives - save.getInteger("lives")) + " lives");
        save.putInteger("lives", newLives);
        save.flush();
    }

    /**
     * Moves prevTime forward by exactly one interval instead of to now, so the time beyond a whole
     * interval carries over to the next life.
     */
    public void addTime() {
        save.putLong("prevTime", save.getLong("prevTime") + TimeUnit.MINUTES.toMillis(nextLife));
        save.flush();
    }

    /**
     * Milliseconds since prevTime, read fresh from the system clock on each call.
     */
    public long elapsed() {
        now = Calendar.getInstance();
        return now.getTimeInMillis() - save.getLong("prevTime");
    }

    /**
     * Wipes every key, including "firstTime", so initSave reapplies the defaults: full lives, one
     * level unlocked, audio on.
     */
    public void clearSave() {
        save.clear();
        save.flush();
        initSave();
    }

    private World boxWorld;

    /**
     * Builds the main-menu chain: a static anchor and three boxes below it, each tied to the one
     * before by a rope joint; render draws the menu boards on bodies 1 to 3.
     */
    public void initBox2d() {
        // Loads the native library the Box2D World depends on before the first World is built.
        GdxNativesLoader.load();

        // Gravity pulls 20 units per second squared downward; passing false stops bodies from
        // sleeping, so the boards keep reacting to the forces render applies.
        boxWorld = new World(new Vector2(0, -20), false);

        for (int i = 0; i < 4; i++) {
            // Now create a BodyDef for the box
            BodyDef bodyDef = new BodyDef();
            bodyDef.type = i == 0 ? BodyType.StaticBody : BodyType.DynamicBody;
            // With int i from 0 to 3, i / 15 and i / 10 are both 0, so every body starts at (0,
            // .8).
            bodyDef.position.set(i == 0 ? 0 : (i / 15), .80f + i / 10);
            // Create the Body
            Body body = boxWorld.createBody(bodyDef);
            body.applyForce(i / 7, i / 7, i / 7, i / 7, true);

            // Now define the dimensions of the physics shape
            PolygonShape boxShape = new PolygonShape();
            // Half-extents of .05 give a .1 square.
            boxShape.setAsBox(.05f, .05f);

            // Create a fixture from the shape and attach to the body
            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = boxShape;
            // Density i * 2000 gives the three dynamic boxes 2000, 4000 and 6000; the anchor is
            // static, so its 0 has no effect.
            fixtureDef.density = i * 2000;
            fixtureDef.friction = 0.7f;
            fixtureDef.restitution = 0.1f;
            body.createFixture(fixtureDef);

            bodies.add(body);

            // From the second body on, each new body is tied to the previous one.
            if (bodies.size >= 2) {
                RopeJointDef rjd = new RopeJointDef();
                rjd.maxLength = .1f;
                rjd.bodyA = bodies.get(i - 1);
                rjd.bodyB = bodies.get(i);
                rjd.collideConnected = false;
                // The anchors sit .1 below A's centre and .1 above B's, and the rope allows at
                // most .1 between them, so neighbouring centres hang at most .3 apart vertically.
                rjd.localAnchorA.set(0, -.1f);
                rjd.localAnchorB.set(0, .1f);
                rjd.type = JointType.RopeJoint;
                boxWorld.createJoint(rjd);
            }
            // The fixture keeps its own copy of the shape, so the shape is freed on each pass.
            boxShape.dispose();

        }

    }

    @Override
    public void dispose() {
        // Releases the batches, textures, shaders, font and sounds; the asset manager also
        // disposes whatever it loaded.
        batch.dispose();
        allSprites.dispose();
        wheelTexture.dispose();
        seaGullSound.dispose();
        explodeBGSound.dispose();
        explodeSound.dispose();
        coinSound.dispose();
        shaderBatch.dispose();
        textBatch.dispose();
        shader.dispose();
        defaultShader.dispose();
        font.dispose();
        assetManager.dispose();
        background.dispose();
        bg_trees.dispose();
        splashTexture.dispose();
        waterTexture.dispose();
        paperTexture.dispose();
        System.out.println("Ok Bye :D");
    }

    @Override
    public void render() {

        if (gameState != GameState.SPLASH) {
            // Shake offsets are random in [0, cameraShake / 2000] and capped at .02 on each axis,
            // so 50 would give up to .025 but is clamped.
            if (cameraShake > 0) {
                float cdeltaX = cameraShake * (float) Math.random() / 2000f;
                float cdeltaY = cameraShake * (float) Math.random() / 2000f;
                if (cdeltaX > 0.02f) {
                    cdeltaX = 0.02f;
                }
                if (cdeltaY > 0.02f) {
                    cdeltaY = 0.02f;
                }

                camera.position.x = ship.x + cdeltaX;
                camera.position.y = ship.y + cdeltaY - .2f;
                cameraShake -= 1;
                // Decay subtracts 1 then keeps 90%: 50 becomes 44.1, then 38.79, and reaches zero
                // in a few dozen frames.
                cameraShake *= .9f;
                // The explosion rumble loop follows the shake, 44.1 / 50 giving volume .88, and is
                // silenced once shake is gone.
                explodeBGSound.setVolume(explodeBGId, cameraShake / 50f);
            } else {
                explodeBGSound.setVolume(explodeBGId, 0);
                camera.position.x = ship.x;
                // Centring the camera .2 below the ship places the ship .2 above the middle of the
                // screen.
                camera.position.y = ship.y - .2f;
            }
        }

        camera.update();
        batch.setProjectionMatrix(camera.combined);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        float waveTime = .05f;
        // The phase moves .05 per frame; wrapping back below 2π keeps the float from losing
        // precision over a long session.
        angleWave += waveTime;
        while (angleWave > Math.PI * 2)
            angleWave -= Math.PI * 2;

        // Uniforms can only be set while the program is bound, hence the begin/end pair around the
        // single set.
        shader.begin();
        shader.setUniformf("waveData", angleWave, 0.007f);
        shader.end();

        shaderBatch.begin();
        // The sprite never moves and shaderBatch keeps the projection from create; instead the UVs
        // slide. Two units span 16 tiles, so one tile is .125 wide, and shifting ship.x * 8 tiles
        // moves the water exactly ship.x units, keeping it fixed to the world. V runs downward,
        // hence the minus on ship.y.
        waterSprite.setU(0 + ship.x * 8);
        waterSprite.setU2(16 + ship.x * 8);
        waterSprite.setV(0 - ship.y * 8);
        waterSprite.setV2(0 - ship.y * 8 + 16 * ar);
        waterSprite.draw(shaderBatch);
        shaderBatch.end();

        batch.begin();

        // Settings and reset confirm share one panel drawn at the origin; buttons are tested
        // against the tap touchUp stored in initXf/initYf.
        if (gameState == GameState.SETTINGS || gameState == GameState.RESET) {
            camera.position.x = 0;
            camera.position.y = 0;
            camera.update();
            batch.setProjectionMatrix(camera.combined);
            paperSprite.setScale(1, 1);
            paperSprite.setPosition(-paperSprite.getWidth() / 2, -paperSprite.getWidth() / 2);
            paperSprite.draw(batch);
            // Extra height beyond a 4:3 screen: ar 1.777 gives .444, which lowers the back button
            // so it tracks the top edge.
            float delta = ar - 1.3333334f;

            nextSprite.setScale(.75f);
            // Swaps nextSprite to the back-arrow region; the levels screen does the same and
            // restores the default region afterwards.
            nextSprite.setRegion(322, 194, 64, 62);
            nextSprite.setPosition(.28f, ar / 2 - delta / 6f - .2f);
            nextSprite.draw(batch);
            if (nextSprite.getBoundingRectangle().contains(initXf, initYf) && fadeCounter >= fadeThreshold) {
                tempState = GameState.MAINMENU;
                fadeCounter = .01f;
                playButton();
            }
            // A switched-off option is drawn at half alpha.
            musicSprite.setColor(1, 1, 1, save.getBoolean("music") ? 1 : .5f);
            musicSprite.draw(batch);
            soundSprite.setColor(1, 1, 1, save.getBoolean("sound") ? 1 : .5f);
            soundSprite.draw(batch);
            resetSprite.draw(batch);
            // Clearing the stored tap means one tap is acted on in one frame only.
            initXf = 0;
            initYf = 0;
        }

        if (gameState == GameState.SPLASH) {
            splashSprite.draw(batch);
            // The batch holds its draws until end(), so clearing to white here lands beneath the
            // splash image and also hides the water drawn above.
            Gdx.gl.glClearColor(1, 1, 1, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            Gdx.gl.glClearColor(0, 0, 0, 0);
            // Loads all sounds on the first splash frame only; finishLoading blocks until they are
            // ready.
            if (counter < 1) {
                assetManager.load("sounds/coin2.ogg", Sound.class);
                assetManager.load("sounds/explosion2.ogg", Sound.class);
                assetManager.load("sounds/explosionBG.ogg", Sound.class);
                assetManager.load("sounds/seagulls.ogg", Sound.class);
                assetManager.load("sounds/button.ogg", Sound.class);

                assetManager.finishLoading();
            }

            // Fetched on every splash frame; the same loaded instances come back each time.
            buttonSound = assetManager.get("sounds/button.ogg", Sound.class);
            coinSound = assetManager.get("sounds/coin2.ogg", Sound.class);
            explodeSound = assetManager.get("sounds/explosion2.ogg", Sound.class);
            explodeBGSound = assetManager.get("sounds/explosionBG.ogg", Sound.class);
            seaGullSound = assetManager.get("sounds/seagulls.ogg", Sound.class);

            // Post-increment: the menu opens once counter has passed 400 frames. Both loops start
            // here; the rumble runs at volume 0 until a shake raises it.
            if (counter++ > splashThreshold) {
                counter = 0;
                explodeBGId = explodeBGSound.loop(0.0f);
                seaGullId = seaGullSound.loop(0.2f);
                gameState = GameState.MAINMENU;
                splashTexture.dispose();
            }

            batch.end();
        } else {

            // Level select: a 5 by 5 grid per page, drawn at the origin, with taps tested while
            // each island is being drawn because one sprite is repositioned for all 25.
            if (gameState == GameState.LEVELS) {
                camera.position.x = 0;
                camera.position.y = 0;
                camera.update();
                batch.setProjectionMatrix(camera.combined);
                for (int i = 0; i < 5; i++) {
                    for (int j = 0; j < 5; j++) {
                        // i is the column (left to right) and j the row from the bottom, so the
                        // top row j = 4 holds levels 0 to 4 and the bottom row 20 to 24; page 2
                        // adds 25.
                        int level = i - j * 5 + 20 + (page - 1) * 25;
                        // Indices above 47 are not drawn, so page 2 shows 25 to 47.
                        if (level <= 47) {
                            // "levels unlocked" counts from 1, so a new save opens only level 0.
                            if (level < save.getInteger("levels unlocked")) {
                                islandSprite.setColor(1, 1, 1, 1);
                                islandSprite.setRegion((ship.animationCounter + i + j) % 8 * 64, 0, 64, 64);
                                islandSprite.setPosition(i / 5f - .45f, j / 5f - .45f);
                                // Every level with index % 8 == 7 (7, 15, 23, 31, 39, 47) is a
                                // dimmed placeholder that only shows a notice when tapped.
                                if (level % 8 == 7) {
                                    islandSprite.setColor(.8f, .8f, .8f, .6f);
                                }
                                islandSprite.draw(batch);
                                if (islandSprite.getBoundingRectangle().contains(initXf, initYf)
                                        && fadeCounter >= fadeThreshold) {
                                    initXf = 0;
                                    initYf = 0;
                                    playButton();
                                    if (level % 8 == 7) {
                                        started = false;
                                        notification = "\n\nAvailable in next Version";
                                        tempState = GameState.LEVELS;
                                        gameState = GameState.LEVELS;
                                    } else {
                                        // With a life left the frame ends early: ads turn on, the
                                        // level is queued and the fade starts; the fade block
                                        // later holds black and calls loadLevel.
                                        if (getLives() > 0) {
                                            handler.showAds(true);
                                            batch.end();
                                            levelToLoad = level;
                                            fadeCounter = 0.01f;
                                            loadCounter = 0;
                                            return;
                                        }

                                        // No lives: shake the screen and show the red notice drawn
                                        // in the text pass.
                                        cameraShake += 50;
                                        notification = "\n\n\nNo more Lives!";
                                        started = false;
                                    }
                                }
                            } else {
                                islandSprite.setColor(.8f, .8f, .8f, .6f);
                                islandSprite.setRegion((ship.animationCounter + i + j) % 8 * 64, 0, 64, 64);
                                islandSprite.setPosition(i / 5f - .45f, j / 5f - .45f);
                                islandSprite.draw(batch);
                            }
                        }
                    }
                }

                for (int i = 0; i < 5; i++) {
                    for (int j = 0; j < 5; j++) {
                        int level = i - j * 5 + 20;
                        islandSprite.setPosition(i / 5f - .45f, j / 5f - .45f);

                        // Best coins saved for this level, keyed by 0-based level index with the
                        // page offset, drawn as a row .03 apart under its island.
                        for (int c = 0; c < save.getInteger("coins" + (level + (page - 1) * 25)); c++) {
                            coinSprite.setPosition(islandSprite.getX() + c * .03f - .01f, islandSprite.getY() - .05f);
                            coinSprite.draw(batch);
                        }
                    }
                }

                islandSprite.setColor(1, 1, 1, 1);
                float delta = ar - 1.3333334f;
                // Paper stretched 1.5 wide becomes the top and bottom bars; delta keeps them near
                // the edges on taller screens.
                paperSprite.setScale(1.5f, 1f);
                paperSprite.setPosition(-paperSprite.getWidth() / 2,
                        ar / 1.45f - paperSprite.getHeight() / 2 - delta / 2);
                paperSprite.draw(batch);

                paperSprite.setPosition(-paperSprite.getWidth() / 2,
                        -ar / 1.4f - paperSprite.getHeight() / 2 + delta / 2);
                paperSprite.draw(batch);

                nextSprite.setScale(.75f);
                nextSprite.setRegion(322, 194, 64, 62);
                nextSprite.setPosition(.28f, ar / 2 - .18f - delta / 6f);
                nextSprite.draw(batch);
                nextSprite.setScale(1f);
                if (nextSprite.getBoundingRectangle().contains(initXf, initYf) && fadeCounter >= fadeThreshold) {
                    tempState = GameState.MAINMENU;
                    fadeCounter = .01f;
                    playButton();
                }

                // Page arrows reuse nextSprite with another region; the left one is turned 180
                // degrees.
                if (page > 1) {
                    nextSprite.setRegion(64, 194, 64, 62);
                    nextSprite.setPosition(-.28f - nextSprite.getHeight() / 2, -ar / 2 - .03f + delta / 6f);
                    nextSprite.setRotation(180);
                    nextSprite.draw(batch);
                    if (nextSprite.getBoundingRectangle().contains(initXf, initYf) && fadeCounter >= fadeThreshold) {
                        page--;
                        playButton();
                    }
                }
                nextSprite.setRotation(0);
                if (page < pages) {
                    nextSprite.setRegion(64, 194, 64, 62);
                    nextSprite.setPosition(.28f - nextSprite.getHeight() / 2, -ar / 2 - .03f + delta / 6f);
                    nextSprite.draw(batch);
                    if (nextSprite.getBoundingRectangle().contains(initXf, initYf) && fadeCounter >= fadeThreshold) {
                        page++;
                        playButton();
                    }
                }

                // Moving the stored tap far outside every sprite stops it being reused on the next
                // frame.
                initXf = 100;
                initYf = 100;

                // Whatever update changes, the position is then pinned to the origin, which keeps
                // the water UV offset above still on this screen.
                ship.update();
                ship.update();
                ship.update();
                ship.x = 0;
                ship.y = 0;

                // Restores nextSprite, paperSprite and shipSprite for the in-game screens that
                // share them.
                nextSprite.setRegion(258, 194, 64, 62);
                nextSprite.setPosition(-nextSprite.getWidth() / 2 + .25f, ar / 2 - .75f);
                paperSprite.setPosition(-paperSprite.getWidth() / 2, ar / 2 - .9f);
                paperSprite.setScale(1, 1);
                shipSprite.setRotation(0);
                shipSprite.setScale(1.35f);
                shipSprite.setPosition(-.4f - shipSprite.getHeight() / 2,
                        ar / 2 - .1f - delta / 6f - shipSprite.getHeight() / 2);
                shipSprite.draw(batch);
                shipSprite.setScale(1f);
            }

            // Play and its overlays: world sprites draw under the zoomed camera following the
            // ship, then the camera resets to the origin for the HUD.
            if (gameState == GameState.PLAYING || gameState == GameState.PAUSED || gameState == GameState.GAMEOVER
                    || gameState == GameState.LEVELDONE) {
                camera.zoom = gameZoom;

                camera.update();
                batch.setProjectionMatrix(camera.combined);

                // Foam pass: wake particles live 16 steps, counter 0 to 15, and are removed after
                // that.
                for (int i = 0; i < particles.size; i++) {
                    WaterParticle p = particles.get(i);
                    if (!p.isCoin()) {
                        p.update();
                        if (p.getpCounter() > 15) {
                            particles.removeIndex(i);
                        } else {
                            // Each step reads a strip 8 px higher in the atlas: counter 0 takes y
                            // 504 and counter 15 takes y 384.
                            foamSprite.setRegion(0, 512 - p.getpCounter() * 8 - 8, 128, 8);
                            foamSprite.setRotation(p.getRotation());
                            foamSprite.setPosition(p.getX(), p.getY());
                            foamSprite.draw(batch);
                        }
                    }
                }

                // Island types, as handleCollision treats them: 2 adds a coin, 3 adds ammo, 4 and
                // 5 change speed, 7 ends the level, 1, 6 and 8 sink the ship, and 11 to 14 fire
                // cannon balls when an explosion hits them.
                for (int i = 0; i < islands.size; i++) {
                    Island is = islands.get(i);
                    if (is.getType() == 1) {
                        islandSprite.setRegion((ship.animationCounter + is.getOffset()) % 8 * 64, 0, 64, 64);
                        islandSprite.setPosition(is.getX(), is.getY());
                        islandSprite.draw(batch);

                    } else if (is.getType() == 2) {
                        islandSprite.setRegion(322, 128, 64, 64);
                        islandSprite.setPosition(is.getX(), is.getY());
                        islandSprite.draw(batch);

                    } else if (is.getType() == 3) {
                        islandSprite.setRegion(64, 256, 64, 64);
                        islandSprite.setPosition(is.getX(), is.getY());
                        islandSprite.draw(batch);

                    } else if (is.getType() == 4) {
                        islandSprite.setRegion(64, 320, 64, 64);
                        islandSprite.setPosition(is.getX(), is.getY());
                        islandSprite.setRotation((ship.animationCounter + is.getOffset()) % 8 * -11);
                        islandSprite.draw(batch);
                        islandSprite.setRotation(0);

                    } else if (is.getType() == 5) {
                        islandSprite.setRegion(0, 320, 64, 64);
                        islandSprite.setPosition(is.getX(), is.getY());
                        islandSprite.draw(batch);

                    } else if (is.getType() == 6) {
                        islandSprite.setRegion(128, 256, 64, 64);
                        islandSprite.setPosition(is.getX(), is.getY());
                        islandSprite.draw(batch);

                    } else if (is.getType() == 8) {
                        islandSprite.setRegion(0, 256, 64, 64);
                        // Drawn with alpha equal to its cooldown, so it shows faded while
                        // recharging.
                        islandSprite.setColor(1, 1, 1, is.getCoolDown());
                        islandSprite.setPosition(is.getX(), is.getY());
                        islandSprite.draw(batch);
                        islandSprite.setColor(1, 1, 1, 1);
                    } else if (is.getType() == 7) {
                        islandSprite.setRegion(192, 192, 64, 64);
                        islandSprite.setPosition(is.getX(), is.getY());
                        islandSprite.draw(batch);

                    } else if (is.getType() > 10) {
                        islandSprite.setRegion(128, 320, 64, 64);
                        // Facing is 180 - (type - 11) * 90: type 11 draws at 180, 12 at 90, 13 at
                        // 0 and 14 at -90.
                        islandSprite.setRotation(-(is.getType() - 11) * 90 + 180);
                        islandSprite.setPosition(is.getX(), is.getY());
                        islandSprite.draw(batch);
                        islandSprite.setRotation(0);
                    }

                }

                islandSprite.setRegion(64, 256, 64, 64);
                islandSprite.setScale(.75f);

                // Cannon balls reuse the ammo image at .75 scale, shifted left by half the sprite
                // height, the same offset the ball hit circle uses.
                for (int i = 0; i < ship.cannonBalls.size; i++) {
                    CannonBall c = ship.cannonBalls.get(i);
                    islandSprite.setPosition(c.getX() - islandSprite.getHeight() / 2, c.getY());
                    islandSprite.draw(batch);
                }
                islandSprite.setScale(1f);

                shipSprite.setRegion(ship.animationCounter * 64, 64, 64, 64);
                shipSprite.draw(batch);

                // Pickup pass: particles flagged as coins fade out over 10 steps while rising .05;
                // at counter 5 alpha is .5 and the image has risen .025.
                float fadeTime = 10f;
                for (int i = 0; i < particles.size; i++) {
                    WaterParticle p = particles.get(i);
                    p.update();
                    if (p.isCoin()) {
                        if (p.counter > fadeTime) {
                            particles.removeIndex(i);
                        } else {
                            fadedelta = (fadeTime - p.counter) / fadeTime;
                            islandSprite.setColor(1, 1, 1, fadedelta);
                            islandSprite.setPosition(p.getX(), p.getY() - .05f * fadedelta + .05f);
                            islandSprite.setScale(.9f);
                            // getLength picks the image: 2 for a coin, 3 for ammo, 7 for the goal.
                            switch (p.getLength()) {
                            case 2:
                                islandSprite.setRegion(322, 128, 64, 64);
                                break;
                            case 3:
                                islandSprite.setRegion(64, 256, 64, 64);
                                break;
                            case 7:
                                islandSprite.setRegion(192, 192, 64, 64);
                                break;
                            default:
                                break;
                            }
                            islandSprite.draw(batch);

                        }
                    }
                }
                islandSprite.setScale(1f);
                islandSprite.setColor(1, 1, 1, 1);

                // The HUD draws at zoom 1 centred on the origin, so the wheel, fire button and
                // icons stay fixed on screen.
                camera.zoom = 1;

                camera.position.x = 0;
                camera.position.y = 0;
                camera.update();
                batch.setProjectionMatrix(camera.combined);

                wheelSprite.draw(batch);
                fireSprite.draw(batch);

                if (gameState != GameState.PAUSED && gameState != GameState.GAMEOVER && gameState != GameState.LEVELDONE) {

                    pauseSprite.draw(batch);
                    // The coin and ammo icons sit at the top left; the counts beside them come
                    // from the font pass.
                    islandSprite.setRegion(322, 128, 64, 64);
                    islandSprite.setPosition(-.47f, ar / 2 - .13f);
                    islandSprite.draw(batch);

                    islandSprite.setRegion(64, 256, 64, 64);
                    islandSprite.setPosition(-.47f, ar / 2 - .34f);
                    islandSprite.draw(batch);

                    batch.enableBlending();
                    // Blend mode for the explosion glows while they are drawn; restored to normal
                    // alpha blending after the loop.
                    batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_SRC_COLOR);

                    // Queued chain explosions join the live list only on ticks where ship.counter
                    // % 5 == 1, which spaces out chain reactions.
                    if (ship.counter % 5 == 1) {
                        fireParticles.addAll(fireParticlesToAdd);
                        fireParticlesToAdd.clear();
                    }
                    for (int i = 0; i < fireParticles.size; i++) {
                        FireParticle f = fireParticles.get(i);
                        // The camera now sits at the origin, so world positions are drawn relative
                        // to the ship.
                        lightSprite.setPosition(f.getX() - ship.x - lightSprite.getHeight() / 2,
                                f.getY() - ship.y - lightSprite.getHeight() / 2);
                        lightSprite.setColor(1, 1, 1, f.getLife());
                        f.update();
                        lightSprite.draw(batch);

                        if (f.getLife() <= 0.01f)
                            fireParticles.removeValue(f, true);

                        // Only particles whose getLifeTime exceeds .75 damage islands;
                        // handleExplosionCollision lowers a particle to .74 after a shielded
                        // turret fires, so that blast does not fire it again.
                        if (f.getLifeTime() > .75f) {
                            for (int j = 0; j < islands.size; j++) {

                                Island is = islands.get(j);

                                if (f.getBounds().contains(is.getX(), is.getY())) {
                                    handleExplosionCollision(is, f);
                                }
                            }
                        }
                    }

                    batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

                } else {
                    // Overlay for paused, game over and level done; continue appears only when
                    // paused.
                    paperSprite.draw(batch);
                    if (gameState != GameState.GAMEOVER && gameState != GameState.LEVELDONE)
                        playSprite.draw(batch);
                    if (gameState == GameState.LEVELDONE) {
                        // The position set here is also where touchUp hit-tests the levels button:
                        // centred after a level is done, on the right otherwise.
                        levelsSprite.setPosition(-nextSprite.getWidth() / 2, ar / 2 - .75f);
                        nextSprite.draw(batch);
                        // The coins earned this level are drawn large, up to the count getVisible
                        // returns, then the coin size goes back to the small one the level list
                        // uses.
                        coinContainer.update();
                        coinSprite.setSize(.15f, .15f);
                        for (int i = 0; i < coinContainer.getVisible(); i++) {
                            coinSprite.setPosition(coinContainer.getCoins().get(i).x - coinSprite.getHeight() / 2,
                                    coinContainer.getCoins().get(i).y);
                            coinSprite.draw(batch);
                        }
                        coinSprite.setSize(.075f, .075f);
                    } else {
                        levelsSprite.setPosition(-nextSprite.getWidth() / 2 + .25f, ar / 2 - .75f);
                    }

                    restartSprite.draw(batch);
                    levelsSprite.draw(batch);
                }
            }

            // Main menu: seagulls follow the music flag, then background, birds, swaying trees,
            // bobbing logo and, after the first tap, the physics boards.
            if (gameState == GameState.MAINMENU) {
                seaGullSound.setVolume(seaGullId, music ? .2f : 0);
                camera.position.x = 0;
                camera.position.y = 0;
                camera.update();
                batch.setProjectionMatrix(camera.combined);
                wheelSprite.draw(batch);

                backgroundSprite.draw(batch);

                for (int i = 0; i < 7; i++) {
                    Bird b = birds.get(i);
                    b.update();
                    birdSprite.setPosition(b.getX(), b.getY());
                    birdSprite.setRotation(b.getRotation());
                    birdSprite.setScale(b.getSize());
                    birdSprite.draw(batch);
                }

                // Shares counter with the splash and text flash; the tree UVs sway by up to 1/20
                // of the texture on each axis.
                bg_treeSprite.setU((float) Math.sin(counter++ / 200f) / 20f);
                bg_treeSprite.setV((float) Math.sin(counter / 200f + 10) / 20f);
                bg_treeSprite.draw(batch);

                logoSprite.setPosition(-logoSprite.getWidth() / 2,
                        -.8f + ar / 2 + (float) Math.sin(counter / 50f) / 50f);
                // Before the first tap the boards are neither drawn nor stepped, leaving only "Tap
                // to Start".
                if (started) {
                    // A constant downward pull on the lowest board keeps the chain hanging
                    // straight.
                    bodies.get(bodies.size - 1).applyForceToCenter(0, -1, true);

                    for (int i = 0; i < bodies.size - 1; i++) {
                        Body bodyA = bodies.get(i);
                        Body bodyB = bodies.get(i + 1);
                        // Pushes against each body's x velocity to damp the sideways swing; on the
                        // static anchor this has no effect.
                        bodyA.applyForceToCenter(-bodyA.linVelWorld.x * .9f, 0, true);
                        // Each rope segment sits midway between two bodies, turned by atan2 of
                        // their offset.
                        ropeSprite.setRotation((float) Math.toDegrees(Math.atan2(
                                bodyA.getPosition().y - bodyB.getPosition().y, bodyA.getPosition().x - bodyB.getPosition().x)));
                        ropeSprite.setPosition(
                                (bodyA.getPosition().x + bodyB.getPosition().x) / 2 - ropeSprite.getWidth() / 2,
                                (bodyA.getPosition().y + bodyB.getPosition().y) / 2 + offsetY);

                        ropeSprite.draw(batch);
                    }

                    // Body 0 is the anchor and has no board; bodies 1 to 3 place the hit sprite
                    // and the icon above it, shifted by offsetY.
                    for (int i = 0; i < boxWorld.getBodyCount(); ++i) {
                        // Get a reference to the body
                        Body b = bodies.get(i);

                        if (i != 0) {
                            menuHitSprites.get(i - 1).setRotation((float) Math.toDegrees(b.getAngle()));
                            menuHitSprites.get(i - 1).setPosition(b.getPosition().x - woodSprite.getWidth() / 2, b
                                    .getPosition().y - woodSprite.getHeight() / 2 + offsetY);
                            menuHitSprites.get(i - 1).draw(batch);

                            menuSprites.get(i - 1).setPosition(
                                    b.getPosition().x - menuSprites.get(i - 1).getWidth() / 2,
                                    b.getPosition().y - menuSprites.get(i - 1).getHeight() / 2 + offsetY);
                            menuSprites.get(i - 1).draw(batch);
                        }
                    }

                    // A fixed .005 s step per frame with 3 velocity and 3 position iterations, so
                    // the swing speed follows the frame rate.
                    boxWorld.step(.005f, 3, 3);
                }
                logoSprite.draw(batch);
            }

            // Past the threshold the counter keeps rising to about 1.96 and then stops, so the
            // checks against fadeThreshold stay true.
            if (fadeCounter <= fadeThreshold * 2) {
                fadeCounter += .02f;

            }
            // During a fade the counter gains .04 per frame (both blocks add .02). Alpha is sin(π
            // · fadeCounter): from .01 it is fully black near .5 after about 13 frames and clear
            // again by .97 after about 12 more.
            if (fadeCounter <= fadeThreshold) {
                fadeCounter += .02f;
                fadeSprite.setColor(0, 0, 0, (float) Math.sin(Math.PI * fadeCounter));
                if (fadeCounter > .5f) {
                    // The screen switches to tempState only while hidden under black.
                    gameState = tempState;
                    // A queued level holds the counter at .5, fully black, for 250 frames with
                    // input off, then calls loadLevel; loadCounter ends at 251, so the fade then
                    // continues out.
                    if (levelToLoad > -1 && (loadCounter < loadThreshold + 1)) {
                        loadCounter++;
                        Gdx.input.setInputProcessor(null);
                        fadeCounter = .5f;
                        if (loadCounter > loadThreshold) {
                            Gdx.input.setInputProcessor(this);
                            loadLevel(levelToLoad);
                        }
                    }
                }
                fadeSprite.draw(batch);
            }


            batch.end();
            textBatch.begin();

            // Pulses between alpha 0 and 1 as counter advances.
            if (!started && fadeCounter > fadeThreshold) {

                font.getData().setScale(1f);
                font.setColor(1, 1, 1, (float) Math.abs(Math.sin(counter / 10f)));
                str = "Tap to Start";
                font.draw(textBatch, str, w / 2 - new GlyphLayout(font, str).width / 2, h / 5);
            }

            if (gameState == GameState.GAMEOVER) {
                font.getData().setScale(1f);
                font.setColor(1, 1, 1, 1);
                str = "Your ship sank";
                font.draw(textBatch, str, w / 2 - new GlyphLayout(font, str).width / 2, h / 1.25f);

                str = "-1 life";
                font.draw(textBatch, str, w / 2 - new GlyphLayout(font, str).width / 2, h / 1.35f);
            }


            if (gameState == GameState.LEVELS && fadeCounter > fadeThreshold) {
                for (int i = 0; i < 5; i++) {
                    for (int j = 0; j < 5; j++) {
                        // The same grid formula plus 1 shows 1-based numbers; pixel x = world x ·
                        // w + w / 2, so i / 5 - .4 is the centre of each .1-wide island.
                        if (i - j * 5 + 21 + (page - 1) * 25 <= 48) {

                            font.setColor(1, 1, 1, 1);
                            font.getData().setScale(0.8f);

                            str = "" + (i - j * 5 + 21 + (page - 1) * 25);
                            font.draw(textBatch,
                                    str,
                                    (i / 5f - .4f) * w + w / 2 - new GlyphLayout(font, str).width / 2,
                                    (j / 5f - .36f) * w + h / 2);
                        }
                    }
                }
            }

            if (gameState == GameState.LEVELS && fadeCounter > fadeThreshold) {
                seaGullSound.setVolume(seaGullId, music ? .2f : 0);

                // Grants any lives earned since last check, every frame this screen is open.
                updateLives(true);
                float delta = ar - 1.3333334f;
                font.setColor(1, 1, 1, 1);
                font.getData().setScale(0.7f + delta);

                str = "Lives: " + save.getInteger("lives");
                font.draw(textBatch, str, .235f * w, h - .015f * h);

                if (save.getInteger("lives") < maxLives) {
                    font.setColor(1, 1, 1, 1);
                    font.getData().setScale(0.6f + delta);

                    str = "Next Life: ";
                    font.draw(textBatch, str, .235f * w, h - .055f * h);

                    // Countdown to the next life. Example: 7 min 15 s elapsed gives minutes 7 and
                    // seconds 60 - 15 = 45, shown as 12:45 of the 20-minute interval.
                    int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(elapsed());

                    int seconds = 60
                            - (int) (TimeUnit.MILLISECONDS.toSeconds(elapsed()) - TimeUnit.MINUTES.toSeconds(minutes));

                    font.setColor(1, 1, 1, 1);
                    font.getData().setScale(0.5f + delta);

                    str = (nextLife - minutes - 1) + ":" + seconds;
                    font.draw(textBatch, str, .235f * w, h - .09f * h);
                }
            }


            if (gameState == GameState.PLAYING && fadeCounter > fadeThreshold) {
                seaGullSound.setVolume(seaGullId, 0);

                font.setColor(1, 1, 0, 1);
                // Pixel spots mirror the HUD icons: .025 · w across is world x -.475, beside the
                // coin icon at -.47.
                font.getData().setScale(w / 500f);
                font.draw(textBatch, ship.goldCoins + "/" + 3, .025f * w, h - .15f * w);
                font.setColor(.85f, .85f, .85f, 1);
                font.getData().setScale(w / 500f);
                font.draw(textBatch, ship.ammo + "", .065f * w, h - .35f * w);
            }


            if (gameState == GameState.LEVELDONE && coinContainer.isDone()) {
                font.getData().setScale(1f);
                font.setColor(1, 1, 1, 1);
                // The message keys off the coins collected; str keeps its last value for any other
                // count.
                switch (ship.goldCoins) {
                case 0:
                    str = "No Coins?";
                    break;
                case 1:
                    str = "Not Bad";
                    break;
                case 2:
                    str = "Good Job";
                    break;
                case 3:
                    str = "Excellent Job!";
                    break;
                }
                font.draw(textBatch, str, w / 2 - new GlyphLayout(font, str).width / 2, h / 1.15f);
            }

            if (gameState == GameState.PAUSED) {
                font.getData().setScale(.8f);
                font.setColor(1, 1, 1, 1);
                str = "Game is Paused";
                font.draw(textBatch, str, w / 2 - new GlyphLayout(font, str).width / 2, h / 1.25f);
            }

            if (!started) {
                font.getData().setScale(1f);

                font.getData().setScale(1f);
                // Identity comparison matches because both sites assign this same string literal;
                // a message built at runtime with equal text would be drawn white.
                if (notification == "\n\n\nNo more Lives!") {
                    font.setColor(1, 0, 0, 1);
                } else {
                    font.setColor(1, 1, 1, 1);
                }

                font.draw(textBatch, notification, w / 2 - w / 1.2f / 2, h / 1.1f, w / 1.2f, Align.center, true);
            }

            if (gameState == GameState.RESET) {
                // touchUp splits this by screen half: a release left of centre means YES.
                str = "Are you sure you want to reset the game data?\n\n\nYES            NO";
                font.getData().setScale(1f);
                font.draw(textBatch, str, w / 2 - w / 1.2f / 2, h / 1.1f, w / 1.2f, Align.center, true);
            }


            // Shown for the whole fade, including the black hold while a level loads.
            if (fadeCounter <= fadeThreshold) {
                str = "Loading. . .";
                font.getData().setScale(1f);

                font.draw(textBatch, str, w / 2 - w / 1.2f / 2, h / 2f, w / 1.2f, Align.center, true);
            }

            textBatch.end();
            if (gameState == GameState.MAINMENU) {
                textBatch.begin();
                font.getData().setScale(.65f);

                font.draw(textBatch, "v1.5", w * .85f, 22);
                textBatch.end();
            }

            // Game logic for play, after this frame's drawing: steer, move, collide, update
            // islands, then cannon balls and wake.
            if (gameState == GameState.PLAYING) {
                counter++;
                wheel.update();
                wheelSprite.setRotation(wheel.rotation);
                // Until the first tap the ship holds still, but its counter still advances for the
                // chain-explosion timing.
                if (started)
                    ship.update();
                else
                    ship.counter++;
                shipSprite.setRotation(ship.rotation);
                shipSprite.setPosition(ship.x - shipSprite.getWidth() / 2, ship.y);

                for (int i = 0; i < islands.size; i++) {
                    Island is = islands.get(i);
                    // handleCollision may remove this island from the list during the loop.
                    if (ship.getBoundingCircle().contains(is.getX(), is.getY())) {
                        handleCollision(is);
                    }

                }

                for (int i = 0; i < islands.size; i++) {
                    Island is = islands.get(i);
                    is.update();
                }

                for (int j = 0; j < ship.cannonBalls.size; j++) {

                    CannonBall cb = ship.cannonBalls.get(j);
                    // The hit circle has radius .0675 around the drawn ball.
                    ship.cannonBounds.set(cb.getX() - islandSprite.getHeight() / 2, cb.getY(), .0675f);

                    // Tested against the same point shipSprite is placed at; a ball hitting its
                    // own ship sinks it and costs a life.
                    if (ship.cannonBounds.contains(ship.x - shipSprite.getWidth() / 2, ship.y)) {
                        gameState = GameState.GAMEOVER;
                        subLife();
                    }

                    for (int i = 0; i < islands.size; i++) {
                        Island is = islands.get(i);
                        ship.cannonBounds.set(cb.getX() - islandSprite.getHeight() / 2, cb.getY(), .0675f);

                        if (ship.cannonBounds.contains(is.getX(), is.getY())) {

                            // A ball slows to .002 over type 4 and speeds to .02 over type 5, type
                            // 9 lets it pass, and anything else explodes it and ends the check for
                            // this ball.
                            if (is.getType() == 4) {
                                cb.setSpeed(.002f);
                            } else if (is.getType() == 5) {
                                cb.setSpeed(.02f);
                            } else if (is.getType() != 9) {
                                handleCannonCollision(is, cb);
                                break;
                            }
                        }
                    }

                }

                // Heading vector .02 long: rotation 0 points up, since cos(90°) = 0 and sin(90°) =
                // 1.
                float deltaX = ((float) Math.cos(Math.toRadians(ship.rotation + 90))) * .02f;
                float deltaY = ((float) Math.sin(Math.toRadians(ship.rotation + 90))) * .02f;


                if (started) {
                    // Two wake particles per frame after the first tap, one .02 behind and one
                    // .034 ahead of a point .05 above ship.y.
                    particles.add(new WaterParticle(ship.x - deltaX - shipSprite.getWidth() / 2, ship.y + .05f
                            - deltaY, ship.rotation, 2));
                    particles.add(new WaterParticle(ship.x + 1.7f * deltaX - shipSprite.getWidth() / 2, ship.y + .05f + 1.7f
                            * deltaY, ship.rotation, 1));
                }

            }
        }
    }

    /**
     * Builds a level while the screen is black: gets the islands and notice, puts the ship on the
     * start island, aims it at the goal, clears pickups and particles, and waits for a tap.
     */
    public void loadLevel(int l) {
        gameState = GameState.GAMEOVER;
        notification = Levels.notifs[l];
        islands = Levels.getIslands(l, ship);
        // The last island in the list is the start; the ship is placed on it, shifted right by
        // half the sprite's height.
        ship.x = islands.get(islands.size - 1).getX() + shipSprite.getHeight() / 2;
        ship.y = islands.get(islands.size - 1).getY();
        ship.currentLevel = l;
        ship.update();

        // The first type 7 island, the goal, becomes the ship's target.
        for (int i = 0; i < islands.size; i++) {
            if (islands.get(i).getType() == 7) {
                ship.targetX = islands.get(i).getX();
                ship.targetY = islands.get(i).getY();
                break;
            }
        }

        levelToLoad = -1;
        ship.goldCoins = 0;
        ship.ammo = 0;
        ship.speed = ship.initSpeed;
        ship.cannonBalls.clear();
        fireParticles.clear();
        fireParticlesToAdd.clear();
        started = false;
        tempState = GameState.PLAYING;
        // tempState is set too, so the fade, which copies tempState into gameState on each frame
        // while its counter sits past .5, keeps play.
        gameState = GameState.PLAYING;
    }

    /**
     * counter counts frames: splash length, menu sway, text pulse, and reset to 0 when a level is
     * done.
     */
    private float counter = 0;
    /**
     * Screen to show once the fade reaches black.
     */
    GameState tempState;
    GameState tempLoadingState;
    /**
     * Frames to hold black before loadLevel, and frames of splash before the menu.
     */
    private int loadThreshold = 250;
    private int splashThreshold = 400;
    private int loadCounter = -1;

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public boolean keyDown(int keycode) {
        // Backspace is handled like the back key.
        if (keycode == Keys.BACK || keycode == Keys.DEL)
            handleBackButton();

        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        started = true;
        notification = "";
        if (gameState != GameState.PAUSED) {
            prevX = x;
            prevY = y;
            // Angle of the touch around a pivot at the horizontal centre, a tenth of the height
            // below the screen (pixel y grows down). A touch straight above gives 0; a touch right
            // of centre gives 0 to 90.
            prevRot = (float) (Math.atan2(h * 1.1 - y, w / 2f - x) * 180 / Math.PI) - 90;
            initRot = prevRot;
            // Grabbing the wheel cuts both spin speeds to 5%, nearly stopping them.
            wheel.rotationSpeed *= .05;
            ship.rotationSpeed *= .05;
            ship.tapCounter = 0;
            coinContainer.hurryUp();
        }


        return false;
    }

    public void playButton() {
        // Button, coin and explosion sounds play at .25 volume and only while the sound flag is
        // on.
        if (sound) {
            buttonSound.play(0.25f);
        }
    }

    public void playCoinSound() {
        if (sound)
            coinSound.play(0.25f);
    }

    public void playExplodeSound() {
        if (sound)
            explodeSound.play(0.25f);
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // Pixels to world units: x / w - .5 and ar / 2 - y / w. On 1080 by 1920, the centre (540,
        // 960) maps to (0, 0) and the top-left pixel to (-.5, .889).
        float newX = x / w - .5f;
        float newY = -y / w + (h / 2) / w;

        if (gameState == GameState.RESET) {
            if (newX < 0) {
                // YES wipes the save and fades to the main menu from .1, partway into the fade.
                clearSave();
                started = false;
                tempState = GameState.MAINMENU;
                fadeCounter = .1f;
            } else {
                // gameState becomes SETTINGS first, so the same release is then tested against the
                // settings buttons below.
                gameState = GameState.SETTINGS;
            }
        }

        if (gameState == GameState.SETTINGS) {
            // sound
            if (soundSprite.getBoundingRectangle().contains(newX, newY)) {
                save.putBoolean("sound", !save.getBoolean("sound"));
                save.flush();
                sound = save.getBoolean("sound");
                playButton();
            }
            // music
            if (musicSprite.getBoundingRectangle().contains(newX, newY)) {
                save.putBoolean("music", !save.getBoolean("music"));
                save.flush();
                music = save.getBoolean("music");
                playButton();
            }
            // reset
            if (resetSprite.getBoundingRectangle().contains(newX, newY)) {
                gameState = GameState.RESET;
                playButton();
            }
        }

        // pause game
        if (gameState == GameState.PLAYING) {
            if (pauseSprite.getBoundingRectangle().contains(newX, newY)) {
                gameState = GameState.PAUSED;
                playButton();
                return false;
            }


            // fire cannon
            if (Math.abs(x - prevX) < 10 && Math.abs(y - prevY) < 10) {


                if (fireSprite.getBoundingRectangle().contains(newX, newY) && ship.ammo > 0) {

                    ship.ammo--;
                    playExplodeSound();

                    // The ball starts .1 ahead of the ship along its heading and travels at the
                    // ship's rotation.
                    ship.cannonBalls.add(new CannonBall(ship.x + (float) Math.cos(Math.toRadians(ship.rotation + 90))
                            * .1f, ship.y + (float) Math.sin(Math.toRadians(ship.rotation + 90)) * .1f, ship.rotation));

                    fireParticles.add(new FireParticle(ship.x, ship.y, 1, .75f, 10000));
                    cameraShake += 10;
                }
            }
        }

        // main menu
        if (gameState == GameState.MAINMENU) {
            // Hit sprites 0, 1 and 2 are play, settings and exit, at the positions the menu last
            // drew them.
            if (menuHitSprites.get(0).getBoundingRectangle().contains(newX, newY)) {
                tempState = GameState.LEVELS;
                fadeCounter = .01f;
                playButton();
                return false;
            }

            if (gameState == GameState.MAINMENU && menuHitSprites.get(1).getBoundingRectangle().contains(newX, newY)) {
                tempState = GameState.SETTINGS;
                fadeCounter = .01f;
                playButton();
                return false;
            }

            if (gameState == GameState.MAINMENU && menuHitSprites.get(2).getBoundingRectangle().contains(newX, newY)) {

                Gdx.app.exit();
                playButton();
            }
        }

        // These screens test buttons in render, where each sprite is positioned as it is drawn, so
        // the tap is only stored here.
        if (gameState == GameState.LEVELS || gameState == GameState.SETTINGS) {
            initXf = newX;
            initYf = newY;
        }

        if (gameState != GameState.PAUSED && gameState != GameState.GAMEOVER && gameState != GameState.LEVELDONE) {
            // On release the net turn since touch down becomes spin speed, the wheel three times
            // the ship: a 40° net sweep adds 12 to the wheel and 4 to the ship.
            float newRot = (float) (Math.atan2(h * 1.1 - y, w / 2f - x) * 180 / Math.PI) - 90;
            float deltaRot = initRot - newRot;
            wheel.rotationSpeed += deltaRot * 24 / 80f;
            ship.rotationSpeed += deltaRot * 8 / 80f;
        } else {
            // continue button
            if (gameState != GameState.LEVELDONE && gameState != GameState.GAMEOVER
                    && playSprite.getBoundingRectangle().contains(newX, newY)) {

                gameState = GameState.PLAYING;
                playButton();
            }

            // levels button
            if (levelsSprite.getBoundingRectangle().contains(newX, newY)) {
                // Leaving mid-game from pause costs a life.
                if (gameState == GameState.PAUSED) {
                    subLife();
                    notification = "- 1 life";
                }
                started = false;
                tempState = GameState.LEVELS;
                fadeCounter = .01f;
                playButton();

                handler.showAds(false);
            } else {
                if (restartSprite.getBoundingRectangle().contains(newX, newY)) {
                    // From pause a restart costs a life only if more than one remains, so a player
                    // with one life keeps it and can still retry; a sinking has already taken its
                    // life.
                    if (getLives() > 1) {
                        if (gameState == GameState.PAUSED)
                            subLife();
                    }
                    if (getLives() > 0) {
                        // Moves the ship far away so no island of the old level touches it while
                        // play runs under the black hold.
                        ship.x += 10000;
                        levelToLoad = ship.currentLevel;
                        fadeCounter = .01f;
                        loadCounter = 0;
                        started = false;
                        gameState = GameState.GAMEOVER;
                        return false;
                    }

                    notification = "\n\n\nNo more Lives!";
                    started = false;
                    playButton();

                }
                if (nextSprite.getBoundingRectangle().contains(newX, newY)) {

                    playButton();
                    fadeCounter = .01f;
                    // Finishing level 6, 14, 22 and so on skips the placeholder after it: 6
                    // becomes 7 and level 8 loads.
                    if (ship.currentLevel % 8 == 6) {
                        ship.currentLevel++;
                    }

                    // The modulo wraps back to level 0 after the last level.
                    levelToLoad = (ship.currentLevel + 1) % Levels.notifs.length;
                    fadeCounter = .01f;
                    loadCounter = 0;
                    started = false;

                }
            }
        }

        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean touchCancelled(int x, int y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        // Turns the wheel and ship by the change in touch angle since the last event; an 11° move
        // turns the wheel 24° and the ship 8°.
        float newRot = (float) (Math.atan2(h * 1.1 - y, w / 2f - x) * 180 / Math.PI) - 90;
        float deltaRot = newRot - prevRot;
        prevRot = newRot;

        if (gameState != GameState.PAUSED) {
            wheel.rotation -= deltaRot * 24 / 11f;
            ship.rotation -= deltaRot * 8 / 11f;
            prevX = x;
        }
        return false;
    }

    public void resetRotation() {
        // Makes the current angle the new reference for the fling computed in touchUp.
        initRot = prevRot;

    }

    /**
     * Reacts to the ship touching an island by type; types not listed have no effect.
     */
    public void handleCollision(Island is) {

        switch (is.getType()) {
        case 1:
        case 6:
        case 8:
            // The guard makes a sinking count once, and the island is removed.
            if (gameState != GameState.GAMEOVER) {
                gameState = GameState.GAMEOVER;
                cameraShake += 50;
                subLife();
                islands.removeValue(is, false);
            }
            break;
        case 2:
            ship.goldCoins++;
            // Rotation 1337 marks a pickup particle; its last argument picks the image in render.
            particles.add(new WaterParticle(is.getX(), is.getY(), 1337f, 2)); // special coins particle
            islands.removeValue(is, false);
            playCoinSound();
            break;
        case 3:
            ship.ammo++;
            particles.add(new WaterParticle(is.getX(), is.getY(), 1337f, 3)); // special ammo particle

            islands.removeValue(is, false);
            playCoinSound();
            break;
        case 4:
            ship.speed = .001f;
            break;
        case 5:
            ship.speed = .014f;
            break;
        case 7:
            islands.removeValue(is, false);
            gameState = GameState.LEVELDONE;
            fadedelta = 0;
            counter = 0;
            playCoinSound();
            coinContainer.resetCounter(ship.goldCoins);
            // Only finishing the newest unlocked level unlocks more. From level 6 with 7 unlocked,
            // the count goes to 9, opening placeholder 7 and real level 8.
            if (ship.currentLevel + 1 == save.getInteger("levels unlocked")) {
                if (ship.currentLevel % 8 == 6) {
                    save.putInteger("levels unlocked", save.getInteger("levels unlocked") + 1); // add dummy level
                    save.flush();
                }
                save.putInteger("levels unlocked", save.getInteger("levels unlocked") + 1);
                save.flush();
            }

            // Keeps the best coin count per level.
            if (save.getInteger("coins" + ship.currentLevel) < ship.goldCoins) {
                save.putInteger("coins" + ship.currentLevel, ship.goldCoins);
                save.flush();
            }
            break;
        }



    }

    /**
     * An explosion reaching an island: coins, ammo, type 6 and the goal fall through to a single
     * removal, type 8 chains and 11 to 14 fire.
     */
    public void handleExplosionCollision(Island is, FireParticle f) {

        cameraShake += 10;
        switch (is.getType()) {
        case 2:

        case 3:
        case 6:

        case 7:
            islands.removeValue(is, true);
            break;
        case 8:
            // Below full cooldown the island is recharging and ignores the blast.
            if (is.getCoolDown() < 1) {
                break;
            }

            // Four chain explosions are queued .1 away on each axis; render merges them later.
            fireParticlesToAdd.add(new FireParticle(is.getX() - .1f, is.getY(), 1, .85f, .05f));
            fireParticlesToAdd.add(new FireParticle(is.getX() + .1f, is.getY(), 1, .85f, .05f));
            fireParticlesToAdd.add(new FireParticle(is.getX(), is.getY() + .1f, 1, .85f, .05f));
            fireParticlesToAdd.add(new FireParticle(is.getX(), is.getY() - .1f, 1, .85f, .05f));
            cameraShake += 10;
            if (!is.isInvulnerable()) {
                islands.removeValue(is, true);
            } else {
                // A shielded island stays but restarts its cooldown at 0.
                is.setCoolDown(0f);
            }
            break;
        case 11:
        case 12:
        case 13:
        case 14:

            // Direction from type: 11 is left (-1, 0), 12 up, 13 right, 14 down.
            int rot = is.getType() - 11;
            float deltaX = 0, deltaY = 0;
            switch (rot) {
            case 0:
                deltaX = -1;
                deltaY = 0;
                break;
            case 1:
                deltaX = 0;
                deltaY = 1;
                break;
            case 2:
                deltaX = 1;
                deltaY = 0;
                break;
            case 3:
                deltaX = 0;
                deltaY = -1;
                break;
            }

            // Spawns 1/14 out toward that side; heading 90 - (type - 11) · 90, so type 11 gets 90,
            // which in the heading convention above points left.
            ship.cannonBalls.add(new CannonBall(is.getX() + islandSprite.getHeight() / 2 + deltaX / 14f,
                    is.getY() + deltaY / 14f, -(is.getType() - 11) * 90 + 90));
            if (!is.isInvulnerable()) {
                islands.removeValue(is, true);
            } else
                f.setLifeTime(.74f);
            break;
        }
    }


    public void handleCannonCollision(Island is, CannonBall cb) {
        playExplodeSound();
        cameraShake += 10;
        // Leaves an explosion where the ball hit; it can set off islands once its lifetime exceeds
        // .75.
        fireParticles.add(new FireParticle(cb.getX(), cb.getY(), 1, .85f, .1f));
        ship.cannonBalls.removeValue(cb, true);
    }

    public void handleBackButton() {
        // back key
        switch (gameState) {
        case PAUSED:
            gameState = GameState.PLAYING;
            break;
        case PLAYING:
            gameState = GameState.PAUSED;
            break;
        case LEVELS:
            gameState = GameState.MAINMENU;
            break;
        case GAMEOVER:
        case LEVELDONE:
            gameState = GameState.LEVELS;
            break;
        }
    }

    /**
     * sound and music mirror the saved flags; the ids are the looping sound handles used to set
     * their volumes.
     */
    public boolean sound;
    public long explodeBGId;
    public long seaGullId;
    public boolean music;

    /**
     * Level list page, 1-based, with 25 levels per page.
     */
    private int page = 1;
    private int pages = 2;

    private enum GameState {
        MAINMENU, PAUSED, PLAYING, LEVELS, GAMEOVER, LEVELDONE, SPLASH, SETTINGS, RESET, LOADING
    }
    /**
     * The game opens on the splash screen, which loads the sounds.
     */
    GameState gameState = GameState.SPLASH;
    /**
     * False until the first touch after a level loads or the menu opens; render gates ship
     * movement, the menu physics and the prompts on it.
     */
    private boolean started = false;
    /**
     * Text shown while started is false: a level's notice or a status message.
     */
    private String notification = "";
}
