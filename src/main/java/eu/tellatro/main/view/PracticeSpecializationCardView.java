/*
 * Fills one specialization card on the Practice screen from a SpecializationDTO: the icon, the
 * background and title colors, the progress bar colors and up to three progress bars, a dimmed
 * look for locked cards, a black frame for highlighted ones, and two optional text banners. bind
 * expects the view fields and assetManager to be set before it runs. It calls setProgressBarColor,
 * which gives each bar a new progress drawable, before ProgressBarHelper applies the progress.
 * Server colors go through Color.parseColor, with fixed fallbacks when a color is null.
 */
package eu.tellatro.main.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreView;
import eu.tellatro.db.AssetManager;
import eu.tellatro.main.model.PracticeSpecializationCardDTO;
import eu.tellatro.main.model.SpecializationBannerDTO;
import eu.tellatro.main.model.SpecializationDTO;
import eu.tellatro.shared.ProgressBarHelper;
import eu.tellatro.shared.enums.ImageAssetType;

/***********************************************************
 * This clas creates a rectangualr card displayed for each
 * specialization in the 'Practice' screen
 ***********************************************************/
public class PracticeSpecializationCardView extends CoreView{

    ImageView specializationImageView, lockedImageView;
    TextView specializationTitleView;
    public ProgressBar progressBar1,progressBar2,progressBar3;
    RelativeLayout root;
    CardView cardViewRoot;
    LinearLayout innerRoot;

    TextView banner,leftBanner;


    protected AssetManager assetManager;

    protected int specializationImageId;
    /**
     * Holds the DTO passed to the most recent bind call.
     */
    public SpecializationDTO card;

    /**
     * Set to true by init once the child views have been looked up.
     */
    boolean isAfterViews;
    protected PracticeSpecializationCardDTO practiceSpecializationCardDTO;
    /**
     * Holds the top banner of the last bound card; it may be null, which the banner code below
     * handles.
     */
    protected SpecializationBannerDTO specializationBannerDTO;

    public PracticeSpecializationCardView(Context context) {
        super(context);
    }

    /* Called once the views have been bound */
    void init() {
        isAfterViews = true;
    }

    /**
     * card must not be null, since its getters are read with no check. bind sets every visual
     * state in both branches, so calling it again on the same view replaces the previous card's
     * look.
     */
    public void bind(SpecializationDTO card){
        this.card = card;

        assetManager.setImageAsset(specializationImageView,card.getIcon(), ImageAssetType.SPECIALIZATION_ITEM, getContext());

        // set background color if it exists on server response
        if(card.getBackgroundColor() != null){
            // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB or a name like white; any
            // other string throws IllegalArgumentException, which bind does not catch.
            innerRoot.setBackgroundColor(Color.parseColor(card.getBackgroundColor()));
        }
        else{
            innerRoot.setBackgroundColor(Color.WHITE);  //Background defaults on white if no color is given
        }

        // set text color if it exists on server response
        if(card.getTextColor() != null){
            specializationTitleView.setTextColor(Color.parseColor(card.getTextColor()));
        }
        else{
            specializationTitleView.setTextColor(getResources().getColor(R.color.text_grey));
        }
        setProgressBarColor(card);
        specializationTitleView.setText(card.getName());

        // A null progress hides all three bars. Otherwise all three are shown and handed, with the
        // progress value, to ProgressBarHelper in SPEC_CARD mode.
        if(this.card.getProgress() == null) {
            progressBar1.setVisibility(View.GONE);
            progressBar2.setVisibility(View.GONE);
            progressBar3.setVisibility(View.GONE);
        }else {
            progressBar1.setVisibility(View.VISIBLE);
            progressBar2.setVisibility(View.VISIBLE);
            progressBar3.setVisibility(View.VISIBLE);
            new ProgressBarHelper.ProgressBarHelperBuilder(ProgressBarHelper.Mode.SPEC_CARD)
                    .setProgress(card.getProgress())
                    .setSpecProgressOne(progressBar1)
                    .setSpecProgressTwo(progressBar2)
                    .setSpecProgressThree(progressBar3)
                    .build();
        }

        // The icon is shown and the lock image hidden in both branches. A locked card is dimmed
        // through the root's alpha, which also applies to its children.
        if(card.isLocked()==true){
            //Dim the locked card
            root.setAlpha((float) 0.44);
            lockedImageView.setVisibility(View.GONE);
            specializationImageView.setVisibility(View.VISIBLE);

            //Banner alphas depend on the Android version
            if(Build.VERSION.SDK_INT <= 19){
                banner.setAlpha(0);
                leftBanner.setAlpha(0);
            }else{
                banner.setAlpha((float) 0.99);
                leftBanner.setAlpha((float) 0.99);
            }
        }
        else{
            // Resets all three alphas to full, undoing the values from an earlier bind of a locked
            // card.
            root.setAlpha((float) 1.0);
            banner.setAlpha((float) 1.0);
            leftBanner.setAlpha((float) 1.0);
            lockedImageView.setVisibility(View.GONE);
            specializationImageView.setVisibility(View.VISIBLE);
        }

        // A highlighted card gets a black card background. From Lollipop on, innerRoot is inset by
        // the frame width on every side, so the black shows as a frame around the white or colored
        // inner area.
        if(card.isHighlighted()) {
            // bind some highlighting instances
            cardViewRoot.setCardBackgroundColor(getResources().getColor(android.R.color.black));
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                cardViewRoot.setCardElevation(getResources().getDimension(R.dimen.CardView_Highlighting_Elevation));
                // bind some margins
                int margin = (int) getResources().getDimension(R.dimen.CardView_Highlighting_Frame_Width);
                // The cast needs innerRoot's layout params to be MarginLayoutParams, which depends
                // on its parent in the layout.
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) innerRoot.getLayoutParams();
                p.setMargins(margin, margin, margin, margin);
                innerRoot.setLayoutParams(p);
            }
            else {
                root.setBackground(getContext().getResources().getDrawable(R.drawable.card_shadow_under_21));
            }
        }
        else {
            cardViewRoot.setCardBackgroundColor(getResources().getColor(android.R.color.white));
        }

        specializationBannerDTO=card.getBanner();
        // If getBanner returns null, the first getter call throws NullPointerException, which is
        // caught below and leaves the banner invisible.
        try{
            if (specializationBannerDTO.getText()!= null){
                banner.setVisibility(View.VISIBLE);
                banner.setText(specializationBannerDTO.getText());

                //If no banner text color is set, it defaults on white
                if (specializationBannerDTO.getForegroundColor()!=null){
                    banner.setTextColor(Color.parseColor(specializationBannerDTO.getForegroundColor()));
                }else{
                    banner.setTextColor(Color.parseColor("white"));
                }

                //If no banner background color is set, it defaults on black
                if (specializationBannerDTO.getBackgroundColor()!=null){
                    banner.setBackgroundColor(Color.parseColor(specializationBannerDTO.getBackgroundColor()));
                }else{
                    banner.setBackgroundColor(Color.parseColor("black"));
                }

                // Only the background drawable's alpha is changed, so the text stays opaque. The 0
                // to 1 opacity is scaled to 0 to 255 and truncated: 0.5 gives 127 and 1.0 gives
                // 255.
                banner.getBackground().setAlpha((int) (255*specializationBannerDTO.getOpacity()));
            }
            else{   //Defaults on invisible if no banner text is given
                // INVISIBLE rather than GONE keeps the banner's space in the layout.
                banner.setVisibility(View.INVISIBLE);
            }
        }catch (NullPointerException e){
            banner.setVisibility(View.INVISIBLE);
        }

        // The left banner follows the same rules: a null DTO or null text hides it, and its colors
        // fall back to white text on black.
        SpecializationBannerDTO leftBannerDTO= card.getLeftBanner();
        //bind the leftBanner, same as for the banner for the moment
        try{
            if (leftBannerDTO.getText()!= null){
                leftBanner.setVisibility(View.VISIBLE);
                leftBanner.setText(leftBannerDTO.getText());

                //If no leftBanner text color is set, it defaults on white
                if (leftBannerDTO.getForegroundColor()!=null){
                    leftBanner.setTextColor(Color.parseColor(leftBannerDTO.getForegroundColor()));
                }else{
                    leftBanner.setTextColor(Color.parseColor("white"));
                }

                //If no leftBanner background color is set, it defaults on black
                if (leftBannerDTO.getBackgroundColor()!=null){
                    leftBanner.setBackgroundColor(Color.parseColor(leftBannerDTO.getBackgroundColor()));
                }else{
                    leftBanner.setBackgroundColor(Color.parseColor("black"));
                }

                leftBanner.getBackground().setAlpha((int) (255*leftBannerDTO.getOpacity()));
            }
            else{   //Defaults on invisible if no banner text is given
                leftBanner.setVisibility(View.INVISIBLE);
            }
        }catch(NullPointerException e){
            leftBanner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set the colors for the progress bar in every specialization card on the "Practice by specialization" screen.
     */
    protected void setProgressBarColor(SpecializationDTO card){
        // These setColor calls change drawables that are not mutated, so the new colors carry over
        // to later loads of the same resources. The three loads at the end then receive them. A
        // null color falls back to the app's progressBackgroundColor or progress resource color.
        if(card.getProgressBarBackgroundColor() != null){
            GradientDrawable gradientDrawable = (GradientDrawable)((LayerDrawable)getResources().getDrawable(R.drawable.progress_horizontal_specialization)).findDrawableByLayerId(R.id.small_progressbar_background);
            gradientDrawable.setColor(Color.parseColor(card.getProgressBarBackgroundColor()));
        }else{
            GradientDrawable gradientDrawable = (GradientDrawable)((LayerDrawable)getResources().getDrawable(R.drawable.progress_horizontal_specialization)).findDrawableByLayerId(R.id.small_progressbar_background);
            gradientDrawable.setColor(getResources().getColor(R.color.progressBackgroundColor));
        }

        if(card.getProgressBarForegroundColor() != null){
            GradientDrawable gradientDrawable = (GradientDrawable)((LayerDrawable)getResources().getDrawable(R.drawable.progress_horizontal_specialization_color)).findDrawableByLayerId(R.id.foreground);
            gradientDrawable.setColor(Color.parseColor(card.getProgressBarForegroundColor()));
        }else{
            GradientDrawable gradientDrawable = (GradientDrawable)((LayerDrawable)getResources().getDrawable(R.drawable.progress_horizontal_specialization_color)).findDrawableByLayerId(R.id.foreground);
            gradientDrawable.setColor(getResources().getColor(R.color.progress));
        }

        //Note: You must re-set the progress drawable resource to fetch new colors.
        LayerDrawable drawableProgress1 = (LayerDrawable) getResources().getDrawable(R.drawable.progress_horizontal_specialization).mutate();
        LayerDrawable drawableProgress2 = (LayerDrawable) getResources().getDrawable(R.drawable.progress_horizontal_specialization).mutate();
        LayerDrawable drawableProgress3 = (LayerDrawable) getResources().getDrawable(R.drawable.progress_horizontal_specialization).mutate();
        progressBar1.setProgressDrawable(drawableProgress1);
        progressBar2.setProgressDrawable(drawableProgress2);
        progressBar3.setProgressDrawable(drawableProgress3);

    }
}
