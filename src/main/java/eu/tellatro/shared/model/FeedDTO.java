/*
 * Bundles one feed's data: the patient, total time and cost, the list of test results, tooltips,
 * the fabText string, timers, an in-game menu flag, string-keyed diagnosis lists and a patient
 * count. The constructor fills only the first four; the rest come from setters or deserialization.
 * addMockTooltip is the only method with logic. It builds a placeholder tooltip and appends it to
 * the tooltip list, creating that list on first use.
 */
package eu.tellatro.shared.model;

import eu.tellatro.practice.model.FeedTimerDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedDTO extends DTO {
    protected PatientDTO patient;
    protected float totalTime;
    protected CurrencyValueDTO totalCost;
    protected List<DiagnosticTestResultDTO> testResults;
    /**
     * Declared as ArrayList rather than List, so setTooltips and setTimers accept only that
     * concrete type.
     */
    protected ArrayList<TooltipsDTO> tooltips;
    protected String fabText;
    protected ArrayList<FeedTimerDTO> timers;
    protected boolean ingameMenuButton;
    protected HashMap<String, String> diagnosisLists;
    protected int numberOfPatient;

    public FeedDTO() {
    }

    public FeedDTO(PatientDTO patient, float totalTime, CurrencyValueDTO totalCost, List<DiagnosticTestResultDTO> testResults) {
        this.patient = patient;
        this.totalTime = totalTime;
        this.totalCost = totalCost;
        this.testResults = testResults;
    }

    public PatientDTO getPatient() {
        return patient;
    }

    public void setPatient(PatientDTO patient) {
        this.patient = patient;
    }

    public float getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(float totalTime) {
        this.totalTime = totalTime;
    }

    public CurrencyValueDTO getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(CurrencyValueDTO totalCost) {
        this.totalCost = totalCost;
    }

    public List<DiagnosticTestResultDTO> getTestResults() {
        return testResults;
    }

    public void setTestResults(List<DiagnosticTestResultDTO> testResults) {
        this.testResults = testResults;
    }

    public ArrayList<TooltipsDTO> getTooltips() {
        return tooltips;
    }

    public void setTooltips(ArrayList<TooltipsDTO> tooltips) {
        this.tooltips = tooltips;
    }

    public String getFabText() {
        return fabText;
    }

    public void setFabText(String fabText) {
        this.fabText = fabText;
    }

    /**
     * Creates the list on the first call, so it also works after the four-argument constructor,
     * which leaves tooltips null. The arguments to TooltipsDTO are text twice, then title, then
     * fixed strings. Every tooltip added here therefore carries the literal "1" and the same
     * placeholder copy, plus a Dismiss button with DISMISS and an Open button with PERFORM_ACTION.
     */
    public void addMockTooltip(String title, String text) {
        if (this.tooltips == null) {
            this.tooltips = new ArrayList<>();
        }
        this.tooltips.add(new TooltipsDTO(text, text, title, "1", "This is a mock tip", "Lorem Ipsum",
                new TooltipButtonDTO(TooltipButtonDTO.Action.DISMISS, "Dismiss"),
                new TooltipButtonDTO(TooltipButtonDTO.Action.PERFORM_ACTION, "Open")));
    }

    public ArrayList<FeedTimerDTO> getTimers() {
        return timers;
    }

    public void setTimers(ArrayList<FeedTimerDTO> n) {
        this.timers = n;
    }

    public boolean isIngameMenuButton() {
        return this.ingameMenuButton;
    }

    public void setIngameMenuButton(boolean n) {
        this.ingameMenuButton = n;
    }

    public HashMap<String, String> getDiagnosisLists() {
        return this.diagnosisLists;
    }

    public void setDiagnosisLists(HashMap<String, String> n) {
        this.diagnosisLists = n;
    }

    public int getNumberOfPatient() {
        return numberOfPatient;
    }

    public void setNumberOfPatient(int numberOfPatient) {
        this.numberOfPatient = numberOfPatient;
    }
}
