/*
 * Fills a popup with the destination name and the route steps, one simple list row per string in
 * steps.
 */
package com.ixtalix.healthCarePlatform.activity.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.ui.BasePopupWindow;

import java.util.List;

/**
 * 路线详情：目的地和当前线路的每一步
 */
public class ActNavigationRouteDialog extends BasePopupWindow {

	public ActNavigationRouteDialog(Context context, List<String> steps, String desName) {
		super(context, LayoutInflater.from(context).inflate(R.layout.act_navigation_route_dialog, null));
		View view = getContentView();
		((TextView) view.findViewById(R.id.tv_des_name)).setText(desName);
		ListView listView = (ListView) view.findViewById(R.id.lv_route);
		// With an empty steps list, the ListView hides itself and shows tv_empty instead.
		listView.setEmptyView(view.findViewById(R.id.tv_empty));
		// Rows appear in the same order as the strings in steps.
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, steps));
	}
}
