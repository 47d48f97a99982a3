/*
 * Plays a header image animation frame by frame in an image view, in up to three stages chosen by
 * mAnimationStage. play() starts the current stage through runAnimation(), which emits frame
 * indexes every 33 ms, turns each into a drawable with mFrameLoader and hands it to mFrameObserver
 * on the main thread. The observer's onComplete advances the stage and starts the next sequence,
 * so stages run in the order 0, 1, 2 and stop after the loop stage. reset() cancels the running
 * sequence and any pending callback and sets the stage to 0, so the next play() begins with the
 * tail frames; lite or low-end devices get a static image instead.
 */
package com.meizu.datamigration.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatImageView;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.DeviceUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * to show header image frame play
 */
public class HeaderAnimView extends AppCompatImageView implements ViewTreeObserver.OnPreDrawListener {

    private static final String TAG = "HeaderAnimView";

    /**
     * Subscription of the sequence now playing, stored by mFrameObserver.onSubscribe so reset()
     * can cancel it.
     */
    private Disposable mDisposable;
    private Handler mHandler;
    /**
     * True before play() and after reset(); play() sets it false, and the loop stage keeps
     * emitting only while it stays false.
     */
    private boolean mRunning = true;
    // 0: tail frames, 1: full intro frames, 2: loop frames
    private int mAnimationStage;
    /**
     * Loop-stage drawables keyed by resource id; kept across play() calls and emptied by reset().
     */
    private SparseArray<Drawable> mDrawableCache = new SparseArray<>();

    /**
     * Maps a frame index to a drawable from the current stage's array; the index stays below that
     * array's length because runAnimation() sizes the range by it. Stages 0 and 1 load a new
     * drawable each time, while stage 2 loads each resource once and then reuses it from
     * mDrawableCache.
     */
    private Function<Long, Drawable> mFrameLoader = new Function<Long, Drawable>() {
        @Override
        public Drawable apply(Long aLong) throws Exception {
            int resID;
            Drawable frame;
            if (mAnimationStage == 0) {
                resID = mTailFrames[aLong.intValue()];
            } else if (mAnimationStage == 1) {
                resID = mFrames[aLong.intValue()];
            } else {
                resID = mLoopFrames[aLong.intValue()];
            }
            if (mAnimationStage <= 1) {
                frame = getResources().getDrawable(resID, null);
            } else {
                frame = mDrawableCache.get(mLoopFrames[aLong.intValue()]);
                if (frame == null) {
                    frame = HeaderAnimView.this.getResources().getDrawable(resID, null);
                    mDrawableCache.put(mLoopFrames[aLong.intValue()], frame);
                }
            }
            return frame;
        }
    };
    /**
     * Frames 15 to 37 of the intro, 23 entries, played at stage 0 after reset(); they match the
     * last 23 entries of mFrames.
     */
    private Integer[] mTailFrames = {R.mipmap.dm_header_1_15,R.mipmap.dm_header_1_16,R.mipmap.dm_header_1_17,R.mipmap.dm_header_1_18,R.mipmap.dm_header_1_19,
            R.mipmap.dm_header_1_20,R.mipmap.dm_header_1_21,R.mipmap.dm_header_1_22,R.mipmap.dm_header_1_23,R.mipmap.dm_header_1_24,R.mipmap.dm_header_1_25,
            R.mipmap.dm_header_1_26,R.mipmap.dm_header_1_27,R.mipmap.dm_header_1_28,R.mipmap.dm_header_1_29,R.mipmap.dm_header_1_30,R.mipmap.dm_header_1_31,
            R.mipmap.dm_header_1_32,R.mipmap.dm_header_1_33,R.mipmap.dm_header_1_34,R.mipmap.dm_header_1_35,R.mipmap.dm_header_1_36,R.mipmap.dm_header_1_37};
    /**
     * Full intro of 37 frames; at 33 ms apart the last one shows 36 × 33 = 1188 ms after the
     * first.
     */
    private Integer[] mFrames = {R.mipmap.dm_header_1_1,R.mipmap.dm_header_1_2,R.mipmap.dm_header_1_3,R.mipmap.dm_header_1_4,R.mipmap.dm_header_1_5,R.mipmap.dm_header_1_6,
            R.mipmap.dm_header_1_7,R.mipmap.dm_header_1_8,R.mipmap.dm_header_1_9,R.mipmap.dm_header_1_10,R.mipmap.dm_header_1_11,R.mipmap.dm_header_1_12,R.mipmap.dm_header_1_13,R.mipmap.dm_header_1_14,
            R.mipmap.dm_header_1_15,R.mipmap.dm_header_1_16,R.mipmap.dm_header_1_17,R.mipmap.dm_header_1_18,R.mipmap.dm_header_1_19,R.mipmap.dm_header_1_20,
            R.mipmap.dm_header_1_21,R.mipmap.dm_header_1_22,R.mipmap.dm_header_1_23,R.mipmap.dm_header_1_24,R.mipmap.dm_header_1_25,R.mipmap.dm_header_1_26,R.mipmap.dm_header_1_27,
            R.mipmap.dm_header_1_28,R.mipmap.dm_header_1_29,R.mipmap.dm_header_1_30,R.mipmap.dm_header_1_31,R.mipmap.dm_header_1_32,R.mipmap.dm_header_1_33,R.mipmap.dm_header_1_34,
            R.mipmap.dm_header_1_35,R.mipmap.dm_header_1_36,R.mipmap.dm_header_1_37};
    /**
     * Second sequence of 28 frames, played at stage 2.
     */
    private Integer[] mLoopFrames = {R.mipmap.dm_header_2_38,R.mipmap.dm_header_2_39,R.mipmap.dm_header_2_40,R.mipmap.dm_header_2_41,
            R.mipmap.dm_header_2_42,R.mipmap.dm_header_2_43,R.mipmap.dm_header_2_44,R.mipmap.dm_header_2_45,R.mipmap.dm_header_2_46,
            R.mipmap.dm_header_2_47,R.mipmap.dm_header_2_48,R.mipmap.dm_header_2_49,R.mipmap.dm_header_2_50,R.mipmap.dm_header_2_51,
            R.mipmap.dm_header_2_52,R.mipmap.dm_header_2_53,R.mipmap.dm_header_2_54,R.mipmap.dm_header_2_55,R.mipmap.dm_header_2_56,
            R.mipmap.dm_header_2_57,R.mipmap.dm_header_2_58,R.mipmap.dm_header_2_59,R.mipmap.dm_header_2_60,R.mipmap.dm_header_2_61,
            R.mipmap.dm_header_2_62,R.mipmap.dm_header_2_63,R.mipmap.dm_header_2_64,R.mipmap.dm_header_2_65};

    public HeaderAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Leaves the stage at 1 before anything plays, so the first play() shows the full intro.
     */
    public HeaderAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        start();
    }

    /**
     * Shared by every stage's subscription; onNext shows each frame and onComplete chains to the
     * next stage.
     */
    private Observer<Drawable> mFrameObserver = new Observer<Drawable>() {
        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onSubscribe(Disposable d) {
            mDisposable = d;
        }

        @Override
        public void onNext(Drawable value) {
            if (value != null) {
                setImageDrawable(value);
            }
        }

        @Override
        public void onComplete() {
            MigrationLog.logDebugTagged(TAG, " onComplete mAnimationStage " + mAnimationStage);
            if (mAnimationStage >= 2) {
                return;
            }
            // Example: after reset() the tail runs at stage 0 and completes, the stage becomes 1,
            // and the full intro replays after a 100 ms pause; completing that moves to 2 and
            // starts the loop at once. Completing the loop returns early above, so nothing follows
            // it.
            mAnimationStage++;
            if (mAnimationStage == 1) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runAnimation();
                    }
                }, 100);
            } else if (mAnimationStage == 2) {
                runAnimation();
            }
        }


    };

    private void start() {
        // The handler is bound to the looper of the thread that builds the view, and the delayed
        // start of stage 1 runs there.
        mHandler = new Handler();
        mAnimationStage = 1;
        mRunning = true;
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Each branch emits indexes 0 to length-1 of its stage's array, the first at once and the rest
     * every 33 ms, and delivers the drawables on the main thread.
     */
    private void runAnimation() {
        MigrationLog.logDebugTagged(TAG, "runAnimation mAnimationStage " + mAnimationStage);
        if (mAnimationStage == 0) {
            Observable.intervalRange(0, mTailFrames.length, 0, 33, TimeUnit.MILLISECONDS)//每隔33毫秒取第(long i = 0; i < frames.length; i++)帧图片
                    .map(mFrameLoader)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mFrameObserver);
        } else if (mAnimationStage == 1) {
            Observable.intervalRange(0, mFrames.length, 0, 33, TimeUnit.MILLISECONDS)//每隔33毫秒取第(long i = 0; i < frames.length; i++)帧图片
                    .map(mFrameLoader)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mFrameObserver);
        } else if (mAnimationStage == 2) {
            Observable.intervalRange(0, mLoopFrames.length, 0, 33, TimeUnit.MILLISECONDS)
                    .takeWhile(new Predicate<Long>() {
                        @Override
                        public boolean test(Long index) throws Exception {
                            return !mRunning;
                        }
                    })
                    .map(mFrameLoader)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mFrameObserver);
        }
    }

    public void play() {
        mRunning = false;
        // On lite or low-end devices a single static drawable replaces the animation and no
        // sequence starts, though mRunning is still set false.
        if (DeviceUtil.isLiteOs() || DeviceUtil.isLowEnd()) {
            setImageDrawable(getResources().getDrawable(R.drawable.dm_liteos_header, null));
            return;
        }
        // Plays the current stage: 1 on first use, 0 after reset(), or 2 if an earlier play
        // already reached the loop.
        runAnimation();
    }

    public void reset() {
        mRunning = true;
        mAnimationStage = 0;
        // Removing callbacks drops a pending delayed start of stage 1, and disposing stops the
        // current sequence, so no onComplete from the old run can advance the new stage 0.
        mHandler.removeCallbacksAndMessages(null);
        if (null != mDisposable && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        if (null != mDrawableCache && mDrawableCache.size() > 0) {
            mDrawableCache.clear();
        }
    }

    @Override
    public boolean onPreDraw() {
        // Removing itself makes this run only on the first pre-draw; returning true lets that
        // frame draw.
        getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
