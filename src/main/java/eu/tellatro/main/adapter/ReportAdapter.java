/*
 * Lists personal report entries in a RecyclerView. Each row shows an icon, title and description
 * from one PersonalUserReportInfoDTO, and tapping an enabled row opens ReportActivity with that
 * report. The adapter works directly on the list passed to its constructor.
 */
package eu.tellatro.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;

import eu.tellatro.ReportActivity_;
import eu.tellatro.main.model.PersonalUserReportInfoDTO;

import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<PersonalUserReportInfoDTO> reports;

    public ReportAdapter(Context context, List<PersonalUserReportInfoDTO> reports) {
        this.context = context;
        this.reports = reports;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates view_report for each new holder, and ReportsViewHolder then looks up the row's
        // child views once.
        View view = LayoutInflater.from(context).inflate(R.layout.view_report, null);

        return new ReportsViewHolder(view);
    }

    /**
     * Disabled reports stay in the list but are dimmed to 0.6 alpha, and their root view is
     * disabled, which stops the click that opens the report.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The icon is resolved by its resource name in the drawable type of this package; an
        // unknown name shows the folder icon.
        final PersonalUserReportInfoDTO report = reports.get(position);

        ((ReportsViewHolder) holder).reportTitle.setText(report.getTitle());
        ((ReportsViewHolder) holder).reportDescription.setText(report.getDescription());
        int iconId = context.getResources().getIdentifier(report.getIcon(), "drawable", context.getPackageName());
        ((ReportsViewHolder) holder).reportIcon.setImageDrawable(context.getResources().getDrawable(iconId != 0 ? iconId : R.drawable.folder_icon));

        ((ReportsViewHolder) holder).itemRoot.setEnabled(!report.isDisabled());
        ((ReportsViewHolder) holder).itemRoot.setAlpha(report.isDisabled() ? 0.6f : 1f);

        ((ReportsViewHolder) holder).itemRoot.setOnClickListener(new View.OnClickListener() {
            // The listener captures the report bound at this position, so a reused row gets a new
            // listener with its own report on every bind.
            @Override
            public void onClick(View view) {
                ReportActivity_.intent(context).personalUserReportInfoDTO(report).start();
            }
        });
    }

    /**
     * Clears and refills the list handed to the constructor, so its owner sees the new contents
     * too; notifyDataSetChanged then rebinds every row.
     */
    public void update(List<PersonalUserReportInfoDTO> list) {
        reports.clear();
        reports.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    /**
     * Holds the four child views of one row, found by id once per holder so binding does not
     * search the layout again.
     */
    class ReportsViewHolder extends RecyclerView.ViewHolder {

        ImageView reportIcon;
        TextView reportTitle;
        TextView reportDescription;
        RelativeLayout itemRoot;

        public ReportsViewHolder(View itemView) {
            super(itemView);

            reportIcon = itemView.findViewById(R.id.reportIcon);
            reportTitle = itemView.findViewById(R.id.reportTitle);
            reportDescription = itemView.findViewById(R.id.reportDescription);
            itemRoot = itemView.findViewById(R.id.itemRoot);
        }
    }
}
