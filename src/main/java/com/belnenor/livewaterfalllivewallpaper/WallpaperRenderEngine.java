/*
 * Simulates and draws a rippling water surface over a background picture. A 51×51 height grid is
 * stepped at a fixed tick and blended between ticks, and its slopes become texture-coordinate
 * offsets on a flat mesh, so the image looks refracted. Touches and optional random drops press
 * dents into the grid, and in portrait a horizontal drag pans the picture with a decaying fling.
 * Settings live in static fields that the settings screen writes directly; raising texture_update
 * makes the next render() reload the background through composeTexture(). create() must run before
 * render() because it builds the camera, grids, mesh and indices.
 */
package com.belnenor.livewaterfalllivewallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.Surface;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.TimeUtils;

import java.io.ByteArrayOutputStream;
import java.util.Random;

public class WallpaperRenderEngine extends GdxTemplate implements
        InputProcessor {

    final static int MAX_COUNT = 10;

    /**
     * The grid has WIDTH×HEIGHT cells and (WIDTH+1)×(HEIGHT+1) = 2601 vertices, which stays within
     * the short indices built by createIndices.
     */
    final static short WIDTH = 50;
    final static short HEIGHT = 50;
    /**
     * Each tick multiplies every height by DAMPING, removing 10%. TICK is the fixed step of 33 ms,
     * about 30 steps per second. DISPLACEMENT is the peak dent and also the ±10 clamp in
     * touchWater.
     */
    final static float DAMPING = 0.9f;
    final static float TICK = 0.033f;
    final static float DISPLACEMENT = -10f;
    final static int RADIUS = 1;
    /**
     * Maps a grid coordinate to a 0..1 texture coordinate, e.g. x = 25 gives 0.5.
     */
    final static float INV_WIDTH = 1.0f / WIDTH;
    final static float INV_HEIGHT = 1.0f / HEIGHT;

    /**
     * These statics are shared by every engine instance and written by the settings screen;
     * ripple_size already holds the doubled preference value.
     */
    public static boolean water_enable = true;
    public static boolean random_drops_enable = false;
    public static boolean portrait = true;

    public static int ripple_size = 2;

    public static int background_img = 1;
    public static String photo_path = "";
    public static String background_path = "";
    public static String frame_name = "";
    public static String frame_size = "";
    /**
     * Static, so the texture data and the reload flag survive across engine instances, and a flag
     * raised from the settings screen reaches the running engine.
     */
    static TextureData backupdata = null;
    static String current_path = "";
    static boolean texture_update = true;

    boolean initialized = false;
    boolean updated_object = false;
    boolean updated_back = false;

    PerspectiveCamera camera;
    float[] vertices;
    /**
     * last and curr are the two height buffers of the simulation and are swapped after every tick;
     * intp is their blend, used for drawing.
     */
    float[][] last;
    float[][] curr;
    float[][] intp;
    Texture texture = null;
    Mesh mesh;
    SpriteBatch batch;
    /**
     * The z = 0 plane that the mesh lies in; touch rays are intersected with it so point receives
     * grid coordinates.
     */
    Plane plane = new Plane(new Vector3(), new Vector3(1, 0, 0), new Vector3(0,
            1, 0));
    Vector3 point = new Vector3();

    float[][][] last_object_1;
    float[][][] curr_object_1;
    float[][][] intp_object_1;
    Mesh mesh_object_1;

    float accum;

    Bitmap bmpBackground = null;
    Bitmap bmpFrame = null;
    Pixmap pxm = null;
    Pixmap pxm_rot = null;

    Rect rect1 = new Rect(85, 80, 272, 376);
    Rect rect2 = new Rect(49, 45, 414, 309);

    static int[] textureToParticleMapping = new int[MAX_COUNT];

    int prev_drop = 0;
    int prev_splash = 0;
    long prev_splash_time = 0;
    final long prev_splash_time_limit = 2100;
    long touch_motion_length = 0;
    /**
     * A start of (0,0) means there is no previous drag sample, so a touch exactly at pixel (0,0)
     * also restarts the drag.
     */
    int touch_start_x = 0;
    int touch_start_y = 0;
    long second = 0;
    int prev_width = 0, prev_height = 0;

    Vector3[] pos_object_1 = new Vector3[MAX_COUNT];
    Vector3[] acc_object_1 = new Vector3[MAX_COUNT];
    Vector3[] speed_object = new Vector3[MAX_COUNT];
    float[] size = new float[MAX_COUNT];
    float[] rotate = new float[MAX_COUNT];
    Random rnd = new Random();

    /**
     * screen_rate is screen width/height and texture_rate is texture height/width; in portrait
     * their product is the fraction of the texture width shown, and texture_offset is its left
     * edge, with a negative value meaning not yet centred.
     */
    float screen_rate = 1.0f;
    float texture_rate = 0.5f;
    float texture_offset = -1.0f;

    int accel_count = 0;
    float accel_epsilon = 1.0f;
    /**
     * Pan speed taken from the last drag sample and used as a fling after release.
     */
    float touch_accel = 0.0f;

    long lastTick = TimeUtils.nanoTime();
    Random rand = new Random();
    int rot = 0;

    public WallpaperRenderEngine(Context context) {
        super();

        loadPreferences(context);
    }

    /**
     * Uses the same keys and defaults as the settings screen, so the statics are filled before
     * create(); a non-numeric stored string makes parseInt throw NumberFormatException.
     */
    private void loadPreferences(Context context) {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(context);

        water_enable = sharedPref.getBoolean("water_enable", true);
        ripple_size = Integer.parseInt(sharedPref.getString("ripple_size", "2")) * 2;
        random_drops_enable = sharedPref.getBoolean("random_drops_enable", false);
        setBackground(Integer.parseInt(sharedPref.getString("background_img", "1")));
        updateParticles();
    }

    @Override
    @SuppressLint({"DefaultLocale", "NewApi"})
    public void create() {

        Gdx.gl.glEnable(GL10.GL_ALPHA_TEST);

        prev_width = Gdx.graphics.getWidth();
        prev_height = Gdx.graphics.getHeight();

        // The viewport is square (width × width). With a 90° field of view from height 25, 25
        // units are visible on each side of (25,25), so the 0..50 grid fills the view.
        camera = new PerspectiveCamera(90, Gdx.graphics.getWidth(), Gdx.graphics.getWidth());
        camera.position.set(25, 25, 25);
        camera.near = 0.1f;
        camera.far = 1000f;

        // One extra row and column hold the vertices on the far edges. Each vertex has 5 floats:
        // x, y, z plus u, v.
        last = new float[WIDTH + 1][HEIGHT + 1];
        curr = new float[WIDTH + 1][HEIGHT + 1];
        intp = new float[WIDTH + 1][HEIGHT + 1];
        vertices = new float[(WIDTH + 1) * (HEIGHT + 1) * (2 + 3)];
        mesh = new Mesh(false, (WIDTH + 1) * (HEIGHT + 1), WIDTH * HEIGHT * 6,
                new VertexAttribute(Usage.Position, 3, "a_Position"),
                new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoords"));

        // Rotations 90 and 270 count as portrait and take the screen ratio from the display.
        // render() later corrects portrait from the real surface size anyway.
        switch (MainWallpaperService.display.getRotation()) {
            case Surface.ROTATION_0:
                portrait = false;
                break;

            case Surface.ROTATION_90:
                portrait = true;
                screen_rate = MainWallpaperService.display.getWidth()
                        / (float) MainWallpaperService.display.getHeight();
                if (texture_offset < 0.0f) {
                    texture_offset = (1.0f - screen_rate * texture_rate) / 2.0f;
                }
                break;

            case Surface.ROTATION_180:
                portrait = false;
                break;

            case Surface.ROTATION_270:
                portrait = true;
                screen_rate = MainWallpaperService.display.getWidth()
                        / (float) MainWallpaperService.display.getHeight();
                if (texture_offset < 0.0f) {
                    texture_offset = (1.0f - screen_rate * texture_rate) / 2.0f;
                }
                break;
        }

        // composeTexture sets texture_rate and the centred offset before updateVertices uses them,
        // and the indices must exist before the first mesh.render.
        composeTexture();
        createIndices();
        updateVertices(curr, 0);

        initialized = true;

        batch = new SpriteBatch();
        // Every InputProcessor callback returns false; touches are instead polled each tick in
        // render().
        Gdx.input.setInputProcessor(this);

    }

    @Override
    public void resize(int width, int height) {
        // Only records the size; orientation changes are detected in render().
        if (width != prev_width || height != prev_height) {

            prev_width = width;
            prev_height = height;
        }

    }

    /**
     * Loading is deferred to the next render(), which runs with the GL context current.
     */
    public static void setBackground(int i) {
        background_img = i;
        texture_update = true;
    }

    public static void updateParticles() {

        texture_update = true;
    }

    /**
     * Splits each cell into two triangles. With vidx = y*51 + x, cell (0,0) gives (0,1,51) and
     * (1,52,51): 50*50*6 = 15000 indices.
     */
    private void createIndices() {
        int idx = 0;
        int vidx = 0;
        short[] indices = new short[(WIDTH) * (HEIGHT) * 6];

        for (int y = 0; y < HEIGHT; y++) {
            vidx = y * (WIDTH + 1);
            for (int x = 0; x < WIDTH; x++) {
                indices[idx++] = (short) vidx;
                indices[idx++] = (short) (vidx + 1);
                indices[idx++] = (short) (vidx + WIDTH + 1);

                indices[idx++] = (short) (vidx + 1);
                indices[idx++] = (short) (vidx + WIDTH + 2);
                indices[idx++] = (short) (vidx + WIDTH + 1);
                vidx++;
            }
        }


        mesh.setIndices(indices);
    }

    /**
     * Writes the position and the refracted texture coordinate for each vertex; only face 0 is
     * handled.
     */
    private void updateVertices(float[][] curr, int face_no) {
        int idx = 0;

        switch (face_no) {
            case 0:

                for (int y = 0; y <= HEIGHT; y++) {
                    for (int x = 0; x <= WIDTH; x++) {
                        float xOffset = 0;
                        float yOffset = 0;
                        // Border vertices lack a neighbour on one side, so they keep unshifted
                        // coordinates and pin the image edges. E.g. heights 2 left and -1 right
                        // give xOffset 3, shifting u by 3/50 = 0.06 in landscape.
                        if (x > 0 && x < WIDTH && y > 0 && y < HEIGHT) {
                            xOffset = curr[x - 1][y] - curr[x + 1][y];
                            yOffset = curr[x][y - 1] - curr[x][y + 1];
                        }

                        vertices[idx++] = x;
                        vertices[idx++] = y;
                        vertices[idx++] = 0;

                        // Portrait shows only a window of the texture: u runs from texture_offset
                        // to texture_offset + screen_rate*texture_rate across the grid.
                        if (portrait) {
                            vertices[idx++] = texture_offset
                                    + (x + xOffset) * INV_WIDTH * screen_rate * texture_rate;
                        } else {
                            vertices[idx++] = (x + xOffset) * INV_WIDTH;
                        }
                        vertices[idx++] = (y + yOffset) * INV_HEIGHT;
                    }
                }

                mesh.setVertices(vertices);
                updated_back = true;
                break;

        }
    }

    /**
     * Two-buffer wave step: the new height is the average of the four neighbours in last minus the
     * older height still held in curr, which is overwritten in place.
     */
    private void updateWater() {
        for (int y = 0; y < (HEIGHT + 1); y++) {
            for (int x = 0; x < (WIDTH + 1); x++) {
                if (x > 0 && x < WIDTH && y > 0 && y < HEIGHT) {
                    curr[x][y] = (last[x - 1][y] + last[x + 1][y]
                            + last[x][y + 1] + last[x][y - 1]) / 4 - curr[x][y];
                }
                // Border cells are never recomputed, only damped, so a dent placed there by
                // touchWater fades out.
                curr[x][y] *= DAMPING;
            }
        }
    }

    /**
     * After the swap in render(), last holds the newest state, so alpha weights it; alpha 0.5
     * gives the midpoint of the two ticks.
     */
    private void interpolateWater(float alpha) {
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                intp[x][y] = last[x][y] * alpha + (1 - alpha) * curr[x][y];
            }
        }

    }

    /**
     * Adds a cosine-shaped dent that is zero at distance rad. With rad 4, a cell 2 units from pt
     * gets 10*cos(π/4) ≈ 7.07 subtracted.
     */
    private void touchWater(Vector3 pt, int rad) {
        if (water_enable) {
            int rad_y = rad;
            // In portrait the vertical radius is scaled by screen_rate, e.g. 4*0.5625 truncates to
            // 2; otherwise the horizontal radius is scaled.
            if (portrait) {
                rad_y = (int) (rad_y * screen_rate);
            } else {
                rad = (int) (rad * screen_rate);
            }

            // The bounds are clipped to the grid and the upper end is exclusive, so a radius that
            // truncates to 0 touches no cells.
            for (int y = Math.max(0, (int) pt.y - rad_y); y < Math.min(HEIGHT,
                    (int) pt.y + rad_y); y++) {
                for (int x = Math.max(0, (int) pt.x - rad); x < Math.min(WIDTH,
                        (int) pt.x + rad); x++) {
                    float val = curr[x][y]
                            + DISPLACEMENT
                            * Math.max(
                            0,
                            (float) Math.cos((Math.PI / 2)
                                    * Math.sqrt(pt.dst2(x, y, 0)) / rad));
                    // Clamping keeps repeated touches from building heights beyond ±10.
                    if (val < DISPLACEMENT) {
                        val = DISPLACEMENT;
                    } else if (val > -DISPLACEMENT) {
                        val = -DISPLACEMENT;
                    }

                    curr[x][y] = val;
                }
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void render() {

        GL10 gl = Gdx.graphics.getGL10();

        gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        camera.update();

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadMatrixf(camera.combined.val, 0);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        accum += Gdx.graphics.getDeltaTime();

        // Runs whole ticks to match elapsed time; a 50 ms frame with accum 0 runs one tick and
        // leaves 17 ms.
        while (accum > TICK) {

            // Up to five pointers each dent the water every tick.
            for (int i = 0; i < 5; i++) {
                if (Gdx.input.isTouched(i)) {
                    int tx = Gdx.input.getX(i);
                    int ty = Gdx.input.getY(i);
                    Ray ray = camera.getPickRay(tx, ty);
                    Intersector.intersectRayPlane(ray, plane, point);
                    touchWater(point, RADIUS * ripple_size);
                }
            }

            if (Gdx.input.isTouched()) {
                if (touch_start_x == 0 && touch_start_y == 0) {
                    touch_start_x = Gdx.input.getX(0);
                    touch_start_y = Gdx.input.getY(0);
                } else {
                    // touch_motion_length holds the squared drag distance since the last sample.
                    touch_motion_length = (Gdx.input.getX(0) - touch_start_x)
                            * (Gdx.input.getX(0) - touch_start_x)
                            + (Gdx.input.getY(0) - touch_start_y)
                            * (Gdx.input.getY(0) - touch_start_y);
                    float dx = Gdx.input.getX(0) - touch_start_x;
                    // Converts the finger's pixel movement into texture units at half the speed;
                    // dragging right lowers the offset.
                    texture_offset -= dx / Gdx.graphics.getWidth()
                            * screen_rate * texture_rate / 2.0f;

                    // Velocity in texture units per second (scaled by 1/8), used as the fling
                    // after release.
                    touch_accel = (dx / Gdx.graphics.getWidth()
                            * screen_rate * texture_rate) / 8
                            / Gdx.graphics.getDeltaTime();

                    // Keeps the visible window inside the texture: 0 ≤ offset ≤ 1 −
                    // screen_rate*texture_rate.
                    if (texture_offset < 0.0f) {
                        texture_offset = 0.0f;
                    } else if (texture_offset > 1.0f - screen_rate
                            * texture_rate) {
                        texture_offset = 1.0f - screen_rate * texture_rate;
                    }
                    touch_start_x = Gdx.input.getX(0);
                    touch_start_y = Gdx.input.getY(0);
                }
            } else {
                touch_start_x = 0;
                touch_start_y = 0;
                // The fling halves every tick, e.g. 0.4, 0.2, 0.1, so panning stops within a few
                // ticks.
                touch_accel *= 0.5f;
                texture_offset -= touch_accel * Gdx.graphics.getDeltaTime();

                if (texture_offset < 0.0f) {
                    texture_offset = 0.0f;
                } else if (texture_offset > 1.0f - screen_rate * texture_rate) {
                    texture_offset = 1.0f - screen_rate * texture_rate;
                }
            }

            // At most one random drop per 2100 ms, at a random screen pixel projected onto the
            // plane.
            if (random_drops_enable
                    && System.currentTimeMillis()
                    - prev_splash_time > prev_splash_time_limit) {
                Ray ray = camera.getPickRay((int) (Math.random() * Gdx.graphics
                        .getWidth()), (int) (Math.random() * Gdx.graphics
                        .getHeight()));
                Intersector.intersectRayPlane(ray, plane, point);
                touchWater(point, RADIUS * ripple_size);

                prev_splash_time = System.currentTimeMillis();
            }

            updateWater();

            // The new state moves to last, and curr keeps the previous one for the next step's
            // subtraction.
            float[][] tmp = curr;
            curr = last;
            last = tmp;

            accum -= TICK;
        }

        // The leftover fraction of a tick, between 0 and 1, used to blend the two latest states.
        float alpha = accum / TICK;

        interpolateWater(alpha);

        gl.glEnable(GL10.GL_TEXTURE_2D);

        // Detects orientation from the surface size and reloads the texture when it flips; on
        // entering portrait, screen_rate is recomputed first.
        if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
            if (portrait) {
                portrait = false;
                composeTexture();
            }
        } else {
            if (!portrait) {
                portrait = true;
                screen_rate = Gdx.graphics.getWidth()
                        / (float) Gdx.graphics.getHeight();
                if (texture_offset < 0.0f) {
                    texture_offset = (1.0f - screen_rate * texture_rate) / 2.0f;
                }
                composeTexture();
            }
        }

        updateVertices(intp, 0);


        // Rebuilds the instance texture from the shared static data when only that data exists.
        if (texture == null && backupdata != null) {
            texture = new Texture(backupdata);
            texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        }

        if (texture_update) {
            // Picks up background changes flagged by setBackground, updateParticles or
            // updateTexture.
            composeTexture();
        }

        texture.bind();
        mesh.render(GL10.GL_TRIANGLES);


        batch.begin();
        batch.end();

    }

    /**
     * Inclusive range: randInt(1, 3) calls nextInt(3) and adds 1; max < min makes nextInt throw
     * IllegalArgumentException.
     */
    public static int randInt(int min, int max) {

        Random rand = new Random();

        return rand.nextInt((max - min) + 1) + min;
    }

    @Override
    public boolean keyDown(int keycode) {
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
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        return false;
    }

    @Override
    public boolean needsGL20() {
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean scrolled(int amount) {
        return false;
    }

    @Override
    public void pause() {

    }

    /**
     * Encodes the bitmap as PNG in memory and decodes those bytes into a Pixmap; the quality
     * argument has no effect for PNG, and it returns null if encoding fails.
     */
    public static Pixmap bitmapToPixmap(Bitmap bitmap) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        Pixmap pixmap = null;

        if (bitmap.compress(CompressFormat.PNG, 0, outStream)) {
            byte[] img = outStream.toByteArray();
            pixmap = new Pixmap(img, 0, img.length);
        }

        return pixmap;
    }

    @SuppressLint("NewApi")
    @Override
    public void resume() {


    }

    public void updateTexture() {
        texture_update = true;
    }

    /**
     * Loads the asset "bg" + background_img + ".jpg", e.g. 3 gives bg3.jpg. Any exception is only
     * printed, leaving the previous texture and the flag in place.
     */
    private void composeTexture() {

        try {
            background_path = "bg" + background_img + ".jpg";
            // The old texture is disposed only after the new one has loaded.
            Texture previous = texture;
            texture = new Texture(Gdx.files.internal(background_path));
            if (previous != null) {
                previous.dispose();
            }
            texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
            // texture_rate is height/width; a 2048×1024 image gives 0.5, and on a 1080×1920 screen
            // the window spans 0.28 and is centred at 0.36.
            texture_rate = texture.getHeight() / (float) texture.getWidth();

            if (texture_offset < 0.0f) {
                texture_offset = (1.0f - screen_rate * texture_rate) / 2.0f;
            }
            if (backupdata != null) {
                backupdata.disposePixmap();
            }
            backupdata = texture.getTextureData();
            // The flag is cleared only on success, so a failing load is retried every frame.
            texture_update = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
