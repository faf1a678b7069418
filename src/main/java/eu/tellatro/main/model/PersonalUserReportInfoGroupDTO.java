/*
 * Holds a titled group of report entries; ReportsFragment displays only the reportInfos of the
 * first group it receives.
 */
package eu.tellatro.main.model;

import eu.tellatro.shared.model.DTO;

import java.util.List;

public class PersonalUserReportInfoGroupDTO extends DTO {
    String title;
    /**
     * Package-private with no default, so it is null until set.
     */
    List<PersonalUserReportInfoDTO> reportInfos;

    public String getTitle() {
        return title;
    }

    public List<PersonalUserReportInfoDTO> getReportInfos() {
        return reportInfos;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setReportInfos(List<PersonalUserReportInfoDTO> reportInfos) {
        this.reportInfos = reportInfos;
    }
}
