/*
 * Event carrying one diagnostic test result to display. Its result can be replaced after
 * construction through the setter, so a receiver reads whatever was set last.
 */
package eu.tellatro.card.event;

import eu.tellatro.shared.model.DiagnosticTestResultDTO;

public class ShowDiagnosticResultEvent {

    protected DiagnosticTestResultDTO diagnosticTestResult;

    public ShowDiagnosticResultEvent(DiagnosticTestResultDTO diagnosticTestResult) {
        this.diagnosticTestResult = diagnosticTestResult;
    }

    public DiagnosticTestResultDTO getDiagnosticTestResult() {
        return diagnosticTestResult;
    }

    public void setDiagnosticTestResult(DiagnosticTestResultDTO diagnosticTestResult) {
        this.diagnosticTestResult = diagnosticTestResult;
    }
}
