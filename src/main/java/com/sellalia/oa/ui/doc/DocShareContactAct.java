/*
 * Lists the users who share folders, fetched in the background, and opens DocShareDocAct with the
 * tapped contact, closing this screen. mContacts is filled only after a successful fetch, at the
 * same moment the adapter is set, so rows can be tapped only once the list exists. Back starts
 * DocCategoryAct again, and refresh repeats the fetch.
 */
package com.sellalia.oa.ui.doc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiOasp05ManagerWs;
import com.sellalia.oa.model.Contact;
import com.sellalia.oa.ui.BaseAct;
import com.bravetro.backgroundtask.ShortUITask;

import java.util.ArrayList;
import java.util.List;

public class DocShareContactAct extends BaseAct {
	private ListView mLvSharedContacts;
	private List<Contact> mContacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_center_share_contact_list);
		init();
	}

	private void init() {
		initHeader();
		initLoadingView();
		mLvSharedContacts = (ListView) findViewById(R.id.lv_dc_share_contacts);
		mLvSharedContacts
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(DocShareContactAct.this,
								DocShareDocAct.class);
						// The tapped Contact travels in the shared_docs extra; the list has no
						// header, so position equals the list index.
						intent.putExtra("shared_docs", mContacts.get(position));
						startActivity(intent);
						finish();

					}
				});
		retrieveContacts();
	}

	private void retrieveContacts() {
		new ShortUITask<Void, Void, List<Contact>>() {
			@Override
			protected List<Contact> doInBackground(Void... params) {
				return hiOasp05ManagerWs.getShareFolderUserAry();
			}

			@Override
			protected void onPostExecute(List<Contact> result) {
				super.onPostExecute(result);
				// On failure the fail view is shown and mContacts keeps its previous value, null
				// before the first success.
				if (result == null) {
					setLoadFailView();
				} else {
					mContacts = result;
					// Each successful fetch gets a new adapter, so a refresh replaces the rows
					// instead of appending to them.
					mLvSharedContacts.setAdapter(new ContactAdapter(mContacts));
					mRlLoading.setVisibility(View.GONE);
				}
			}
		}.execute();
	}

	private void initHeader() {
		Button btnBack = (Button) findViewById(R.id.btn_navigation);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		Button btnHome = (Button) findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backHome();
			}
		});

		TextView tv_navigation_second = (TextView) findViewById(R.id.tv_navigation_second);
		tv_navigation_second.setText(R.string.shared_docs);
	}

	private class ContactAdapter extends BaseAdapter {
		/**
		 * The empty starting list is replaced by the constructor argument, which is kept by
		 * reference.
		 */
		private List<Contact> mData = new ArrayList<Contact>();

		public ContactAdapter(List<Contact> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(DocShareContactAct.this,
						R.layout.doc_center_share_contact_list_a, null);
				vh.tvContact = (TextView) convertView
						.findViewById(R.id.tv_dcscla);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tvContact.setText(mData.get(position).getName());
			return convertView;
		}

		private class ViewHolder {
			TextView tvContact;
		}
	}

	@Override
	protected void doBack() {
		// Back starts DocCategoryAct anew instead of returning to it, so that screen rebuilds from
		// its static mode and category.
		startActivity(new Intent(this, DocCategoryAct.class));
		finish();
	}

	@Override
	protected void refresh() {
		super.refresh();
		retrieveContacts();
	}

	@Override
	public void onBackPressed() {
		back();
	}
}
