/*
 * Drives one PullToNextView page with two tabs, white paper and project detail, that switch a
 * shared text view between two strings. Each onBindView finds the views again, shows productBg and
 * selects the white paper tab. loadData stores the two texts and refreshes the shown one; it reads
 * the views found in initView, so it needs an earlier onBindView.
 */
package com.fenberen.piggiebank.activity;

import android.view.View;
import android.widget.TextView;

import com.valranor.android.core.views.pulltonext.PullToNextModel;
import com.valranor.android.core.views.pulltonext.PullToNextView;
import com.fenberen.piggiebank.R;

public class ViewModelDetails extends PullToNextModel {
	private TextView detail, whitePaper, projectDetail;
    /**
     * Placeholder shown until loadData supplies the real text.
     */
    private String productBg = "loading..";
    private String productDes = "loading..";

	@Override
	public void onBindView(int position, View view, PullToNextView parent) {
		// Each bind rebuilds the views and listeners, resetting the page to the white paper tab.
		initView();
	}

	// Uses the view held by PullToNextModel
	private void initView() {
		whitePaper = view.findViewById(R.id.tb_whitePaper);
        projectDetail = view.findViewById(R.id.tb_project_detail);
		detail = view.findViewById(R.id.tv_detail);
        detail.setText(productBg);
		// The white paper tab starts selected, matching productBg shown above.
		whitePaper.setSelected(true);
        projectDetail.setSelected(false);
		whitePaper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                detail.setText(productBg);
				whitePaper.setSelected(true);
                projectDetail.setSelected(false);
			}
		});
        projectDetail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                detail.setText(productDes);
                whitePaper.setSelected(false);
                projectDetail.setSelected(true);
            }
        });
	}

    /**
     * Both texts are kept for later tab switches. The visible text is replaced only when productBg
     * is not null, and it shows the selected tab's text.
     */
    public void loadData(String productBg, String productDes){
        this.productBg = productBg;
        this.productDes = productDes;
        if(productBg != null){
            // If project detail is selected, its new text shows at once; otherwise productBg does.
            detail.setText(projectDetail.isSelected() ? this.productDes : this.productBg);
        }
    }

	@Override
	public int getLayoutViewId() {

		return R.layout.activity_view_model_details;
	}
}
