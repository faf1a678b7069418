/*
 * Keeps one basket of selected examinations, which addSelectedItem toggles one item at a time, and
 * works out the total cost and the start and end times from it. Examinations picked under a
 * navigation whose root id is "Laboratory" go into a separate list and add only their largest
 * time. All other examinations are summed into running totals. Each toggle posts a
 * BasketStateChangedEvent, and an OpenMultipleSelectEvent with SINGLE state clears the basket.
 * init must run first, because it creates the lists and registers with the event bus.
 */
package eu.tellatro.examination.controller;

import eu.tellatro.db.model.Examination;
import eu.tellatro.examination.event.BasketStateChangedEvent;
import eu.tellatro.examination.event.OpenMultipleSelectEvent;
import eu.tellatro.examination.model.ExaminationNavigation;
import eu.tellatro.examination.view.LaboratoryItemView;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MultipleSelectManager {

    /**
     * getStartTime and getEndTime refill these scratch lists from laborExam on each call.
     */
    private ArrayList<Double> laborStartTime;
    private ArrayList<Double> laborEndTime;
    /**
     * Running sums over non-laboratory selections, changed only by adding or removing an item and
     * never rebuilt from the list.
     */
    private double startTime;
    private double endTime;
    private ArrayList<Examination> selectedExaminations;
    private ArrayList<Examination> laborExam;
    private ExaminationNavigation navigation;

    public void init()
    {
        selectedExaminations = new ArrayList<>();
        laborExam = new ArrayList<>();
        laborStartTime = new ArrayList<>();
        laborEndTime = new ArrayList<>();
        EventBus.getDefault().register(this);
    }

    /**
     * Acts as a toggle: an examination already in the basket, by Examination's equals, is removed,
     * and any other is added. The branch tests the navigation argument, not the stored field, so a
     * null argument takes the summed path.
     */
    public void addSelectedItem(Examination selectedExamination, ExaminationNavigation navigation)
    {
        if (navigation != null)
            this.navigation = navigation;
        if(!selectedExaminations.contains(selectedExamination))
        {
            if (navigation != null)
            {
                if (navigation.getRoot() != null && navigation.getRoot().getId().equals("Laboratory"))
                    laborExam.add(selectedExamination);
                else
                    calculateTimeAdd(selectedExamination);
            }
            else
                calculateTimeAdd(selectedExamination);
            selectedExaminations.add(selectedExamination);
        }
        else
        {
            if (navigation != null)
            {
                if (navigation.getRoot() != null && navigation.getRoot().getId().equals("Laboratory"))
                    laborExam.remove(selectedExamination);
                else
                    calculateTimeRemove(selectedExamination);
            }
            else
                calculateTimeRemove(selectedExamination);
            selectedExaminations.remove(selectedExamination);
        }
        EventBus.getDefault().post(new BasketStateChangedEvent(selectedExaminations));
    }

    private void calculateTimeAdd(Examination selectedExamination)
    {
        startTime += selectedExamination.getTimeStart();
        endTime += selectedExamination.getTimeEnd();
    }

    private void calculateTimeRemove(Examination selectedExamination)
    {
        startTime -= selectedExamination.getTimeStart();
        endTime -= selectedExamination.getTimeEnd();
    }

    /**
     * Reads the list that getEndTime last filled, so getEndTime must be called first; on an empty
     * list Collections.max throws NoSuchElementException.
     */
    public double getLaborEndTime ()
    {
        return Collections.max(laborEndTime);
    }

    /**
     * Returns the larger of the latest laboratory start and the summed start of the other
     * selections, or 0.0 when nothing is selected. For example, non-laboratory starts of 2 and 3
     * sum to 5, laboratory starts of 4 and 7 give 7, and 7 is returned.
     */
    public double getStartTime() {
        laborStartTime.clear();
        for (Examination exam : laborExam)
            laborStartTime.add(exam.getTimeStart());
        double maxTime;
        if (selectedExaminations.size() != 0)
        {
            if (laborStartTime.size() != 0)
                 maxTime = Collections.max(laborStartTime);
            else
                maxTime = 0.0;

            if (maxTime > startTime)
                return Collections.max(laborStartTime);
            else
                return startTime;
        }
        else
            return 0.0;
    }

    /**
     * Uses the same rule as getStartTime, applied to end times, and also refills laborEndTime for
     * getLaborEndTime.
     */
    public double getEndTime() {
        laborEndTime.clear();
        for (Examination exam : laborExam)
            laborEndTime.add(exam.getTimeEnd());
        double maxTime;
        if (selectedExaminations.size() != 0)
        {
            if (laborEndTime.size() != 0)
                maxTime = Collections.max(laborEndTime);
            else
                maxTime = 0.0;

            if (maxTime > endTime)
                return Collections.max(laborEndTime);
            else
                return endTime;
        }
        else
            return 0.0;
    }

    public double getSelectedExaminationsPrice()
    {
        double result = 0.0;
        if (selectedExaminations.size() != 0)
        {
            for (Examination selected : selectedExaminations)
            {
                result += selected.getCost();
            }
        }
        return result;
    }

    public int getSelectedItemAmount () {
        return selectedExaminations.size();
    }

    public boolean isItIncluded (Examination examination) {
        if (selectedExaminations.contains(examination))
            return true;
        else
            return false;
    }

    /**
     * Returns the internal list itself, so a caller that changes it alters the basket without any
     * event being posted.
     */
    public ArrayList<Examination> getSelectedExaminations() {
        return selectedExaminations;
    }

    public ExaminationNavigation getNavigation() {
        return navigation;
    }

    @Subscribe
    public void onMultipleSelectEvent(OpenMultipleSelectEvent event)
    {
        // Only a switch to SINGLE clears the basket, and no event is posted. New lists replace the
        // old ones, so earlier events still hold the old contents.
        if (event.getSelectionState() == LaboratoryItemView.SelectionState.SINGLE)
        {
            startTime = 0;
            endTime = 0;
            laborStartTime = new ArrayList<>();
            laborEndTime = new ArrayList<>();
            selectedExaminations = new ArrayList<>();
            laborExam = new ArrayList<>();
        }
    }

}
