/*
 * Static helpers that turn model values into display text and bind resources to views, with no
 * shared state. Text formatters read their patterns from string resources through the Context and
 * fill in computed parts. Elapsed times arrive as decimal hours and are split into whole hours and
 * minutes. Prices get a space as grouping separator and zero to two fraction digits depending on
 * size. Icon helpers turn a drawable name into an id through getResourceId and fall back to a
 * fixed drawable when the name is empty or unresolved.
 */
package eu.tellatro.shared.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import com.tellatro.patientapp.R;

import eu.tellatro.shared.enums.ScreenDensity;
import eu.tellatro.shared.model.CurrencyValueDTO;
import eu.tellatro.shared.view.CircleIconView;
import eu.tellatro.subscription.model.ProductInfoDTO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class UiUtils {

    public static String getString(Context context, int stringId) {
        return context.getResources().getString(stringId);
    }

    /**
     * A given dob wins; when dob is null the date is estimated from age through
     * calculateDateOfBirthFromAge. Age is cast to int for display, so 34.9 shows as 34. The date
     * pattern comes from resources, while Locale.ENGLISH fixes the month and day names whatever
     * the device language.
     */
    public static String formatDateOfBirth(Context context, double age, Date dob) {
        Date d = calculateDateOfBirthFromAge(age);
        SimpleDateFormat formatter = new SimpleDateFormat(context.getResources().getString(R.string.Generic_dateformat),
                Locale.ENGLISH);
        if (dob != null) {
            return context.getResources().getString(R.string.Generic_dateOfBirth, formatter.format(dob), String.valueOf((int) age));
        }
        return context.getResources().getString(R.string.Generic_dateOfBirth, formatter.format(d), String.valueOf((int) age));
    }

    public static Date calculateDateOfBirthFromAge(double age) {
        Calendar cal = Calendar.getInstance();
        // Years are taken as 365 days and leap days are ignored. The int cast truncates toward
        // zero, so an age of 10.5 gives -3832.5 and then moves the calendar back 3832 days from
        // now.
        cal.add(Calendar.DAY_OF_YEAR, (int) (-age * 365));
        return cal.getTime();
    }

    /**
     * No null checks are made here, so the DTO itself must be non-null. Value and currency are
     * joined with one space.
     */
    public static String formatCost(Context context, CurrencyValueDTO currencyValueDTO) {
        String value = String.valueOf(currencyValueDTO.getValue());
        String currency = String.valueOf(currencyValueDTO.getCurrency());
        return value + " " + currency;
    }

    /**
     * A null DTO or null value falls back to the placeholder resource text, and a null currency
     * becomes empty. The space is always added, so a missing currency leaves a trailing space.
     */
    public static String formatOptimalCost(Context context, CurrencyValueDTO currencyValueDTO) {
        String costValue = context.getResources().getString(R.string.Optimal_cost_null_value);
        String costCurrency = "";
        if (currencyValueDTO != null) {
            costValue = currencyValueDTO.getValue() != null ? String.valueOf(currencyValueDTO.getValue()) : context.getResources().getString(R.string.Optimal_cost_null_value);
            costCurrency = currencyValueDTO.getCurrency() != null ? currencyValueDTO.getCurrency() : "";
        }
        return costValue + " " + costCurrency;
    }

    /**
     * elapsedTime is in decimal hours: the whole part gives hours and the fraction times 60,
     * truncated, gives minutes. For example, 1.75 gives 1 hour and 45 minutes, 2.0 gives hours
     * only, and 0.3333 gives 19 minutes because 19.998 is truncated.
     */
    public static String formatElapsedTime(Context context, float elapsedTime) {
        String hour = "";
        String minutes = "";

        int elapsedTimeHour = (int) elapsedTime;
        float normalizedValue = elapsedTime - elapsedTimeHour;
        int elapsedTimeMinutes = (int) (normalizedValue * 60);
        if (elapsedTimeHour != 0) {
            hour = context.getResources().getString(R.string.Generic_elapsedTime_hours, String.valueOf(elapsedTimeHour));
        }
        // Minutes are shown when non-zero, or when there are no hours, so a zero duration still
        // renders as zero minutes instead of two empty parts.
        if (elapsedTimeMinutes != 0 || elapsedTimeHour == 0) {
            minutes = context.getResources().getString(R.string.Generic_elapsedTime_minutes, String.valueOf(elapsedTimeMinutes));
        }
        return context.getResources().getString(R.string.Generic_elapsedTime_full, hour, minutes);
    }

    /**
     * Same hour and minute split as formatElapsedTime, done in float precision. A null input
     * instead fills the hour slot with the placeholder text and the minute slot with the minute
     * label.
     */
    public static String formatOptimalElapsedTime(Context context, Double elapsedTime) {
        String hour = context.getResources().getString(R.string.Optimal_cost_null_value);
        String minutes = context.getResources().getString(R.string.Optimal_cost_minute_label);
        if (elapsedTime != null) {
            hour = "";
            minutes = "";
            int elapsedTimeHour = (int) elapsedTime.floatValue();
            float normalizedValue = elapsedTime.floatValue() - elapsedTimeHour;
            int elapsedTimeMinutes = (int) (normalizedValue * 60);
            if (elapsedTimeHour != 0) {
                hour = context.getResources().getString(R.string.Generic_elapsedTime_hours, String.valueOf(elapsedTimeHour));
            }
            if (elapsedTimeMinutes != 0 || elapsedTimeHour == 0) {
                minutes = context.getResources().getString(R.string.Generic_elapsedTime_minutes, String.valueOf(elapsedTimeMinutes));
            }
        }
        return context.getResources().getString(R.string.Generic_elapsedTime_full, hour, minutes);
    }

    public static String formatSelectedExaminationsCalculatedTime(Context context, double selectedExaminationsCalculatedHour, double selectedExaminationsCalculatedMinutes) {
        return "";
    }

    /**
     * Looks a resource up by name at runtime. getIdentifier returns 0 when nothing matches, and -1
     * is returned only when the lookup throws. The three-argument getDrawableResId tests res > 0,
     * which treats both as not found.
     */
    public static int getResourceId(Context context, String key, String resourceType, String packageName) {
        try {
            return context.getResources().getIdentifier(key, resourceType, packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * A null or empty name returns Default without any lookup.
     */
    public static int getDrawableResId(Context context, String value, int Default) {
        if (value == null || value.isEmpty()) {
            return Default;
        }
        int res = getDrawableResId(context, value);
        return res > 0 ? res : Default;
    }

    public static int getDrawableResId(Context context, String value) {
        return getResourceId(context, value, "drawable", context.getPackageName());
    }

    public static int getStringResId(Context context, String value) {
        return getResourceId(context, value, "string", context.getPackageName());
    }

    public static int getRawResId(Context context, String value) {
        return getResourceId(context, value, "raw", context.getPackageName());
    }

    public static void setFeedListItemIcon(Bitmap bitmap, CircleIconView icon) {
        icon.bind(bitmap);
    }

    /**
     * A null key is replaced by "" because a switch on a null String throws NullPointerException.
     * Unknown keys, the empty one included, get the same binding as "icFeedOther". History and
     * physical share the history drawable and differ only in background colour.
     */
    public static void setFeedListItemIcon(String iconName, CircleIconView icon) {
        if (iconName == null) {
            iconName = "";
        }
        switch (iconName) {
            case "icFeedHistory":
                icon.bind(R.drawable.ic_feed_history, R.color.historical_icon_background);
                break;
            case "icFeedPhysical":
                icon.bind(R.drawable.ic_feed_history, R.color.physical_icon_background);
                break;
            case "icFeedImaging":
                icon.bind(R.drawable.ic_feed_imaging, R.color.imaging_icon_background);
                break;
            case "icFeedLaboratory":
                icon.bind(R.drawable.ic_feed_laboratory, R.color.laboratory_icon_background);
                break;
            case "icFeedOther":
                icon.bind(R.drawable.ic_feed_other, R.color.others_icon_background);
                break;
            default:
                icon.bind(R.drawable.ic_feed_other, R.color.others_icon_background);
                break;
        }
    }

    /**
     * Every group except "OrderSheet" uses folder_icon and differs only in colour. Null becomes ""
     * to keep the switch from throwing, and unknown groups get the others colour.
     */
    public static void setLaboratoryGroupIconBackground(String LaboratoryGroup, CircleIconView icon) {
        if (LaboratoryGroup == null) {
            LaboratoryGroup = "";
        }
        switch (LaboratoryGroup) {
            case "History":
                icon.bind(R.drawable.folder_icon, R.color.historical_icon_background);
                break;
            case "Physical":
                icon.bind(R.drawable.folder_icon, R.color.physical_icon_background);
                break;
            case "Imaging":
                icon.bind(R.drawable.folder_icon, R.color.imaging_icon_background);
                break;
            case "Laboratory":
                icon.bind(R.drawable.folder_icon, R.color.laboratory_icon_background);
                break;
            case "Others":
                icon.bind(R.drawable.folder_icon, R.color.others_icon_background);
                break;
            case "Diagnoses":
                icon.bind(R.drawable.folder_icon, R.color.diagnoses_icon_background);
                break;
            case "OrderSheet":
                icon.bind(R.drawable.order_sheet_icon, R.color.laboratory_icon_background);
                break;
            default:
                icon.bind(R.drawable.folder_icon, R.color.others_icon_background);
                break;
        }
    }

    /**
     * Uses the same group keys as setLaboratoryGroupIconBackground but with a drawable per
     * category. "Diagnoses" and "OrderSheet" have no case here, so they reach the default, which
     * uses folder_icon rather than ic_feed_other.
     */
    public static void setLaboratoryItemIconBackground(String LaboratoryItemGroup, CircleIconView icon) {
        if (LaboratoryItemGroup == null) {
            LaboratoryItemGroup = "";
        }
        switch (LaboratoryItemGroup) {
            case "History":
                icon.bind(R.drawable.ic_feed_history, R.color.historical_icon_background);
                break;
            case "Physical":
                icon.bind(R.drawable.ic_feed_history, R.color.physical_icon_background);
                break;
            case "Imaging":
                icon.bind(R.drawable.ic_feed_imaging, R.color.imaging_icon_background);
                break;
            case "Laboratory":
                icon.bind(R.drawable.ic_feed_laboratory, R.color.laboratory_icon_background);
                break;
            case "Others":
                icon.bind(R.drawable.ic_feed_other, R.color.others_icon_background);
                break;
            default:
                icon.bind(R.drawable.folder_icon, R.color.others_icon_background);
                break;
        }
    }

    /**
     * Looks up the drawable by name, and an empty name or an unresolved id of 0 keeps the default.
     * setAchievementIcon, setSpecializationIcon, setFeedbackIcon and setFeedbackIconWithProgress
     * follow the same pattern and differ only in the default drawable and the order of arguments.
     */
    public static void setChallengesIcon(String resName, ImageView profileImage, Context context) {
        int Default = R.drawable.first_saved_life_copy_4;
        int image = Default;
        if (resName != null && !resName.isEmpty()) {
            image = UiUtils.getDrawableResId(context, resName);
            image = image == 0 ? Default : image;
        }
        profileImage.setImageResource(image);
    }

    public static void setAchievementIcon(String resName, ImageView profileImage, Context context) {
        int Default = R.drawable.first_saved_life;
        int image = Default;
        if (resName != null && !resName.isEmpty()) {
            image = UiUtils.getDrawableResId(context, resName);
            image = image == 0 ? Default : image;
        }
        profileImage.setImageResource(image);
    }

    /**
     * When the runtime lookup finds nothing, three known names map straight to compiled ids. Any
     * other unresolved name hides the view and returns before an image is set. A null or empty
     * name skips the lookup, so image stays 0 and the view is made visible with that id.
     */
    public static void setCorrectIcon(String resName, ImageView correctIcon, Context context) {
        int image = 0;
        if (resName != null && !resName.isEmpty()) {
            image = UiUtils.getDrawableResId(context, resName);
            if (image == 0) {
                if (resName.compareTo("ic_correct") == 0) {
                    image = R.drawable.ic_correct;
                } else if (resName.compareTo("ic_semi_correct") == 0) {
                    image = R.drawable.ic_semi_correct;
                } else if (resName.compareTo("ic_incorrect") == 0) {
                    image = R.drawable.ic_incorrect;
                } else {
                    // INVISIBLE rather than GONE keeps the space the icon takes up in the layout.
                    correctIcon.setVisibility(View.INVISIBLE);
                    return;
                }
            }
        }
        correctIcon.setImageResource(image);
        correctIcon.setVisibility(View.VISIBLE);
    }

    public static void setSpecializationIcon(Context context, String resName, ImageView profileImage) {
        int Default = R.drawable.lung_pic;
        int image = Default;
        if (resName != null && !resName.isEmpty()) {
            image = UiUtils.getDrawableResId(context, resName);
            image = image == 0 ? Default : image;
        }
        profileImage.setImageResource(image);
    }

    public static void setFeedbackIcon(String resName, ImageView profileImage, Context context) {
        int Default = R.drawable.medal_circe;
        int image = Default;
        if (resName != null && !resName.isEmpty()) {
            image = UiUtils.getDrawableResId(context, resName);
            image = image == 0 ? Default : image;
        }
        profileImage.setImageResource(image);
    }

    public static void setFeedbackIconWithProgress(String resName, ImageView profileImage, Context context) {
        int Default = R.drawable.lung_pic;
        int image = Default;
        if (resName != null && !resName.isEmpty()) {
            image = UiUtils.getDrawableResId(context, resName);
            image = image == 0 ? Default : image;
        }
        profileImage.setImageResource(image);
    }

    /**
     * Returns a drawable id, with the same default fallback as
     * setAchievementIcon.
     */
    public static int getAssetDrawableId(String resName, Context context) {
        int Default = R.drawable.first_saved_life;
        int image = Default;
        if (resName != null && !resName.isEmpty()) {
            image = UiUtils.getDrawableResId(context, resName);
            image = image == 0 ? Default : image;
        }
        return image;
    }

    /**
     * A zero bound counts as open. If both bounds are non-zero the result is a range, if the end
     * is zero it is "more than start", and otherwise it is "less than end". When both are zero the
     * rangeEnd == 0 branch runs and gives more than 0.
     */
    public static String formatInterval(Context context, double rangeStart, double rangeEnd) {
        if (rangeStart != 0 && rangeEnd != 0) {
            return context.getResources().getString(R.string.InformationCardView_rangeInterval, rangeStart, rangeEnd);
        }
        if (rangeEnd == 0) {
            return context.getResources().getString(R.string.InformationCardView_rangeInterval_moreThan, rangeStart);
        }
        return context.getResources().getString(R.string.InformationCardView_rangeInterval_lessThan, rangeEnd);
    }

    /**
     * When the end is zero, only the start is formatted; when only the start is zero, only the end.
     */
    public static String formatExaminationTimeInterval(Context context, double rangeStart, double rangeEnd) {
        if (rangeStart != 0 && rangeEnd != 0) {

            // Each bound is first turned into hour and minute text by formatElapsedTime, so 1.5
            // and 2.0 are placed into the range resource as formatted durations rather than
            // numbers.
            return context.getResources().getString(R.string.InformationCardView_rangeInterval, UiUtils.formatElapsedTime(context, (float) rangeStart), UiUtils.formatElapsedTime(context, (float) rangeEnd));
        }
        if (rangeEnd == 0) {
            return UiUtils.formatElapsedTime(context, (float) rangeStart);
        }
        // Here rangeStart is zero and rangeEnd is not. When both are zero the branch above has
        // already returned zero minutes.
        return UiUtils.formatElapsedTime(context, (float) rangeEnd);
    }

    /**
     * First looks for setShowHideAnimationEnabled declared on the runtime ActionBar class itself,
     * since getDeclaredMethod does not search inherited methods. If that fails, it reads the
     * superclass field mActionBar to reach the wrapped action bar. It then turns off that bar's
     * show/hide animation flag and clears its current show animation. Exceptions from both
     * attempts are printed and swallowed.
     */
    public static void disableShowHideAnimation(ActionBar actionBar) {
        try {
            Method method = actionBar.getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class);
            method.invoke(actionBar, false);
        } catch (Exception e) {
            try {
                Field mActionBarField = actionBar.getClass().getSuperclass().getDeclaredField("mActionBar");
                mActionBarField.setAccessible(true);
                Object icsActionBar = mActionBarField.get(actionBar);
                Field mShowHideAnimationEnabledField = icsActionBar.getClass().getDeclaredField("mShowHideAnimationEnabled");
                mShowHideAnimationEnabledField.setAccessible(true);
                mShowHideAnimationEnabledField.set(icsActionBar, false);
                Field mCurrentShowAnimField = icsActionBar.getClass().getDeclaredField("mCurrentShowAnim");
                mCurrentShowAnimField.setAccessible(true);
                mCurrentShowAnimField.set(icsActionBar, null);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Converts using densityDpi against the 160 dpi baseline. For example, 24dp at 480 dpi
        // gives 24 × 3 = 72 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Zero year or zero month become empty. Months are padded to two digits, so 5 gives " 05/"
     * and 12 gives " 12/". The month is passed to the format before the year.
     */
    public static String formatTimePickerTitle(int year, int month, Context context) {
        String yearText = "";
        String monthText = "";
        yearText = year != 0 ? String.valueOf(year) : yearText;
        // A string longer than one character means a two-digit month, which needs no leading zero.
        if (month != 0 && String.valueOf(month).length() > 1) {
            monthText = " " + String.valueOf(month) + "/";
        } else if (month != 0) {
            monthText = " 0" + String.valueOf(month) + "/";
        }
        return context.getResources().getString(R.string.Registration_Field_TimePicker_Field_Title, monthText, yearText);
    }

    /**
     * Places the icon so its bottom-right corner sits at the touch point shifted by the image
     * size. For example, xTouch 100, imageWidth 50 and a measured width of 20 give x = 130. The
     * view must already be measured, or its measured size reads as 0.
     */
    public static void setTellaTroLogoPosition(ImageView inInimuIcon, float xTouch, float yTouch, int imageWidth, int imageHeight) {
        inInimuIcon.setX(xTouch + imageWidth - inInimuIcon.getMeasuredWidth());
        inInimuIcon.setY(yTouch + imageHeight - inInimuIcon.getMeasuredHeight());
    }

    public static String formatBannerPercentValue(int bannerPercentValue) {
        return String.valueOf(bannerPercentValue) + "%";
    }

    /**
     * The SKU amount is divided by 1,000,000, so 4,990,000 becomes 4.99, and a missing SKU gives
     * 0. A positive division factor divides further: 4.99 / 12 ≈ 0.4158 has a fraction and is
     * under 100, so it formats as "0.42". The decimal separator follows the default locale.
     */
    public static String formatActualPriceFromGooglePlay(ProductInfoDTO productInfoDTO) {
        double value;
        value = productInfoDTO.getSku() != null ? productInfoDTO.getSku().detailedPrice.amount / 1000000.0 : 0;

        if (productInfoDTO.getDivisionFactor() > 0) {
            value /= productInfoDTO.getDivisionFactor();
        }

        DecimalFormat formatter = new DecimalFormat();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Symbols start from the default locale and only the grouping separator is replaced, so
        // 12345 shows as "12 345". They are attached to the formatter further down, before format
        // is called.
        symbols.setGroupingSeparator(' ');
        formatter.setGroupingSize(3);
        formatter.setGroupingUsed(true);

        // Values of 1000 or more get no fraction digits, so 1234.6 becomes "1 235". Values from
        // 100 to 999 get one digit unless they are whole numbers, so 250.5 stays "250.5". Values
        // under 100 get two digits unless they are whole numbers. Whole numbers print without a
        // fraction in every band.
        if (value >= 1000) {
            formatter.setMaximumFractionDigits(0);
        } else if (value < 1000 && value >= 100) {
            if (value == Math.floor(value) && !Double.isInfinite(value)) {
                formatter.setMaximumFractionDigits(0);
            } else {
                formatter.setMaximumFractionDigits(1);
            }
        } else if (value < 100) {
            if (value == Math.floor(value) && !Double.isInfinite(value)) {
                formatter.setMaximumFractionDigits(0);
            } else {
                formatter.setMaximumFractionDigits(2);
            }
        }

        formatter.setDecimalFormatSymbols(symbols);

        return formatter.format(value);
    }

    /**
     * Uses the same size bands as formatActualPriceFromGooglePlay, but RoundingMode.DOWN truncates
     * instead of rounding. So 19.999 shows as "19.99" and 1234.9 as "1 234".
     */
    public static String formatOldPriceFromGooglePlay(double oldPrice) {
        DecimalFormat formatter = new DecimalFormat();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        formatter.setGroupingSize(3);
        formatter.setGroupingUsed(true);
        formatter.setRoundingMode(RoundingMode.DOWN);

        if (oldPrice >= 1000) {
            formatter.setMaximumFractionDigits(0);
        } else if (oldPrice < 1000 && oldPrice >= 100) {
            if (oldPrice == Math.floor(oldPrice) && !Double.isInfinite(oldPrice)) {
                formatter.setMaximumFractionDigits(0);
            } else {
                formatter.setMaximumFractionDigits(1);
            }
        } else if (oldPrice < 100) {
            if (oldPrice == Math.floor(oldPrice) && !Double.isInfinite(oldPrice)) {
                formatter.setMaximumFractionDigits(0);
            } else {
                formatter.setMaximumFractionDigits(2);
            }
        }

        formatter.setDecimalFormatSymbols(symbols);

        return formatter.format(oldPrice);
    }

    public static boolean emailIsValid(final String email) {
        if (email == null) {
            return false;
        }
        String ePattern = "^[\\w\\+\\.-]+@([\\w\\.-]+\\.)+[A-Z]{2,}$";
        Pattern p = Pattern.compile(ePattern, Pattern.CASE_INSENSITIVE);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }

    public static int convertChallengeToolTipPosition(String locationId) {
        // Takes the part after the first hyphen as an int and adds one: "loc-3" gives 4, and so
        // does "loc-3-x". With no hyphen, split leaves one element and index 1 throws
        // ArrayIndexOutOfBoundsException. A non-numeric part throws NumberFormatException.
        return (Integer.parseInt(locationId.split("-")[1]) + 1);
    }

    public static Uri getLocalBitmapUri(Context context, Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // The timestamp in the name gives each share its own file in the app-specific external
            // pictures folder. PNG is lossless, so the quality value of 90 has no effect.
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // FileProvider turns the file into a content Uri. The authority built here must match
            // the one declared for the provider, or getUriForFile throws IllegalArgumentException.
            // When an IOException is caught, the method returns null.
            bmpUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".eu.tellatro.shared.GenericFileProvider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Returns the text between the first and second '=' of the query: "id=7" gives "7" and
     * "a=b&c=d" gives "b&c". A query with no '=' gives an empty string.
     */
    public static String getDeepLinkQueryValue(Uri deepLink) {
        String deepLinkQueryParameterValue = "";
        if (deepLink != null) {
            String query = deepLink.getQuery();
            // A null deepLink or a null query leaves the result empty.
            String[] parts = query != null ? query.split("=", -1) : new String[0];
            deepLinkQueryParameterValue = (parts.length > 1 ? parts[1] : "");
        }
        return deepLinkQueryParameterValue;
    }

    /**
     * A null argument keeps the current margin on that side, so only the given sides change, in
     * pixels. The layout params must be MarginLayoutParams or the cast throws ClassCastException.
     * Setting the params back makes the view pick up the change.
     */
    public static void setMargins(View view, Integer left, Integer top, Integer right,
                                  Integer bottom) {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        p.setMargins(
                left != null ? left : p.leftMargin,
                top != null ? top : p.topMargin,
                right != null ? right : p.rightMargin,
                bottom != null ? bottom : p.bottomMargin);
        view.setLayoutParams(p);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Buckets the density scale factor at 1.5, 2, 2.5 and 3.5. So 1.0 and 0.75 give MDPI, 2.625
     * and 3.0 give XXHDPI, and 4.0 gives XXXHDPI.
     */
    public static ScreenDensity getScreenDensity(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        if (density < 1.5f) {
            return ScreenDensity.MDPI;
        } else if (density < 2f) {
            return ScreenDensity.HDPI;
        } else if (density < 2.5f) {
            return ScreenDensity.XHDPI;
        } else if (density < 3.5) {
            return ScreenDensity.XXHDPI;
        } else {
            return ScreenDensity.XXXHDPI;
        }
    }

    /**
     * Applies the flag to the view and then, depth-first, to every descendant. A null view is
     * ignored.
     */
    public static void setClickable(View view, boolean clickable) {
        if (view != null) {
            view.setClickable(clickable);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    setClickable(viewGroup.getChildAt(i), clickable);
                }
            }
        }
    }
}
