/*
 * Fills a RecyclerView with breadcrumb items. Each row is a NavigationBreadcrumbItemView built
 * from the parent view's context, and binding hands the item at that position to its view.
 */
package eu.tellatro.diagnosis.adapter;

import android.view.View;
import android.view.ViewGroup;

import eu.tellatro.adapter.RecyclerViewAdapterBase;
import eu.tellatro.diagnosis.model.NavigationBreadcrumbItem;
import eu.tellatro.diagnosis.view.NavigationBreadcrumbItemView;
import eu.tellatro.diagnosis.view.NavigationBreadcrumbItemView_;
import eu.tellatro.view.ViewWrapper;

public class BreadCrumbsAdapter extends RecyclerViewAdapterBase<NavigationBreadcrumbItem, View>
{
	@Override
	protected View onCreateItemView(ViewGroup parent, int viewType) {
		return NavigationBreadcrumbItemView_.build(parent.getContext());
	}

	@Override
	public void onBindViewHolder(ViewWrapper<View> holder, int position) {
		// The cast holds because this adapter builds every row in onCreateItemView as a
		// NavigationBreadcrumbItemView.
		NavigationBreadcrumbItemView view = (NavigationBreadcrumbItemView) holder.getView();
		NavigationBreadcrumbItem item = getItem(position);
		view.bind(item);
	}
}
