package com.renvedor.hiband_v3.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an animated GIF from res/raw with android.graphics.Movie, scaled to fit the view and
 * centred. Movie only draws on a software layer. Pausing holds the current frame, and resuming
 * continues from it.
 */
public class GifView extends View {
    /** Frame time for a GIF whose header gives no duration. */
    private static final int DEFAULT_MOVIE_DURATION = 1000;

    private Movie movie;
    /** Uptime that corresponds to the start of the movie; moved on resume so time keeps going. */
    private long movieStart;
    private int currentAnimationTime;
    private boolean paused;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int movieResourceId) {
        movie = Movie.decodeStream(getResources().openRawResource(movieResourceId));
        movieStart = 0;
        currentAnimationTime = 0;
        requestLayout();
        invalidate();
    }

    public void setPaused(boolean paused) {
        if (this.paused == paused) {
            return;
        }
        this.paused = paused;
        if (!paused) {
            // Resume from the frame shown while paused.
            movieStart = SystemClock.uptimeMillis() - currentAnimationTime;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // wrap_content takes the GIF's own size, bounded by the parent.
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
                resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        if (!paused) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            int duration = movie.duration() > 0 ? movie.duration() : DEFAULT_MOVIE_DURATION;
            currentAnimationTime = (int) ((now - movieStart) % duration);
        }
        movie.setTime(currentAnimationTime);
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (!paused) {
            postInvalidateOnAnimation();
        }
    }
}
