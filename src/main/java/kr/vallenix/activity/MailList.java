/*
 * Activity with two sections: a ViewPager of notices, two per page, with a row of dot indicators,
 * and a plain list of per-member event notifications. onCreate fetches both lists through
 * NetcuryHelper, inflates every page and row up front, and hands the finished page views to
 * MailListPageAdapter, while MailListPageChangeListener recolours the dots as pages change. The
 * bottom buttons route through onClick to other screens. The page list and the dot array are built
 * in step, so page i always matches dot i.
 */
package kr.vallenix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.vallenix.Constants;
import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;

public class MailList extends Activity implements View.OnClickListener {

	// 뷰 페이저 예제
	private ViewPager viewPager;
	/**
	 * Finished notice pages, shared with the adapter, which only attaches and detaches these
	 * views.
	 */
	private ArrayList<View> pageViews;
	private ImageView imageView;
	/**
	 * One dot per page, in the same length and order as pageViews.
	 */
	private ImageView[] imageViews;
	private ViewGroup viewPics;
	private ViewGroup viewPoints;

	// 공지사항 전역객체
	NetcuryHelper.MsgNoticeRes msgNoticeRes;
	// 이벤트사항 전역객체
	LinearLayout myList;
	EventListAdapter myListAdapter;
	NetcuryHelper.MsgMemberNotifyRes msgMemberNotifyRes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		LayoutInflater inflater = getLayoutInflater();
		
		// view1 공지사항 생성
		pageViews = new ArrayList<View>();

		// 공지사항 검색 (한 페이지에 두 건씩)
		msgNoticeRes = NetcuryHelper.msgNotice(this);
		if (msgNoticeRes.success) {
			// Each pass consumes two notices because ii is also advanced inside the body; e.g. 3
			// notices give pages [0,1] and [2, blank], so 2 pages.
			for (int ii = 0; ii < msgNoticeRes.list.size(); ii++ ) {
				View view = inflater.inflate(R.layout.mail_list_notice_item, null);
				
				// The items are final so each click listener can capture its own item and open its
				// link; datetime needs at least 8 characters, split 4-2-2 and joined with dots, or
				// substring throws.
				final NetcuryHelper.MsgNoticeRes.msgList item1 = msgNoticeRes.list.get(ii);
				((TextView) view.findViewById(R.id.txtTitle1)).setText(item1.title);
				((TextView) view.findViewById(R.id.txtDate1)).setText(item1.datetime.substring(0, 4) + "." + item1.datetime.substring(4, 6) + "." + item1.datetime.substring(6, 8));
				((TextView) view.findViewById(R.id.txtContent1)).setText(item1.content);
				view.findViewById(R.id.btnMsg1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item1.link)));
					}
				});
				// Moves to the second notice of the page; the loop's own ii++ then steps past it.
				ii++;
				// With an odd count the last page's second slot is blanked explicitly, and its
				// button gets no listener.
				if (ii < msgNoticeRes.list.size()) {
					final NetcuryHelper.MsgNoticeRes.msgList item2 = msgNoticeRes.list.get(ii);
					((TextView) view.findViewById(R.id.txtTitle2)).setText(item2.title);
					((TextView) view.findViewById(R.id.txtDate2)).setText(item2.datetime.substring(0, 4) + "." + item2.datetime.substring(4, 6) + "." + item2.datetime.substring(6, 8));
					((TextView) view.findViewById(R.id.txtContent2)).setText(item2.content);
					view.findViewById(R.id.btnMsg2).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item2.link)));
						}
					});
				}
				else {
					((TextView) view.findViewById(R.id.txtTitle2)).setText("");
					((TextView) view.findViewById(R.id.txtDate2)).setText("");
					((TextView) view.findViewById(R.id.txtContent2)).setText("");
				}
				pageViews.add(view);
			}
		}

		// Sized after the notice loop so there is exactly one dot per page; with no notices or a
		// failed fetch it is empty and no dots are drawn.
		imageViews = new ImageView[pageViews.size()];

		viewPics = (ViewGroup) inflater.inflate(R.layout.mail_list, null);

		viewPoints = (ViewGroup) viewPics.findViewById(R.id.viewGroup);

		viewPager = (ViewPager) viewPics.findViewById(R.id.pagerNotice);

		// 圆点
		for (int i = 0; i < pageViews.size(); i++) {

			imageView = new ImageView(this);

			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));

			imageView.setPadding(5, 5, 5, 5);

			imageViews[i] = imageView;

			// The first page starts selected, so only its dot gets the highlighted drawable.
			if (i == 0) {
				imageViews[i].setImageResource(R.drawable.icon_slider_2);
			} else {
				imageViews[i].setImageResource(R.drawable.icon_slider_1);
			}

			viewPoints.addView(imageViews[i]);

		}

		// Must come before the findViewById calls below, which search this activity's content
		// view.
		setContentView(viewPics);
		
		// 버튼 리스너 연결
		findViewById(R.id.btnCamList).setOnClickListener(this);
		findViewById(R.id.btnViewCh).setOnClickListener(this);
		((ImageView) findViewById(R.id.btnMailImg)).setImageResource(R.drawable.btm_btn_mail_2);
		findViewById(R.id.btnAppCfg).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		
		viewPager.setAdapter(new MailListPageAdapter(pageViews, this));

		viewPager.setOnPageChangeListener(new MailListPageChangeListener(
				imageViews));

		// view2 처리 이벤트 정보 생성
		myList = (LinearLayout) this.findViewById(R.id.listEvent);

		// 처리 이벤트 읽어와서 리스트 아이템 추가
		SharedPreferences  pref = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
		// The ID and password come from the app's private preferences, defaulting to an empty
		// string when absent.
		msgMemberNotifyRes = NetcuryHelper.msgMemberNotify(this, pref.getString("id", ""), pref.getString("password", ""));
		if (msgMemberNotifyRes.success) {
			for (int ii = 0; ii < msgMemberNotifyRes.list.size(); ii++) {
				NetcuryHelper.MsgMemberNotifyRes.msgList item = msgMemberNotifyRes.list.get(ii);
				String strMsg;
				// notifyType codes 01 to 03 each pick their own message; any other code falls back
				// to mail_event_04.
				if (item.notifyType.equals("01")) strMsg = getText(R.string.mail_event_01).toString();
				else if (item.notifyType.equals("02")) strMsg = getText(R.string.mail_event_02).toString();
				else if (item.notifyType.equals("03")) strMsg = getText(R.string.mail_event_03).toString();
				else strMsg = getText(R.string.mail_event_04).toString();				
				// Rows go straight into the listEvent LinearLayout, not through an adapter;
				// datetime needs at least 14 characters, shown as a dotted date and a
				// colon-separated time on two lines.
				View view = inflater.inflate(R.layout.mail_list_event_item, null);
				((TextView) view.findViewById(R.id.txtMsg)).setText(strMsg);
				((TextView) view.findViewById(R.id.txtCamId)).setText(item.camid);
				((TextView) view.findViewById(R.id.txtDate)).setText(item.datetime.substring(0, 4) + ". " + item.datetime.substring(4, 6) + ". " + item.datetime.substring(6, 8) + "\n" + item.datetime.substring(8, 10) + ":" + item.datetime.substring(10, 12) + ":" + item.datetime.substring(12, 14));
				myList.addView(view);
			}
		}
	}
	
	/**
	 * Pager adapter over a fixed list of prebuilt views; it never creates or recycles pages
	 * itself.
	 */
	class MailListPageAdapter extends PagerAdapter {

		private ArrayList<View> pageViews;
		private Context mContext;
		private Button btn;

		public MailListPageAdapter(ArrayList<View> views, Context context) {
			pageViews = views;
			mContext = context;
		}

		/**
		 * Attaches the prebuilt page and returns that same view as the page key, which is what
		 * lets isViewFromObject use an identity check.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		/**
		 * Only detaches the view; it stays in pageViews so it can be attached again unchanged when
		 * the user swipes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

	}
	
	class MailListPageChangeListener implements ViewPager.OnPageChangeListener {

		private ImageView[] imageViews;

		public MailListPageChangeListener(ImageView[] imageViews) {
			this.imageViews = imageViews;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * Highlights the selected dot and resets every other one; e.g. selecting page 2 of 4
		 * leaves dot 2 highlighted and dots 0, 1 and 3 plain.
		 */
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setImageResource(R.drawable.icon_slider_2);

				if (position != i) {
					imageViews[i].setImageResource(R.drawable.icon_slider_1);
				}
			}
		}

	}  

	// 버튼 처리 부분
    public void onClick(View v) { switch (v.getId()) {
    	// Back and camera-list both just close this screen.
    	case R.id.btnBack: finish(); break;
    	// CLEAR_TOP with SINGLE_TOP reuses an existing CamMultiView in the task and drops
    	// activities above it; this screen then finishes.
    	case R.id.btnViewCh: startActivity(new Intent(MailList.this, CamMultiView.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)); finish(); break;
		case R.id.btnCamList: finish(); break;
    	case R.id.btnAppCfg: startActivity(new Intent(MailList.this, AppCfg.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)); finish(); break;
    	default: break;
    } }	
	
	// 이벤트 목록용 임시 아답다. 실제 사용 안함.
	class EventListAdapter extends BaseAdapter {
		Context conMain;
		LayoutInflater Inflater;
		/**
		 * Backing list; addItem appends and notifies so an attached list view redraws.
		 */
		List<ItemEvent> arSrc = new ArrayList<ItemEvent>();

		class ItemEvent {
			String strMsg;
			String strCamId;
			String strDate;

			public String getStrMsg() {
				return strMsg;
			}

			public void setStrMsg(String strMsg) {
				this.strMsg = strMsg;
			}

			public String getStrCamId() {
				return strCamId;
			}

			public void setStrCamId(String strCamId) {
				this.strCamId = strCamId;
			}

			public String getStrDate() {
				return strDate;
			}

			public void setStrDate(String strDate) {
				this.strDate = strDate;
			}

		}

		public EventListAdapter(Context context) {
			conMain = context;
			Inflater = (LayoutInflater) conMain
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(String strMsg, String strCamId, String strDate) {
			ItemEvent addinfo = null;
			addinfo = new ItemEvent();
			addinfo.strMsg = strMsg;
			addinfo.strCamId = strCamId;
			addinfo.strDate = strDate;

			arSrc.add(addinfo);
			// 데이터변경을 알림
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return arSrc.size();
		}

		@Override
		public Object getItem(int position) {
			return arSrc.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates only when no recycled row is offered; a reused row is simply overwritten
			// with this position's values.
			if (convertView == null) {
				convertView = Inflater.inflate(R.layout.mail_list_event_item, parent, false);
			}

			((TextView) convertView.findViewById(R.id.txtMsg)).setText(arSrc
					.get(position).getStrMsg());
			((TextView) convertView.findViewById(R.id.txtCamId)).setText(arSrc
					.get(position).getStrCamId());
			((TextView) convertView.findViewById(R.id.txtDate)).setText(arSrc
					.get(position).getStrDate());

			return convertView;
		}
	}
}
