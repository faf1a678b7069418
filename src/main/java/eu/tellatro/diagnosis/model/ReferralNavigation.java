/*
 * Tracks a referral list and a stack of the referrals opened so far, with the bottom as root and
 * the top as current. It mirrors DiagnosisNavigation's next, back, popToItem and getters but has
 * no patient. clone is shallow, so a clone shares the list and stack with this object.
 */
package eu.tellatro.diagnosis.model;

import eu.tellatro.db.model.Referrals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Stack;

public class ReferralNavigation implements Serializable, Cloneable {
    protected ArrayList<Referrals> referralsList = new ArrayList<>();
    protected Stack<Referrals> stack = new Stack<>();

    public ReferralNavigation() {
    }

    public ReferralNavigation(ArrayList<Referrals> referralsList) {
        this.referralsList = referralsList;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public ArrayList<Referrals> getReferralsList() {
        return referralsList;
    }

    public void setReferralsList(ArrayList<Referrals> referralsList) {
        this.referralsList = referralsList;
    }

    public void next(Referrals newCategory) {
        this.stack.push(newCategory);
    }

    public Referrals back() {
        if(!this.stack.empty()){
            return this.stack.pop();
        }

        return  null;
    }

    /**
     * Compares by reference and pops until lastCategory is on top, at most size times. For [A,B,C]
     * and B it pops only C and returns B. If lastCategory is absent or the stack is empty, peek
     * throws EmptyStackException.
     */
    public Referrals popToItem(Referrals lastCategory) {
        if(!this.stack.empty()){
            for(int i = 0, size = this.getSize(); i < size; i++){
                if(this.getCurrent() != lastCategory){
                    this.back();
                }
            }
        }

        return  this.stack.peek();
    }

    public int getSize() {
        return this.stack.size();
    }

    public Referrals getRoot() {
        if(!this.stack.empty()){
            return this.stack.get(0);
        }

        return  null;
    }

    public Referrals getCurrent() {
        if(!this.stack.empty()){
            return this.stack.peek();
        }
        return null;
    }

    public Stack<Referrals> getStack () {
        return this.stack;
    }

    /**
     * Returns the referral at that stack position, where 0 is the root and getSize() minus 1 the
     * current one.
     */
    public Referrals getDiagnosis(int position) {
        return this.stack.get(position);
    }
}
