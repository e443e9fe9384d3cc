/*
 * Activity that builds a Wi-Fi list screen by filling the llWifiList container with inflated rows
 * separated by one-pixel divider rows. onCreate clears the container, then alternates addWifiList
 * and addWifiListLine to add four fixed sample entries; the row numbering in addWifiList depends
 * on that strict alternation.
 */
package kr.vallenix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.vallenix.pro.R;

public class CamVideoMainCfgWifi extends Activity {
	LinearLayout llWifiList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam_demo_main_cfg_wifi);
		
		llWifiList = (LinearLayout) findViewById(R.id.llWifiList);
		llWifiList.removeAllViews();
		
		addWifiList("Olleh WI-FI 22");
		addWifiListLine();
		addWifiList("Olleh WI-FI 22");
		addWifiListLine();
		addWifiList("Olleh WI-FI 22");
		addWifiListLine();
		addWifiList("Olleh WI-FI 22");
	}
	
	public void addWifiList(String WifiSSID) {
		View item = View.inflate(this, R.layout.cam_demo_main_cfg_wifi_item, null);
		((TextView) item.findViewById(R.id.txtNo)).setText(String.valueOf(llWifiList.getChildCount() / 2 + 1));
		TextView txtSsid = ((TextView) item.findViewById(R.id.txtSsid));
		txtSsid.setText(WifiSSID);
		TextView txtRegist = ((TextView) item.findViewById(R.id.txtRegist));
		Button btnRegist = ((Button) item.findViewById(R.id.btnRegist));
		// An empty SSID makes a placeholder row: no register button, and the SSID text is hidden
		// but still takes up its space.
		if ("".equals(WifiSSID)) {
			btnRegist.setVisibility(View.GONE);
			txtSsid.setVisibility(View.INVISIBLE);
		}
		else {
			btnRegist.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
				}
			});
		}
			
		llWifiList.addView(item);
	}
	
	public void addWifiListLine() {
		LinearLayout line = new LinearLayout(this);
		line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
		line.setBackgroundResource(R.drawable.table_rowline);
		llWifiList.addView(line);
	}
	
}
