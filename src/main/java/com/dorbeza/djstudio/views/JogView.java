/*
 * Draws a turntable jog disc for one deck of a TurnTableService and lets touch drags on the disc
 * scrub that deck's position. onLayout decodes the skin bitmaps, optionally scaled to fit the
 * view, and then calls applyArtwork, which either masks track artwork into the vinyl shape or
 * loads the default artwork. bind picks player1 or player2, loads that track's artwork and sets
 * the loaded and scratch state. Each onDraw advances deck.position from velocity and the
 * wall-clock time since the last frame, reports it to the listener, and paints the base, artwork,
 * vinyl, load button, tone arm and lock according to displayMode. onTouchEvent splits the disc
 * square into a three-by-three grid and writes deck.position directly while dragging; the dragging
 * flag switches onDraw from integrating velocity to measuring it from those writes. The bitmaps
 * onDraw paints are filled only by onLayout, so layout has to happen before the first draw.
 */
package com.dorbeza.djstudio.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorbeza.djstudio.player.Track;
import com.dorbeza.djstudio.service.TurnTableService;
import com.dorbeza.djstudio.utils.PrefConstants;
import com.dorbeza.djstudio.utils.TimeFormatter;
import com.dorbeza.djstudiodemo.R;
import com.dorbeza.djstudiodemo.StyleableAttributes;

public class JogView extends View {

    /**
     * Set by a down on an outer cell of the disc or by a move over an outer cell while nothing is
     * armed, and cleared on release or cancel; while it is true onDraw stops moving the position
     * itself and derives velocity from how far the touch handler moved it.
     */
    public boolean dragging;
    /**
     * The bound player, taken from model.player1 or model.player2 in bind; while it is null onDraw
     * does no position or speed work and never rotates the disc.
     */
    Track deck;
    /**
     * 1 or 2 once bind runs with a model; 0 before that.
     */
    int deckNumber;
    /**
     * Gets onSpeedChange on every frame that has a deck, and onPlay, onPause and onStop from
     * touches; every use is guarded by a null check.
     */
    TrackListener listener;
    TurnTableService model;
    /**
     * Lets onDraw paint the disc while deckLoaded is still false.
     */
    boolean discSliding;

    /**
     * Skin index read in the constructor, -1 only before that. Modes 1, 2 and 3 skip the artwork
     * and the tone arm and always draw the disc; mode 2 draws its progress arc beneath the base,
     * mode 1 between the base and the vinyl, and modes 2 and 3 also skip the arm lock.
     */
    int displayMode = -1;

    /**
     * When false the disc is drawn only while sliding or in modes 1 to 3, the focused load button
     * pulses, and bind gives the disc a downward offset.
     */
    boolean deckLoaded;

    /**
     * Previous touch sample for the drag handlers; 0 means no sample yet, so the next move seeds
     * it from the event and produces no movement on that axis.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Static, so one value scales drags on every JogView; it multiplies each move's distance.
     */
    static float dragSensitivity = 1.0f;

    // Real-time velocity
    float velocity;
    /**
     * The disc angle, deck.position / 5.050505f, at the previous dragged frame; onDraw compares
     * the next frame's angle to it to get velocity.
     */
    float lastPosition;
    /**
     * How far velocity moves toward its target in one frame, recomputed on each undragged frame;
     * it grows with playback rate and with the current speed, so fast spins settle in fewer
     * frames.
     */
    float step;

    /**
     * Sweep, in degrees, of the filled wedge drawn where the disc would be when no disc is shown.
     */
    private float sweepStart;
    /**
     * startAngle and endAngle are set by reset, each 0..360 degrees clockwise from twelve o'clock,
     * and bound the overlay arc onDraw lays over the progress arc.
     */
    private float startAngle;
    private float endAngle;

    /**
     * 0..25 degrees, a quarter of the play percentage, applied to the tone arm around its pivot.
     */
    float toneArmAngle;
    /**
     * 0..360 degrees, the play percentage times 3.6, used as the sweep of the progress arc.
     */
    private float progressAngle;
    /**
     * Last rotation applied to the vinyl; kept in a field so it stays put on frames where onDraw
     * does not update it.
     */
    float discAngle;

    private Paint bitmapPaint;
    private Paint fadePaint;
    private Paint progressPaint;
    /**
     * Painted over the progress arc between startAngle and endAngle.
     */
    private Paint overlayPaint;

    private RectF discRect;
    private RectF progressRect;

    /**
     * Reused each frame to rotate the tone arm around its scaled pivot.
     */
    private Matrix matrix;

    /**
     * Alpha 0..255 of the pulsing focused load button. While fadeRising is true it falls 3 per
     * frame and otherwise rises 3, flipping at either bound.
     */
    int fadeAlpha;
    private boolean fadeRising;

    /**
     * Wall-clock time of the previous frame in ms; 0 means none, which makes the first frame's
     * elapsed time 0 so the position does not jump.
     */
    long lastFrameTime;

    /**
     * Bitmaps actually drawn: the decoded skin bitmaps when stretching is off, or scaled copies of
     * the Source fields when it is on; vinyl may instead hold artwork masked to its shape.
     */
    private Bitmap discBase;
    private Bitmap vinyl;
    private Bitmap toneArm;
    private Bitmap toneArmLock;

    private Bitmap artwork;

    private Bitmap loadButtonNormal;
    private Bitmap loadButtonFocused;
    private Bitmap loadButtonPressed;

    /**
     * Unscaled skin bitmaps, decoded only when the stretch preference is on; they become the drawn
     * bitmaps if scaling fails.
     */
    private Bitmap discBaseSource;
    private Bitmap vinylSource;
    private Bitmap toneArmSource;
    private Bitmap toneArmLockSource;
    /**
     * The last bitmap given to applyArtwork, kept so onLayout can apply it again to the fresh
     * vinyl.
     */
    private Bitmap artworkSource;

    private Bitmap loadButtonNormalSource;
    private Bitmap loadButtonFocusedSource;
    private Bitmap loadButtonPressedSource;

    /**
     * Ratio between the disc square and the smaller side of the disc base source, or 1 without
     * stretching; the tone arm pivot is multiplied by it so the arm turns around the same spot
     * after scaling. Example: a 600 px disc from a 400 px base gives 1.5.
     */
    private float bitmapScale;

    /**
     * Read from the default preferences in bind; chooses between masking the artwork into the
     * vinyl and showing it at artwork_size on top.
     */
    private boolean fullArtwork = true;

    private Resources resources;
    private AttributeSet attrs;
    Context context;
    /**
     * At most one task is kept; onTrackChanged cancels the previous one before starting another.
     */
    AsyncTask<Integer, Integer, String> discSlideTask;

    /**
     * Side in px of the square holding the disc; the touch grid cells are a third of it.
     */
    int discSize;
    /**
     * Extra downward shift for artwork and vinyl: 0 when the deck is loaded, the disc_size
     * dimension otherwise.
     */
    int discTopOffset;

    /**
     * Top-left corner of the disc square in view coordinates; every layer and every touch test is
     * relative to it.
     */
    int offsetX;
    int offsetY;

    /**
     * When true onDraw drives velocity toward deck.scratchGain; when false it lets velocity decay
     * to 0.
     */
    private boolean scratching = false;

    /**
     * Set by a down on the load cell or the center cell; while either is set, moves do not drag,
     * and both clear on release or cancel.
     */
    private boolean loadPressed = false;
    private boolean centerPressed = false;
    /**
     * Default preferences, fetched lazily in onLayout to read the stretch setting.
     */
    SharedPreferences prefs;

    /**
     * Only creates the paints and reads the skin index; the bitmaps and the deck come later from
     * onLayout and bind.
     */
    public JogView(Context context, AttributeSet attrs) {
        super(context, attrs);

        deckNumber = 0;

        this.context = context;
        this.attrs = attrs;
        this.resources = context.getResources();

        fadeAlpha = 0;
        fadeRising = false;

        lastFrameTime = 0;
        toneArmAngle = 0;
        progressAngle = 0;
        discAngle = 0;

        matrix = new Matrix();

        this.bitmapPaint = new Paint();
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setStyle(Paint.Style.FILL);

        this.fadePaint = new Paint();
        this.fadePaint.setAntiAlias(true);
        this.fadePaint.setStyle(Paint.Style.FILL);

        this.progressPaint = new Paint();
        this.progressPaint.setAntiAlias(true);
        this.progressPaint.setStyle(Paint.Style.FILL);

        this.overlayPaint = new Paint();
        this.overlayPaint.setAntiAlias(true);
        this.overlayPaint.setStyle(Paint.Style.FILL);
        // The overlay color has alpha 0x99, so the progress arc under it stays partly visible.
        this.overlayPaint.setColor(0x99010000);

        // displayMode is read once, from the PrefConstants.PREF_NAME file; the prefs field filled in
        // onLayout is the default preferences file instead.
        SharedPreferences prefs = context.getSharedPreferences(PrefConstants.PREF_NAME, Context.MODE_PRIVATE);
        displayMode = prefs.getInt(PrefConstants.PREF_KEY_SKIN_INDEX, 0);
    }

    /**
     * Stores bitmap as artworkSource and sets artwork and vinyl from it. With a bitmap and
     * displayMode not 1 to 4, full artwork is masked into the current vinyl's shape and replaces
     * vinyl while artwork becomes the default artwork drawable; otherwise the bitmap is scaled to
     * artwork_size and vinyl is reloaded from the skin. Without a bitmap, or in modes 1 to 4, both
     * come from the skin. The masking reads this.vinyl, so it expects the skin vinyl decoded by
     * onLayout to be in place.
     */
    private void applyArtwork(Bitmap bitmap, boolean fullArtwork) {
        TypedArray typedArray = this.getContext().obtainStyledAttributes(this.attrs, StyleableAttributes.skinAttributes);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;

        this.artworkSource = bitmap;

        if (this.artworkSource != null
                && this.displayMode != 1
                && this.displayMode != 2
                && this.displayMode != 3
                && this.displayMode != 4) {
            if (fullArtwork) {
                // The scaled artwork and the mask share the disc_size side, so the artwork fills
                // the whole target bitmap.
                int artworkSize = (int) this.context.getResources().getDimension(
                        R.dimen.disc_size);
                try {
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, artworkSize, artworkSize, true);
                    Bitmap mask = Bitmap.createBitmap(artworkSize, artworkSize,
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(mask);
                    canvas.drawBitmap(scaled, 0, 0, null);

                    Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // DST_IN keeps the artwork (destination) only where the vinyl (source) is
                    // opaque, scaling its alpha by the vinyl's, so the result takes the vinyl's
                    // outline.
                    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                    canvas.drawBitmap(this.vinyl, 0, 0, maskPaint);
                    maskPaint.setXfermode(null);

                    // The masked artwork now stands in for the vinyl and is rotated as the disc;
                    // the scaled copy is no longer needed once drawn into it.
                    this.vinyl = mask;
                    scaled.recycle();
                } catch (Exception exception) {
                    // On failure vinyl keeps its previous bitmap, and artwork still becomes the
                    // default artwork below.
                    exception.printStackTrace();
                }
                // With the track art on the disc itself, the artwork layer falls back to the
                // skin's default artwork (styleable index 41).
                this.artwork = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(41,
                        R.drawable.default_artwork), options);
            } else {
                int artworkSize = (int) this.context.getResources().getDimension(
                        R.dimen.artwork_size);
                try {
                    // Scaled without filtering; reloading vinyl from the skin replaces any masked
                    // vinyl left by an earlier full-artwork call.
                    this.artwork = Bitmap.createScaledBitmap(bitmap, artworkSize, artworkSize, false);
                    this.vinyl = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(21,
                            R.drawable.vinyl), options);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        } else {
            // Exceptions here are dropped without a trace, leaving whatever artwork and vinyl were
            // set before.
            try {
                this.artwork = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(41,
                        R.drawable.default_artwork), options);
                this.vinyl = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(21,
                        R.drawable.vinyl), options);
            } catch (Exception exception) {
            }
        }

        // Recycled only after every index read above.
        typedArray.recycle();
    }

    /**
     * Cancels any running disc slide task with interruption before starting a new one. Nothing
     * happens without a deck; modes 1 to 3 get no new task.
     */
    public final void onTrackChanged() {
        if (this.deck != null) {
            // Cancel any remaining thread..
            if (this.discSlideTask != null) {
                this.discSlideTask.cancel(true);
            }

            if (this.displayMode != 1
                    && this.displayMode != 2
                    && this.displayMode != 3) {
                // The task gets this view and is started with the disc_size dimension in px as its
                // single argument.
                this.discSlideTask = new JogSpinTask(this);
                final int discSize = (int) this.context.getResources().getDimension(
                        R.dimen.disc_size);
                this.discSlideTask.execute(new Integer[] { new Integer(discSize) });
            }
        }
    }

    /**
     * Attaches the view to deck 1 or 2 of model and loads that deck's artwork, loaded flag and
     * scratch state. A null model only sets fullArtwork and the progress color. A deck number
     * other than 1 or 2 leaves deck and artwork untouched, and outside modes 1 to 3 deckLoaded
     * then keeps its old value.
     */
    public final void bind(TurnTableService model, int deck) {
        Bitmap bitmap;
        this.model = model;

        this.fullArtwork = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_enableFullArtwork", true);

        if (deck == 1) {
            // Deck 1 and every other deck number get different progress arc colors; this runs even
            // when model is null.
            this.progressPaint.setColor(0xFF0099CC);
        } else {
            this.progressPaint.setColor(0xFFCC0000);
        }

        if (model != null) {
            this.deckNumber = deck;

            TypedArray typedArray = this.getContext().obtainStyledAttributes(this.attrs, StyleableAttributes.skinAttributes);

            if (deck == 1) {
                this.deck = model.player1;

                // fullArtwork chooses between the two loaders; a null result makes applyArtwork
                // load the skin defaults.
                if (!fullArtwork)
                    bitmap = TimeFormatter.loadArtwork(context, model.track1.source, model.track1.id);
                else
                    bitmap = TimeFormatter.loadFullArtwork(context, model.track1.source, model.track1.id);

                if (bitmap != null) {
                    applyArtwork(bitmap, fullArtwork);
                } else {
                    applyArtwork(null, false);
                }

            } else if (deck == 2) {
                // Deck 2 keeps the loader's result in artwork before handing it over, so a null
                // result clears the previous artwork until applyArtwork loads the default.
                this.deck = model.player2;

                if (!fullArtwork)
                    this.artwork = TimeFormatter.loadArtwork(context, model.track2.source, model.track2.id);
                else
                    this.artwork = TimeFormatter.loadFullArtwork(context, model.track2.source, model.track2.id);

                if (artwork != null) {
                    applyArtwork(artwork, fullArtwork);
                } else {
                    applyArtwork(null, false);
                }
            }
            typedArray.recycle();

            // Modes 1 to 3 always count as loaded and write that back into the model's flag for
            // this deck; other modes copy the model's flag.
            if (displayMode == 1
                    || displayMode == 2
                    || displayMode == 3) {
                this.deckLoaded = true;
                if (deck == 1) {
                    this.model.loaded1 = true;
                } else if (deck == 2) {
                    this.model.loaded2 = true;
                }
            } else if (deck == 1) {
                this.deckLoaded = model.loaded1;
            } else if (deck == 2) {
                this.deckLoaded = model.loaded2;
            }

            // The offset is the disc_size dimension, so an unloaded disc's artwork and vinyl are
            // drawn that far below their loaded place.
            if (this.deckLoaded) {
                this.discTopOffset = 0;
            } else {
                this.discTopOffset = (int) this.context.getResources().getDimension(
                        R.dimen.disc_size);
            }

            // A playing deck starts in scratch mode, so onDraw pulls velocity toward scratchGain
            // instead of letting it decay to 0.
            if ((this.model.deck1Playing && deck == 1)
                    || (this.model.deck2Playing && deck == 2)) {
                this.startScratch();
            }
        }
    }
    /**
     * Copies the player's position into deck.position, then turns seekTarget and seekThreshold into
     * angles clamped to 0..360 against holdStart + 1. Example: holdStart 999 and seekTarget 250
     * give 25%, a 90 degree startAngle.
     */
    public final void reset() {
        if (this.deck != null) {
            // Re-reads the player's position, replacing whatever onDraw or a drag has accumulated
            // in deck.position.
            this.deck.position = this.deck.getPosition();

            float seekTargetPercentage = (100.0f * this.deck.seekTarget) / (this.deck.holdStart + 1);
            if (seekTargetPercentage < 0.0f) {
                seekTargetPercentage = 0.0f;
            }
            this.startAngle = ((seekTargetPercentage > 100.0f) ? 100.0f : seekTargetPercentage)
                    * 3.6f;

            // endAngle is derived the same way, so onDraw's overlay runs from startAngle through
            // endAngle. Example: seekThreshold 500 with holdStart 999 gives 50%, 180 degrees, an
            // overlay sweeping 90 degrees after a 90 degree start.
            float seekThresholdPercentage = (100.0f * this.deck.seekThreshold)
                    / (this.deck.holdStart + 1);

            if (seekThresholdPercentage < 0.0f) {
                seekThresholdPercentage = 0.0f;
            }
            this.endAngle = ((seekThresholdPercentage > 100.0f) ? 100.0f : seekThresholdPercentage)
                    * 3.6f;
        }
    }

    /**
     * Velocity starts at 1 so the disc moves from the first frame; onDraw then steps it toward
     * deck.scratchGain.
     */
    public final void startScratch() {
        this.velocity = 1.0f;
        this.scratching = true;
    }

    /**
     * Velocity drops straight to 0 and the decay branch in onDraw keeps it there: from 0 it moves
     * to minus one step and snaps back to 0 inside the dead band.
     */
    public final void stopScratch() {
        this.scratching = false;
        this.velocity = 0;
    }

    /**
     * Runs on each redraw: computes elapsed ms, updates velocity and deck.position, derives the
     * arm and progress angles and reports them, then paints the layers back to front. Nothing in
     * this method requests another frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float percentage;

        if (this.deck != null) {
            long elapsed = 0;
            long now = System.currentTimeMillis();

            if (this.lastFrameTime > 0) {
                elapsed = now - this.lastFrameTime;
            }

            this.lastFrameTime = now;

            // Speed calculation.
            if (!this.dragging) {
                // Example: playbackRate 0 and velocity 2 give a step of 0.04 * 1 * 3 = 0.12; at
                // velocity 0 the step is 0.04.
                this.step = 0.04f * (this.deck.playbackRate + 1.0f) * (Math.abs(this.velocity) + 1.0f);

                // Velocity below scratchGain rises, above it falls, and within one step of it
                // snaps to it. Example: scratchGain 1, velocity 0.95, rate 0: step 0.078, velocity
                // becomes 1.028, which lies within 1 ± 0.078 and is set to 1.
                if (this.scratching) {
                    if (this.velocity < 0.0f) {
                        this.velocity += this.step;
                    } else if (this.velocity >= 0.0f && this.velocity < this.deck.scratchGain) {
                        this.velocity += this.step;
                    } else {
                        this.velocity -= this.step;
                    }

                    if (velocity >= this.deck.scratchGain - this.step
                            && this.velocity <= this.deck.scratchGain + this.step) {
                        this.velocity = this.deck.scratchGain;
                    }
                } else {
                    // Without scratching velocity decays toward 0 from either side and is zeroed
                    // inside ±0.04 * (playbackRate + 1), so it settles at exactly 0.
                    if (this.velocity < 0.0f) {
                        this.velocity += this.step;
                    } else {
                        this.velocity -= this.step;
                    }

                    if (this.velocity <= 0.04f * (this.deck.playbackRate + 1.0f)
                            && this.velocity >= -0.04f * (this.deck.playbackRate + 1.0f)) {
                        this.velocity = 0.0f;
                    }
                }

                // Advance play position.
                this.deck.position = (int) (elapsed * (this.velocity * 0.198f) * 5.050505f
                        + this.deck.position);
            } else if (elapsed > 0) {
                // Dragging, recompute velocity.
                this.velocity = (this.deck.position / 5.050505f - this.lastPosition) / elapsed * 6000.0f / 1188.0f;
                this.lastPosition = this.deck.position / 5.050505f;
            } else {
                // No time has passed since the last frame: the drag is measured from here.
                this.velocity = 0.0f;
                this.lastPosition = this.deck.position / 5.050505f;
            }

            // Clamped to ±5 whichever branch set it, which also caps step at 0.04 * (playbackRate
            // + 1) * 6.
            if (this.velocity > 5.0f) {
                this.velocity = 5.0f;
            }

            if (this.velocity < -5.0f) {
                this.velocity = -5.0f;
            }

            // The + 1 keeps a holdStart of 0 from dividing by zero. Example: position 500 with
            // holdStart 999 gives 50%, a 12.5 degree tone arm and a 180 degree progress arc.
            percentage = (100.0f * this.deck.position) / (this.deck.holdStart + 1);

            if (percentage < 0.0f) {
                percentage = 0.0f;
            }

            if (percentage > 100.0f) {
                percentage = 100.0f;
            }

            this.toneArmAngle = 0.25f * percentage;
            this.progressAngle = 3.6f * percentage;

            if (this.listener != null) {
                this.listener.onSpeedChange(this.deck.position, this.velocity);
            }
        }

        // Mode 2 paints its progress wedge before the disc base, inset by 5.6% of discSize and
        // starting at twelve o'clock (270 degrees in Canvas angles); the overlay wedge uses a rect
        // of the same inset.
        if (displayMode == 2) {
            float discProgressOffset = 0.056f * this.discSize;
            this.discRect = new RectF(discProgressOffset, discProgressOffset - 7, this.discSize
                    - discProgressOffset, this.discSize - discProgressOffset);
            canvas.drawArc(this.discRect, 270, this.progressAngle, true, progressPaint);

            this.progressRect = new RectF(discProgressOffset, discProgressOffset - 5,
                    this.discSize - discProgressOffset, this.discSize - discProgressOffset);
            canvas.drawArc(this.progressRect, 270 + this.startAngle,
                    this.endAngle - this.startAngle, true, this.overlayPaint);
        }

        // The base is drawn in every mode, with or without a deck.
        canvas.save();
        canvas.translate(this.offsetX, this.offsetY);
        canvas.drawBitmap(this.discBase, 0, 0, this.bitmapPaint);
        canvas.restore();

        // Modes 1 to 3 always draw the disc; other modes need a deck that is loaded or sliding,
        // and otherwise get a plain wedge of sweepStart degrees.
        if (displayMode == 1
                || displayMode == 2
                || displayMode == 3
                || (this.deck != null && (this.deckLoaded || this.discSliding))) {
            // Outside modes 1 to 3, reaching this block means deck is non-null. The artwork is
            // centered on the disc, shifted left by disc_offset and down by discTopOffset, and
            // rotated with the position, e.g. position 505 turns it about 100 degrees.
            if (this.artwork != null
                    && this.displayMode != 1
                    && this.displayMode != 2
                    && this.displayMode != 3) {
                canvas.save();
                canvas.translate(this.offsetX
                        + this.discSize / 2
                        - this.artwork.getWidth() / 2
                        - this.resources.getDimension(R.dimen.disc_offset), this.offsetY
                        + this.discSize / 2 - this.artwork.getHeight() / 2 + this.discTopOffset);
                canvas.rotate(this.deck.position / 5.050505f, this.artwork.getWidth() / 2,
                        this.artwork.getHeight() / 2);
                canvas.drawBitmap(this.artwork, 0, 0, this.bitmapPaint);
                canvas.restore();
            }

            // Mode 1 draws the progress wedge over the middle half of the disc square, under the
            // vinyl; e.g. a 400 px disc gives the rect 100..300 on both axes.
            if (this.displayMode == 1) {
                float progressOffset = 0.25f * this.discSize;
                this.discRect = new RectF(progressOffset, progressOffset, this.discSize - progressOffset,
                        this.discSize - progressOffset);
                canvas.drawArc(this.discRect, 270, this.progressAngle, true, this.progressPaint);
                this.progressRect = new RectF(progressOffset, progressOffset,
                        this.discSize - progressOffset, this.discSize - progressOffset);
                canvas.drawArc(this.progressRect, 270 + this.startAngle,
                        this.endAngle - this.startAngle, true, this.overlayPaint);
            }

            canvas.save();

            // Other modes shift left by disc_offset to keep the vinyl under the artwork.
            if (this.displayMode == 1
                    || this.displayMode == 2
                    || this.displayMode == 3) {
                canvas.translate(this.offsetX, this.offsetY + this.discTopOffset);
            } else {
                canvas.translate(this.offsetX - this.resources.getDimension(R.dimen.disc_offset),
                        this.offsetY + this.discTopOffset);
            }

            // Jog disc rotation calculation.
            if (this.deck != null) {
                // In mode 1 the angle is held while velocity is exactly 1.0 and follows the
                // position on other frames; every other mode always follows it.
                if (this.displayMode != 1
                        || this.velocity != 1.0f) {
                    this.discAngle = this.deck.position / 5.050505f;
                }

                // Turns around the disc square's center, discSize / 2 in the translated
                // coordinates.
                canvas.rotate(this.discAngle, this.discSize / 2, this.discSize / 2);
            }

            if (this.vinyl != null) {
                canvas.drawBitmap(this.vinyl, 0, 0, this.bitmapPaint);
            }

            canvas.restore();
        } else {
            // Without a disc, a filled wedge inset by 1 px is drawn in its place.
            canvas.save();
            canvas.translate(this.offsetX, this.offsetY);
            this.discRect = new RectF(1, 1, this.discSize - 2, this.discSize - 2);
            canvas.drawArc(this.discRect, 270, this.sweepStart, true, this.bitmapPaint);
            canvas.restore();
        }

        // The load button is drawn in the disc square's coordinates in every mode; loadPressed
        // selects the pressed bitmap.
        canvas.save();
        canvas.translate(this.offsetX, this.offsetY);

        if (!this.loadPressed) {
            canvas.drawBitmap(this.loadButtonNormal, 0, 0, this.bitmapPaint);
        } else {
            canvas.drawBitmap(this.loadButtonPressed, 0, 0, this.bitmapPaint);
        }

        canvas.restore();

        // While no deck is loaded the focused button is drawn with fadeAlpha, which then moves 3
        // per frame; from 0 it reaches 255 after 85 frames, overshoots to 258 on the next and is
        // clamped, so one full pulse takes about 170 frames.
        if (!this.deckLoaded) {
            this.fadePaint.setAlpha(this.fadeAlpha);
            canvas.save();
            canvas.translate(this.offsetX, this.offsetY);
            canvas.drawBitmap(this.loadButtonFocused, 0, 0, this.fadePaint);
            canvas.restore();
            if (this.fadeRising) {
                this.fadeAlpha -= 3;
            } else {
                this.fadeAlpha += 3;
            }
            if (this.fadeAlpha > 255) {
                this.fadeRising = true;
                this.fadeAlpha = 255;
            } else if (this.fadeAlpha < 0) {
                this.fadeRising = false;
                this.fadeAlpha = 0;
            }
        }

        // The arm turns around the arm_center dimensions times bitmapScale, so the pivot follows
        // the stretched bitmap; modes 1 to 3 hide it.
        if (this.displayMode != 1
                && this.displayMode != 2
                && this.displayMode != 3) {
            canvas.save();
            canvas.translate(this.offsetX, this.offsetY);
            this.matrix.setRotate(this.toneArmAngle,
                    this.resources.getDimension(R.dimen.arm_center_x) * this.bitmapScale,
                    this.resources.getDimension(R.dimen.arm_center_y) * this.bitmapScale);
            canvas.drawBitmap(this.toneArm, this.matrix, this.bitmapPaint);
            canvas.restore();
        }

        // The lock is drawn last, above the arm, except in modes 2 and 3.
        if (this.displayMode != 2
                && this.displayMode != 3) {
            canvas.save();
            canvas.translate(this.offsetX, this.offsetY);
            canvas.drawBitmap(this.toneArmLock, 0, 0, this.bitmapPaint);
            canvas.restore();
        }
    }

    /**
     * Acts only when the layout changed, reloading every skin bitmap and then reapplying
     * artworkSource so the artwork is masked into the freshly decoded vinyl. With
     * pref_enableStretch on, the disc fills the smaller view side and each bitmap is scaled by
     * bitmapScale; otherwise the bitmaps keep their decoded size and are centered. Example: a 600
     * x 800 view with a 400 px base gives discSize 600, offset (0, 100) and scale 1.5.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            if (this.prefs == null) {
                this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
            }

            TypedArray typedArray = this.getContext().obtainStyledAttributes(this.attrs, StyleableAttributes.skinAttributes);

            if (this.prefs != null && this.prefs.getBoolean("pref_enableStretch", false)) {
                Runtime.getRuntime().gc();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;
                options.inPurgeable = true;
                options.inInputShareable = true;

                this.discBaseSource = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(20, R.drawable.disc_base), options);
                this.vinylSource = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(21, R.drawable.vinyl), options);
                this.toneArmSource = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(22, R.drawable.tone_arm), options);
                this.toneArmLockSource = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(23, R.drawable.tone_arm_lock), options);
                this.loadButtonNormalSource = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(24, R.drawable.load_btn_normal), options);
                this.loadButtonFocusedSource = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(25, R.drawable.load_btn_focused), options);
                this.loadButtonPressedSource = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(26, R.drawable.load_btn_pressed), options);

                // The disc square is the largest square that fits, centered in the view.
                this.discSize = Math.min(this.getWidth(), this.getHeight());
                this.offsetX = this.getWidth() / 2 - this.discSize / 2;
                this.offsetY = this.getHeight() / 2 - this.discSize / 2;

                try {
                    // Every layer uses the same factor so the layers stay aligned with the base.
                    this.bitmapScale = (this.discSize * 1.0f)
                            / Math.min(this.discBaseSource.getWidth(),
                                    this.discBaseSource.getHeight());
                    this.toneArm = Bitmap.createScaledBitmap(this.toneArmSource,
                            (int) (this.toneArmSource.getWidth() * this.bitmapScale),
                            (int) (this.toneArmSource.getHeight() * this.bitmapScale), true);
                    this.toneArmLock = Bitmap.createScaledBitmap(this.toneArmLockSource,
                            (int) (this.toneArmLockSource.getWidth() * this.bitmapScale),
                            (int) (this.toneArmLockSource.getHeight() * this.bitmapScale), true);
                    this.vinyl = Bitmap.createScaledBitmap(this.vinylSource,
                            (int) (this.vinylSource.getWidth() * this.bitmapScale),
                            (int) (this.vinylSource.getHeight() * this.bitmapScale), true);
                    this.discBase = Bitmap.createScaledBitmap(this.discBaseSource,
                            (int) (this.discBaseSource.getWidth() * this.bitmapScale),
                            (int) (this.discBaseSource.getHeight() * this.bitmapScale), true);
                    this.loadButtonNormal = Bitmap.createScaledBitmap(this.loadButtonNormalSource,
                            (int) (this.loadButtonNormalSource.getWidth() * this.bitmapScale),
                            (int) (this.loadButtonNormalSource.getHeight() * this.bitmapScale), true);
                    this.loadButtonFocused = Bitmap.createScaledBitmap(this.loadButtonFocusedSource,
                            (int) (this.loadButtonFocusedSource.getWidth() * this.bitmapScale),
                            (int) (this.loadButtonFocusedSource.getHeight() * this.bitmapScale), true);
                    this.loadButtonPressed = Bitmap.createScaledBitmap(this.loadButtonPressedSource,
                            (int) (this.loadButtonPressedSource.getWidth() * this.bitmapScale),
                            (int) (this.loadButtonPressedSource.getHeight() * this.bitmapScale), true);
                } catch (Exception exception) {
                    // On any scaling failure the layout reverts to the unscaled sources, centering
                    // the disc on the source base's own size.
                    this.discSize = Math.min(this.discBaseSource.getWidth(),
                            this.discBaseSource.getHeight());
                    this.offsetX = this.getWidth() / 2 - this.discBaseSource.getWidth() / 2;
                    this.offsetY = this.getHeight() / 2 - this.discBaseSource.getHeight() / 2;

                    // Scaling failed, fall back to the unscaled bitmaps.
                    this.toneArm = this.toneArmSource;
                    this.toneArmLock = this.toneArmLockSource;
                    this.vinyl = this.vinylSource;
                    this.discBase = this.discBaseSource;
                    this.loadButtonNormal = this.loadButtonNormalSource;
                    this.loadButtonFocused = this.loadButtonFocusedSource;
                    this.loadButtonPressed = this.loadButtonPressedSource;
                }
            } else {
                Runtime.getRuntime().gc();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;
                options.inPurgeable = true;
                options.inInputShareable = true;

                this.bitmapScale = 1.0f;
                this.discBase = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(20, R.drawable.disc_base), options);
                this.vinyl = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(21, R.drawable.vinyl), options);
                this.toneArm = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(22, R.drawable.tone_arm), options);
                this.toneArmLock = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(23, R.drawable.tone_arm_lock), options);
                this.loadButtonNormal = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(24, R.drawable.load_btn_normal), options);
                this.loadButtonFocused = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(25, R.drawable.load_btn_focused), options);
                this.loadButtonPressed = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(26, R.drawable.load_btn_pressed), options);

                // Without stretching the disc size comes from the decoded base, and the offset
                // centers the base bitmap in the view.
                this.discSize = Math.min(this.discBase.getWidth(), this.discBase.getHeight());
                this.offsetX = this.getWidth() / 2 - this.discBase.getWidth() / 2;
                this.offsetY = this.getHeight() / 2 - this.discBase.getHeight() / 2;
            }

            typedArray.recycle();

            // Must run after vinyl is reloaded, because full-artwork masking uses the current
            // vinyl as its mask.
            applyArtwork(this.artworkSource, this.fullArtwork);
        }
    }

    /**
     * Maps touches on the disc square to a three-by-three grid of cells a third of discSize wide.
     * A down on the bottom-right cell arms the load button, on the middle cell arms the center
     * press, and on any other cell starts a drag and calls onPlay. Moves while nothing is armed
     * turn motion over the outer cells into position changes whose signs make clockwise circling
     * move the position forward. Every event returns true, so the view keeps receiving the
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
                && motionEvent.getX() > this.offsetX
                && motionEvent.getX() < this.offsetX + this.discSize
                && motionEvent.getY() > this.offsetY
                && motionEvent.getY() < this.offsetY + this.discSize) {
            // Bounds checking.
            if (motionEvent.getX() > this.offsetX + this.discSize * 2 / 3
                    && motionEvent.getX() < this.offsetX + this.discSize
                    && motionEvent.getY() > this.offsetY + this.discSize * 2 / 3
                    && motionEvent.getY() < this.offsetY + this.discSize) {
                this.loadPressed = true;
                return true;
            } else if (motionEvent.getX() > this.offsetX + this.discSize / 3
                    && motionEvent.getX() < this.offsetX + this.discSize * 2 / 3
                    && motionEvent.getY() > this.offsetY + this.discSize / 3
                    && motionEvent.getY() < this.offsetY + this.discSize * 2 / 3) {
                this.centerPressed = true;
            } else {
                // Any outer cell starts a drag here; a down outside the disc square changes
                // nothing.
                this.dragging = true;

                if (this.listener != null) {
                    this.listener.onPlay();
                }
            }
        }

        // Every release or cancel clears the press flags and the drag, and zeroes the last touch
        // coordinates, which the move handlers read as no previous sample.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            // Pause fires only if a drag was active, wherever the release lands.
            if (this.listener != null
                    && this.dragging) {
                this.listener.onPause();
            }

            // onStop needs the press to have started and ended on the load cell, and a cancel
            // never triggers it.
            if (motionEvent.getX() > this.offsetX + this.discSize * 2 / 3
                    && motionEvent.getX() < this.offsetX + this.discSize
                    && motionEvent.getY() > this.offsetY + this.discSize * 2 / 3
                    && motionEvent.getY() < this.offsetY + this.discSize
                    && this.listener != null
                    && this.loadPressed && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                this.listener.onStop();
            }

            if (motionEvent.getX() > this.offsetX + this.discSize / 3
                    && motionEvent.getX() < this.offsetX + this.discSize * 2 / 3
                    && motionEvent.getY() > this.offsetY + this.discSize / 3
                    && motionEvent.getY() < this.offsetY + this.discSize * 2 / 3
                    && this.listener != null
                    && this.centerPressed) {
                TrackListener centerListener = this.listener;
            }

            this.loadPressed = false;
            this.centerPressed = false;
            this.dragging = false;
            this.lastTouchX = 0.0f;
            this.lastTouchY = 0.0f;
        } else if (!this.loadPressed && !this.centerPressed) {
            // Moves are ignored while the load or center cell is armed, so a press there cannot
            // turn into a drag.
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // Top-left
                if (motionEvent.getX() > this.offsetX
                        && motionEvent.getX() < this.offsetX + this.discSize / 3
                        && motionEvent.getY() > this.offsetY
                        && motionEvent.getY() < this.offsetY + this.discSize / 3) {
                    // In the top-left cell rightward and upward motion each count at half weight
                    // and both raise the position.
                    this.dragging = true;

                    if (this.lastTouchX == 0) {
                        this.lastTouchX = motionEvent.getX();
                    }

                    if (this.lastTouchY == 0) {
                        this.lastTouchY = motionEvent.getY();
                    }

                    if (this.deck != null) {
                        float distance = ((this.lastTouchX - motionEvent.getX()) / 2.0f
                                + (motionEvent.getY() - this.lastTouchY) / 2.0f)
                                * dragSensitivity
                                * 5.050505f;
                        this.deck.position -= distance;
                    }

                    this.lastTouchX = motionEvent.getX();

                    // Top-middle
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE
                        && motionEvent.getX() > this.offsetX + this.discSize / 3
                        && motionEvent.getX() < this.offsetX + this.discSize * 2 / 3
                        && motionEvent.getY() > this.offsetY
                        && motionEvent.getY() < this.offsetY + this.discSize / 3) {
                    // In the top-middle cell only x counts and rightward motion raises the
                    // position; this branch returns before the shared lastTouchY update.
                    this.dragging = true;

                    if (this.lastTouchX == 0) {
                        this.lastTouchX = motionEvent.getX();
                    }

                    if (this.deck != null) {
                        float distance = (this.lastTouchX - motionEvent.getX()) * dragSensitivity
                                * 5.050505f;

                        this.deck.position -= distance;
                    }

                    this.lastTouchX = motionEvent.getX();
                    return true;

                    // Top-right
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE
                        && motionEvent.getX() > this.offsetX + this.discSize * 2 / 3
                        && motionEvent.getX() < this.offsetX + this.discSize
                        && motionEvent.getY() > this.offsetY
                        && motionEvent.getY() < this.offsetY + this.discSize / 3) {
                    // In the top-right cell rightward and downward motion each count at half
                    // weight and both raise the position.
                    this.dragging = true;

                    if (this.lastTouchX == 0) {
                        this.lastTouchX = motionEvent.getX();
                    }

                    if (this.lastTouchY == 0) {
                        this.lastTouchY = motionEvent.getY();
                    }

                    if (this.deck != null) {
                        float distance = (((this.lastTouchX - motionEvent.getX()) / 2.0f) + ((this.lastTouchY - motionEvent
                                .getY()) / 2.0f)) * dragSensitivity * 5.050505f;
                        this.deck.position -= distance;
                    }

                    this.lastTouchX = motionEvent.getX();

                    // Center-right
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE
                        && motionEvent.getX() > this.offsetX + this.discSize * 2 / 3
                        && motionEvent.getX() < this.offsetX + this.discSize
                        && motionEvent.getY() > this.offsetY + this.discSize / 3
                        && motionEvent.getY() < this.offsetY + this.discSize * 2 / 3) {
                    // In the center-right cell only y counts and downward motion raises the
                    // position.
                    this.dragging = true;

                    if (this.lastTouchY == 0) {
                        this.lastTouchY = motionEvent.getY();
                    }

                    if (this.deck != null) {
                        // Example: moving down 10 px with sensitivity 1 gives distance -50.5,
                        // raising the position by 50.5, which turns the disc about 10 degrees;
                        // each pixel of travel is about one degree.
                        float distance = (this.lastTouchY - motionEvent.getY()) * dragSensitivity
                                * 5.050505f;
                        this.deck.position -= distance;
                    }

                    this.lastTouchY = motionEvent.getY();

                    // Bottom-right
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE
                        && motionEvent.getX() > this.offsetX + this.discSize * 2 / 3
                        && motionEvent.getX() < this.offsetX + this.discSize
                        && motionEvent.getY() > this.offsetY + this.discSize * 2 / 3
                        && motionEvent.getY() < this.offsetY + this.discSize) {
                    // In the bottom-right cell leftward and downward motion each count at half
                    // weight and both raise the position.
                    this.dragging = true;

                    if (this.lastTouchX == 0) {
                        this.lastTouchX = motionEvent.getX();
                    }

                    if (this.lastTouchY == 0) {
                        this.lastTouchY = motionEvent.getY();
                    }

                    if (this.deck != null) {
                        float distance = (((motionEvent.getX() - this.lastTouchX) / 2.0f) + ((this.lastTouchY - motionEvent
                                .getY()) / 2.0f)) * dragSensitivity * 5.050505f;
                        this.deck.position -= distance;
                    }

                    this.lastTouchX = motionEvent.getX();

                    // Bottom-middle
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE
                        && motionEvent.getX() > this.offsetX + this.discSize / 3
                        && motionEvent.getX() < this.offsetX + this.discSize * 2 / 3
                        && motionEvent.getY() > this.offsetY + this.discSize * 2 / 3
                        && motionEvent.getY() < this.offsetY + this.discSize) {
                    // In the bottom-middle cell only x counts and leftward motion raises the
                    // position; this branch also returns before the shared lastTouchY update.
                    this.dragging = true;

                    if (this.lastTouchX == 0) {
                        this.lastTouchX = motionEvent.getX();
                    }

                    if (this.deck != null) {
                        float distance = (motionEvent.getX() - this.lastTouchX) * dragSensitivity
                                * 5.050505f;
                        this.deck.position -= distance;
                    }

                    this.lastTouchX = motionEvent.getX();
                    return true;

                    // Bottom-left
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE
                        && motionEvent.getX() > this.offsetX
                        && motionEvent.getX() < this.offsetX + this.discSize / 3
                        && motionEvent.getY() > this.offsetY + this.discSize * 2 / 3
                        && motionEvent.getY() < this.offsetY + this.discSize) {
                    // In the bottom-left cell leftward and upward motion each count at half weight
                    // and both raise the position.
                    this.dragging = true;

                    if (this.lastTouchX == 0) {
                        this.lastTouchX = motionEvent.getX();
                    }

                    if (this.lastTouchY == 0) {
                        this.lastTouchY = motionEvent.getY();
                    }

                    if (this.deck != null) {
                        float distance = (((motionEvent.getX() - this.lastTouchX) / 2.0f) + ((motionEvent
                                .getY() - this.lastTouchY) / 2.0f)) * dragSensitivity
                                * 5.050505f;
                        this.deck.position -= distance;
                    }

                    this.lastTouchX = motionEvent.getX();

                    // Center-left
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE
                        && motionEvent.getX() > this.offsetX
                        && motionEvent.getX() < this.offsetX + this.discSize / 3
                        && motionEvent.getY() > this.offsetY + this.discSize / 3
                        && motionEvent.getY() < this.offsetY + this.discSize * 2 / 3) {
                    // In the center-left cell only y counts and upward motion raises the position.
                    this.dragging = true;

                    if (this.lastTouchY == 0) {
                        this.lastTouchY = motionEvent.getY();
                    }

                    if (this.deck != null) {
                        float distance = (motionEvent.getY() - this.lastTouchY) * dragSensitivity
                                * 5.050505f;
                        this.deck.position -= distance;
                    }

                    this.lastTouchY = motionEvent.getY();
                } else {
                    // Outside every region: keep the last touch position.
                    return true;
                }

                // Branches that fall through here refresh lastTouchY; the top-middle and
                // bottom-middle branches return before it, and the center-right and center-left
                // branches have already set it.
                this.lastTouchY = motionEvent.getY();
            }
        }

        return true;
    }
}
