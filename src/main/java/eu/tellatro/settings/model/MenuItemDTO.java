/*
 * Holds one settings menu row as read from JSON: its texts, icon, styling, an optional toggle with
 * its position, an action code and the labels for a confirmation dialog. The fields are plain
 * state with getters and setters and no checks. Actions maps the numeric codes in the JSON onto
 * named constants through Gson's SerializedName.
 */
package eu.tellatro.settings.model;

import com.google.gson.annotations.SerializedName;

import eu.tellatro.main.model.SpecializationBannerDTO;
import eu.tellatro.shared.model.DTO;

import java.util.ArrayList;

public class MenuItemDTO extends DTO
{
  protected String id;
  protected String title;
  protected String secondaryText;
  /**
   * These initializers apply whenever the object is built through its no-argument constructor and
   * a field is not set afterwards. A row is therefore enabled, has no toggle, sits at switch
   * position 0 and performs Actions.None unless told otherwise.
   */
  protected boolean isEnabled = true;
  protected boolean showArrow;
  protected boolean boldFont;
  protected String icon;
  protected String parameter;
  protected boolean showToggle = false;
  /**
   * Stored as given; the class checks neither its sign nor its range.
   */
  protected int switchPosition = 0;
  protected ArrayList<String> switchPositionSecondaryText;
  protected Actions action = Actions.None;
  /**
   * Confirmation labels start as OK, Cancel and Confirm, while confirmationText starts as null, so
   * a row with no text set reports null from getConfirmationText.
   */
  protected String confirmationOkLabel = "OK";
  protected String confirmationCancelLabel = "Cancel";
  protected String confirmationTitle = "Confirm";
  protected String confirmationText;
  protected String primaryTextColor;
  protected String secondaryTextColor;
  protected SpecializationBannerDTO flag;

  public String getTitle()
  {
    return title;
  }

  public String getSecondaryText()
  {
    return secondaryText;
  }

  public boolean isEnabled()
  {
    return isEnabled;
  }

  public boolean isShowArrow()
  {
    return showArrow;
  }

  public boolean isBoldFont()
  {
    return boldFont;
  }

  public String getIcon()
  {
    return icon;
  }

  public String getParameter()
  {
    return parameter;
  }

  public Actions getAction()
  {
    return action;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public void setSecondaryText(String secondaryText)
  {
    this.secondaryText = secondaryText;
  }

  public void setEnabled(boolean enabled)
  {
    isEnabled = enabled;
  }

  public void setShowArrow(boolean showArrow)
  {
    this.showArrow = showArrow;
  }

  public void setBoldFont(boolean boldFont)
  {
    this.boldFont = boldFont;
  }

  public void setIcon(String icon)
  {
    this.icon = icon;
  }

  public void setParameter(String parameter)
  {
    this.parameter = parameter;
  }

  public void setAction(Actions action)
  {
    this.action = action;
  }

  public String getConfirmationText()
  {
    return confirmationText;
  }

  public String getConfirmationOkLabel()
  {
    return confirmationOkLabel;
  }

  public String getConfirmationCancelLabel()
  {
    return confirmationCancelLabel;
  }

  public String getConfirmationTitle()
  {
    return confirmationTitle;
  }

  public void setConfirmationText(String confirmationText)
  {
    this.confirmationText = confirmationText;
  }

  public void setConfirmationOkLabel(String confirmationOkLabel)
  {
    this.confirmationOkLabel = confirmationOkLabel;
  }

  public void setConfirmationCancelLabel(String confirmationCancelLabel)
  {
    this.confirmationCancelLabel = confirmationCancelLabel;
  }

  public void setConfirmationTitle(String confirmationTitle)
  {
    this.confirmationTitle = confirmationTitle;
  }

  public String getId()
  {
    return id;
  }

  public boolean isShowToggle()
  {
    return showToggle;
  }

  public int getSwitchPosition()
  {
    return switchPosition;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public void setShowToggle(boolean showToggle)
  {
    this.showToggle = showToggle;
  }

  public void setSwitchPosition(int switchPosition)
  {
    this.switchPosition = switchPosition;
  }


  /**
   * Returns the stored list itself, so changes made through it affect this item.
   */
  public ArrayList<String> getSwitchPositionSecondaryText()
  {
    return switchPositionSecondaryText;
  }

  public void setSwitchPositionSecondaryText(ArrayList<String> switchPositionSecondaryText)
  {
    this.switchPositionSecondaryText = switchPositionSecondaryText;
  }

  public String getPrimaryTextColor()
  {
    return primaryTextColor;
  }

  public String getSecondaryTextColor()
  {
    return secondaryTextColor;
  }

  public void setPrimaryTextColor(String primaryTextColor)
  {
    this.primaryTextColor = primaryTextColor;
  }

  public void setSecondaryTextColor(String secondaryTextColor)
  {
    this.secondaryTextColor = secondaryTextColor;
  }

  public SpecializationBannerDTO getFlag()
  {
    return flag;
  }

  public void setFlag(SpecializationBannerDTO flag)
  {
    this.flag = flag;
  }

  @Override
  public String toString()
  {
    // Leaves out id, toggle state, confirmation strings, colors and flag, so two items that print
    // the same can still differ in those fields.
    return "MenuItemDTO{" +
        "title='" + title + '\'' +
        ", isEnabled=" + isEnabled +
        ", showArrow=" + showArrow +
        ", boldFont=" + boldFont +
        ", icon='" + icon + '\'' +
        ", parameter='" + parameter + '\'' +
        ", action=" + action +
        '}';
  }

  /**
   * Gson reads each constant from the string on its SerializedName, so an action of "3" in the
   * JSON becomes Logout and "16" becomes OpenSolvedPatient. The constants' ordinals match these
   * codes, but parsing goes by the strings.
   */
  public enum Actions
  {
    @SerializedName("0") None, // default
    @SerializedName("1") OpenUrl,
    @SerializedName("2") Login,
    @SerializedName("3") Logout,
    @SerializedName("4") EditProfile,
    @SerializedName("5") Subscribe,
    @SerializedName("6") PrivacySettings,
    @SerializedName("7") ApplyPromoCode,
    @SerializedName("8") About,
    @SerializedName("9") OpenMenu,
    @SerializedName("10") RestorePurchase,
    @SerializedName("11") ShareApp,
    @SerializedName("12") ResumeTooltips,
    @SerializedName("13") SwitchMode,
    @SerializedName("14") ApiCall,
    @SerializedName("15") ContactSupport,
    @SerializedName("16") OpenSolvedPatient;
  }
}
