/*
 * Describes a single tooltip: ids for the tooltip, its instance and its location, a tip number, a
 * title and description, and two TooltipButtonDTO buttons. It is a plain holder with a no-arg
 * constructor and a full constructor that takes all eight fields in declaration order. Nothing
 * checks or links the values. ScoreDTO carries a list of these.
 */
package eu.tellatro.shared.model;

public class TooltipsDTO extends DTO {
  /**
   * These are three separate string ids; nothing here ties them together or requires them to be
   * unique.
   */
  protected String tooltipId;
  protected String instanceId;
  protected String locationId;
  /**
   * tipNumber is kept as a String, so any ordering by it compares text, where "10" sorts before
   * "2".
   */
  protected String tipNumber;
  protected String title;
  protected String description;
  protected TooltipButtonDTO leftButton;
  protected TooltipButtonDTO rightButton;

  public TooltipsDTO() {
  }

  /**
   * Arguments go straight into the fields, so passing null for a button leaves that button null.
   */
  public TooltipsDTO(String tooltipId, String instanceId, String locationId, String tipNumber
    , String title, String description, TooltipButtonDTO leftButton, TooltipButtonDTO rightButton) {
    this.tooltipId = tooltipId;
    this.instanceId = instanceId;
    this.locationId = locationId;
    this.tipNumber = tipNumber;
    this.title = title;
    this.description = description;
    this.leftButton = leftButton;
    this.rightButton = rightButton;
  }

  public String getTooltipId() {
    return tooltipId;
  }

  public void setTooltipId(String tooltipId) {
    this.tooltipId = tooltipId;
  }

  public String getInstanceId() {
    return instanceId;
  }

  public void setInstanceId(String instanceId) {
    this.instanceId = instanceId;
  }

  public String getLocationId() {
    return locationId;
  }

  public void setLocationId(String locationId) {
    this.locationId = locationId;
  }

  public String getTipNumber() {
    return tipNumber;
  }

  public void setTipNumber(String tipNumber) {
    this.tipNumber = tipNumber;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public TooltipButtonDTO getLeftButton() {
    return leftButton;
  }

  public void setLeftButton(TooltipButtonDTO leftButton) {
    this.leftButton = leftButton;
  }

  public TooltipButtonDTO getRightButton() {
    return rightButton;
  }

  public void setRightButton(TooltipButtonDTO rightButton) {
    this.rightButton = rightButton;
  }
}
