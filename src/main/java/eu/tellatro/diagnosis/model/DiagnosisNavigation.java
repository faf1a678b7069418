/*
 * Tracks a patient, a diagnosis list and a stack of the categories opened so far, with the bottom
 * as root and the top as the current level. next, back and popToItem move along that path, and the
 * getters read it. The copy constructor and clone share the list and stack with their source.
 */
package eu.tellatro.diagnosis.model;

import eu.tellatro.db.model.Diagnoses;
import eu.tellatro.shared.model.PatientDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Stack;

public class DiagnosisNavigation implements Serializable, Cloneable {
    protected PatientDTO patient;
    protected ArrayList<Diagnoses> diagnosesList = new ArrayList<>();
    protected Stack<Diagnoses> stack = new Stack<>();

    /**
     * Because the stack is shared, a push or pop on either object shows in the other.
     */
    public DiagnosisNavigation(DiagnosisNavigation diagnosisNavigation) {
        this.patient = diagnosisNavigation.getPatient();
        this.diagnosesList = diagnosisNavigation.getDiagnosesList();
        this.stack = diagnosisNavigation.getStack();
    }

    public DiagnosisNavigation(PatientDTO patient) {
        this.patient = patient;
    }

    public DiagnosisNavigation(PatientDTO patient, ArrayList<Diagnoses> diagnosesList) {
        this.patient = patient;
        this.diagnosesList = diagnosesList;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public PatientDTO getPatient() {
        return patient;
    }

    public void setPatient(PatientDTO patient) {
        this.patient = patient;
    }

    public ArrayList<Diagnoses> getDiagnosesList() {
        return diagnosesList;
    }

    public void setDiagnosesList(ArrayList<Diagnoses> diagnosesList) {
        this.diagnosesList = diagnosesList;
    }

    public void next(Diagnoses newCategory) {
        this.stack.push(newCategory);
    }

    public Diagnoses back() {
        if (!this.stack.empty()) {
            return this.stack.pop();
        }

        return null;
    }

    /**
     * Compares by reference and stops popping once lastCategory is on top, after at most size
     * pops. For [A,B,C] and A it pops C and B and returns A. If lastCategory is absent or the
     * stack is empty, peek throws EmptyStackException.
     */
    public Diagnoses popToItem(Diagnoses lastCategory) {
        if (!this.stack.empty()) {
            for(int i = 0, size = this.getSize(); i < size; i++) {
                if (this.getCurrent() != lastCategory) {
                    this.back();
                }
            }
        }

        return this.stack.peek();
    }

    public Diagnoses getCurrent() {
        if (!this.stack.empty()) {
            return this.stack.peek();
        }

        return null;
    }

    public Diagnoses getRoot() {
        if (!this.stack.empty()) {
            return this.stack.get(0);
        }

        return null;
    }

    public int getSize() {
        return this.stack.size();
    }

    public Stack<Diagnoses> getStack() {
        return this.stack;
    }

    /**
     * Index 0 is the root and getSize() minus 1 is the current level.
     */
    public Diagnoses getDiagnosis(int position) {
        return this.stack.get(position);
    }

}
