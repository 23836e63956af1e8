/*
 * Lists the sub categories of the current top category and, on a tap, records the choice in
 * BaseApplication and moves on to SelectCatalogActivity. Before the adapter is built, each item
 * map gets a "drawable" entry, which SubCategoryAdapter reads to draw the row icon.
 */
package com.epson.homecraftlabel;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Map;

public class SubCategoryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_sub_category);
		setBackActivity(TopCategoryActivity.class);
		setNextActivity(SelectCatalogActivity.class);
		this.initListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes status on every return to this screen, not only on first creation.
		BaseApplication.getInstance().doFetchStatus();
	}

	@Override
	public String getHeaderTitle() {
		String category = BaseApplication.getInstance().getCurrentTopCategory();
		return category != null ? category : "<Sub Category>";
	}

	private void initListView() {
		List<Map<String, Object>> items = BaseApplication.getInstance().getSubCategories();
		// With no sub categories, no adapter or click handler is attached and the list stays
		// empty.
		if (items == null){
			return ;
		}

		for(Map<String, Object> item:items) {
			String category = (String)item.get("Image");
			// The "Image" value is taken as a drawable resource name in this package, and the
			// loaded drawable is stored back into the same map, so the list items held by
			// BaseApplication are changed.
			int iconResouceId = getResources().getIdentifier(category, "drawable", getPackageName());
			Drawable drawable = ContextCompat.getDrawable(SubCategoryActivity.this, iconResouceId);
			item.put("drawable", drawable);
		}

		SubCategoryAdapter adapter = new SubCategoryAdapter(
				getApplicationContext(),
				R.layout.item_subcategory,
				items
				);

		ListView listView = findViewById(R.id.content_region);

		listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> listView, View view, int position, long id ){
				Map<String, Object> item = (Map<String, Object>)listView.getItemAtPosition( position );
				String category = (String)item.get("Category");
				// The catalog reader, sub category and template position are all set before moving
				// on, so the next screen starts at template 0 of the chosen category.
				BaseApplication.getInstance().getCatalogInfo().setCurrentFileReadManager(category);
				BaseApplication.getInstance().setCurrentSubCategory(category);
				BaseApplication.getInstance().setTemplatePosition(0);
				moveToNextActivity();
			}
		} );

		listView.setAdapter(adapter);
	}
}
