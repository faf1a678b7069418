/*
 * Drives Android ProgressBar widgets for rank and specialization XP, choosing one setup path in
 * the constructor from the builder's Mode. The builder collects views, DTOs and numbers through
 * chained setters. build() hands the builder to the private constructor, which reads everything
 * back through getters, so the builder is the only state the helper holds. SIMPLE fills one bar
 * within the current rank and, on a rank-up, animates it full, then restarts it on the next rank's
 * scale and posts a LevelUpEvent on the default EventBus. COMPLEX and SPEC_CARD spread one XP
 * value across three bars of 100 each, and COMPLEX also animates from xpBefore to xpAfter by
 * chaining per-bar animations through end listeners. SIMPLE_PROFILE animates a single bar from
 * zero to progress.
 */
package eu.tellatro.shared;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.tellatro.feedback.event.LevelUpEvent;
import eu.tellatro.feedback.model.RankProgressionDTO;
import eu.tellatro.feedback.model.SpecializationProgressDTO;

import org.greenrobot.eventbus.EventBus;

public class ProgressBarHelper {

    /**
     * Animation durations in milliseconds, the unit Animation.setDuration takes.
     */
    private static int FAST_SPEED = 100;
    private static int MEDIUM_SPEED = 500;
    private static int SLOW_SPEED = 1000;
    /**
     * Capacity of each of the three segment bars, and the XP at which the third segment begins; a
     * value splits as 100 per bar, so 250 becomes 100, 100 and 50.
     */
    private static int ONE_INTERVAL = 100;
    private static int TWO_INTERVAL = 200;

    /**
     * Holds every input; the setup methods read through it, and the animation listeners read it
     * again when they fire.
     */
    private ProgressBarHelperBuilder builder;

    /**
     * Runs the whole setup at construction, so the builder must already hold every view and value
     * the chosen mode reads. For instance, SIMPLE needs a progress bar and a rank with a current
     * and next rank, while COMPLEX needs the three segment bars. A required view left null makes
     * the first call on it throw a NullPointerException.
     */
    private ProgressBarHelper(ProgressBarHelperBuilder builder) {
        this.builder = builder;
        switch (builder.mode) {
            case SIMPLE:
                setUpStartProgressState();
                break;
            case COMPLEX:
                setUpComplexBar();
                break;
            case SPEC_CARD:
                setUpSpecializationCardProgress();
                break;
            case SIMPLE_PROFILE:
                setUpSimpleProfileProgress();
                break;
        }
    }

    /**
     * Places the bar at the XP already earned inside the current rank, measured from that rank's
     * required XP; e.g. 150 XP with a rank requiring 100 shows 50. Both labels are optional and
     * skipped when null, but getNextRank() must be non-null when its label is given. The bar's max
     * is not set here, so it is whatever the view already has.
     */
    private void setUpStartProgressState() {
        builder.getProgressBar().setProgress(builder.getRank().getXp() - builder.getRank().getRank().getRequiredXp());
        if (builder.getProgressBarCurrentRankLabel() != null) {
            builder.getProgressBarCurrentRankLabel().setText(builder.getRank().getRank().getName());
        }
        if (builder.getProgressBarNextRankLabel() != null) {
            builder.getProgressBarNextRankLabel().setText(builder.getRank().getNextRank().getName());
        }
        setUpAnimation();
    }

    /**
     * Chooses between a single animation and the two-stage rank-up by comparing the post-gain XP
     * within the rank to the bar's max. Worked: max 100, required 100, xp 150. A gain of 30 gives
     * 80, not over 100, so the else branch animates 50 to 80. A gain of 70 gives 120 and takes the
     * rank-up path. Landing exactly on max counts as no rank-up.
     */
    private void setUpAnimation() {
        // When the XP within the rank plus the gain goes past the bar's max, the rank-up path runs in
        // two stages: fill this bar, then restart it on the next rank's scale.
        if (builder.getRank().getXp() + builder.getRank().getGainedXp() - builder.getRank().getRank().getRequiredXp() > builder.getProgressBar().getMax()) {
            // In test mode the rank-up path attaches no animation at all, leaving the bar at its
            // starting value; the else branch below is not gated this way.
            if (!builder.isTest()) {
                ProgressBarAnimationHelper helper = new ProgressBarAnimationHelper(
                        builder.getProgressBar(), builder.getRank().getXp() - builder.getRank().getRank().getRequiredXp(), builder.getProgressBar().getMax());
                helper.setDuration(SLOW_SPEED);
                builder.getProgressBar().setAnimation(helper);
                helper.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The second stage runs only when the DTO names the rank reached;
                        // otherwise the bar stays full and no LevelUpEvent is posted.
                        if (builder.getRank() != null && builder.getRank().getGainedRank() != null) {
                            builder.getProgressBar().setProgress(0);
                            // Detaches the finished fill animation before the bar is rescaled and
                            // given a new one.
                            builder.getProgressBar().clearAnimation();
                            // Rescales the bar to the span between the next rank and the rank
                            // after it. Continuing the example with the next rank at 200 and the
                            // gained rank at 400, max becomes 200, and xp plus gain of 220 gives
                            // progress 20.
                            builder.getProgressBar().setMax(builder.getRank().getGainedRank().getRequiredXp() - builder.getRank().getNextRank().getRequiredXp());
                            builder.getProgressBar().setProgress(builder.getRank().getXp() + builder.getRank().getGainedXp() - builder.getRank().getNextRank().getRequiredXp());
                            ProgressBarAnimationHelper helper = new ProgressBarAnimationHelper(
                                    builder.getProgressBar(), 0, builder.getRank().getXp() + builder.getRank().getGainedXp() - builder.getRank().getNextRank().getRequiredXp());
                            helper.setDuration(FAST_SPEED);
                            builder.getProgressBar().setAnimation(helper);
                            // Posted from the animation-end callback, after the bar has been
                            // rescaled.
                            EventBus.getDefault().post(new LevelUpEvent());
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        } else {
            // No rank-up: a single animation from the current in-rank XP to that value plus the
            // gain, over SLOW_SPEED.
            ProgressBarAnimationHelper helper = new ProgressBarAnimationHelper(
                    builder.getProgressBar(), builder.getRank().getXp() - builder.getRank().getRank().getRequiredXp(), builder.getRank().getGainedXp() + builder.getRank().getXp() - builder.getRank().getRank().getRequiredXp());
            helper.setDuration(SLOW_SPEED);
            builder.getProgressBar().setAnimation(helper);
        }
    }

    /**
     * Sets the title only when a specialization is given, then splits xpBefore across the three
     * 100-point bars as the starting picture, then animates toward xpAfter. With xpBefore 150 the
     * bars show 100, 50 and 0; exactly 100 falls in the first branch, so bar two stays at 0. A
     * ProgressBar clamps progress to its max, so anything above 300 shows bar three full.
     */
    private void setUpComplexBar() {
        if (builder.getSpecialization() != null) {
            builder.getProgressBarTitle().setText(builder.getSpecialization().getName());
        }
        builder.getSpecProgressOne().setMax(ONE_INTERVAL);
        builder.getSpecProgressTwo().setMax(ONE_INTERVAL);
        builder.getSpecProgressThree().setMax(ONE_INTERVAL);

        if (builder.getXpBefore() <= ONE_INTERVAL) {
            builder.getSpecProgressOne().setProgress(builder.getXpBefore());
            builder.getSpecProgressTwo().setProgress(0);
            builder.getSpecProgressThree().setProgress(0);
        } else if (builder.getXpBefore() <= TWO_INTERVAL) {
            builder.getSpecProgressOne().setProgress(ONE_INTERVAL);
            builder.getSpecProgressTwo().setProgress(builder.getXpBefore() - ONE_INTERVAL);
            builder.getSpecProgressThree().setProgress(0);
        } else {
            builder.getSpecProgressOne().setProgress(ONE_INTERVAL);
            builder.getSpecProgressTwo().setProgress(ONE_INTERVAL);
            builder.getSpecProgressThree().setProgress(builder.getXpBefore() - TWO_INTERVAL);
        }
        animateComplexBar();
    }

    /**
     * Same three-way split as setUpComplexBar, applied to progress, with no title and no
     * animation; e.g. progress 230 shows 100, 100 and 30.
     */
    private void setUpSpecializationCardProgress() {
        builder.getSpecProgressOne().setMax(ONE_INTERVAL);
        builder.getSpecProgressTwo().setMax(ONE_INTERVAL);
        builder.getSpecProgressThree().setMax(ONE_INTERVAL);

        if (builder.getProgress() <= ONE_INTERVAL) {
            builder.getSpecProgressOne().setProgress(builder.getProgress());
            builder.getSpecProgressTwo().setProgress(0);
            builder.getSpecProgressThree().setProgress(0);
        } else if (builder.getProgress() <= TWO_INTERVAL) {
            builder.getSpecProgressOne().setProgress(ONE_INTERVAL);
            builder.getSpecProgressTwo().setProgress(builder.getProgress() - ONE_INTERVAL);
            builder.getSpecProgressThree().setProgress(0);
        } else {
            builder.getSpecProgressOne().setProgress(ONE_INTERVAL);
            builder.getSpecProgressTwo().setProgress(ONE_INTERVAL);
            builder.getSpecProgressThree().setProgress(builder.getProgress() - TWO_INTERVAL);
        }
    }

    /**
     * Animates one bar from 0 to progress over MEDIUM_SPEED; the bar's max is left as the view has
     * it, so progress is read on that scale.
     */
    private void setUpSimpleProfileProgress() {
        ProgressBarAnimationHelper helper = new ProgressBarAnimationHelper(
                builder.getProgressBar(), 0, builder.getProgress());
        helper.setDuration(MEDIUM_SPEED);
        builder.getProgressBar().setAnimation(helper);
    }

    /**
     * Picks the bar, or chain of bars, to animate from where xpBefore and xpAfter fall among the
     * three 100-point segments. Each chained step starts in the previous animation's
     * onAnimationEnd, so the bars fill left to right in order. It assumes xpAfter is not below
     * xpBefore, and it starts each animation from the value setUpComplexBar already drew. Worked:
     * before 40, after 250 runs bar one from 40 to 100, then bar two from 0 to 100, then bar three
     * from 0 to 50.
     */
    private void animateComplexBar() {
        // Both values lie in the first segment, so only bar one moves.
        if (builder.getXpAfter() <= ONE_INTERVAL) {
            ProgressBarAnimationHelper helper = new ProgressBarAnimationHelper(
                    builder.getSpecProgressOne(), builder.getXpBefore(), builder.getXpAfter());
            helper.setDuration(SLOW_SPEED);
            builder.getSpecProgressOne().setAnimation(helper);
        } else if (builder.getXpAfter() <= TWO_INTERVAL) {
            // Crossing from segment one into two: fill bar one over MEDIUM_SPEED, then bar two
            // from 0 to xpAfter minus 100; going from 70 to 130 runs 70 to 100, then 0 to 30.
            if (builder.getXpBefore() < ONE_INTERVAL) {
                ProgressBarAnimationHelper helper = new ProgressBarAnimationHelper(
                        builder.getSpecProgressOne(), builder.getXpBefore(), ONE_INTERVAL);
                helper.setDuration(MEDIUM_SPEED);
                helper.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ProgressBarAnimationHelper helper = new ProgressBarAnimationHelper(
                                builder.getSpecProgressTwo(), 0, builder.getXpAfter() - ONE_INTERVAL);
                        helper.setDuration(SLOW_SPEED);
                        builder.getSpecProgressTwo().setAnimation(helper);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                builder.getSpecProgressOne().setAnimation(helper);
            } else {
                // An xpBefore of exactly 100 lands here, matching setUpComplexBar, which left bar
                // two at 0; only bar two moves, e.g. 120 to 180 animates 20 to 80.
                ProgressBarAnimationHelper helper = new ProgressBarAnimationHelper(
                        builder.getSpecProgressTwo(), builder.getXpBefore() - ONE_INTERVAL, builder.getXpAfter() - ONE_INTERVAL);
                helper.setDuration(SLOW_SPEED);
                builder.getSpecProgressTwo().setAnimation(helper);
            }
        } else {
            // Crossing from segment one into three: three chained SLOW_SPEED animations, one per
            // bar.
            if (builder.getXpBefore() < ONE_INTERVAL) {
                ProgressBarAnimationHelper helper = new ProgressBarAnimationHelper(
                        builder.getSpecProgressOne(), builder.getXpBefore(), ONE_INTERVAL);
                helper.setDuration(SLOW_SPEED);
                helper.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ProgressBarAnimationHelper helper = new ProgressBarAnimationHelper(
                                builder.getSpecProgressTwo(), 0, ONE_INTERVAL);
                        helper.setDuration(SLOW_SPEED);
                        builder.getSpecProgressTwo().setAnimation(helper);
                        helper.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ProgressBarAnimationHelper helper = new ProgressBarAnimationHelper(
                                        builder.getSpecProgressThree(), 0, builder.getXpAfter() - TWO_INTERVAL);
                                helper.setDuration(SLOW_SPEED);
                                // Reads the field directly, which is the same bar
                                // getSpecProgressThree() returns.
                                builder.specProgressThree.setAnimation(helper);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                builder.getSpecProgressOne().setAnimation(helper);
            } else {
                // Starting in segment two: fill the rest of bar two, then bar three from 0, both
                // over MEDIUM_SPEED.
                if (builder.getXpBefore() < TWO_INTERVAL) {
                    ProgressBarAnimationHelper helper = new ProgressBarAnimationHelper(
                            builder.getSpecProgressTwo(), builder.getXpBefore() - ONE_INTERVAL, ONE_INTERVAL);
                    helper.setDuration(MEDIUM_SPEED);
                    helper.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ProgressBarAnimationHelper helper = new ProgressBarAnimationHelper(
                                    builder.getSpecProgressThree(), 0, builder.getXpAfter() - TWO_INTERVAL);
                            helper.setDuration(MEDIUM_SPEED);
                            builder.getSpecProgressThree().setAnimation(helper);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    builder.getSpecProgressTwo().setAnimation(helper);
                } else {
                    // An xpBefore of 200 or more, including exactly 200 where bar three was left
                    // at 0, so only bar three moves.
                    ProgressBarAnimationHelper helper = new ProgressBarAnimationHelper(
                            builder.getSpecProgressThree(), builder.getXpBefore() - TWO_INTERVAL, builder.getXpAfter() - TWO_INTERVAL);
                    helper.setDuration(SLOW_SPEED);
                    builder.getSpecProgressThree().setAnimation(helper);
                }
            }
        }
    }


    /**
     * Animation that writes progress to one bar on each frame instead of transforming the view; it
     * holds the bar and the two end values.
     */
    private class ProgressBarAnimationHelper extends Animation {
        private ProgressBar progressBar;
        private float from;
        private float to;

        public ProgressBarAnimationHelper(ProgressBar progressBar, float from, float to) {
            this.progressBar = progressBar;
            this.from = from;
            this.to = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Linear step between from and to by the interpolated time; from 50 to 80 at 0.5 gives
            // 65. The cast truncates, so 59.9 shows as 59, and to is reached only at
            // interpolatedTime 1.
            float value = from + (to - from) * interpolatedTime;
            this.progressBar.setProgress((int) value);
        }
    }

    /**
     * Collects inputs through setters that return this; nothing is checked until build(), which
     * runs the chosen mode's setup at once. Which fields matter depends on the mode: SIMPLE reads
     * progressBar, rank, the two labels and testMode; COMPLEX reads the three segment bars,
     * xpBefore, xpAfter, specialization and progressBarTitle; SPEC_CARD reads the segment bars and
     * progress; SIMPLE_PROFILE reads progressBar and progress.
     */
    public static class ProgressBarHelperBuilder {

        private Mode mode;
        private ProgressBar progressBar;
        private TextView progressBarCurrentRankLabel;
        private TextView progressBarNextRankLabel;
        private TextView progressBarTitle;
        private ImageView progressBarIcon;
        private RankProgressionDTO rank;
        /**
         * Consulted only on the rank-up path of SIMPLE, where true skips every animation.
         */
        private boolean testMode;
        private ProgressBar specProgressOne;
        private ProgressBar specProgressTwo;
        private ProgressBar specProgressThree;
        private SpecializationProgressDTO specialization;
        /**
         * Total specialization XP before and after a gain, split in 100s across the three segment
         * bars.
         */
        private int xpBefore;
        private int xpAfter;
        /**
         * Used by SPEC_CARD as a value split across the segment bars, and by SIMPLE_PROFILE as the
         * target of a single bar on that bar's own scale.
         */
        private int progress;


        /**
         * The mode is fixed here and has no setter; it selects the setup path build() runs.
         */
        public ProgressBarHelperBuilder(Mode mode) {
            this.mode = mode;
        }

        public ProgressBarHelperBuilder setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
            return this;
        }

        public ProgressBarHelperBuilder setRank(RankProgressionDTO rank) {
            this.rank = rank;
            return this;
        }

        public ProgressBarHelperBuilder setCurrentRankLabel(TextView progressBarCurrentRankLabel) {
            this.progressBarCurrentRankLabel = progressBarCurrentRankLabel;
            return this;
        }

        public ProgressBarHelperBuilder setNextRankLabel(TextView progressBarNextRankLabel) {
            this.progressBarNextRankLabel = progressBarNextRankLabel;
            return this;
        }

        public ProgressBarHelperBuilder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public ProgressBarHelperBuilder setSpecProgressOne(ProgressBar specProgressOne) {
            this.specProgressOne = specProgressOne;
            return this;
        }

        public ProgressBarHelperBuilder setSpecProgressTwo(ProgressBar specProgressTwo) {
            this.specProgressTwo = specProgressTwo;
            return this;
        }

        public ProgressBarHelperBuilder setSpecProgressThree(ProgressBar specProgressThree) {
            this.specProgressThree = specProgressThree;
            return this;
        }

        public ProgressBarHelperBuilder setProgressBarTitle(TextView progressBarTitle) {
            this.progressBarTitle = progressBarTitle;
            return this;
        }

        public ProgressBarHelperBuilder setProgressBarIcon(ImageView progressBarIcon) {
            this.progressBarIcon = progressBarIcon;
            return this;
        }

        public ProgressBarHelperBuilder setSpecialization(SpecializationProgressDTO specialization) {
            this.specialization = specialization;
            return this;
        }

        public ProgressBarHelperBuilder setXpBefore(int xpBefore) {
            this.xpBefore = xpBefore;
            return this;
        }

        public ProgressBarHelperBuilder setXpAfter(int xpAfter) {
            this.xpAfter = xpAfter;
            return this;
        }

        public ProgressBarHelperBuilder setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public TextView getProgressBarCurrentRankLabel() {
            return progressBarCurrentRankLabel;
        }

        public TextView getProgressBarNextRankLabel() {
            return progressBarNextRankLabel;
        }

        public RankProgressionDTO getRank() {
            return rank;
        }

        public boolean isTest() {
            return testMode;
        }

        public ProgressBar getSpecProgressOne() {
            return specProgressOne;
        }

        public ProgressBar getSpecProgressTwo() {
            return specProgressTwo;
        }

        public ProgressBar getSpecProgressThree() {
            return specProgressThree;
        }

        public Mode getMode() {
            return mode;
        }

        public TextView getProgressBarTitle() {
            return progressBarTitle;
        }

        public ImageView getProgressBarIcon() {
            return progressBarIcon;
        }

        public SpecializationProgressDTO getSpecialization() {
            return specialization;
        }

        public int getXpBefore() {
            return xpBefore;
        }

        public int getXpAfter() {
            return xpAfter;
        }

        public int getProgress() {
            return progress;
        }

        /**
         * Creates the helper, which applies its values and animations during construction; each
         * call reruns that setup over this same builder.
         */
        public ProgressBarHelper build() {
            return new ProgressBarHelper(this);
        }
    }

    /**
     * One setup path per constant, dispatched in the ProgressBarHelper constructor; a null mode
     * makes that switch throw a NullPointerException.
     */
    public static enum Mode {
        SIMPLE, COMPLEX, SPEC_CARD, SIMPLE_PROFILE
    }
}
