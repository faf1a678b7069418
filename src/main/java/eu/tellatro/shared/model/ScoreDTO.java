/*
 * Carries the data for one score result: the result and description texts, the user's time, cost
 * and diagnosis beside the optimal or correct ones, the tests performed and missed, fallback
 * texts, and the text and colours for four buttons. Every member is a plain field with a getter
 * and a setter. Nothing is checked or derived, so whatever fills an instance decides what each
 * field holds. Lists are stored and returned by reference, so a caller that edits a returned list
 * edits this object's state. toString reports only part of the fields.
 */
package eu.tellatro.shared.model;

import eu.tellatro.question.model.QuestionDTO;

import java.util.ArrayList;

public class ScoreDTO extends DTO {
  /**
   * result and description are the only two fields that toString wraps in single quotes.
   */
  protected ColoredTextDTO result;
  protected ColoredTextDTO description;

  /**
   * This is a primitive, so an unset instance reports 0.0 and the value can never be null, unlike
   * optimalTime.
   */
  protected double userTime;
  /**
   * This boxed Double stays null until it is set, so unboxing it, as in double t =
   * getOptimalTime(), throws NullPointerException on a fresh instance.
   */
  protected Double optimalTime;
  /**
   * Costs and diagnoses come in user and reference pairs. Nothing in this class compares them, so
   * any difference is worked out by whoever fills or reads the object.
   */
  protected CurrencyValueDTO userCost;
  protected CurrencyValueDTO optimalCost;
  protected DiagnosisIcdDTO userDiagnosis;
  protected DiagnosisIcdDTO correctDiagnosis;
  protected ArrayList<TestResultForScoringDTO> performedTests;
  /**
   * This is a list of lists, with each inner list holding one group of missed tests. An empty
   * outer list and an outer list holding only empty inner lists are different states to code that
   * iterates them.
   */
  protected ArrayList<ArrayList<TestResultForScoringDTO>> missedTests;

  /**
   * These are primary and secondary text pairs for the performed and missed cases. The class never
   * sets them from whether the test lists are empty.
   */
  protected String nonePerformedPrimaryText;
  protected String nonePerformedSecondaryText;
  protected String noneMissedPrimaryText;
  protected String noneMissedSecondaryText;

  /**
   * This field and the eleven after it form a grid of four buttons: diagnosis description, correct
   * diagnosis, optimal spending and missed tests. Each button has a text, a colour and a text
   * colour, all held as plain Strings with no format check.
   */
  protected String diagnosisDescriptionSubscribeButtonText;
  protected String correctDiagnosisSubscribeButtonText;
  protected String optimalSpendingSubscribeButtonText;
  protected String missedTestsButtonText;

  protected String diagnosisDescriptionSubscribeButtonColor;
  protected String correctDiagnosisSubscribeButtonColor;
  protected String optimalSpendingSubscribeButtonColor;
  protected String missedTestsButtonColor;

  protected String diagnosisDescriptionSubscribeButtonTextColor;
  protected String correctDiagnosisSubscribeButtonTextColor;
  protected String optimalSpendingSubscribeButtonTextColor;
  protected String missedTestsButtonTextColor;

  /**
   * Like the other lists, this one is kept by reference, and toString leaves it out.
   */
  protected ArrayList<TooltipsDTO> tooltips;

  protected String diagnosisInfoUrl;
  /**
   * This defaults to 0 until it is set and does not appear in toString.
   */
  protected int numberOfPatient;
  /**
   * This defaults to false and does not appear in toString.
   */
  protected boolean dryRun;

  /**
   * This may stay null, and toString does not print it.
   */
  protected QuestionDTO bonusQuestion;

  public ColoredTextDTO getResult() {
    return result;
  }

  public void setResult(ColoredTextDTO result) {
    this.result = result;
  }

  public ColoredTextDTO getDescription() {
    return description;
  }

  public void setDescription(ColoredTextDTO description) {
    this.description = description;
  }

  public double getUserTime() {
    return userTime;
  }

  public void setUserTime(double userTime) {
    this.userTime = userTime;
  }

  public Double getOptimalTime() {
    return optimalTime;
  }

  public void setOptimalTime(Double optimalTime) {
    this.optimalTime = optimalTime;
  }

  public CurrencyValueDTO getUserCost() {
    return userCost;
  }

  public void setUserCost(CurrencyValueDTO userCost) {
    this.userCost = userCost;
  }

  public CurrencyValueDTO getOptimalCost() {
    return optimalCost;
  }

  public void setOptimalCost(CurrencyValueDTO optimalCost) {
    this.optimalCost = optimalCost;
  }


  public DiagnosisIcdDTO getUserDiagnosis() {
    return userDiagnosis;
  }

  public void setUserDiagnosis(DiagnosisIcdDTO userDiagnosis) {
    this.userDiagnosis = userDiagnosis;
  }

  public DiagnosisIcdDTO getCorrectDiagnosis() {
    return correctDiagnosis;
  }

  public void setCorrectDiagnosis(DiagnosisIcdDTO correctDiagnosis) {
    this.correctDiagnosis = correctDiagnosis;
  }

  /**
   * This returns the stored list itself, not a copy, so adding or removing items through it
   * changes this DTO.
   */
  public ArrayList<TestResultForScoringDTO> getPerformedTests() {
    return performedTests;
  }

  public void setPerformedTests(ArrayList<TestResultForScoringDTO> performedTests) {
    this.performedTests = performedTests;
  }

  /**
   * The outer list and every inner list are shared with the caller, so changes at either level
   * show up here.
   */
  public ArrayList<ArrayList<TestResultForScoringDTO>> getMissedTests() {
    return missedTests;
  }

  public void setMissedTests(ArrayList<ArrayList<TestResultForScoringDTO>> missedTests) {
    this.missedTests = missedTests;
  }

  public ArrayList<TooltipsDTO> getTooltips() {
    return tooltips;
  }

  public void setTooltips(ArrayList<TooltipsDTO> tooltips) {
    this.tooltips = tooltips;
  }

  public String getDiagnosisInfoUrl() {
    return diagnosisInfoUrl;
  }

  public void setDiagnosisInfoUrl(String diagnosisInfoUrl) {
    this.diagnosisInfoUrl = diagnosisInfoUrl;
  }

  public String getNonePerformedPrimaryText() {
    return nonePerformedPrimaryText;
  }

  public void setNonePerformedPrimaryText(String nonePerformedPrimaryText) {
    this.nonePerformedPrimaryText = nonePerformedPrimaryText;
  }

  public String getNonePerformedSecondaryText() {
    return nonePerformedSecondaryText;
  }

  public void setNonePerformedSecondaryText(String nonePerformedSecondaryText) {
    this.nonePerformedSecondaryText = nonePerformedSecondaryText;
  }

  public String getNoneMissedPrimaryText() {
    return noneMissedPrimaryText;
  }

  public void setNoneMissedPrimaryText(String noneMissedPrimaryText) {
    this.noneMissedPrimaryText = noneMissedPrimaryText;
  }

  public String getNoneMissedSecondaryText() {
    return noneMissedSecondaryText;
  }

  public void setNoneMissedSecondaryText(String noneMissedSecondaryText) {
    this.noneMissedSecondaryText = noneMissedSecondaryText;
  }

  public String getDiagnosisDescriptionSubscribeButtonText() {
    return diagnosisDescriptionSubscribeButtonText;
  }

  public String getCorrectDiagnosisSubscribeButtonText() {
    return correctDiagnosisSubscribeButtonText;
  }

  public String getOptimalSpendingSubscribeButtonText() {
    return optimalSpendingSubscribeButtonText;
  }

  public String getMissedTestsButtonText() {
    return missedTestsButtonText;
  }

  public void setDiagnosisDescriptionSubscribeButtonText(String diagnosisDescriptionSubscribeButtonText) {
    this.diagnosisDescriptionSubscribeButtonText = diagnosisDescriptionSubscribeButtonText;
  }

  public void setCorrectDiagnosisSubscribeButtonText(String correctDiagnosisSubscribeButtonText) {
    this.correctDiagnosisSubscribeButtonText = correctDiagnosisSubscribeButtonText;
  }

  public void setOptimalSpendingSubscribeButtonText(String optimalSpendingSubscribeButtonText) {
    this.optimalSpendingSubscribeButtonText = optimalSpendingSubscribeButtonText;
  }

  public void setMissedTestsButtonText(String missedTestsButtonText) {
    this.missedTestsButtonText = missedTestsButtonText;
  }

  public String getDiagnosisDescriptionSubscribeButtonColor() {
    return diagnosisDescriptionSubscribeButtonColor;
  }

  public String getCorrectDiagnosisSubscribeButtonColor() {
    return correctDiagnosisSubscribeButtonColor;
  }

  public String getOptimalSpendingSubscribeButtonColor() {
    return optimalSpendingSubscribeButtonColor;
  }

  public String getMissedTestsButtonColor() {
    return missedTestsButtonColor;
  }

  public String getDiagnosisDescriptionSubscribeButtonTextColor() {
    return diagnosisDescriptionSubscribeButtonTextColor;
  }

  public String getCorrectDiagnosisSubscribeButtonTextColor() {
    return correctDiagnosisSubscribeButtonTextColor;
  }

  public String getOptimalSpendingSubscribeButtonTextColor() {
    return optimalSpendingSubscribeButtonTextColor;
  }

  public String getMissedTestsButtonTextColor() {
    return missedTestsButtonTextColor;
  }

  public void setDiagnosisDescriptionSubscribeButtonColor(String diagnosisDescriptionSubscribeButtonColor) {
    this.diagnosisDescriptionSubscribeButtonColor = diagnosisDescriptionSubscribeButtonColor;
  }

  public void setCorrectDiagnosisSubscribeButtonColor(String correctDiagnosisSubscribeButtonColor) {
    this.correctDiagnosisSubscribeButtonColor = correctDiagnosisSubscribeButtonColor;
  }

  public void setOptimalSpendingSubscribeButtonColor(String optimalSpendingSubscribeButtonColor) {
    this.optimalSpendingSubscribeButtonColor = optimalSpendingSubscribeButtonColor;
  }

  public void setMissedTestsButtonColor(String missedTestsButtonColor) {
    this.missedTestsButtonColor = missedTestsButtonColor;
  }

  public void setDiagnosisDescriptionSubscribeButtonTextColor(String diagnosisDescriptionSubscribeButtonTextColor) {
    this.diagnosisDescriptionSubscribeButtonTextColor = diagnosisDescriptionSubscribeButtonTextColor;
  }

  public void setCorrectDiagnosisSubscribeButtonTextColor(String correctDiagnosisSubscribeButtonTextColor) {
    this.correctDiagnosisSubscribeButtonTextColor = correctDiagnosisSubscribeButtonTextColor;
  }

  public void setOptimalSpendingSubscribeButtonTextColor(String optimalSpendingSubscribeButtonTextColor) {
    this.optimalSpendingSubscribeButtonTextColor = optimalSpendingSubscribeButtonTextColor;
  }

  public void setMissedTestsButtonTextColor(String missedTestsButtonTextColor) {
    this.missedTestsButtonTextColor = missedTestsButtonTextColor;
  }

  public int getNumberOfPatient() {
    return numberOfPatient;
  }

  public boolean isDryRun() {
    return dryRun;
  }

  public void setDryRun(boolean dryRun) {
    this.dryRun = dryRun;
  }

  public QuestionDTO getBonusQuestion() {
    return bonusQuestion;
  }

  public void setBonusQuestion(QuestionDTO bonusQuestion) {
    this.bonusQuestion = bonusQuestion;
  }

  public void setNumberOfPatient(int numberOfPatient) {
    this.numberOfPatient = numberOfPatient;
  }

  /**
   * The output covers result through missedTests plus diagnosisInfoUrl. The none texts, the button
   * fields, tooltips, numberOfPatient, dryRun and bonusQuestion are left out. Null fields print as
   * "null" through string concatenation.
   */
  @Override
  public String toString() {
    return "ScoreDTO{" +
      "result='" + result + '\'' +
      ", description='" + description + '\'' +
      ", userTime=" + userTime +
      ", optimalTime=" + optimalTime +
      ", userCost=" + userCost +
      ", optimalCost=" + optimalCost +
      ", userDiagnosis=" + userDiagnosis +
      ", correctDiagnosis=" + correctDiagnosis +
      ", performedTests=" + performedTests +
      ", missedTests=" + missedTests +
      ", diagnosisInfoUrl=" + diagnosisInfoUrl +
      '}';
  }
}
