/*
 * Immutable view state for a popup. PopupBuilder collects values through chained setters, and
 * build() copies them into a new PopupViewModel through the private constructor. PopUpView reads
 * the values through the getters. The model has no setters, so a built model never changes. A
 * builder can be reused, and each build() takes a snapshot of the builder's values at that moment.
 */
package eu.tellatro.popup.model;

import android.graphics.Bitmap;

import eu.tellatro.main.model.AchievementDTO;
import eu.tellatro.popup.view.PopUpView;

/**
 * Texts, image, mode and achievement shown by a PopUpView. Built with PopupBuilder; unset values
 * stay null.
 */
public class PopupViewModel {

    /**
     * Decides what PopUpView's upper button posts. If mode is left null, that button only closes
     * the dialog.
     */
    private PopUpView.Mode mode;
    /**
     * Optional. When it is null, PopUpView hides the upper title view.
     */
    private String upperTitle;
    private Bitmap image;
    private String popupTitle;
    private String popupDescription;
    private String upperButtonTitle;
    private String lowerButtonTitle;
    /**
     * Read only in FEEDBACK mode, where it is passed as it is, even if null, into a ShareEvent.
     */
    private AchievementDTO achievement;

    /**
     * Private, so a model can only come from PopupBuilder.build(). The fields copy the builder's
     * references, so the Bitmap and the achievement objects are shared with the builder, not
     * duplicated.
     */
    private PopupViewModel(PopupBuilder builder) {
        this.mode = builder.mode;
        this.upperTitle = builder.upperTitle;
        this.image = builder.image;
        this.popupTitle = builder.popupTitle;
        this.popupDescription = builder.popupDescription;
        this.upperButtonTitle = builder.upperButtonTitle;
        this.lowerButtonTitle = builder.lowerButtonTitle;
        this.achievement = builder.achievement;
    }

    public PopUpView.Mode getMode() {
        return mode;
    }

    public String getUpperTitle() {
        return upperTitle;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getPopupTitle() {
        return popupTitle;
    }

    public String getPopupDescription() {
        return popupDescription;
    }

    public String getUpperButtonTitle() {
        return upperButtonTitle;
    }

    public String getLowerButtonTitle() {
        return lowerButtonTitle;
    }

    public AchievementDTO getAchievement() {
        return achievement;
    }

    /**
     * Mirrors the model's fields. Each setter returns the builder, so calls can be chained in any
     * order, and a later call to the same setter overwrites the earlier value.
     */
    public static class PopupBuilder {
        private PopUpView.Mode mode;
        private String upperTitle;
        private Bitmap image;
        private String popupTitle;
        private String popupDescription;
        private String upperButtonTitle;
        private String lowerButtonTitle;
        private AchievementDTO achievement;

        public PopupBuilder setMode(PopUpView.Mode mode) {
            this.mode = mode;
            return this;
        }

        public PopupBuilder setUpperTitle(String upperTitle) {
            this.upperTitle = upperTitle;
            return this;
        }

        public PopupBuilder setImage(Bitmap image) {
            this.image = image;
            return this;
        }

        public PopupBuilder setPopupTitle(String popupTitle) {
            this.popupTitle = popupTitle;
            return this;
        }

        public PopupBuilder setPopupDescription(String popupDescription) {
            this.popupDescription = popupDescription;
            return this;
        }

        public PopupBuilder setUpperButtonTitle(String upperButtonTitle) {
            this.upperButtonTitle = upperButtonTitle;
            return this;
        }

        public PopupBuilder setLowerButtonTitle(String lowerButtonTitle) {
            this.lowerButtonTitle = lowerButtonTitle;
            return this;
        }

        public PopupBuilder setAchievement(AchievementDTO achievement) {
            this.achievement = achievement;
            return this;
        }

        /**
         * Each call makes a new model. For example, build(), then setPopupTitle("B"), then build()
         * gives two models, and only the second one has title "B".
         */
        public PopupViewModel build() {
            return new PopupViewModel(this);
        }
    }
}
