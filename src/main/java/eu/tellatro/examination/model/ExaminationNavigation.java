/*
 * Holds the serializable browsing state passed between examination screens: a patient, the stack
 * of examinations visited and the ids of examinations already ordered. next pushes, back pops,
 * getCurrent peeks the top and getRoot reads the bottom entry. All three stack readers return null
 * on an empty stack instead of throwing.
 */
package eu.tellatro.examination.model;

import eu.tellatro.db.model.Examination;
import eu.tellatro.shared.model.PatientDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Stack;

public class ExaminationNavigation implements Serializable {
    protected PatientDTO patient;
    /**
     * Index 0 is the first examination pushed (the root); the top is the current one.
     */
    protected Stack<Examination> stack = new Stack<>();
    protected ArrayList<String> orderedExaminations = new ArrayList<>();

    public ExaminationNavigation(PatientDTO patient) {
        this.patient = patient;
    }

    public ExaminationNavigation(PatientDTO patient, ArrayList<String> orderedExaminations) {
        this.patient = patient;
        // The list is kept by reference, so addOrderedTestId also changes the caller's list.
        this.orderedExaminations = orderedExaminations;
    }

    public void next(Examination next) {
        stack.push(next);
    }

    /**
     * Example: after next(A) and next(B), back() returns B and getCurrent() then returns A; a
     * further back() and back() return A, then null.
     */
    public Examination back() {
        if (!stack.empty()) {
            return stack.pop();
        }
        return null;
    }

    public Examination getCurrent() {
        if (!stack.empty()) {
            return stack.peek();
        }
        return null;
    }

    public Examination getRoot() {
        if (!stack.empty()) {
            // Stack extends Vector, so get(0) reads the bottom element without removing it.
            return stack.get(0);
        }
        return null;
    }

    public PatientDTO getPatient() {
        return patient;
    }

    public void setPatient(PatientDTO patient) {
        this.patient = patient;
    }

    public ArrayList<String> getOrderedExaminations() {
        return orderedExaminations;
    }

    public void setOrderedExaminations(ArrayList<String> orderedExaminations) {
        this.orderedExaminations = orderedExaminations;
    }

    public void addOrderedTestId(String result) {
        orderedExaminations.add(result);
    }
}
