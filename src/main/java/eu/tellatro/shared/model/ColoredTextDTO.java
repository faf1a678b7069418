/*
 * Pairs a text string with one of a fixed set of colors for display. The nested Color enum maps
 * Gson wire codes to Android color resource ids, so a renderer reads getColor().getColorResId() to
 * style the text.
 */
package eu.tellatro.shared.model;

import com.google.gson.annotations.SerializedName;
import com.tellatro.patientapp.R;

public class ColoredTextDTO extends DTO {
    protected Color color;
    protected String text;

    public ColoredTextDTO() {
    }

    /**
     * Neither argument is checked, so color or text may be null here as after the no-arg
     * constructor.
     */
    public ColoredTextDTO(Color color, String text) {
        this.color = color;
        this.text = text;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The wire codes 0 to 8 map in declaration order from BLACK to TELLATRO_GREEN. Each code must
     * stay unique and match the sender. Gson yields null for an unknown code.
     */
    public enum Color {
        @SerializedName("0")
        BLACK(R.color.ColoredText_Black),
        @SerializedName("1")
        DARK_GREY(R.color.ColoredText_DarkGray),
        @SerializedName("2")
        LIGHT_GREY(R.color.ColoredText_LightGray),
        @SerializedName("3")
        BLUE(R.color.ColoredText_Blue),
        @SerializedName("4")
        GREEN(R.color.ColoredText_Green),
        @SerializedName("5")
        YELLOW(R.color.ColoredText_Yellow),
        @SerializedName("6")
        ORANGE(R.color.ColoredText_Orange),
        @SerializedName("7")
        RED(R.color.ColoredText_Red),
        @SerializedName("8")
        TELLATRO_GREEN(R.color.ColoredText_TellaTroGreen),
        ;

        /**
         * This is an R.color resource id rather than an ARGB value. Resolve it through the Android
         * resources before applying it.
         */
        protected int colorResId;

        private Color(int colorResId) {
            this.colorResId = colorResId;
        }

        public int getColorResId() {
            return colorResId;
        }
    }
}
