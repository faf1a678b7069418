/*
 * Bundles a list of report groups and a subscribe text for the reports screen, set and read
 * through plain accessors.
 */
package eu.tellatro.main.model;

import eu.tellatro.shared.model.DTO;

import java.util.List;

public class ReportsScreenDTO extends DTO {

    /**
     * Package-private, unlike the protected fields of the other DTOs here.
     */
    List<PersonalUserReportInfoGroupDTO> reportGroups;

    String subscribeText;

    public String getSubscribeText() {
        return subscribeText;
    }

    public List<PersonalUserReportInfoGroupDTO> getReportGroups() {
        return reportGroups;
    }

    public void setSubscribeText(String subscribeText) {
        this.subscribeText = subscribeText;
    }

    public void setReportGroups(List<PersonalUserReportInfoGroupDTO> reportGroups) {
        this.reportGroups = reportGroups;
    }
}
