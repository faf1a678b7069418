/*
 * Pairs a diagnostic test result with a Correctness grade, and can nest further graded results as
 * subItems to form a tree. The enum constants carry Gson @SerializedName values, so they travel as
 * the strings "0" to "4" instead of their names. subItems and hideIcons are marked to stay out of
 * JSON in both directions.
 */
package eu.tellatro.shared.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TestResultForScoringDTO extends DTO {
  protected Correctness correctness;
  protected DiagnosticTestResultDTO testResult;

  @Expose(serialize = false, deserialize = false) protected ArrayList<TestResultForScoringDTO> subItems;
  @Expose(serialize = false, deserialize = false) protected boolean hideIcons;

  /**
   * For example, MISSING_GROUP serializes as "4", and reading "1" yields SEMI_CORRECT. Changing
   * these strings changes the JSON form, while renaming the constants does not.
   */
  public enum Correctness {
    @SerializedName("0")
    CORRECT,

    @SerializedName("1")
    SEMI_CORRECT,

    @SerializedName("2")
    INCORRECT,

    @SerializedName("3")
    MISSING,

    @SerializedName("4")
    MISSING_GROUP
  }

  public TestResultForScoringDTO() {
  }

  /**
   * This leaves subItems null and hideIcons false; use the three-argument form for items that have
   * children.
   */
  public TestResultForScoringDTO(Correctness correctness, DiagnosticTestResultDTO testResult) {
    this.correctness = correctness;
    this.testResult = testResult;
  }

  public TestResultForScoringDTO(Correctness correctness, DiagnosticTestResultDTO testResult, ArrayList<TestResultForScoringDTO> subItems) {
    this.correctness = correctness;
    this.testResult = testResult;
    this.subItems = subItems;
  }

  public Correctness getCorrectness() {
    return correctness;
  }

  public void setCorrectness(Correctness correctness) {
    this.correctness = correctness;
  }

  public DiagnosticTestResultDTO getTestResult() {
    return testResult;
  }

  public void setTestResult(DiagnosticTestResultDTO testResult) {
    this.testResult = testResult;
  }

  public ArrayList<TestResultForScoringDTO> getSubItems() {
    return subItems;
  }

  public void setSubItems(ArrayList<TestResultForScoringDTO> subItems) {
    this.subItems = subItems;
  }

  public boolean isHideIcons() {
    return hideIcons;
  }

  public void setHideIcons(boolean hideIcons) {
    this.hideIcons = hideIcons;
  }

  /**
   * Only correctness and testResult are printed; subItems and hideIcons do not appear.
   */
  @Override
  public String toString() {
    return "TestResultForScoringDTO{" +
      "correctness=" + correctness +
      ", testResult=" + testResult +
      '}';
  }
}
