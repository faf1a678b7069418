/*
 * Fragment that shows the images of one series as a grid and opens a single image on tap. init
 * collects the non-empty image URIs into urls, sets the action bar title to the series title and
 * hands urls to an ImageGridAdapter on the grid. A tap replaces the fragment in the container
 * given by containerId with an ImageResultFragment for the series and the tapped position, and
 * adds that step to the back stack.
 */
package eu.tellatro.card.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.tellatro.patientapp.R;

import eu.tellatro.CardActivity;
import eu.tellatro.card.adapter.ImageGridAdapter;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.shared.model.ImageSeriesDTO;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment (R.layout.fragment_image_grid)
public class ImageGridFragment extends CoreFragment {

    @FragmentArg
    protected ImageSeriesDTO imageSeries;

    // Id of the view the fragment swap targets; as an int argument it is 0 when not supplied.
    @FragmentArg
    protected int containerId;

    // Rebuilt on each init call, holding only non-null, non-empty URIs.
    protected ArrayList<String> urls;

    @AfterViews
    protected void init(){
        urls = new ArrayList<>();
        // imageSeries must be non-null. urls keeps the series order.
        for(int i = 0; i < imageSeries.getImages().size(); i++) {
            String uri = imageSeries.getImages().get(i).getUri();
            if (uri != null && !uri.isEmpty())
                urls.add(uri);
        }

        ((CardActivity)getActivity()).getSupportActionBar().setTitle(imageSeries.getTitle());
        // Looked up on the activity rather than in the fragment's own view, so the id must be
        // unique in the activity's hierarchy.
        GridView gridView = getActivity().findViewById(R.id.grid_view);

        // Instance of ImageGridAdapter class
        gridView.setAdapter(new ImageGridAdapter(getActivity(), urls));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid position is passed as the image index, which lines up because urls
                // follows the series order and skips null or empty URIs, as the result list does.
                openImageResultFragment(imageSeries, position);
            }
        });
    }

    // Uses the activity's support fragment manager; the back stack entry named Image lets back
    // return to the grid.
    private void openImageResultFragment( ImageSeriesDTO imageSeries, int imageIndex ){
        // The full series and the tapped index go into the result fragment's arguments.
        Fragment cardFragment = ImageResultFragment_.builder()
                .imageSeries(imageSeries)
                .selectedImageIndex(imageIndex)
                .build();

        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.beginTransaction()
                .replace(containerId,cardFragment)
                .addToBackStack("Image")
                .commit();
    }
}
