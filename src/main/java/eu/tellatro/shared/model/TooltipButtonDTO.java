/*
 * Models a tooltip button as a label text plus one of three actions, which Gson writes as "0", "1"
 * or "2".
 */
package eu.tellatro.shared.model;

import com.google.gson.annotations.SerializedName;

public class TooltipButtonDTO extends DTO {
  public enum Action {
    @SerializedName("0")
    DISMISS,

    @SerializedName("1")
    DISMISS_ALL,

    @SerializedName("2")
    PERFORM_ACTION
  }

  protected Action action;
  protected String buttonText;

  /**
   * There is no no-arg constructor, so every instance starts with both values given.
   */
  public TooltipButtonDTO(Action action, String buttonText) {
    this.action = action;
    this.buttonText = buttonText;
  }

  public Action getAction() {
    return action;
  }

  public void setAction(Action action) {
    this.action = action;
  }

  public String getButtonText() {
    return buttonText;
  }

  public void setButtonText(String buttonText) {
    this.buttonText = buttonText;
  }
}
